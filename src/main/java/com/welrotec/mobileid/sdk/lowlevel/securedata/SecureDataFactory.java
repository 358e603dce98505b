package com.welrotec.mobileid.sdk.lowlevel.securedata;

/**
 * Group of methods collecting the most common ways to create new {@code SecureString}
 * and {@code SecureByteArray} objects.
 */
public interface SecureDataFactory {

    /**
     * The resulting string will be represented using platform default encoding.
     * @param string string to be wrapped 
     * @return instance of new {@code SecureString} with copy of supplied {@code string}'s content.
     */
    public SecureString fromString(String string);
    /**
     * The resulting string will be represented using given encoding name.
     * @param string string to be wrapped
     * @param charsetName name of encoding
     * @return instance of new {@code SecureString} with copy of supplied {@code string}'s content.
     */
    public SecureString fromString(String string, String charsetName);
    /**
     * Creates instance of new {@code SecureString} from byte data.
     * @param data byte data to be wrapped
     * @param doCopy tells if data will be copied or whether the resulting 
     * {@code SecureString} should wrap the same data object as the {@code data} parameter
     * @return instance of new {@code SecureString} with supplied {@code data}'s content.
     */
    public SecureString fromByteArray(byte[] data, boolean doCopy);
    /**
     * Creates instance of new {@code SecureByteArray}.
     * @param data data to be wrapped
     * @param doCopy tells if data will be copied or whether the resulting 
     * {@code SecureByteArray} should wrap the same data object as the {@code data} parameter
     * @return instance of new {@code SecureByteArray} with supplied {@code data}'s content.
     */
    public SecureByteArray createByteArray(byte[] data, boolean doCopy);

}
