package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Anything that contains response data.
 */
public interface ResponseHolder {
	/**
	 * Gets the response associated with this object.
	 *
	 * @return the response associated with this object.
	 */
	public abstract ErrorCode getResponse();

	/**
	 * Gets a data byte array.
	 *
	 * @return the bytes.
	 */
	public abstract byte[] getBytes();
}
