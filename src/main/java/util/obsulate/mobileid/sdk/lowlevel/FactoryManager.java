package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;

/**
 * The factory manager is responsible to provide needed instances bound to a library context.
 */
public final class FactoryManager {

    /**
     * Single process-wide instance, created lazily under the class lock.
     */
    private static FactoryManager instance;
    private Configuration configuration;

    public static synchronized FactoryManager getInstance() {
        if (instance == null) {
            instance = new FactoryManager();
        }
        return instance;
    }

    // *********************************************************************************************************** Fields

    private LowLevelServiceImpl coreContext;
    private PlaceholderHolder sessionManager;
    private SecureStorageFactory storageManager;
    private FlowFactory securityManager;
    private EmptyPlaceholder dataFactory;
    private Placeholder flowFactory;
    private RequestFactory keyFactory;
    private EmptyHolder logFactory;

    // ******************************************************************************************************* Lifecycle

    private FactoryManager() {
    }

    /**
     * Later configure calls replace configuration and client, but factories already built keep the
     * earlier client.
     */
    public final synchronized void configure(Configuration configuration, LowLevelServiceImpl client) {
        this.configuration = configuration;
        this.coreContext = client;
    }

    public final synchronized EmptyPlaceholder getDataFactory() {
        if (dataFactory == null) {
            dataFactory = new EmptyPlaceholder();
        }
        return dataFactory;
    }

    public final synchronized Placeholder getFlowFactory() {
        if (flowFactory == null) {
            flowFactory = new Placeholder();
        }
        return flowFactory;
    }

    /**
     * Get the session manager from the library context.
     *
     * @return A session manager associate to the running runtime instance.
     */
    public final synchronized PlaceholderHolder getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new PlaceholderHolder();
        }
        return sessionManager;
    }

    /**
     * Get the storage manager associated to the library context.
     *
     * @return An storage manager associated to the application Context.
     */
    public final synchronized SecureStorageFactory getStorageManager() {
        // Only the storage and security managers require configure to have run first.
        checkConfigured();

        if (storageManager == null) {
            storageManager = new SecureStorageFactory(configuration.getAndroidApplicationContext(), coreContext);
        }
        return storageManager;
    }

    /**
     * Create an new security manager instance if needed to the current library context.
     *
     * @return A new or cached security manager instance associate to the given library context.
     */
    public final synchronized FlowFactory getSecurityManager() {
        checkConfigured();

        if (securityManager == null) {
            securityManager = new FlowFactory(coreContext);
        }
        return securityManager;
    }

    /**
     * Does not check configuration, so a call before configure builds the factory with a null
     * client and keeps it.
     */
    public final synchronized RequestFactory getKeyFactory() {
        if (keyFactory == null) {
            keyFactory = new RequestFactory(coreContext);
        }
        return keyFactory;
    }

    public final synchronized EmptyHolder getLogFactory() {
        if (logFactory == null) {
            logFactory = new EmptyHolder();
        }
        return logFactory;
    }

    // ******************************************************************************************* Other private methods

    private synchronized void checkConfigured() {
        if (configuration == null || coreContext == null) {
            throw new IllegalStateException("The factory manager must be configured before usage");
        }
    }
}
