package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI the key registration procedure is complete.
 * If operation has been unsuccessful read result object to get error message.
 */
public interface EventKeyRegisterCompleted extends EventCompleted {

}
