package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for dialog. See {@link com.welrotec.mobileid.sdk.highlevel.components.PollScreenComponent}.
 */
public interface PollScreenCallback extends BaseCallback {

    /**
     * On poll server. Notify the receiver to poll the server
     */
    void onPollServer();
}
