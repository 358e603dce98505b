// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (the device's
// Play services, not to be had here). The push service here is the GCM stand-in in this tree, which is
// always present, so the availability check answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return sInstance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	/** Missing (1), update required (2), disabled (3) and invalid (9) are what a user can resolve. */
	public boolean isUserResolvableError(int errorCode)
	{
		return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		// Never null and offers only OK, unlike Play services' resolution dialog.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
