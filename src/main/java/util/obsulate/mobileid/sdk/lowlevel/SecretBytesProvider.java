package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Provides secret bytes.
 */
public interface SecretBytesProvider {

    /**
     * @return the secret bytes.
     */
    byte[] getSecretBytes();
}
