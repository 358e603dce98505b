/*
 * Holds a fixed set of connection flags and a timeout, answering each query by scanning the
 * options array.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class ConnectionOptions {

    private ConnectionOption[] options = null;
    /**
     * Neither public constructor changes this value, so getTimeout always returns 30000.
     */
    private int timeout = 30000;

    public ConnectionOptions() {
    }

    private ConnectionOptions(ConnectionOption... options) {
        this.options = options;
    }

    public ConnectionOptions(ConnectionOption[] options, byte marker) {
        this(options);
        this.timeout = 30000;
    }

    public final boolean allowsInsecureConnections() {
        return hasOption(ConnectionOption.INSECURE_CONNECTIONS);
    }

    public final boolean allowsSelfSignedCertificates() {
        return hasOption(ConnectionOption.SELF_SIGNED_CERTIFICATES);
    }

    /**
     * Also true when self-signed certificates are allowed, so SELF_SIGNED_CERTIFICATES alone
     * permits a hostname mismatch as well.
     */
    public final boolean allowsHostnameMismatch() {
        return hasOption(ConnectionOption.HOSTNAME_MISMATCH) ||
                hasOption(ConnectionOption.SELF_SIGNED_CERTIFICATES);
    }

    public final int getTimeout() {
        return this.timeout;
    }

    /**
     * Linear scan in which a null options array or null entries never match, so the no-argument
     * constructor allows nothing.
     */
    private boolean hasOption(ConnectionOption option) {
        boolean result = false;
        if (this.options != null) {
            for (ConnectionOption conOpt : this.options) {
                if ((conOpt != null) && conOpt.equals(option)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public enum ConnectionOption {

        INSECURE_CONNECTIONS,
        SELF_SIGNED_CERTIFICATES,
        HOSTNAME_MISMATCH
    }
}
