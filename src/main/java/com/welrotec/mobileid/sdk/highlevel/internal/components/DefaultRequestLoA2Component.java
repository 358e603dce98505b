/*
 * Starts the LOA2_VERIFICATION screen with a confirmation mode and optional signing details, and
 * sends the user's proceed or abort choice back to a callback. show stores the callback before it
 * starts the UI. The static onProceed and onAbort do not use the instance they are called on. They
 * fetch the component registered with the presenter and forward to that component's callback, so a
 * caller is reached only if show was called on that registered instance.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.RequestLoA2Callback;
import com.welrotec.mobileid.sdk.highlevel.components.RequestLoA2Component;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public final class DefaultRequestLoA2Component extends DefaultComponent<RequestLoA2Callback> implements RequestLoA2Component {

    @Override
    public void show(RequestLoA2Callback callback, String confirmationMode) {
        // The short form passes null for the signing text, display text and operation name, so
        // those bundle keys are present with null values.
        show(callback, confirmationMode, null, null, null);
    }

    @Override
    public void show(RequestLoA2Callback callback, String confirmationMode, String toBeSigned, String toBeDisplayed, String operationName) {
        mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString("gto.mobileid.sdk.confirmation_mode", confirmationMode);
        bundle.putString("gto.mobileid.sdk.to_be_signed", toBeSigned);
        bundle.putString("gto.mobileid.sdk.to_be_displayed", toBeDisplayed);
        bundle.putString("gto.mobileid.sdk.operation_name", operationName);
        startUiFromService(UiId.LOA2_VERIFICATION, bundle);
    }

    public static void onProceed() {
        // The cast requires the presenter's registered component to be a
        // DefaultRequestLoA2Component; a click with no callback set is dropped.
        RequestLoA2Callback callback = ((DefaultRequestLoA2Component) ContextImpl.getInstance().getPresenterImpl().getRegistrationRequestLoA2Component()).getCallback();
        if (callback != null) {
            callback.onProceed();
        }
    }

    public static void onAbort() {
        RequestLoA2Callback callback = ((DefaultRequestLoA2Component) ContextImpl.getInstance().getPresenterImpl().getRegistrationRequestLoA2Component()).getCallback();
        if (callback != null) {
            callback.onAbort();
        }
    }
}
