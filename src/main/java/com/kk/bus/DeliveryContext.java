package com.kk.bus;

import java.util.List;

/**
 * Defines the context of a particular delivery (or "thread"). Delivery contexts
 * are responsible for managing when {@link Subscribe Subscriber} methods and
 * producer methods are called.
 */
public abstract class DeliveryContext {

    /**
     * Implementations should pass the parameters to {@link #callSubscriberMethods(Object, EventDeliverer)},
     * possibly via a Handler, ExecutorService or similar.
     *
     * @param event Event to be passed to the various subscriber methods
     * @param eventDeliverer Callback EventDeliverer for the event
     */
    protected abstract void requestCallSubscriberMethods(Object event, EventDeliverer eventDeliverer);

    /**
     * Call subscriber methods. Does nothing if the event or the deliverer is null.
     *
     * @param event Event to be passed to the various subscriber methods
     * @param eventDeliverer Callback EventDeliverer for the event
     *
     */
    protected void callSubscriberMethods(Object event, EventDeliverer eventDeliverer) {
        // A null event or deliverer is dropped silently rather than throwing, so a queued delivery
        // whose deliverer went away simply does nothing.
        if (eventDeliverer != null && event != null) {
            eventDeliverer.callSubscriberMethods(event);
        }
    }

    /**
     * Implementations should pass the parameters to {@link #callProducerMethod(EventDeliverer, java.util.List)},
     * possibly via a Handler, ExecutorService or similar.
     *
     * @param producerDeliverer Delivery callback for the producer.
     * @param subscriberDeliverers List of delivery callbacks for the corresponding subscribers.
     */
    protected abstract void requestCallProducerMethod(EventDeliverer producerDeliverer,
                                                      List<EventDeliverer> subscriberDeliverers);

    /**
     * Call producer method. Does nothing if the producer deliverer is null.
     *
     * @param producerDeliverer Delivery callback for the producer.
     * @param subscriberDeliverers List of delivery callbacks for the corresponding subscribers.
     */
    protected void callProducerMethod(EventDeliverer producerDeliverer,
                                      List<EventDeliverer> subscriberDeliverers) {
        // Only the producer deliverer is checked; subscriberDeliverers is handed on as given, null
        // or empty included.
        if (producerDeliverer != null) {
            producerDeliverer.callProducerMethod(subscriberDeliverers);
        }
    }
}
