package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI the key generation procedure is complete.
 * If operation has been unsuccessful the containing Result object should be parsed for error message
 */
public interface EventKeyGenCompleted extends EventCompleted {
}
