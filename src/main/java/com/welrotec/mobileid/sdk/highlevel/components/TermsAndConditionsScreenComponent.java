package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.TermsAndConditionsScreenCallback;

/**
 * The interface Terms and conditions screen to accept the EULA
 */
public interface TermsAndConditionsScreenComponent extends BaseComponent {

    /**
     * Show a TermsAndConditions screen with a scrollable HTML text.
     * @param htmlData HTML text
     * @param callback
     */
    void show(String htmlData, TermsAndConditionsScreenCallback callback);
}
