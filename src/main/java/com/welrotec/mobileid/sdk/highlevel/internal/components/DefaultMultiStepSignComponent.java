/*
 * Opens the multi-step signing screen with the texts to sign and to display, and relays the user's
 * proceed or abort to the callback given at show. The static handlers hold no instance. They fetch
 * the component from the presenter of the context singleton and read its callback, so they reach
 * this callback only when the presenter returns the component that show was called on.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.MultiStepSignScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.MultiStepSignComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public final class DefaultMultiStepSignComponent extends DefaultComponent<MultiStepSignScreenCallback> implements MultiStepSignComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Applicative callbacks
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Users has stated that he/she agree
     */
    public static void onProceed() {
        // This chain throws IllegalStateException if the context was never configured. The cast
        // requires the presenter's component to be of this class.
        final MultiStepSignScreenCallback callback =
                ((DefaultMultiStepSignComponent) ContextImpl.getInstance().getPresenterImpl().getMultiStepSignComponent()).getCallback();
        // When show has not set a callback yet, the action is dropped silently.
        if (callback != null) {
            callback.onProceed();
        }
    }

    /**
     * User has stated that he/she does not agree
     */
    public static void onAbort() {
        final MultiStepSignScreenCallback callback =
                ((DefaultMultiStepSignComponent) ContextImpl.getInstance().getPresenterImpl().getMultiStepSignComponent()).getCallback();
        if (callback != null) {
            callback.onAbort();
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // MultiStepSignComponent implementation
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void show(final MultiStepSignScreenCallback callback, final String stringToBeSigned,
                     final String stringToBeDisplayed, final String stringOperatorName) {

        // Unlike the fingerprint and PIN screens, this screen is sent no screen mode and no error
        // message.
        mCallback = callback;
        final Bundle bundle = new Bundle();
        bundle.putString("gto.mobileid.sdk.to_be_signed", stringToBeSigned);
        bundle.putString("gto.mobileid.sdk.to_be_displayed", stringToBeDisplayed);
        bundle.putString("gto.mobileid.sdk.operation_name", stringOperatorName);

        startUiFromService(UiId.MULTI_SIGN, bundle);
    }

}
