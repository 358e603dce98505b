package com.kk.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered {@link DeliveryContextManager}s, which tell the bus the delivery context
 * (thread) a call comes from.
 */
public class DeliveryContextManagers {

    /**
     * A copy-on-write list, so a manager registered from any thread never disturbs a lookup that
     * is iterating at the same time.
     */
    private static final List<DeliveryContextManager<?>> sManagers =
            new CopyOnWriteArrayList<DeliveryContextManager<?>>();

    /**
     * Adds a manager; the first one that knows the calling thread gives its delivery context.
     *
     * @param deliveryContextManager Manager to add.
     */
    public static void registerDeliveryContextManager(DeliveryContextManager<?> deliveryContextManager) {
        sManagers.add(deliveryContextManager);
    }

    /**
     * @return The delivery context of the calling thread, or null if no manager knows it.
     */
    static DeliveryContext getCurrentDeliveryContext() {
        // Managers are asked in registration order. The first non-null answer wins, so an earlier
        // manager shadows later ones for any thread both of them know.
        for (DeliveryContextManager<?> manager : sManagers) {
            DeliveryContext deliveryContext = manager.getCurrentDeliveryContext();
            if (deliveryContext != null) {
                return deliveryContext;
            }
        }
        return null;
    }
}
