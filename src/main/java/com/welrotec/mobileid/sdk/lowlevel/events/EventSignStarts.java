package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that signature process has started.
 */
public interface EventSignStarts extends Event {
}
