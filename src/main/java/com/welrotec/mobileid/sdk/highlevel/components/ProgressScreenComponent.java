package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ProgressScreenCallback;

/**
 * The interface Progress screen to show an working in progress dialog
 */
public interface ProgressScreenComponent extends BaseComponent {

    /**
     * Show a progress screen
     * @param callback callback
     */
    void show(ProgressScreenCallback callback);
}
