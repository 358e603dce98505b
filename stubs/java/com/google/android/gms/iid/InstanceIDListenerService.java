// Stand-in for GCM's com.google.android.gms.iid.InstanceIDListenerService (Google's push service, not to
// be had here): on the InstanceID intent the push service sends when tokens must be fetched again, it
// calls onTokenRefresh and stops.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.google.android.gms.iid.InstanceID".equals(intent.getAction()))
			onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onTokenRefresh()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
