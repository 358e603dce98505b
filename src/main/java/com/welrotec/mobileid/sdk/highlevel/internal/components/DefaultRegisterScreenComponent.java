/*
 * Singleton component for the unregistered main screen. show stores the callback and opens that
 * screen, and startRegister forwards a register request to the callback's onRegister. The static
 * handler reads the callback from this class's own singleton, not through the presenter, so only
 * the instance from getInstance can receive the request.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.RegisterScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.RegisterScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public final class DefaultRegisterScreenComponent extends DefaultComponent<RegisterScreenCallback> implements RegisterScreenComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Static fields
    //
    //----------------------------------------------------------------------------------------------

    private static DefaultRegisterScreenComponent sInstance;

    //----------------------------------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Singleton constructor.
     */
    private DefaultRegisterScreenComponent() {
    }

    //----------------------------------------------------------------------------------------------
    //
    // Public methods
    //
    //----------------------------------------------------------------------------------------------

    public synchronized static DefaultRegisterScreenComponent getInstance() {
        // Synchronized lazy creation; the private constructor leaves getInstance as the only way
        // to get an instance.
        if (sInstance == null) {
            sInstance = new DefaultRegisterScreenComponent();
        }
        return sInstance;
    }

    //----------------------------------------------------------------------------------------------
    //
    // Applicative callbacks
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Callback when the user want to register.
     */
    public static void startRegister() {
        // Before getInstance and show have both run there is no callback, and the request is
        // dropped without error.
        final RegisterScreenCallback callback =
                sInstance == null ? null : sInstance.getCallback();
        if (callback != null) {
            callback.onRegister();
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // RegisterScreenComponent implementation
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void show(final RegisterScreenCallback callback) {
        mCallback = callback;
        // This screen needs no extras.
        startUiFromService(UiId.MAIN_UNREGISTERED, null);
    }

}
