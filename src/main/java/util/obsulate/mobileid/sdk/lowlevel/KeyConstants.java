/*
 * Declares three 15-byte arrays as implicitly public static final fields.
 */
package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Obfuscated key material.
 */
interface KeyConstants {

    byte[] keyOne = new byte[15];

    byte[] keyTwo = new byte[15];

    byte[] keyThree = new byte[15];

}
