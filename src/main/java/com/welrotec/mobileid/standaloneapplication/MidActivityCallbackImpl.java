/*
 * Ties activity lifecycle events to the notifications service. onStart marks an activity as
 * foreground, and onPostResume starts or stops the service depending on the push-notification
 * setting. onStop clears the foreground flag only for the activity last seen in onStart. Any error
 * dialog shown in onPostResume is kept in a field so that onPause can dismiss it.
 */
package com.welrotec.mobileid.standaloneapplication;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.callbacks.MidActivityCallback;
import com.welrotec.mobileid.sdk.notifications.MidNotificationsSdkContext;
import com.welrotec.mobileid.sdk.notifications.Service;

import java.lang.ref.WeakReference;

/**
 * Default and sample implementation of {@link MidActivityCallback}.
 */
public class MidActivityCallbackImpl implements MidActivityCallback {

    @Nullable
    private Dialog mMidNotificationsError;

    /**
     * Held weakly so this long-lived callback does not keep a finished activity in memory.
     */
    @Nullable
    private WeakReference<Activity> recentForegroundActivity;

    @Override
    public boolean applyForMainScreenOnly() {
        return true;
    }

    @Override
    public void onStart(final @NonNull Activity activity) {
        recentForegroundActivity = new WeakReference<>(activity);
        MidNotificationsSdkContext.getService().setActivityIsInForeground(true);
    }

    @Override
    public void onPostResume(final @NonNull Activity activity) {
        final boolean needCheck = MidHighLevelSdkContext.getPresenter().getSettingsManager().arePushNotificationsEnabled();
        final Service notificationsService = MidNotificationsSdkContext.getService();
        if (needCheck) {
            // When the Google Play services check passes, the service is started. Otherwise the
            // service's error dialog, if one is returned, is shown and remembered for onPause.
            if (notificationsService.checkGooglePlayService(activity)) {
                notificationsService.startOperation();
            } else {
                mMidNotificationsError = notificationsService.getSystemErrorDialog(activity);
                if (mMidNotificationsError != null) {
                    mMidNotificationsError.show();
                }
            }
        } else {
            notificationsService.stopOperation();
        }
    }

    @Override
    public void onPause(final @NonNull Activity activity) {
        if (mMidNotificationsError != null) {
            mMidNotificationsError.dismiss();
            mMidNotificationsError = null;
        }
    }

    @Override
    public void onStop(final @NonNull Activity activity) {
        if (recentForegroundActivity != null) {
            final Activity recent = recentForegroundActivity.get();

            // When the reference is cleared or points at the stopping activity, execution falls
            // through and the foreground flag is cleared. It is also cleared when onStart has
            // never run.
            if (recent != null && !recent.equals(activity)) {
                // activity that wants to close is not the one that was in the foreground
                return;
            }
        }
        MidNotificationsSdkContext.getService().setActivityIsInForeground(false);
    }
}
