package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;
import com.welrotec.mobileid.sdk.lowlevel.utils.LocationUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Context holder class for Mobile ID context.
 */
public final class MobileIdContextHolder {

    private static MobileIdContextHolder instance;

    /**
     * One worker thread with an unbounded queue, so submitted tasks run one at a time in
     * submission order.
     */
    private final ExecutorService executor =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
                @Override
                protected final void afterExecute(final Runnable r, final Throwable t) {
                    // A task failure is rethrown on the worker thread instead of being silently
                    // lost; the pool then replaces that thread.
                    if (t != null) {
                        throw new RuntimeException(t);
                    }
                }
            };

    private LowLevelServiceImpl context;

    /**
     * Creates a new instance.
     */
    private MobileIdContextHolder() {
    }

    /**
     * Returns singleton instance.
     *
     * @return singleton instance of {@link MobileIdContextHolder}.
     */
    public static synchronized MobileIdContextHolder getInstance() {
        // Lazy creation is guarded by the synchronized method, so only one holder is ever created.
        if (instance == null) {
            instance = new MobileIdContextHolder();
        }
        return instance;
    }

    /**
     * Configures context.
     *
     * @param configuration the configuration.
     *
     * @throws IllegalStateException if the context is already configured.
     */
    public final synchronized void configure(final Configuration configuration) {
        // The context is configured only once; a second call fails rather than replacing a live
        // context.
        if (context != null) {
            throw new IllegalStateException("The context is already configured");
        }
        final FactoryManager factoryManager = FactoryManager.getInstance();
        // The data factory is fetched before the context is built; the returned value is not used.
        factoryManager.getDataFactory();
        // The context has to exist before the factory manager is configured, because the factory
        // manager is given the context.
        context = new LowLevelServiceImpl(configuration);
        factoryManager.configure(configuration, context);
        // The secure channel is connected only after the factories are configured with this
        // context.
        context.obtainSecureChannel().checkDebuggerAllowed();
        LocationUtils.updateLocation(configuration.getAndroidApplicationContext());
    }

    /**
     * Returns configured context.
     *
     * @return the configured context.
     *
     * @throws IllegalStateException if the context is not configured yet.
     */
    public final synchronized LowLevelServiceImpl getContext() {
        // Callers must call configure first; until then this method always throws.
        if (context != null) {
            return context;
        }
        throw new IllegalStateException("The context must be configured before usage");
    }

    /**
     * Returns the executor.
     *
     * @return the executor.
     */
    public final ExecutorService getExecutor() {
        return executor;
    }
}
