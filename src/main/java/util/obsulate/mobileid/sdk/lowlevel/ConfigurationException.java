package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Application configuration error, e.g. when the secure storage cannot be
 * initialized or the client has not yet been registered.<br>
 * This is also thrown in cases where methods of the SDK are
 * called on an instance that has been previously destroyed.
 */
public final class ConfigurationException extends Exception {
    /**
     * Neither constructor sets a cause, so only the message, if any, describes the failure.
     */
    public ConfigurationException() {
        super();
    }

    public ConfigurationException(String s) {
        super(s);
    }
}
