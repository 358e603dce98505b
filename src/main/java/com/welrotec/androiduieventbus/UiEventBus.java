package com.welrotec.androiduieventbus;

import android.os.Handler;
import android.os.Looper;

import com.kk.bus.Bus;
import com.kk.bus.DeliveryContextManagers;
import com.kk.bus.android.DeliveryContextManagerAndroid;

/**
 * UI event bus.
 *
 */
public class UiEventBus
{
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static EventBusImpl sEventBusImpl;

    /**
     * Private {@link Bus} implementation, using {@link android.os.Handler} in order to post on UI thread.
     *
     */
    private static final class EventBusImpl extends Bus
    {
        // A Handler pointed to the main thread
        private static final Handler sHandler = new Handler(Looper.getMainLooper());

        /**
         * Only getInstance constructs this class, so the Android delivery context manager is
         * registered once per bus.
         */
        public EventBusImpl()
        {
            // Register the android delivery context manager
            DeliveryContextManagers.registerDeliveryContextManager(
                    new DeliveryContextManagerAndroid());
        }

        /**
         * Always queues the event on the main thread, even when called from it. Delivery therefore
         * happens after the caller returns.
         */
        @Override
        public void post(final Object event)
        {
            // Call on upper post method
            sHandler.post(new Runnable()
            {
                public void run()
                {
                    // The qualified super call reaches Bus.post. A plain post call would queue the
                    // event again instead of delivering it.
                    EventBusImpl.super.post(event);
                }
            });
        }

        /**
         * The delay is in milliseconds and counts from the moment of posting.
         */
        void post(final Object event, long delay) {
            // Call on upper post method
            sHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    EventBusImpl.super.post(event);
                }
            }, delay);
        }
    }

    /**
     * Returns the instance of the event bus. Creates it if not existing.
     *
     * @return Returns the instance.
     */
    private synchronized static EventBusImpl getInstance()
    {
        // Because the method is synchronized, concurrent first calls cannot create two buses or
        // register the delivery manager twice.
        if (sEventBusImpl == null)
        {
            sEventBusImpl = new EventBusImpl();
        }
        return sEventBusImpl;
    }

    /**
     * Post an event
     *
     * @param event event instance to post
     */
    public static void post(Object event)
    {
        getInstance().post(event);
    }

    /**
     * Post an event with the defined delay
     *
     * @param event event instance to post
     * @param delay time in milliseconds before sending the event
     */
    public static void post(Object event, long delay)
    {
        getInstance().post(event, delay);
    }

    /**
     * Register the subscriber, so that it gets notified when subscribed events are posted.
     *
     * @param subscriber subscriber to register.
     */
    public static void register(Object subscriber)
    {
        getInstance().register(subscriber);
    }

    /**
     * Unregister the subscriber.
     *
     * @param subscriber subscriber instance to unregister.
     */
    public static void unregister(Object subscriber)
    {
        getInstance().unregister(subscriber);
    }
}
