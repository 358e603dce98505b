/*
 * Opens the SERVICE_STATUS screen in a mode chosen from the low-level service status, and sends
 * the user's register or unregister choice back to a callback. A lazily created singleton captures
 * the service when it is built and keeps the callback set by show. The static startRegister and
 * startUnregister read that callback through sInstance. They do nothing when the singleton or its
 * callback does not exist.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ServiceStatusScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.ServiceStatusScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.Service;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public final class DefaultServiceStatusScreenComponent extends DefaultComponent<ServiceStatusScreenCallback> implements ServiceStatusScreenComponent {

    private static DefaultServiceStatusScreenComponent sInstance;

    private final Service mService;

    public static synchronized DefaultServiceStatusScreenComponent getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultServiceStatusScreenComponent();
        }

        return sInstance;
    }

    private DefaultServiceStatusScreenComponent() {
        // The service reference is taken once here; every later show queries this same object.
        mService = MidLowLevelSdkContext.getService();
    }

    /**
     * Shows the service status screen if the service is ready for interaction.
     *
     * @param callback Callback to pass results to the correct ui component
     */
    @Override
    public void show(ServiceStatusScreenCallback callback) {
        mCallback = callback;
        Status status = mService.getStatus();
        // When the service is not ready nothing is shown, but the previous callback has still been
        // replaced.
        if (status.isReadyForInteraction()) {
            Bundle bundle = new Bundle();

            // INACTIVE selects the unregistered mode; every other ready status selects ACTIVE.
            if (Status.INACTIVE.equals(status)) {
                bundle.putSerializable("gto.mobileid.sdk.screen_mode", Constants.ScreenMode.UNREGISTERED);
            } else {
                bundle.putSerializable("gto.mobileid.sdk.screen_mode", Constants.ScreenMode.ACTIVE);
            }
            bundle.putString("gto.mobileid.sdk.user_id", mService.getLoginManager().getLoggedInUserId());
            startUiFromService(UiId.SERVICE_STATUS, bundle);
        }
    }

    public static void startRegister() {
        // Null-checks both the singleton and its callback, so a click that arrives before any show
        // is ignored.
        ServiceStatusScreenCallback callback = sInstance == null ? null : sInstance.getCallback();
        if (callback != null) {
            callback.onRegister();
        }
    }

    public static void startUnregister() {
        ServiceStatusScreenCallback callback = sInstance == null ? null : sInstance.getCallback();
        if (callback != null) {
            callback.onUnregister();
        }
    }
}
