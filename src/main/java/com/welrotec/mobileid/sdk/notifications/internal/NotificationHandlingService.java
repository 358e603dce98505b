/*
 * IntentService that hands a push to the low-level SDK on its worker thread, one intent at a time.
 */
package com.welrotec.mobileid.sdk.notifications.internal;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.notifications.internal.utils.NotificationId;

public class NotificationHandlingService extends IntentService
{
	public NotificationHandlingService()
	{
		super(Constants.REGISTRATION_INTENT_WORKER_THREAD_NAME);
	}

	void startIpmsPolling(Intent intent)
	{
		String notificationIdRaw = intent.getStringExtra(Constants.KEY_EXTRA_ID);
		// Without an id extra a fresh NotificationId is created, so the low-level manager still
		// receives an id string.
		NotificationId notificationId = (null == notificationIdRaw) ? (new NotificationId()) : (new NotificationId(notificationIdRaw));
		// Null when the intent carries no push data bundle; the value is forwarded unchanged
		// either way.
		Bundle pushData = intent.getBundleExtra(Constants.KEY_EXTRA_PUSH_DATA);
		NotificationManager lowNotificationManager = MidLowLevelSdkContext.getService().getNotificationManager();
		lowNotificationManager.handleNotification(notificationId.toString(), pushData);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		startIpmsPolling(intent);
	}
}
