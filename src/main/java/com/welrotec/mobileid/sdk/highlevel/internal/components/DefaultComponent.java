/*
 * Base for the screen components: each one keeps the callback of the screen it last opened.
 * Screens are opened by sending MainFlowService an intent that carries a UI identifier and
 * optional extras. The Android context is taken from ContextUtils once, when the class is
 * initialised, and every subclass shares it.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.BaseCallback;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.MainFlowService;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.ContextUtils;

public class DefaultComponent<T extends BaseCallback> {

    //----------------------------------------------------------------------------------------------
    //
    // Static fields
    //
    //----------------------------------------------------------------------------------------------

    protected static Context sContext = ContextUtils.getAndroidContext();

    /**
     * Set by the subclasses' show methods; their static handlers read it back through getCallback
     * to pass user actions on.
     */
    protected T mCallback;

    //----------------------------------------------------------------------------------------------
    //
    // Static methods
    //
    //----------------------------------------------------------------------------------------------

    public static void startUiFromService(final UiId uiId, final Bundle bundle) {
        // The UI id travels both as an intent extra and in PresenterImpl.sUiIdToLaunch, which is
        // set before the service is started.
        final Intent intent = new Intent(sContext, MainFlowService.class);
        intent.putExtra("gto.mobileid.sdk.ui_id", uiId);
        PresenterImpl.sUiIdToLaunch = uiId;
        // A null bundle adds no extras, but the UI id extra is still present. The bundle is merged
        // after the id is put, so a bundle with the same key would replace it.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        sContext.startService(intent);
    }


    //----------------------------------------------------------------------------------------------
    //
    // Public methods (Getters-Setters)
    //
    //----------------------------------------------------------------------------------------------

    public T getCallback() {
        return mCallback;
    }

}
