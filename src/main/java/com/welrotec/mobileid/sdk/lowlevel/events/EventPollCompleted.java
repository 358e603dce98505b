package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that polling is finished.
 */
public interface EventPollCompleted extends EventCompleted {
}
