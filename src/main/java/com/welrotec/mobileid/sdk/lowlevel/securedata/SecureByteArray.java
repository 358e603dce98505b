package com.welrotec.mobileid.sdk.lowlevel.securedata;

/**
 * Interface for secure array of bytes. This type of array is supposed to be used wherever 
 * Mobile ID SDK expects of byte array. The {@code equals(Object)} and {@code hashCode()}
 * methods work the same way as for normal {@code byte[]}.
 * At the end of lifetime of the object it should be wiped using {@code wipe} to make sure
 * no confidential data can be retrieved from device's memory.
 *
 */
public interface SecureByteArray extends SecureContainer, Cloneable {

    /**
     * Returns the number of data-bytes in this array.
     * @return the number of bytes
     */
    public int length();
    /**
     * Creates and returns copy of this array. If the copy is later stored on external
     * medium, for example filesystem, it is user's responsibility to ensure that data 
     * are not readable for other applications.
     * @return new object with content matching this one
     * @throws CloneNotSupportedException 
     * @see Object#clone() 
     */
    public SecureByteArray clone() throws CloneNotSupportedException;
    /**
     * Creates and returns the data contained by this {@code SecureByteArray} as a standard
     * {@code byte[]}. If the result is later stored on external
     * medium, for example filesystem, it is user's responsibility to ensure that data 
     * are not readable for other applications.
     * @return the array of bytes containing the copy of this object's data
     */
    public byte[] toByteArray();

}
