package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * Progress event that can be aborted.
 *
 */
public interface EventProgress extends EventAbortable, EventProgressNonAbortable {
}
