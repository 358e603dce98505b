package com.kk.bus;

/**
 * A <code>DeliveryContextManager</code> determines whether a particular call from the
 * {@link com.kk.bus.Bus} instance involves the current delivery context (thread).
 */
public interface DeliveryContextManager<T extends DeliveryContext> {

    /**
     * @return Whether the <code>deliveryContext</code> instance is the same as the "current"
     * delivery context.
     */
    boolean isCurrentDeliveryContext(DeliveryContext deliveryContext);

    /**
     * @return The current delivery context
     */
    T getCurrentDeliveryContext();
}
