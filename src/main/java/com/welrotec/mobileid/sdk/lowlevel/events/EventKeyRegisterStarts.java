package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that key registration procedure starts.
 */
public interface EventKeyRegisterStarts extends Event {

}
