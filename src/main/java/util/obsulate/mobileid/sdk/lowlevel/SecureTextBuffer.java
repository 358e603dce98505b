/*
 * Keeps text as encoded bytes in the inherited byte store, with the encoding name and a length
 * kept alongside. toString decodes the array returned by toByteArray and zeroes that array in all
 * cases. append joins two UTF-8 buffers into this object and zeroes the intermediate arrays. clone
 * fills a fresh instance from toByteArray and the two extra fields.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureString;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class SecureTextBuffer extends SecureByteArrayImpl
        implements SecureString, Cloneable
{
    private String encoding = "UTF-8";

    /**
     * The -1 is replaced by each public constructor and by clone.
     */
    private int length = -1;

    protected SecureTextBuffer()
    {
    }

    /**
     * Here length counts chars, not bytes, so "é" gives 1 although UTF-8 stores it in 2 bytes. A
     * null value throws IllegalArgumentException.
     */
    public SecureTextBuffer( String value, String encoding)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(encoding);
        }
        this.encoding = encoding;
        this.length = value.length();
        try
        {
            this.bytes = value.getBytes(encoding);
        }
        catch (UnsupportedEncodingException exc)
        {
            throw new UnsupportedOperationException("Unsupported Encoding.", exc);
        }
    }

    /**
     * Here length is the byte count of value, so for non-ASCII text the byte-based and
     * String-based constructors report different lengths.
     */
    public SecureTextBuffer( byte[] value, String encoding, boolean wipeInput)
    {
        super(value, wipeInput);
        this.encoding = encoding;
        this.length = value.length;
    }

    public SecureTextBuffer( byte[] value, boolean wipeInput)
    {
        this(value, "UTF-8", wipeInput);
    }

    @Override
    public final String toString()
    {
        byte[] binary = null;
        try
        {
            binary = toByteArray();

            return new String(binary, this.encoding);
        }
        catch (UnsupportedEncodingException exc)
        {
            throw new UnsupportedOperationException("Unsupported Encoding.", exc);
        }
        finally
        {
            if (binary != null)
            {
                Arrays.fill(binary, (byte) 0);
            }
        }
    }

    @Override
    public final int stringLength()
    {
        return this.length;
    }

    @Override
    public final SecureString append( SecureString value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Value cannot be null or empty");
        }
        // A SecureString that is not a SecureTextBuffer fails this cast with ClassCastException.
        SecureTextBuffer secString = (SecureTextBuffer)value;
        // Encoding names are compared exactly, so a buffer created with "utf-8" is refused even
        // though it names the same charset.
        if (!this.encoding.equals("UTF-8"))
        {
            throw new IllegalArgumentException(
                    "Try to append to a secure data with custom string encoding.");
        }
        if (!secString.encoding.equals("UTF-8"))
        {
            throw new IllegalArgumentException(
                    "Try to append to a secure data with custom string encoding.");
        }
        byte[] data1 = toByteArray();

        byte[] data2 = secString.toByteArray();
        try
        {
            byte[] newData = new byte[data1.length + data2.length];

            System.arraycopy(data1, 0, newData, 0, data1.length);
            System.arraycopy(data2, 0, newData, data1.length, data2.length);
            // The old bytes are zeroed before being replaced, and the lengths add, e.g. 3 plus 2
            // gives 5.
            if (this.bytes != null)
            {
                Arrays.fill(this.bytes, (byte) 0);
            }
            this.bytes = newData;

            this.length += secString.length;
        }
        finally
        {
            SecureUtils.wipeAll(new byte[][] {data1, data2});
        }
        return this;
    }

    @Override
    public final SecureString clone()
    {
        SecureTextBuffer ret = new SecureTextBuffer();
        ret.bytes = toByteArray();
        ret.length = this.length;
        ret.encoding = this.encoding;
        return ret;
    }
}
