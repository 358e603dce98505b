package com.kk.bus;

/**
 * Thin facade: every call is forwarded to a single RegisteredEvents instance that holds this bus's
 * registrations.
 */
public class Bus {

    private final RegisteredEvents mRegisteredEvents = new RegisteredEvents();

    /**
     * Registers an object with the bus so that its {@link com.kk.bus.Subscribe Subscribe}- and
     * producer methods will be called when relevant events are posted to or requested
     * from the bus.
     *
     * @param objectToRegister Object to register with the bus.
     */
    public void register(Object objectToRegister) {
        // The bus passes itself along so the registration is tied to this bus instance.
        mRegisteredEvents.register(this, objectToRegister);
    }

    /**
     * Un-registers an object from the bus. The object's {@link Subscribe} and producer methods
     * will no longer be called when events are posted to or requested from the bus.
     *
     * @param objectToUnregister Object to unregister from the bus.
     */
    public void unregister(Object objectToUnregister) {
        mRegisteredEvents.unregister(objectToUnregister);
    }

    /**
     * Posts an event onto the bus.
     *
     * @param event Event to post.
     */
    public void post(Object event) {
        mRegisteredEvents.post(event);
    }
}
