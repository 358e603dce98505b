package util.obsulate.mobileid.sdk.lowlevel;

/**
 *
 * Entry point that hands out the objects used for basic interaction with
 * the IPMS platform.<br>
 * All of them are obtained through a {@link ClientFactory}.
 *
 */
public final class IpmsClient {

    /*
     * States if the configuration was destroyed.
     */
    private boolean destroyed = false;

    /* Allows communication to the IPMS. */
    private ClientFactory clientFactory;
    private SdkConfig config;

    /**
     * Constructs an {@link IpmsClient} object.
     *
     * @param config required to construct an IPMSClient.
     *
     * @throws ConfigurationException if the secure storage cannot be
     *             initialized.
     */
    public IpmsClient(SdkConfig config)
            throws ConfigurationException {

        // A null config is rejected before the JVM-wide java.io.tmpdir property changes. That
        // property affects the whole process, not just this client.
        if (config == null) {
            throw new IllegalArgumentException(
                    "Either one of your parameters are null or empty.");
        }

        // setup the jvm to use the application files dir as temporary directory
        System.setProperty("java.io.tmpdir", config.getContext().getDir("files",0).getPath());

        // setup the application context for access by the SDK
        try {
            // Runs after tmpdir has already been redirected to the app's private "files"
            // directory.
            AppContextHolder.configure(config.getContext());
        } catch (FrameException e) {
            // If configure fails, construction aborts, so no client exists with a half-initialized
            // context.
            throw new ConfigurationException("Cannot initialize secure storage");
        }

        /* Validation succeeded, we can set config. */
        this.config = config;

        // The factory is created last, only once context setup has succeeded.
        this.clientFactory = new ClientFactory(config);
    }

    /**
     * Gets an {@link ResponseHandler} instance of
     * {@link ResponseHandler}.
     *
     * @return {@link ResponseHandler}.
     * @throws ConfigurationException if the client factory is
     *             already destroyed.
     */
    public synchronized ResponseHandler getResponseHandler()
            throws ConfigurationException {
        // Uses the same instance lock as requireResponseHandler, so the destroyed check and the
        // lookup happen together.
        return requireResponseHandler();
    }

    /**
     * Retrieves the current {@link ResponseHandler}.
     *
     * @return {@link ResponseHandler}.
     * @throws ConfigurationException if the client factory is
     *             already destroyed.
     */
    private synchronized ResponseHandler requireResponseHandler()
            throws ConfigurationException {
        // Every accessor checks the destroyed flag first and throws ConfigurationException once it
        // is set.
        if (destroyed) {
            throw new ConfigurationException("IPMSClientFactory is already been "
                    + "destroyed!");
        }
        return clientFactory.getHttpClient();
    }

    /**
     * Gets an {@link IpmsMessenger} instance.
     *
     * @return an instance of {@link IpmsMessenger}.
     * @throws ConfigurationException if the client factory is
     *             already destroyed.
     */
    public IpmsMessenger getMessenger() throws ConfigurationException {
        if (destroyed) {
            throw new ConfigurationException("IPMSClientFactory is already been "
                    + "destroyed!");
        }
        return clientFactory.getResponseHandler();
    }

    /**
     * Gets an {@link RequestSender} instance.
     *
     * @return an instance of {@link RequestSender}.
     * @throws ConfigurationException if the client factory is
     *             already destroyed.
     */
    public RequestSender getRequestSender()
            throws ConfigurationException {
        if (destroyed) {
            throw new ConfigurationException("IPMSClientFactory is already been "
                    + "destroyed!");
        }
        return clientFactory.getRequestSender();
    }
}
