/*
 * Holds one process-wide Android application Context, set through configure, and loads native code
 * when the class is first initialized. getInstance throws until configure has succeeded once;
 * after that, further configure calls do nothing, and getAppContext returns null before
 * configuration.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

public final class AppContextHolder {

    private static AppContextHolder instance;

    private static Context appContext;

    static {
        // Runs once, on first use of the class, so the native code is loaded before any method
        // here can run.
        NativeLibLoader.load();
    }

    public static synchronized AppContextHolder getInstance() {
        return requireInstance();
    }

    private static synchronized AppContextHolder requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("Not yet configured!");
        }
        return instance;
    }

    /**
     * @param context the Android context, must not be null
     * @throws FrameException if the context is null
     */
    public static synchronized void configure(final Context context) throws FrameException {
        initialize(context);
    }

    private static synchronized void initialize(final Context context) throws FrameException {
        // Only the first successful call stores anything; once configured, even a null context is
        // ignored instead of rejected.
        if (instance == null) {
            if (context == null) {
                throw new FrameException("Context must not be null");
            }
            // Keeps the application-wide context rather than the caller's, which may be a
            // shorter-lived component context.
            AppContextHolder.appContext = context.getApplicationContext();
            try {
                // Points java.io.tmpdir at the app's private "files" directory; any failure here
                // is swallowed and configuration still completes.
                System.setProperty("java.io.tmpdir", AppContextHolder.appContext.getDir("files", Context.MODE_PRIVATE).getPath());
            } catch (final Exception ignored) {
            }
            // Set last, so a null context throws before the holder counts as configured.
            instance = new AppContextHolder();
        }
    }

    /**
     * Not synchronized, unlike the other accessors, and returns null until configure has run.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
