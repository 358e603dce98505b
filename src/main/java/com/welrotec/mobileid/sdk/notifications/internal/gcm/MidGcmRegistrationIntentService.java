package com.welrotec.mobileid.sdk.notifications.internal.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationMethod;
import com.welrotec.mobileid.sdk.notifications.MidNotificationsSdkContext;
import com.welrotec.mobileid.sdk.notifications.internal.ServiceImpl;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Intent executed in background to perform GCM registration.
 *
 */
public class MidGcmRegistrationIntentService extends IntentService
{
	public MidGcmRegistrationIntentService()
	{
		// The name is the worker thread name for this IntentService.
		super("MidNotificationsSdkRegistrationIntentService");
	}

	/**
	 * Thread executed to call GCM service for receiving a token unique to this device instance.
	 *
	 * If succeeded, this token is then set as the push notification profile.
	 *
	 * @param intent
	 *            The intent provided.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		ServiceImpl service = (ServiceImpl) MidNotificationsSdkContext.getService();
		String senderId = service.getConfiguration().getPushNotificationsSenderId();

		// The token belongs to this app instance and is scoped to the configured sender id.
		InstanceID instanceID = InstanceID.getInstance(this);
		try
		{
			String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

			// Listeners are notified only when the manager accepts the profile, but the retry
			// timer moves forward either way.
			if (service.getManager().setNotificationProfile(NotificationMethod.PUSH, token))
				service.fireRegistrationTokenChanged(token);
			
			service.tokenSuccessfullyRetrieved();
		}
		catch (Throwable e)
		{
			Log.w("MidGcmRegistration", "GCM token request failed", e);
		}
	}

}
