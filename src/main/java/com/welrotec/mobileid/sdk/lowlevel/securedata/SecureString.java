package com.welrotec.mobileid.sdk.lowlevel.securedata;

/**
 * Interface for secure string. This type of string is supposed to be used wherever 
 * Mobile ID SDK expects of byte array. The {@code equals(Object)} and {@code hashCode()}
 * methods work the same way as for normal {@code byte[]}.
 * At the end of lifetime of the object it should be wiped using {@code wipe} to make sure
 * no confidential data can be retrieved from device's memory.
 *
 */
public interface SecureString extends SecureByteArray, Cloneable {

    /**
     * Returns the number of characters in this array.
     * @return the number of characters
     */
    public int stringLength();
    /**
     * Builds and returns the {@code String} representation of this {@code SecureString}.
     * Be careful when using this method to avoid storing data stored inside {@code SecureString}
     * on external medium (eg. filesystem).
     * @return string with content matching this object
     */
    @Override
    public String toString();
    /**
     * Creates and returns copy of this object. If the copy is later stored on external
     * medium, for example filesystem, it is user's responsibility to ensure that data 
     * are not readable for other applications.
     * @return new object with content matching this one
     * @throws CloneNotSupportedException 
     * @see Object#clone() 
     */
    public SecureString clone() throws CloneNotSupportedException;
    /**
     * Appends content of {@code anotherString} to this object. If another object has other
     * encoding the appending should be handled nicely. This method is guaranteed to return 
     * same instance of {@code SecureString}.
     * @param anotherString string with other content
     * @return this object
     */
    public SecureString append(SecureString anotherString);
    
}
