package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for result dialog. See {@link com.welrotec.mobileid.sdk.highlevel.components.ResultScreenComponent}.
 */
public interface ResultScreenCallback extends BaseCallback {

    /**
     * On dismiss. Notify the receiver that the dialog has been dismissed
     */
    void onDismiss();
}
