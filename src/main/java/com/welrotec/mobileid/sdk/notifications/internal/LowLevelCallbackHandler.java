/*
 * Receives acknowledgement events from the low-level SDK, either as its NotificationCallback or as
 * a bus subscriber. Once an acknowledgement has succeeded, it removes the matching item from the
 * Android notification tray.
 */
package com.welrotec.mobileid.sdk.notifications.internal;

import android.app.NotificationManager;
import android.content.Context;

import com.welrotec.mobileid.sdk.lowlevel.events.EventNotificationAcknowledge;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationCallback;
import com.welrotec.mobileid.sdk.notifications.internal.utils.NotificationId;
import com.kk.bus.Subscribe;

public class LowLevelCallbackHandler implements NotificationCallback
{
	private final ServiceImpl mService;
	
	public LowLevelCallbackHandler(ServiceImpl service)
	{
		mService = service;
	}
	
	@Override
	@Subscribe
	public void onNotificationAcknowledge(EventNotificationAcknowledge event)
	{
		try
		{
			String notificationIdString = event.getNotificationId();
			// Events without an id are ignored.
			if (null != notificationIdString)
			{
				NotificationId notificationId = new NotificationId(notificationIdString);
				// A failed acknowledgement leaves the tray item in place.
				if (event.isSucceeded())
				{
					// Cancel notification as it was acknowledged on MID SP.
					NotificationManager manager = 
							(NotificationManager)mService.getConfiguration().getAndroidApplicationContext().
							getSystemService(Context.NOTIFICATION_SERVICE);
					
					if (manager != null)
					{
						// The tray item is found by the integer part of the parsed id.
						manager.cancel(notificationId.getIntPart());
					}
				}
			}
		}
		catch (IllegalArgumentException ignored) // IllegalArgumentException of NotificationId()
		{
		}
		catch (NullPointerException ignored) // from NotificationId()
		{
		}
	}
}
