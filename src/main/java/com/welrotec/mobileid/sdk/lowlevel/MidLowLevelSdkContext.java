package com.welrotec.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;

import util.obsulate.mobileid.sdk.lowlevel.MobileIdContextHolder;

/** SDK Context
 * <P>
 * The SDK must be configured once before it's used, see {@link #configure(Configuration)}.
 * The configuration should happen <i>early</i> in the app, for example in the MainActivity.
 */
public class MidLowLevelSdkContext {

    /** Configures the SDK. Needs to be done once before any operations are done. */
    public static void configure(final Configuration configuration) {
        // Preloads the key pair generator class; failures are ignored
        try {
            // Loads the key pair generator class before configuration; any Throwable is swallowed
            // so configuring still goes ahead.
            Class.forName("java.security.KeyPairGenerator");
        } catch (Throwable ignore) {
        }
        // Configuration is kept by the shared holder, so later getService calls see it.
        MobileIdContextHolder.getInstance().configure(configuration);
    }

    /**
     * Returns the holder's context, which needs configure to have been called first.
     */
    public static synchronized Service getService() {
        return MobileIdContextHolder.getInstance().getContext();
    }

    /**
     * <p>Returns the Mobile Id SDK version.</p>
     *
     * @return MID SDK version
     */
    public static String getVersion() {
        // Touches the holder so it exists even when only the version is asked for.
        MobileIdContextHolder.getInstance();
        return "1.1";
    }
}
