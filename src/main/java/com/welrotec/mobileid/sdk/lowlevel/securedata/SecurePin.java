package com.welrotec.mobileid.sdk.lowlevel.securedata;

/**
 * Secure container for a PIN value. Like other secure containers it should be wiped after use, and
 * it cannot be reused once wiped.
 */
public interface SecurePin extends SecureContainer, Cloneable {
    /**
     * Creates and returns copy of this object. If the copy is later stored on external
     * medium, for example filesystem, it is user's responsibility to ensure that data 
     * are not readable for other applications.
     * @return new object with content matching this one
     * @throws CloneNotSupportedException 
     * @see Object#clone() 
     */
    public SecurePin clone() throws CloneNotSupportedException;

}
