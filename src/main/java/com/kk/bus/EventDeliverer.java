package com.kk.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers events to the {@link Subscribe} methods of one registered object, in the delivery
 * context the object was registered from.
 */
public class EventDeliverer {

    private final Object mTarget;
    private final DeliveryContext mDeliveryContext;
    private final List<Method> mSubscriberMethods = new ArrayList<Method>();
    /**
     * Volatile, so an unregister on one thread is seen by a delivery already running on another
     * thread.
     */
    private volatile boolean mRegistered = true;

    EventDeliverer(Object target, DeliveryContext deliveryContext) {
        mTarget = target;
        mDeliveryContext = deliveryContext;
        // getMethods lists only public methods, inherited ones included. A @Subscribe method that
        // is not public, or does not take exactly one parameter, is never called.
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                // This lets a public method declared in a non-public class still be invoked
                // through reflection.
                method.setAccessible(true);
                mSubscriberMethods.add(method);
            }
        }
    }

    Object getTarget() {
        return mTarget;
    }

    DeliveryContext getDeliveryContext() {
        return mDeliveryContext;
    }

    void unregistered() {
        mRegistered = false;
    }

    /**
     * @return The subscriber methods for the event: those whose parameter takes it, without any
     * whose parameter type is a supertype of another one's (only the most specific are called).
     */
    List<Method> getSubscriberMethods(Object event) {
        List<Method> matching = new ArrayList<Method>();
        for (Method method : mSubscriberMethods) {
            if (method.getParameterTypes()[0].isInstance(event)) {
                matching.add(method);
            }
        }
        List<Method> mostSpecific = new ArrayList<Method>();
        for (Method method : matching) {
            Class<?> type = method.getParameterTypes()[0];
            boolean hasMoreSpecific = false;
            for (Method other : matching) {
                Class<?> otherType = other.getParameterTypes()[0];
                // Example: with methods taking Object and String and a String event, the Object
                // method is dropped and only the String method runs. Two methods with the same
                // parameter type both stay.
                if (otherType != type && type.isAssignableFrom(otherType)) {
                    hasMoreSpecific = true;
                    break;
                }
            }
            if (!hasMoreSpecific) {
                mostSpecific.add(method);
            }
        }
        return mostSpecific;
    }

    /**
     * Calls the subscriber methods for the event, unless the object was unregistered meanwhile.
     *
     * @param event Event to pass.
     */
    void callSubscriberMethods(Object event) {
        for (Method method : getSubscriberMethods(event)) {
            // This is checked before each call, so a subscriber that unregisters its own object
            // stops the remaining methods for this event.
            if (!mRegistered) {
                return;
            }
            try {
                method.invoke(mTarget, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // The subscriber's own unchecked exception or error reaches the poster unwrapped.
                // Checked exceptions are wrapped in a RuntimeException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }

    /**
     * Producer methods: this bus has no producer annotation, so a deliverer holds none and there is
     * nothing to produce.
     *
     * @param subscriberDeliverers Deliverers of the subscribers waiting for the produced event.
     */
    void callProducerMethod(List<EventDeliverer> subscriberDeliverers) {
    }
}
