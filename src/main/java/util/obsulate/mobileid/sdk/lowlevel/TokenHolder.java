package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Anything that contains token data.
 */
public interface TokenHolder {

    /**
     * Gets the token data associated with this object.
     *
     * @return the token data associated with this object.
     */
    public abstract Wipeable getToken();

    /**
     * Gets a data byte array.
     *
     * @return the bytes.
     */
    public abstract byte[] getBytes();

}
