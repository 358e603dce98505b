/*
 * Checked exception that the storage facade uses to wrap engine, encoding and value-reading
 * failures.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class SecureStorageException
        extends Exception {
    public SecureStorageException(String string, Exception exception) {
        super(string, exception);
    }

    public SecureStorageException(Exception exception) {
        super(exception);
    }
}
