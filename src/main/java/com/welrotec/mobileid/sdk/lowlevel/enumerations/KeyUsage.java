/*
 * Key usages, each with a fixed integer code from 0 to 6. parse turns a code into its constant,
 * toInteger returns the code, and getLoa gives each usage its level of assurance. MULTI_KEY and
 * ENCRYPTION are the only usages with no level.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum KeyUsage {
    MULTI_KEY(0),
    NON_REPUDIATION_LOA4(1),
    AUTHENTICATION_LOA4(2),
    ENCRYPTION(3),
    NON_REPUDIATION_LOA3(4),
    AUTHENTICATION_LOA3(5),
    CONFIRM_ONLY(6);

    /**
     * The usages grouped for multi-key generation. By getLoa, one of them is at LOA4 and the other
     * at LOA2.
     */
    public static final KeyUsage[] KEY_USAGES_FOR_MULTI_KEY_GENERATION = new KeyUsage[] {
            AUTHENTICATION_LOA4, CONFIRM_ONLY
    };

    /**
     * The code passed to each constant; toInteger returns it.
     */
    private final int code;

    KeyUsage(int code) {
        this.code = code;
    }

    /**
     * The switch cases repeat the codes given to the constructors, so any code that is changed or
     * added must be updated in both places. Null and any value outside 0 to 6 return null. For
     * example, parse(4) gives NON_REPUDIATION_LOA3 and parse(7) gives null.
     */
    public static KeyUsage parse(Integer code) {
        if (code != null) {
            switch (code) {
                case 0:
                    return MULTI_KEY;
                case 1:
                    return NON_REPUDIATION_LOA4;
                case 2:
                    return AUTHENTICATION_LOA4;
                case 3:
                    return ENCRYPTION;
                case 4:
                    return NON_REPUDIATION_LOA3;
                case 5:
                    return AUTHENTICATION_LOA3;
                case 6:
                    return CONFIRM_ONLY;
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    public final int toInteger() {
        return code;
    }

    public final boolean isMultiKey() {
        return (this == MULTI_KEY);
    }

    /**
     * Both LOA4 usages give LOA4, both LOA3 usages give LOA3, and CONFIRM_ONLY gives LOA2.
     * MULTI_KEY and ENCRYPTION reach the default branch and return null.
     */
    public final Loa getLoa() {
        Loa loa = null;
        switch (this) {
            case NON_REPUDIATION_LOA4:
                loa = Loa.LOA4;
                break;
            case AUTHENTICATION_LOA4:
                loa = Loa.LOA4;
                break;
            case NON_REPUDIATION_LOA3:
                loa = Loa.LOA3;
                break;
            case AUTHENTICATION_LOA3:
                loa = Loa.LOA3;
                break;
            case CONFIRM_ONLY:
                loa = Loa.LOA2;
                break;
            default:
                break;
        }
        return loa;
    }
}
