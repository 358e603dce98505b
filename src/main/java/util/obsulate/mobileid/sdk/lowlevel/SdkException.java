/*
 * Checked SDK exception. The wrapping constructor copies the cause's message and keeps the cause
 * attached.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class SdkException extends Exception {

    public SdkException() {
        super();
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Exception exception) {
        super(exception.getMessage(), exception);
    }
}
