package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Supplies raw key bytes.
 */
public interface KeyBytesProvider {

    /**
     * @return the key bytes.
     */
    byte[] getKeyBytes();
}
