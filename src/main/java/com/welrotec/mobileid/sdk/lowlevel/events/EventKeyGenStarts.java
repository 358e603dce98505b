package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that key generation procedure has started.
 */
public interface EventKeyGenStarts extends Event {
}
