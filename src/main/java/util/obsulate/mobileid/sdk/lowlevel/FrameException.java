/*
 * Checked exception that carries only a detail message, passed to Exception.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class FrameException extends Exception {
    public FrameException(String str) {
        super(str);
    }
}
