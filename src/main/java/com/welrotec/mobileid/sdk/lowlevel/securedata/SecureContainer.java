package com.welrotec.mobileid.sdk.lowlevel.securedata;

/**
 * Base interface for secure objects. It is supposed to be used with classes whose 
 * instances cannot be wiped by usual means like garbage collector. {@code wipe} provides
 * a way for such class' instance to securely erase confidential data (including whole object) 
 * from the memory. 
 * After the object is wiped it cannot be reused.
 *
 */
public interface SecureContainer extends Cloneable {

    /**
     * Erases object's content from device in secure manner so that it cannot be retrieved 
     * from the memory by any means.
     */
    public void wipe();
    /**
     * Checks if some other object represents the same data. If the other object is a 
     * {@code SecureContainer} it checks if both objects have the same data. If the other 
     * object is a {@code byte[]} (or subclass) then it's compared to number of bytes and
     * individual bytes. In other cases this method delegates its call to super implementation.
     * @param o other object
     * @return {@code true} if objects represent same data, otherwise {@code false}
     */
    @Override
    public boolean equals(Object o);
    /**
     * Computes and returns hash value of the object. 
     * @return hash value of the object
     */
    @Override
    public int hashCode(); 
    /**
     * Creates and returns copy of this object. If the copy is later stored on external
     * medium, for example filesystem, it is user's responsibility to ensure that data 
     * are not readable for other applications.
     * @return new object with content matching this one
     * @throws CloneNotSupportedException 
     * @see Object#clone() 
     */
    public SecureContainer clone() throws CloneNotSupportedException;
    
}
