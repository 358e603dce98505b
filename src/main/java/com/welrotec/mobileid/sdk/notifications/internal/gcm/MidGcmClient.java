package com.welrotec.mobileid.sdk.notifications.internal.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Wrapper for GCM functionalities.
 * 
 * Calling underlying GCM client functionalities defined by GCM SDK.
 * 
 */
public class MidGcmClient
{
	/** Used as base request code if a resolution dialog is showed */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/** Used to store the last check and deliver a good dialog accordingly */
	private int mLastResultCode = ConnectionResult.SUCCESS;

	/**
	 * Checks that Play Services APK is available and up to date.
	 * 
	 * @param activity
	 *            Parent activity.
	 * @return true if Google play services are available on current mobile.
	 */
	public boolean checkPlayServices(Activity activity)
	{
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// The result is kept so that a later getSystemErrorDialog can build a dialog for this
		// exact error code.
		mLastResultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
		return mLastResultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * If requested, return a system dialog error to notify user about GCM failure.
	 * 
	 * @param activity
	 *            Parent activity.
	 *            
	 * @return Optional dialog fixing GCM issue.
	 */
	public Dialog getSystemErrorDialog(Activity activity)
	{
		Dialog errorDialog = null;
		if (mLastResultCode != ConnectionResult.SUCCESS)
		{
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			// Errors that the user cannot resolve produce no dialog, so callers must handle null.
			if (apiAvailability.isUserResolvableError(mLastResultCode))
			{
				// The activity receives this request code in onActivityResult after the user acts
				// on the resolution dialog.
				errorDialog = apiAvailability.getErrorDialog(activity, mLastResultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
			}
		}
		return errorDialog;
	}
	
	/**
	 * Starts the retrieval of GCM registration token.
	 *
	 * Use a service because the process can take a while : The application can be closed at any time.
	 *
	 * The application will be notified of the completion of the process through the callback
	 * ::onRegistrationTokenChanged.
	 * 
	 * @param appContext
	 *            Application context.
	 */
	public void startRegistrationService(Context appContext)
	{
		// Explicit intent; the registration itself runs on the IntentService's worker thread.
		Intent intent = new Intent(appContext, MidGcmRegistrationIntentService.class);
		appContext.startService(intent);
	}

}
