package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that logout was completed.
 * To validate if operation success result from this event should be used.
 *
 */
public interface EventLogoutCompleted extends EventCompleted {

}
