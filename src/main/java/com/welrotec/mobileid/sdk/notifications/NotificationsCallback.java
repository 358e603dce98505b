package com.welrotec.mobileid.sdk.notifications;

import com.welrotec.mobileid.sdk.notifications.events.EventPushNotificationsOff;
import com.welrotec.mobileid.sdk.notifications.events.EventRegistrationTokenChanged;
import com.welrotec.mobileid.sdk.notifications.events.EventUserNotification;

public interface NotificationsCallback
{
	/**
	 * Receive callback about registration token changed.
	 */
	void onRegistrationTokenChanged(EventRegistrationTokenChanged event);

	/**
	 * Receive callback about push notifications message received.
	 */
	void onUserNotification(EventUserNotification event);

	/**
	 * Android push notifications are not active on the device (it could be caused by redistributables or by user action)
	 */
	void onPushNotificationsOff(EventPushNotificationsOff event);
}
