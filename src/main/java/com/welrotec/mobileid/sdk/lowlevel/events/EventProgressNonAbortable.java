package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * Reports progress of an operation that the UI cannot abort.
 */
public interface EventProgressNonAbortable extends Event {

    /**
     * returns the percentage of the current progress.
     */
    int getProgressPercent();

}
