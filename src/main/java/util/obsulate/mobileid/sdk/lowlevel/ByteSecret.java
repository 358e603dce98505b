/*
 * Extends DeviceInfo with one accessor returning the secret as raw bytes.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public interface ByteSecret extends DeviceInfo {

    byte[] getBytes();
}
