package com.welrotec.mobileid.sdk.lowlevel.activitylogs;

import com.welrotec.mobileid.sdk.lowlevel.events.EventActivityLogCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgressNonAbortable;

/**
 * 
 * <h1>ActivityLogCallback</h1>
 * 
 * Callbacks for Fetching the AL
 *
 */
public interface ActivityLogCallback {
    /**
     * Event triggered once the Activity Logs are fetched
     *
     * @param event containing the error message or the Tuple Activity Log and Transaction ID
     */
    void onCompleted(EventActivityLogCompleted event);

    /**
     * Update on the fetching progress
     *
     * @param event progress of the fetching
     */
    void onProgress(EventProgressNonAbortable event);
}
