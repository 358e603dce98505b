/*
 * Checked exception for QR code content that cannot be parsed, with an optional message and cause.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class QrCodeException extends Exception {

    public QrCodeException() {
        super();
    }

    public QrCodeException(String message) {
        super(message);
    }

    public QrCodeException(String message, Exception cause) {
        super(message, cause);
    }
}
