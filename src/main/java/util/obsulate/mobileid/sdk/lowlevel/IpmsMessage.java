/*
 * Holds three strings set once by the constructor and read back through getters;
 * PendingMessageQueue serializes it with Gson by field name, so renaming a field changes the
 * stored JSON.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class IpmsMessage
{
    private String key;
    private String value;
    private String extra;

    public IpmsMessage(String part1, String part2, String part3) {
        this.key = part1;
        this.value = part2;
        this.extra = part3;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getExtra() {
        return this.extra;
    }
}
