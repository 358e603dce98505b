package com.welrotec.mobileid.sdk.notifications.events;

/**
 * String-key based GCM push token.
 */
public interface EventRegistrationTokenChanged extends Event
{
	String getRegistrationToken();
}
