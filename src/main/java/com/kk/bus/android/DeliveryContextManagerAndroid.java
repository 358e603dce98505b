/*
 * Treats the Android main thread as the only delivery context. One DeliveryContextAndroid instance
 * is returned when the caller is on the main Looper, and register() installs a new manager with
 * DeliveryContextManagers.
 */
package com.kk.bus.android;

import android.os.Looper;

import com.kk.bus.DeliveryContext;
import com.kk.bus.DeliveryContextManager;
import com.kk.bus.DeliveryContextManagers;

public class DeliveryContextManagerAndroid implements DeliveryContextManager<DeliveryContextAndroid> {
    private final DeliveryContextAndroid mDeliveryContextAndroid = new DeliveryContextAndroid();

    public static void register() {
        DeliveryContextManagers.registerDeliveryContextManager(new DeliveryContextManagerAndroid());
    }

    @Override
    public DeliveryContextAndroid getCurrentDeliveryContext() {
        // On any other thread, including one with no Looper where myLooper() is null, the result
        // is null.
        return (Looper.myLooper() == Looper.getMainLooper()) ? mDeliveryContextAndroid : null;
    }

    @Override
    public boolean isCurrentDeliveryContext(DeliveryContext deliveryContext) {
        // This is an identity check, so only this manager's own instance matches and no other
        // DeliveryContextAndroid does.
        return (deliveryContext == mDeliveryContextAndroid);
    }
}
