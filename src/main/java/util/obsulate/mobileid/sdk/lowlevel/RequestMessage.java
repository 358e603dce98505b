package util.obsulate.mobileid.sdk.lowlevel;

import java.util.Map;

/**
 * Message sent by the client to the Ipms endpoint.
 */
final class RequestMessage {
    private byte[] payload;
    private byte[] requestBytes;
    private ServiceOperation operation;

    /** Contains the complete set of configurations that we need. */
    private SdkConfig config;

    /** The timestamp that denotes the time when the request occured. */
    private long timestamp;

    /** Holds all of our request headers. */
    private Map<String, byte[]> headers;

    /**
     * This constructor leaves requestBytes null.
     */
    public RequestMessage(ServiceOperation operation,
            SdkConfig config) {

        this.operation = operation;
        this.config = config;
    }

    public RequestMessage(ServiceOperation operation,
            SdkConfig config, byte[] data) {

        this.operation = operation;
        // The given array is kept, not copied.
        this.requestBytes = data;
        this.config = config;
    }

    /**
     * Gets the service ID associated with the current configuration or this
     * request message.
     *
     * @return the service id.
     */
    public String getServiceId() {
        // Read from config on every call, so the value always tracks the current config.
        return config.getServiceId();
    }

    /**
     * Gets the payload.
     *
     * @return the payload.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Sets the payload.
     *
     * @param payload the payload to set.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Gets the headers.
     *
     * @return the headers.
     */
    public Map<String, byte[]> getHeaders() {
        return headers;
    }

    /**
     * Refreshes the timestamp.
     *
     * @return the timestamp.
     */
    public long refreshTimestamp() {
        // Whole seconds since the epoch, truncated. For example, 1234567 ms gives 1234. Each
        // prepare calls this, so a retried request gets a new value.
        timestamp = System.currentTimeMillis() / 1000;
        return timestamp;
    }

    /**
     * Returns the request bytes.
     *
     * @return request bytes
     */
    public byte[] getRequestBytes() {
        return requestBytes;
    }

    /**
     * Returns the operation of this request
     *
     * @return the operation.
     */
    public ServiceOperation getOperation() {
        return operation;
    }

    /**
     * Gets the configuration used.
     *
     * @return the config.
     */
    public SdkConfig getConfig() {
        return config;
    }
}
