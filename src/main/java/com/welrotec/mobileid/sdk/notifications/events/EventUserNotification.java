package com.welrotec.mobileid.sdk.notifications.events;

import android.os.Bundle;

/**
 * Callback of received user notification push
 */
public interface EventUserNotification extends Event
{
	/**
	 * Returns the sender of the push message.
	 */
	String getFrom();

	/**
	 * Returns the push payload as received, in a Bundle.
	 */
	Bundle getRawData();
}
