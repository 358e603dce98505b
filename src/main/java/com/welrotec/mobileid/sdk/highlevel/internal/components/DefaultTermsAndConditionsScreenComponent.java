/*
 * Shows the TERMS screen with the given text and reports to a callback whether the user accepted
 * or declined. The static onClicked finds the component through the presenter, not through this
 * instance. The callback it reaches is therefore the one set on the presenter's registered terms
 * component.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.TermsAndConditionsScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.TermsAndConditionsScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public class DefaultTermsAndConditionsScreenComponent extends DefaultComponent<TermsAndConditionsScreenCallback> implements TermsAndConditionsScreenComponent {

    @Override
    public void show(String termsAndConditions, TermsAndConditionsScreenCallback callback) {
        mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString("gto.mobileid.sdk.terms_conditions", termsAndConditions);
        startUiFromService(UiId.TERMS, bundle);
    }

    public static void onClicked(boolean isAccepted) {
        // If the registered component has no callback, the click is dropped.
        TermsAndConditionsScreenCallback callback = ((DefaultTermsAndConditionsScreenComponent) ContextImpl.getInstance().getPresenterImpl().getTermsAndConditionsScreenComponent()).getCallback();
        if (callback != null) {
            // true calls onAccept; false calls onDecline.
            if (isAccepted) {
                callback.onAccept();
            } else {
                callback.onDecline();
            }
        }
    }
}
