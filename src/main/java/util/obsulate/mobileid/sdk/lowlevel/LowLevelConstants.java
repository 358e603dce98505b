package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Holds the low level's constants.
 */
public final class LowLevelConstants
{
    /**
     * The IPMS session's crypto mode: 0 keeps the default mode.
     */
    public static final int TIMEOUT_SECONDS = 0;
}
