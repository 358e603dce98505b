/*
 * Static helpers built on the application context, which comes from ContextImpl's presenter, so
 * getAndroidContext and getString work only once that presenter exists. The class also checks
 * whether a service class is running and clears the app's user data.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;

/**
 * Context utils helps out to obtain context.
 */
public class ContextUtils {

    public static Context getAndroidContext()
    {
        return ContextImpl.getInstance().getPresenterImpl().getAndroidApplicationContext();
    }

    public static String getString(int id) {
        return getAndroidContext().getString(id);
    }

    public static boolean isMyServiceNotRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The loop compares fully qualified
        // class names and returns false at the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return false;
            }
        }
        return true;
    }

    public static void deleteCache(Context context) {
        try {
            // clearApplicationUserData is available from API 19 and wipes this app's data; older
            // devices only get a toast asking the user to clear it by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ((ActivityManager)context.getSystemService("activity"))
                        .clearApplicationUserData();
            } else {
                Toast.makeText(context, "This android does't support it, delete data manually!",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception, such as a failed system-service lookup, is printed and then
            // swallowed.
            e.printStackTrace();
        }
    }
}
