package com.welrotec.mobileid.sdk.notifications;

/**
 * The way of handling the notifications by notification receiver service:<br/>
 * <br/>
 * <ul>
 * <li>{@link #IMMEDIATE} - default: automatically poll-server after notification. Notification does not
 * appear in Android notification tray.</li>
 * <li>{@link #VIA_NOTIFICATION_ITEM} - immediate poll-server after user clicks the item in the Android notification tray.
 * Notification item disappears after clicking (it's not sticky).</li>
 * <li>{@link #VIA_STICKY_NOTIFICATION_ITEM} - immediate poll-server after user clicks the item. Notification item remains
 * sticky until the response is received.</li>
 * <li>{@link #ON_BACKGROUND_NOTIFICATION} - similar to {@link #VIA_NOTIFICATION_ITEM}, but if app is in background it'll
 * call poll-server immediately, so user can complete the activity directly from the notification tray.</li>
 * <li>{@link #ON_BACKGROUND_STICKY_NOTIFICATION} - similar to {@link #VIA_STICKY_NOTIFICATION_ITEM}, but if app is in
 * background it'll call poll-server immediately, so user can complete the activity directly from the notification tray.</li>
 * </ul>
 */
public enum NotificationHandling
{
	/**
	 * Remove the incoming push item immediately and start using MID SP server right away.
	 */
	IMMEDIATE ,

	/**
	 * Remove the incoming push item only after user clicks on the Android notification item,
	 * within the Android notification tray and start using MID SP server after clicking.
	 */
	VIA_NOTIFICATION_ITEM,

	/**
	 * Keep the incoming push item as sticky (= does not disappear after clicking)
	 * until the verification is completed/failed through external MSSP SP server.
	 */
	VIA_STICKY_NOTIFICATION_ITEM,

	/**
	 * Similar to {@link #VIA_NOTIFICATION_ITEM} - disappears after clicking - but allows
	 * to decide automatically to lazily handle the Android notification (waits for the user
	 * to click) if push comes in foreground, and eagerly (automatically removes before
	 * opening the application) if app was in background. 
	 */
	ON_BACKGROUND_NOTIFICATION,

	/**
	 * Similar to {@link #VIA_STICKY_NOTIFICATION_ITEM} - stays pinned in the notification 
	 * tray  - but allows to decide about treatment of incoming Android notification 
	 * (waits for user click if push notification comes while app is in foreground, or just
	 * opens, if the application was in background).
	 */
	ON_BACKGROUND_STICKY_NOTIFICATION;

	/**
	 * True only for the two sticky modes.
	 */
	public boolean canBeSticky(){ return VIA_STICKY_NOTIFICATION_ITEM == this
										 || ON_BACKGROUND_STICKY_NOTIFICATION == this; }

	/**
	 * True only for the two ON_BACKGROUND modes, whose behaviour depends on whether the app is in
	 * the foreground.
	 */
	public boolean hasDynamicForegroundBehaviour(){ return ON_BACKGROUND_NOTIFICATION == this
															|| ON_BACKGROUND_STICKY_NOTIFICATION == this; }
}
