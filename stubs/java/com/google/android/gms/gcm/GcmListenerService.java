// Stand-in for GCM's com.google.android.gms.gcm.GcmListenerService (Google's push service, not to be
// had here). As the push service delivers a message: a RECEIVE intent whose extras are the message data
// and its sender under "from"; onMessageReceived runs on a worker thread, then the service stops.
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService
{
	public GcmListenerService()
	{
		super("GcmListenerService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
			return;
		Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
		String from = data.getString("from");
		data.remove("from");
		onMessageReceived(from, data);
	}

	public void onMessageReceived(String from, Bundle data)
	{
	}
}
