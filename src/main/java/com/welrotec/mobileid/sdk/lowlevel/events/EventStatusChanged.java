package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * This event is generated when the SDK status has changed.
 */
public interface EventStatusChanged extends Event {

	/**
	 * @return the current status of the SDK
	 */
	Status getStatus();
}
