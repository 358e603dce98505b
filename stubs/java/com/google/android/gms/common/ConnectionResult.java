// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the device's
// Play services, not to be had here): only the member the app reads.
package com.google.android.gms.common;

public class ConnectionResult
{
	/** Play services are present and up to date. */
	public static final int SUCCESS = 0;
}
