/*
 * Interface for an object that exposes its content as a byte array.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public interface BytesProvider {

	public byte[] getBytes();

}
