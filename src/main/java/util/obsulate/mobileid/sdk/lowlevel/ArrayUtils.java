package util.obsulate.mobileid.sdk.lowlevel;

import java.security.SecureRandom;
import java.util.ArrayList;

public final class ArrayUtils {

    /**
     * Overwrite the content of specified byte arrays with 0xff. Generally used within a "finally" block to securely destroy
     * loaded private keys and other sensitive information.
     *
     * @param arrays A list of byte arrays to be wiped
     */
    public static void wipeBytes( byte[]... arrays ) {
        // Null entries are skipped; a null varargs array itself would throw.
        for ( int i = 0, l = arrays.length; i < l ; i++ ) {
            final byte[] array = arrays[i];

            if ( array != null ) {
                for ( int j = 0, m = array.length ; j < m ; j++ )
                    array[j] = (byte) 0xff;
            }
        }
    }

    /**
     * Overwrite the content of the first specified char array with 0xff. Generally used within a "finally" block to
     * securely destroy loaded keystore passwords.
     *
     * @param arrays char arrays, of which only the first is wiped
     */
    public static void wipeChars( char[]... arrays ) {
        // Only arrays[0] is wiped and later arguments are ignored; calling with no arguments
        // throws ArrayIndexOutOfBoundsException.
        final char[] array = arrays[0];

        if ( array != null ) {

            for ( int j = 0, m = array.length; j < m; j++ ) {
                array[j] = (char) 0xff;
            }
        }
    }

    /**
     * Performs the XOR operation on two arrays.
     *
     * @param param1 Array 1
     * @param param2 Array 2
     *
     * @return XOR(array1, array2)
     *
     * @throws IllegalArgumentException param1 and param2 differ in length or one of the arrays is empty/null
     */
    public static byte[] xor( byte[] param1, byte[] param2 ) throws IllegalArgumentException {
        // Validate parameters
        if ( ( param1 == null || param1.length == 0 ) || ( param2 == null || param2.length == 0 ) ) {
            // Unlike ByteArrays.xor, all-zero arrays are accepted here; only null or empty ones
            // throw.
            throw new IllegalArgumentException( "Array can't be empty or null" );
        }

        // Validate vector lengths
        if ( param1.length != param2.length ) {
            throw new IllegalArgumentException( "Trying to XOR two arrays of different length, operation is illegal." );
        }

        // Perform the XOR
        byte result[] = new byte[param1.length];

        for ( int i = 0, l = result.length; i < l ; i++ ) {
            result[i] = (byte) (param1[i] ^ param2[i]);
        }

        return result;
    }

    /**
     * Permute a byte array with the given permutation map.
     * @param param The target array
     * @param pMap The permutation map
     * @return A permuted array
     */
    public static byte[] permute( byte[] param, byte[] pMap ) {
        // pMap entries are used as indices into param: for param {a,b,c} and pMap {2,0,1} the
        // result is {c,a,b}. Any entry outside the array's range throws.
        byte[] result = new byte[param.length];

        for ( int i = 0, l = pMap.length; i < l ; i++ ) {
            result[i] = param[pMap[i]];
        }

        return result;
    }

    /**
     * Returns the byte array to its non-permuted state.
     * @param pParam A permuted array
     * @param pMap The permutation map
     * @return A non-permuted array
     */
    public static byte[] unpermute( byte[] pParam, byte[] pMap ) {
        // Inverse of permute with the same map: {c,a,b} with {2,0,1} gives back {a,b,c}.
        byte[] result = new byte[pParam.length];

        for ( int i = 0, l = pMap.length; i < l ; i++ ) {
            result[pMap[i]] = pParam[i];
        }

        return result;
    }

    /**
     * Swaps in place, so the caller's array is changed. The returned array is either param itself
     * or a copy of its state before any swap.
     */
    public static byte[] shuffle(byte[] param) {
        SecureRandom randomGenerator = new SecureRandom();
        // We need to make sure we don't try to shuffle the same element
        ArrayList<String> shuffledIndexes = new ArrayList<>();
        byte selectedElement;
        // The copy is taken before any swap and is what the early return hands back.
        byte[] paramCopy = param.clone();
        for (int i = 0; i < param.length; i++) {
            int swapelement = randomGenerator.nextInt(param.length);

            // If we already shuffled the swapelement, return the copy
            if (shuffledIndexes.contains(swapelement)) {
                return paramCopy;
            }

            // Indexes are stored as strings, while contains above is passed an Integer.
            shuffledIndexes.add(Integer.toString(swapelement));

            selectedElement = param[i];
            param[i] = param[swapelement];
            param[swapelement] = selectedElement;
        }

        return param;
    }

}
