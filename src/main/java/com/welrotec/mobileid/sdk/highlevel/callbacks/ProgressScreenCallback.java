package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for progress screen. See {@link com.welrotec.mobileid.sdk.highlevel.components.ProgressScreenComponent}.
 */
public interface ProgressScreenCallback extends BaseCallback {

    /**
     * On abort. Notify the receiver that process has been cancelled.
     */
    void onAbort();
}
