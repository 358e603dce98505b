package com.welrotec.android.root.internal;

/**
 * Utility to help decode strings from hex.
 */
@SuppressWarnings(
        {
                "squid:S1166",
                "squid:S1191",
                "squid:S106",
                "squid:S1192",
                "squid:CallToDeprecatedMethod"
        }
)
/**
 * Byte utilities to help decoding strings.
 */
final class ByteUtil
{

    private static final byte[] key = {72, 85, (byte)(0xA7), 42, 17, (byte)(0xFC), (byte)(0xB8), 72, (byte)(0xF5), 5,
            (byte)(0xF5), 9, (byte)(0xF0)};

    @SuppressWarnings("squid:S3776")
    /**
     * Performs a bit xor operation.
     *
     * @param s   Pass data.
     * @param key Pass key.
     * @return Returns the result of the operation.
     */
    static byte[] xor(final byte[] s, final byte[] key)
    {
        // Works on a copy, so the caller's array is unchanged. The key must be at least as long as
        // s, because byte i is XORed with key[i].
        byte[] d = s.clone();
        for (int i = 0; i < d.length; i++)
        {
            d[i] ^= key[i];
        }
        return d;
    }

    @SuppressWarnings("squid:S3776")
    static byte[] hexToBytes(String string)
    {
        int length = string.length();

        // Each byte takes two hex digits, so an odd length cannot be split into pairs.
        if (length % 2 != 0)
        {
            throw new IllegalArgumentException(decodeMessage().intern());
        }

        byte[] data = new byte[length / 2];
        for (int i = 0; i < length / 2; i++)
        {
            // Radix 16 parsing throws NumberFormatException on a non-hex pair. The cast keeps the
            // low eight bits, so "FF" becomes -1.
            data[i] = (byte) Integer.parseInt(string.substring(2 * i, (2 * i) + 2), 16);
        }
        return data;
    }

    /**
     * Decodes string from valid characters.
     *
     * @return Returns the decoded string.
     */
    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    private static String decodeMessage()
    {
        byte[] keyArray = key;
        byte[] m = new byte[10];
        // Builds ten bytes. Each one after the first adds the key entry at index a + 3 (indices 4
        // to 12) plus 4 to the previous value. The hibyte-0 String constructor maps each byte to
        // one char.
        for (int i = 0, a = 0, c = 79; ; i++)
        {
            m[i] = (byte) c;
            if (++a == 10)
            {
                return new String(m, 0);
            }
            c += keyArray[a + 3] + 4;
        }
    }
}
