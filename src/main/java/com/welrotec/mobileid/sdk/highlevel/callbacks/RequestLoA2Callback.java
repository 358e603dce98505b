package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for dialog. See {@link com.welrotec.mobileid.sdk.highlevel.components.RequestLoA2Component}.
 */
public interface RequestLoA2Callback extends BaseCallback {

    /**
     * OnProceed. Notify the receiver that user went to the email and verified the mail address.
     */
    void onProceed();

    /**
     * On abort. Notify the receiver that the user canceled the verification
     */
    void onAbort();

}
