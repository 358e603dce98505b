package com.welrotec.mobileid.sdk.notifications;

import android.content.Context;

/**
 * Configuration interface used for configuration of the Notifications.<br/>
 * <br/>
 * It's created as an interface so user can easily create their own
 * implementation.<br/>
 * <br/>
 * <i>Note: Handling of incoming notifications can be configured via
 * {@link Configuration#getPollServerNotificationHandling()} and
 * {@link NotificationHandling}</i>
 */
public interface Configuration
{
	/**
	 * ContextImpl rejects a configuration for which this returns null.
	 */
	Context getAndroidApplicationContext();

	/**
	 * The senderId identifies the project id of the GCM account.
	 *
	 * @return sender id
	 */
	String getPushNotificationsSenderId();

	/**
	 * @return behaviour of notification handling
	 * @see NotificationHandling
	 */
	NotificationHandling getPollServerNotificationHandling();

	/**
	 * Indicates if the EventBus is (should be) used for user callback delivery
	 *
	 * @return true if the configuration uses EventBus. Otherwise false.
	 */
	boolean isEventBusUsed();
}
