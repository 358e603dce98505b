package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that polling has started.
 */
public interface EventPollStarts extends Event {

}
