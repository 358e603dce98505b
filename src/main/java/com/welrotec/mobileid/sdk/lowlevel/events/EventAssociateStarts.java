package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI the association procedure has started
 */
public interface EventAssociateStarts extends Event {
	
}
