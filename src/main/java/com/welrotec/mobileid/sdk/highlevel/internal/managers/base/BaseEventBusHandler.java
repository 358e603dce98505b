/*
 * Handler that subscribes to the bus as soon as it is built and unsubscribes only when cleanUp
 * runs.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.base;

import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;

public class BaseEventBusHandler extends BaseHandler {

    protected BaseEventBusHandler(final PresenterImpl presenter) {
        super(presenter);
        subscribeEventBus();
    }

    protected void cleanUp() {
        unsubscribeEventBus();
    }
}
