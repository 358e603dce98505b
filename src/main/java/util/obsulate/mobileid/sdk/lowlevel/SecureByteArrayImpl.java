/*
 * Holds a private copy of sensitive bytes and hands out only copies of it. hashCode and equals
 * work on temporary copies that they zero before returning. wipe zeroes the held array in place,
 * after which length is unchanged.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;

import java.util.Arrays;

public class SecureByteArrayImpl implements SecureByteArray, Cloneable {

    /**
     * Stays null after the protected constructor, so a subclass using that constructor must assign
     * bytes before any method reads it.
     */
    protected byte[] bytes = null;

    protected SecureByteArrayImpl() {
    }

    public SecureByteArrayImpl(byte[] buffer, boolean wipe) {
        SecureUtils.checkNotNull(buffer);
        // The array is copied before the optional wipe, so wipe=true clears the caller's buffer
        // while this object keeps the data.
        this.bytes = buffer.clone();
        if (wipe && buffer != null) {
            Arrays.fill(buffer, (byte) 0);
        }
    }

    // ************************************************************************************************** Public methods

    @Override
    public int hashCode() {
        byte[] id = null;
        try {
            id = toByteArray();
            return Arrays.hashCode(id) + 31;
        } finally {
            if (id != null) {
                Arrays.fill(id, (byte) 0);
            }
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a SecureByteArrayImpl
        // that holds identical bytes.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SecureByteArrayImpl other = (SecureByteArrayImpl) obj;
        byte[] a = null;
        byte[] b = null;
        try {
            a = toByteArray();
            b = other.toByteArray();
            return Arrays.equals(a, b);
        } finally {
            SecureUtils.wipeAll(a, b);
        }
    }

    @Override
    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public int length() {
        return bytes.length;
    }

    /**
     * This function overwrite the content of the object by 0 bytes.
     */
    @Override
    public void wipe() {
        final byte[] buffer = bytes;
        if (buffer != null) {
            Arrays.fill(buffer, (byte) 0);
        }
    }

    @Override
    public SecureByteArray clone() {
        // wipe=false leaves this object's array intact. The clone gets its own copy, so wiping one
        // does not affect the other.
        return new SecureByteArrayImpl(bytes, false);
    }


}
