package com.welrotec.mobileid.sdk.notifications;

import android.app.Activity;
import android.app.Dialog;

/**
 * Notification service is the main component of a lifecycle. <br/>
 * <br/>
 * Register/un-register functions manage the list of observers and
 * {@link #startOperation()}/{@link #stopOperation()} turn the observation on and off (for easier pause
 * application lifecycle when needed).
 */
public interface Service
{
	/**
	 * Register observer
	 *
	 * @param publicCallback observer
	 */
	void addCallback(NotificationsCallback publicCallback);

	/**
	 * Unregister observer
	 *
	 * @param publicCallback observer
	 */
	void removeCallback(NotificationsCallback publicCallback);

	/**
	 * Start operation
	 */
	void startOperation();

	/**
	 * Stop operation
	 */
	void stopOperation();

	/**
	 * Tells if the current activity is in foreground. The application is in
	 * foreground or in background according to the fact if there is at least
	 * one running activity started by this application.
	 * @param activityIsInForeground true if application is in foreground, otherwise false
	 */
	void setActivityIsInForeground(boolean activityIsInForeground);
	
	/**
	 * This function can be used for debugging purposes - verifies that Google Play Services is available within the
	 * device - otherwise it shows exact problem in the format of a dialog.
	 * @param activity Reference to notification activity.
	 * @return Returns true if play services are available for use.
	 *
	 */
	boolean checkGooglePlayService(Activity activity);
	
	/**
	 * Very similar to {@link #checkGooglePlayService(Activity)}, this function returns a dialog with Google Play
	 * Services error instead of showing the dialog immediately within the reference activity.
	 * @param activity Reference to notification activity.
	 * @return Get dialog with given error from Google Play Services
	 */
	Dialog getSystemErrorDialog(Activity activity);
}
