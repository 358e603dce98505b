/*
 * Keeps registration callbacks together with the Android Handler each one should run on, and
 * delivers registration events to them. addCallback and removeCallback change the map under the
 * instance lock. When the configuration uses the event bus, dispatchEvent posts the event to
 * UiEventBus. Otherwise it queues one Runnable per registered callback on that callback's handler,
 * and the Runnable calls the callback method that matches the event's type. register only
 * deactivates the context's status holder.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptSendingDataToServer;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAttachNfcToken;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenEnterData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSelectCryptoEngine;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.register.RegistrationCallback;
import com.welrotec.mobileid.sdk.lowlevel.register.RegistrationManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class implements the functionality of the {@link com.welrotec.mobileid.sdk.lowlevel.register.RegistrationManager}
 * interface.
 */
public final class RegistrationManagerImpl extends ContextHolder implements RegistrationManager {

    /**
     * LinkedHashMap keeps delivery in the order callbacks were first added. Adding the same
     * callback again replaces its handler but keeps its original position, so each callback gets
     * an event at most once per dispatch.
     */
    private final Map<RegistrationCallback, Handler> callbacks;

    public RegistrationManagerImpl(final LowLevelServiceImpl client) {
        super(client);
        this.callbacks = new LinkedHashMap<RegistrationCallback, Handler>();
    }

    @Override
    public final synchronized void addCallback(RegistrationCallback lowLevelCallback, Handler handler) {
        // The handler must not be null, because dispatchEvent calls post on every stored handler.
        callbacks.put(lowLevelCallback, handler);
    }

    @Override
    public final synchronized void removeCallback(RegistrationCallback lowLevelCallback) {
        callbacks.remove(lowLevelCallback);
    }

    @Override
    public final void register() {
        context.getStatusHolder().deactivate();
    }

    /**
     * Dispatch the incoming events to the library client.
     */
    public final void dispatchEvent(final BaseEvent event) {
        // The configuration is checked on every dispatch. With the event bus in use, the callback
        // map is ignored, and registered callbacks receive nothing from this method.
        if (context.getConfiguration().isEventBusUsed()) {
            UiEventBus.post(event);
        } else {
            // Iterates a copy taken under the lock that addCallback and removeCallback take.
            final Iterator<Map.Entry<RegistrationCallback, Handler>> callbackIterator;
            synchronized (this) {
                // The copy is made before the loop, so callbacks added or removed while events are
                // being posted affect only later dispatches.
                callbackIterator = new LinkedHashMap<RegistrationCallback, Handler>(callbacks).entrySet().iterator();
            }
            while (callbackIterator.hasNext()) {
                final Map.Entry<RegistrationCallback, Handler> callbackEntry = callbackIterator.next();
                final RegistrationCallback callback = callbackEntry.getKey();
                final Handler handler = callbackEntry.getValue();
                // post only queues the work: the callback runs later on the handler's thread, so
                // dispatchEvent can return before any callback has run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The type checks run in this order and the first match wins, so an event
                        // that is an instance of several listed types reaches only the earliest
                        // matching method.
                        if (event instanceof EventAssociateStarts) {
                            callback.onAssociateStarts((EventAssociateStarts) event);
                        } else if (event instanceof EventKeyGenStarts) {
                            callback.onKeyGenStarts((EventKeyGenStarts) event);
                        } else if (event instanceof EventKeyRegisterStarts) {
                            callback.onKeyRegistrationStarts((EventKeyRegisterStarts) event);
                        } else if (event instanceof EventAssociateEnterRegData) {
                            callback.onEnterRegData((EventAssociateEnterRegData) event);
                        } else if (event instanceof EventKeyGenEnterData) {
                            callback.onEnterKeyGenData((EventKeyGenEnterData) event);
                        } else if (event instanceof EventProgress) {
                            callback.onProgress((EventProgress) event);
                        } else if (event instanceof EventAcceptSendingDataToServer) {
                            callback.onAcceptSendingDataToServer((EventAcceptSendingDataToServer) event);
                        } else if (event instanceof EventKeyGenSelectCryptoEngine) {
                            callback.onSelectCryptoEngine((EventKeyGenSelectCryptoEngine) event);
                        } else if (event instanceof EventKeyGenSetupUserVerification) {
                            callback.onSetupUserVerification((EventKeyGenSetupUserVerification) event);
                        } else if (event instanceof EventUserVerificationCheckCompleted) {
                            callback.onUserVerificationCheckCompleted((EventUserVerificationCheckCompleted) event);
                        } else if (event instanceof EventAttachNfcToken) {
                            callback.onAttachNfcToken((EventAttachNfcToken) event);
                        } else if (event instanceof EventCompleted) {
                            callback.onCompleted((EventCompleted) event);
                        } else {
                            // An event of none of these types throws inside the Runnable, on the
                            // handler's thread, not in the caller of dispatchEvent.
                            throw new IllegalArgumentException();
                        }
                    }
                });
            }
        }
    }
}
