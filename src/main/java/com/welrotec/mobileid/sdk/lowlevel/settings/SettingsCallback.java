package com.welrotec.mobileid.sdk.lowlevel.settings;

import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;

/**
 * Callback for storage save operation.
 */
public interface SettingsCallback {

    /**
     * Called when storage save operation completed.
     * @param event object carrying storage save operation result
     * @see SettingsManager#save()
     */
    public void onCompleted(EventCompleted event);

}
