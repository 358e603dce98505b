/*
 * Holds a PIN as a sequence of indices into a character map, kept only as XOR with a random mask
 * of equal length, and rebuilds charset-encoded text on demand. decode, hashCode, equals and clone
 * each recover the indices by XOR-ing with the same mask again. decode zeroes its char and byte
 * buffers, and hashCode and equals zero the clear bytes they make. wipe zeroes the scrambled data
 * and mask, overwrites the map and sets length to -1.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * <p>This class represents a secure PIN.</p>
 */
public final class ScrambledPin implements SecurePin, Cloneable {

    private String charsetName = null;
    /**
     * Source bytes XOR-ed with mask; each clear byte is an index into charMap, not a character.
     */
    private byte[] scrambledData = null;
    private byte[] mask = null;
    private char[] charMap = null;
    private int length = -1;

    /**
     * Both arrays must be non-null; an empty source leaves scrambledData null, because xorWithMask
     * returns null for empty input.
     */
    private ScrambledPin(final byte[] source, final char[] charMap, final boolean wipeSource, final String charsetName) {
        if (source == null) {
            throw new IllegalArgumentException("Argument cannot be null.");
        }

        if (charMap == null) {
            throw new IllegalArgumentException("Argument cannot be null.");
        }

        this.charsetName = charsetName;
        this.length = source.length;

        this.mask = SecureUtils.randomBytes(this.length > 0 ? this.length : 0);
        this.scrambledData = this.xorWithMask(source);
        // The map is copied, so later changes to the caller's array do not reach this pin, and
        // wipe here leaves the caller's array untouched.
        this.charMap = charMap.clone();

        // Runs after scrambling, since scrambledData is computed from source; with wipeSource true
        // the caller's array ends up all zeros.
        if (wipeSource && source != null) {
            Arrays.fill(source, (byte) 0);
        }
    }

    public ScrambledPin() {
        this((byte[]) null, (char[]) null, false, "UTF-8");
    }

    /**
     * <p>Creates a new SecurePin instance with a given data, character map and charset.</p>
     *
     * @param source      Data to use in the SecurePin.
     * @param charMap     Character map.
     * @param charsetName Charset.
     */
    public ScrambledPin(final byte[] source, final char[] charMap, final String charsetName) {
        this(source, charMap, false, charsetName);
    }

    /**
     * <p>Creates a new SecurePin instance with a given data, character map and wipe flag.</p>
     *
     * @param source      Data to use in the SecurePin.
     * @param charMap     Character map.
     * @param wipeSource  Flag that indicates whether to wipe or not source.
     */
    public ScrambledPin(final byte[] source, final char[] charMap, final boolean wipeSource) {
        this(source, charMap, wipeSource, "UTF-8");
    }

    /**
     * Used by clone; the trailing byte only sets this signature apart from the public (byte[],
     * char[], String) constructor.
     */
    private ScrambledPin(final byte[] source, final char[] charMap, final String charsetName, final byte marker) {
        this(source, charMap, false, charsetName);
    }

    @Override
    public final void wipe() {

        for (byte[] data: new byte[][]{this.scrambledData, this.mask}) {
            if (data != null) {
                Arrays.fill(data, (byte) 0);
            }
        }

        if (this.charMap != null) {
            Arrays.fill(this.charMap, '0');
        }

        this.length = -1;
    }

    @Override
    public final SecurePin clone() {

        final char[] charMapCopy = Arrays.copyOf(this.charMap, this.charMap.length);
        // The new pin gets the clear indices and draws its own mask, so its scrambled bytes differ
        // from these although both decode alike.
        final ScrambledPin result = new ScrambledPin(
                xorWithMask(this.scrambledData),
                charMapCopy,
                this.charsetName,
                (byte) 0);

        return result;
    }

    @Override
    public final int hashCode() {
        byte[] clearTextBytes = null;
        int clearTextHashCode;
        try {
            // Hashes the clear indices, not the decoded text; null or empty data gives
            // Arrays.hashCode(null), which is 0, and a result of 31.
            clearTextBytes = (this.scrambledData != null && this.scrambledData.length > 0) ? this.xorWithMask(this.scrambledData) : null;
            clearTextHashCode = Arrays.hashCode(clearTextBytes);
        } finally {
            if (clearTextBytes != null) {
                Arrays.fill(clearTextBytes, (byte) 0);
            }
        }

        int result = 31 + clearTextHashCode;

        return result;
    }

    @Override
    public final boolean equals(final Object object) {

        boolean result = true;
        if (this == object) {
            result = true;
        } else if (object == null) {
            result = false;
        } else if (this.getClass() != object.getClass()) {
            result = false;
        } else {

            // Compares the charset-encoded text from decode, so pins with different maps are equal
            // when they spell the same characters.
            ScrambledPin other = (ScrambledPin) object;
            byte[] thisClearTextBytes = null;
            byte[] otherClearTextBytes = null;
            try {
                thisClearTextBytes = this.decode().toByteArray();
                otherClearTextBytes = other.decode().toByteArray();
                result = Arrays.equals(thisClearTextBytes, otherClearTextBytes);
            } finally {

                for (byte[] data: new byte[][]{thisClearTextBytes, otherClearTextBytes}) {
                    if (data != null) {
                        Arrays.fill(data, (byte) 0);
                    }
                }
            }
        }

        return result;
    }

    /**
     * XOR undoes itself, so one call scrambles and unscrambles: source {2,0,5} with mask
     * {0x5A,0x11,0xF0} gives {0x58,0x11,0xF5}, and XOR-ing that again gives {2,0,5}.
     */
    private byte[] xorWithMask(final byte[] source) {

        byte[] data = null;
        if (source != null && source.length > 0) {

            data = new byte[source.length];
            for (int i = 0; i < source.length; ++i) {
                data[i] = (byte) (source[i] ^ this.mask[i % source.length]);
            }
        }

        return data;
    }

    private byte[] unscramble() {
        return (this.scrambledData != null && this.scrambledData.length > 0) ? this.xorWithMask(this.scrambledData) : null;
    }

    /**
     * Maps each clear index through charMap, then encodes the characters with charsetName into a
     * fresh byte copy. For example, map "0123456789" with indices {1,9,4} gives "194", encoded in
     * UTF-8 as 0x31 0x39 0x34.
     */
    public final SecureTextBuffer decode() {

        CharBuffer charBuffer = null;
        ByteBuffer byteBuffer = null;

        try {

            if (this.charMap == null || this.charMap.length <= 0) {
                throw new IllegalArgumentException("Map is null or empty.");
            }

            if (this.scrambledData == null || this.scrambledData.length <= 0) {
                throw new IllegalArgumentException("Data is null or empty.");
            }

            byte[] unscrambledBytes = this.unscramble();
            char[] unscrambledChars = new char[this.length];
            int maxIndex = this.charMap.length - 1;
            for (int i = 0; i < unscrambledBytes.length; ++i) {

                // Bytes are signed, so a raw value of 128 or more reads as negative and fails
                // here, as does index 10 with a ten-character map.
                if (unscrambledBytes[i] > maxIndex || unscrambledBytes[i] < 0) {
                    throw new IndexOutOfBoundsException("Unscramble failed.");
                }

                unscrambledChars[i] = this.charMap[unscrambledBytes[i]];
            }

            // wrap shares unscrambledChars, so zeroing charBuffer.array() in the finally block
            // also clears these characters.
            charBuffer = CharBuffer.wrap(unscrambledChars);
            byteBuffer = Charset.forName(this.charsetName).encode(charBuffer);

            // The encoder's backing array can be longer than its content, so only position to
            // limit is copied out.
            byte[] data = byteBuffer.array();
            int offset = byteBuffer.position();
            int limit = byteBuffer.limit();

            if (data == null || offset < 0 || limit < 0 || limit > data.length) {
                throw new IllegalArgumentException();
            } else {
                int dataLength = limit - offset;
                if (dataLength < 0) {
                    throw new IllegalArgumentException();
                } else {
                    byte[] copy = new byte[dataLength];
                    System.arraycopy(data, offset, copy, 0, dataLength);
                    return new SecureTextBuffer(copy, this.charsetName, false);
                }
            }
        } finally {
            // Runs on success and on every exception; the returned copy is a separate array and
            // keeps its bytes.
            if (charBuffer != null) {
                Arrays.fill(charBuffer.array(), (char) 0);
                ((Buffer) charBuffer).clear();
            }

            if (byteBuffer != null) {
                Arrays.fill(byteBuffer.array(), (byte) 0);
                ((Buffer) byteBuffer).clear();
            }
        }
    }
}
