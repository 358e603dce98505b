package com.welrotec.mobileid.sdk.notifications.internal.gcm;

import com.welrotec.mobileid.sdk.notifications.MidNotificationsSdkContext;
import com.welrotec.mobileid.sdk.notifications.internal.ServiceImpl;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Service listening about token modification events sent by Google.
 *
 * Declared in manifest.
 *
 */
public class MidGcmInstanceIDListenerService extends InstanceIDListenerService
{
	/**
	 * Called if Google changes, or refresh, the current registration token.
	 */
	@Override
	public void onTokenRefresh()
	{
		// Assumes the SDK service was already created as a ServiceImpl; otherwise the cast or the
		// call fails.
		ServiceImpl service = (ServiceImpl) MidNotificationsSdkContext.getService();
		// A refreshed token is fetched again through the normal registration path, ignoring the
		// five-minute window.
		service.startRegistration();
	}

}
