package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that login has started.
 */
public interface EventLoginStarts extends Event {

}
