package com.welrotec.mobileid.sdk.lowlevel.securedata;

/**
 * Group of methods collecting the most common ways to create new {@code SecurePin}
 * objects.
 */
public interface SecurePinFactory {

    /**
     * Creates new instance of {@code SecurePin} using standard {@code String}.
     * @param string string to take data from
     * @return new instance of pin
     */
    public SecurePin fromString(String string);
    /**
     * Creates new instance of {@code SecurePin} using standard {@code String} 
     * and given encoding.
     * @param string string to take data from
     * @param charsetName name of charset (string encoding)
     * @return new instance of pin
     */
    public SecurePin fromString(String string, String charsetName);
    /**
     * Creates new instance of {@code SecurePin} using standard sequence of bytes.
     * @param data data to take pin from
     * @param doCopy tells if object should be wrapping the data object or its 
     * deep copy
     * @return new instance of pin
     */
    public SecurePin fromByteArray(byte[] data, boolean doCopy);

}
