package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Used to clear-out sensitive data.
 */
public interface Wipeable {

    /**
     * Destroys the sensitive data.
     */
    public void wipe();
}
