package com.kk.bus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The registrations of one {@link Bus}: one {@link EventDeliverer} per registered object.
 */
class RegisteredEvents {

    private final List<EventDeliverer> mEventDeliverers = new ArrayList<EventDeliverer>();

    /**
     * Registers the object in the delivery context of the calling thread. Registering the same
     * object again does nothing.
     */
    synchronized void register(Bus bus, Object objectToRegister) {
        // The context is captured at registration. Every later delivery to this object goes there,
        // whichever thread posts.
        DeliveryContext deliveryContext = DeliveryContextManagers.getCurrentDeliveryContext();
        if (deliveryContext == null) {
            throw new IllegalStateException("No delivery context for the current thread");
        }
        for (EventDeliverer eventDeliverer : mEventDeliverers) {
            // Compared by identity, not equals, so two equal but distinct objects are both
            // registered.
            if (eventDeliverer.getTarget() == objectToRegister) {
                return;
            }
        }
        mEventDeliverers.add(new EventDeliverer(objectToRegister, deliveryContext));
    }

    /**
     * Unregisters the object; deliveries already requested for it are skipped. Unknown objects are
     * ignored.
     */
    synchronized void unregister(Object objectToUnregister) {
        for (Iterator<EventDeliverer> it = mEventDeliverers.iterator(); it.hasNext(); ) {
            EventDeliverer eventDeliverer = it.next();
            if (eventDeliverer.getTarget() == objectToUnregister) {
                // The deliverer is flagged before removal, so deliveries already queued from an
                // earlier copy of the list skip it.
                eventDeliverer.unregistered();
                it.remove();
            }
        }
    }

    /**
     * Delivers the event to every registered object with a subscriber method for it: at once when
     * posted from that object's delivery context, else through that context, so that an object
     * registered by a subscriber receives the events posted after.
     */
    void post(Object event) {
        List<EventDeliverer> eventDeliverers;
        synchronized (this) {
            // The list is copied under the lock and delivered outside it. Subscribers can then
            // register or unregister during a post without changing the list being iterated.
            eventDeliverers = new ArrayList<EventDeliverer>(mEventDeliverers);
        }
        DeliveryContext current = DeliveryContextManagers.getCurrentDeliveryContext();
        for (EventDeliverer eventDeliverer : eventDeliverers) {
            if (eventDeliverer.getSubscriberMethods(event).isEmpty()) {
                continue;
            }
            // current is null when posting from a thread no manager knows. Registered contexts are
            // never null, so every delivery then goes through requestCallSubscriberMethods.
            if (eventDeliverer.getDeliveryContext() == current) {
                current.callSubscriberMethods(event, eventDeliverer);
            } else {
                eventDeliverer.getDeliveryContext().requestCallSubscriberMethods(event, eventDeliverer);
            }
        }
    }
}
