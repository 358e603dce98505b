package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that login was completed.<br>
 * To validate if operation success result from this event should be used.
 */
public interface EventLoginCompleted extends EventCompleted {
	
}
