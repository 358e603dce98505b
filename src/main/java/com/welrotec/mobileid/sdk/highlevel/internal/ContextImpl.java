/*
 * Holds the process-wide SDK context, a lazily created singleton that stores the Customization
 * handed to configure and, from it, lazily builds a single PresenterImpl. configure must run
 * before getPresenterImpl, which otherwise throws. configure also passes the customization's
 * configuration on to MidLowLevelSdkContext. The first getPresenterImpl call creates the presenter
 * and hands it to three manager objects. destroyContext drops the singleton, so the next
 * getInstance starts with no customization and no presenter.
 */
package com.welrotec.mobileid.sdk.highlevel.internal;

import com.welrotec.mobileid.sdk.highlevel.Customization;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.CommonCallbackManager;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.GlobalListener;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.PollServerManager;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;

public final class ContextImpl {

    //----------------------------------------------------------------------------------------------
    //
    // Static fields
    //
    //----------------------------------------------------------------------------------------------

    private static ContextImpl sInstance = null;

    //----------------------------------------------------------------------------------------------
    //
    // Fields
    //
    //----------------------------------------------------------------------------------------------

    private Customization mCustomization;

    private PresenterImpl mPresenterImpl;

    //----------------------------------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------------------------------

    private ContextImpl() {
    }

    //----------------------------------------------------------------------------------------------
    //
    // Configuration and static methods
    //
    //----------------------------------------------------------------------------------------------

    public void configure(final Customization customization) {
        // A null customization is rejected before any state changes, so an earlier configuration
        // stays in place.
        if (customization == null) {
            throw new IllegalStateException("Params are missing");
        }

        mCustomization = customization;
        // The low-level context is configured from the same customization, so one call sets up
        // both layers.
        MidLowLevelSdkContext.configure(mCustomization.getConfiguration());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ContextImpl getInstance() {
        if (sInstance == null) {
            sInstance = new ContextImpl();
        }
        return sInstance;
    }

    public static String getVersion() {
        return "0.0.1";
    }

    /**
     * Clearing the reference also discards the stored customization and presenter. Components that
     * later call getInstance get a fresh, unconfigured context, and its getPresenterImpl throws
     * until configure runs again.
     */
    public static synchronized void destroyContext() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // Public methods
    //
    //----------------------------------------------------------------------------------------------

    /**
     * @return instance of Presenter (see patterns)
     */
    public synchronized PresenterImpl getPresenterImpl() {
        // Without a prior configure call there is nothing to build the presenter from.
        if (mCustomization == null) {
            throw new IllegalStateException("ERROR_CONTEXT_INVALID_CONFIGURATION");
        }
        // The presenter is built once per context, and later calls return the same object;
        // synchronization keeps two threads from building two. The three manager objects receive
        // the presenter in their constructors and are not stored here.
        if (mPresenterImpl == null) {
            mPresenterImpl = new PresenterImpl(mCustomization);
            new PollServerManager(mPresenterImpl);
            new CommonCallbackManager(mPresenterImpl);
            new GlobalListener(mPresenterImpl);
        }
        return mPresenterImpl;
    }

    /**
     * @return present customization, or null.
     */
    public Customization getCustomization() {
        return mCustomization;
    }

}
