// Stand-in for GCM's com.google.android.gms.gcm.GoogleCloudMessaging (Google's push service, not to be
// had here): only the scope the app asks its token for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
