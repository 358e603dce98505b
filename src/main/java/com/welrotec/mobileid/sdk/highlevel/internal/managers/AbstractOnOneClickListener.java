package com.welrotec.mobileid.sdk.highlevel.internal.managers;

import android.os.SystemClock;
import android.view.View;

/**
 * Helper class. Extend this class to ensure that an {@link View.OnClickListener} is not triggered more than once a second
 */
public abstract class AbstractOnOneClickListener implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between two accepted clicks; compared against elapsedRealtime,
     * so wall-clock changes do not affect it.
     */
    private static final int DEFAULT_TIME_DELTA = 1000;
    private long mLastClickTime = 0L;

    /**
     * Decides if the click has to be ignored or not:
     * a click coming less than 1 second after the last accepted click of this listener is ignored,
     * any later click is accepted.
     *
     * @param v  the view clicked
     */
    @Override
    public final void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < DEFAULT_TIME_DELTA) {
            return;
        }
        // Only accepted clicks move the window, so a rapid burst of taps still yields one call per
        // second.
        mLastClickTime = SystemClock.elapsedRealtime();
        onOneClick(v);
    }

    /**
     * Triggered when a view has been clicked
     *
     * @param v  The view that was clicked.
     */
    public abstract void onOneClick(View v);
}
