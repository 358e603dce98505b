/*
 * Shows toasts through one helper that cancels each toast 1000 ms after it is scheduled, so
 * LENGTH_SHORT and LENGTH_LONG both end after about a second.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastManager {

    private ToastManager() { }

    private synchronized static void showToast(final Toast toast) {
        toast.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1000);
        toast.show();
    }

    public static void showToast(Context context, String message, int duration) {
        showToast(Toast.makeText(context, message, duration));
    }

    public static void showToast(Context context, int message, int duration) {
        showToast(Toast.makeText(context, message, duration));
    }
}
