package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for dialog. See {@link com.welrotec.mobileid.sdk.highlevel.components.TermsAndConditionsScreenComponent}.
 */
public interface TermsAndConditionsScreenCallback extends BaseCallback {

    /**
     * On accept. For the case the user accepted the eula.
     */
    void onAccept();

    /**
     * On decline. For the case user declined the eula.
     */
    void onDecline();

}
