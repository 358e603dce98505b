/*
 * Checked user-verification exception; the wrapping constructor keeps both the cause and its
 * message.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class UserVerificationException extends Exception {

    public UserVerificationException() {
        super();
    }

    public UserVerificationException(Exception exception) {
        super(exception.getMessage(), exception);
    }
}
