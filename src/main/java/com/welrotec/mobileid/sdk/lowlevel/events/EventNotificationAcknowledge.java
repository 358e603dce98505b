package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationKind;

/**
 * Reports the outcome of acknowledging one notification, identified by its kind and id.
 */
public interface EventNotificationAcknowledge extends Event{

	/**
	 * @return notification type
	 */
	NotificationKind getNotificationKind();

	/**
	 * @return identifier of notification
	 */
	String getNotificationId();

	/**
	 * @return true if the acknowledgement succeeded, false otherwise
	 */
	boolean isSucceeded();
}
