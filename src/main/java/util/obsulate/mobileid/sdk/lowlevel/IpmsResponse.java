/*
 * Immutable holder for a protocol response: a string map, an optional byte payload, a numeric code
 * and a text. The map and the payload are copied when the object is built, and getData returns a
 * fresh copy on each call, so callers cannot change the stored bytes.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.HashMap;
import java.util.Map;

public final class IpmsResponse {
    private byte[] data = null;
    private final int code;
    private final String text;
    private final Map<String, String> values;

    /**
     * map must not be null, since the HashMap copy constructor throws NullPointerException on
     * null; a null data array is allowed and kept as null.
     */
    public IpmsResponse(Map map, byte[] data, int code, String text) {
        this.values = new HashMap<>(map);
        this.code = code;
        this.text = text;
        if (data != null) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    public final String getValue(String key) {
        return this.values.get(key);
    }

    public final byte[] getData() {
        // A null payload stays null rather than becoming an empty array.
        byte[] data = null;
        if (this.data != null) {
            data = new byte[this.data.length];
            System.arraycopy(this.data, 0, data, 0, this.data.length);
        }
        return data;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getText() {
        return this.text;
    }
}
