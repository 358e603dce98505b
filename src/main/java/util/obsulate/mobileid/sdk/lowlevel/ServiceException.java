/*
 * Checked exception carrying a message and an optional cause.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class ServiceException extends Exception {
    public ServiceException(final String s) {
        super(s);
    }

    public ServiceException(final String s, final Exception e) {
        super(s, e);
    }
}
