/*
 * Checked exception that carries another exception as its cause.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class SdkException3
        extends Exception {

    public SdkException3(Exception e) {
        super(e);
    }

}
