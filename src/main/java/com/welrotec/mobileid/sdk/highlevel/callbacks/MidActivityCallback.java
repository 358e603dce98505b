package com.welrotec.mobileid.sdk.highlevel.callbacks;

import android.app.Activity;

/**
 * Sdk activity callback.
 */
public interface MidActivityCallback {

    /**
     * Whether the start, stop, pause and resume notifications apply only to the main screen rather
     * than to every activity.
     */
    boolean applyForMainScreenOnly();

    /**
     * On start.
     *
     * @param mainActivity the main activity
     */
    void onStart(Activity mainActivity);

    /**
     * On stop.
     *
     * @param mainActivity the main activity
     */
    void onStop(Activity mainActivity);

    /**
     * On pause. Receives the main activity, as onStart and onStop do.
     */
    void onPause(Activity mainActivity);

    void onPostResume(Activity mainActivity);
}
