package util.obsulate.mobileid.sdk.lowlevel;

import java.security.GeneralSecurityException;

/**
 * An error has occurred while trying to encrypt.
 * This is thrown if there are issues with the selected
 * algorithms, padding or the given public key.
 */
public final class CryptoException extends Exception {

    /**
     * Constructs an empty {@link CryptoException}.
     */
    public CryptoException() {
        super();
    }

    /**
     * Constructs a {@link CryptoException} with a custom
     * message and the underlying security exception.
     *
     * @param s a custom message
     * @param certificate the underlying security exception
     */
    public CryptoException(String s, GeneralSecurityException certificate) {
        // The security exception is kept as the cause, so getCause() exposes the provider failure
        // behind the message.
        super(s, certificate);
    }
}
