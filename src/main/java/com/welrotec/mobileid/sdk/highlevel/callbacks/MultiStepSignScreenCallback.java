package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for dialog. See {@link com.welrotec.mobileid.sdk.highlevel.components.MultiStepSignComponent}.
 */
public interface MultiStepSignScreenCallback extends BaseCallback {

    /**
     * On proceed. Used to notify the receiver that user successfully reviewed the signature
     */
    void onProceed();

    /**
     * On abort. Used to notify that user has cancelled this procedure.
     */
    void onAbort();

}
