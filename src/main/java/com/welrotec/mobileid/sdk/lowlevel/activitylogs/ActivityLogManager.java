package com.welrotec.mobileid.sdk.lowlevel.activitylogs;

import android.os.Handler;

import com.welrotec.mobileid.sdk.lowlevel.results.Result;

/**
 * <p>
 * Manager that helps you interact with activity logs.
 * </p>
 *
 */
public interface ActivityLogManager {

    /**
     * The maximum number of activity logs we store.
     */
    int MAXIMUM_CAPACITY = 200;

    /**
     * Fire an API request to the server in order to retrieve the Activity Logs (Asynchronous)
     */
    void retrieveActivityLogs();

    /**
     * <p>
     * Registers a ActivityLogCallback. Useful when the notifications wants needs to be
     * listened from the background. Due to this we suggest to use weak
     * referenced callback, so, the example of a provided callback that is
     * destroyed when finished is: addCallback(new
     * activityLogCallback<EventType>(this) {});
     * </p>
     *
     * @param callback The callback to listen
     * @param handler  Handler to switch from background threads to foreground
     */
    void addCallback(ActivityLogCallback callback, Handler handler);

    /**
     * <p>
     * Removes an existing callback from the manager. Does nothing if the
     * callback does not currently exist.
     * </p>
     *
     * @param callback The callback to remove
     */
    void removeCallback(ActivityLogCallback callback);

    /**
     * Reset the system storing locally the activity logs
     *
     * @return the result of the reset
     */
    Result<Void> reset();
}
