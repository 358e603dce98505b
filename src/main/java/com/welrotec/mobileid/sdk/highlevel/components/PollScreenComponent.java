package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PollScreenCallback;

/**
 * The interface Poll screen to show an loading dialog
 */
public interface PollScreenComponent extends BaseComponent {

    /**
     * Show a poll screen
     *
     * @param callback Callback for the poll button
     */
    void show(PollScreenCallback callback);
}
