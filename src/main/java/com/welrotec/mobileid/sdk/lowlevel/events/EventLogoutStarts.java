package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that logout has started.
 */
public interface EventLogoutStarts extends Event {

}
