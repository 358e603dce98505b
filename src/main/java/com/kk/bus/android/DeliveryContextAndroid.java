/*
 * Runs bus callbacks on the Android main thread. Each request to call subscriber methods or a
 * producer method is wrapped in a Runnable and posted to a Handler bound to the main Looper. The
 * base class's call methods then run later on that thread, never directly on the calling thread.
 */
package com.kk.bus.android;

import android.os.Handler;
import android.os.Looper;

import com.kk.bus.DeliveryContext;
import com.kk.bus.EventDeliverer;

import java.util.List;

public class DeliveryContextAndroid extends DeliveryContext {

    /**
     * A single Handler is shared by all instances and created when the class loads. Requests from
     * any thread are queued on the main thread in posting order.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void requestCallSubscriberMethods(final Object event, final EventDeliverer eventDeliverer) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callSubscriberMethods(event, eventDeliverer);
            }
        });
    }

    @Override
    protected void requestCallProducerMethod(final EventDeliverer eventDeliverer,
                                             final List<EventDeliverer> subscriberDeliverers) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callProducerMethod(eventDeliverer, subscriberDeliverers);
            }
        });
    }
}
