/*
 * Keeps OperationCallback registrations and delivers operation events to them, or to the UI event
 * bus when the configuration enables it. Registrations live in an insertion-ordered map keyed by
 * callback, each paired with the Handler whose thread must run it. pollServer asks for a server
 * poll by submitting a ServerPollRequest to the status holder.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptSendingDataToServer;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventPollStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignEnterPopCode;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignMultiStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignOneStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.operation.OperationCallback;
import com.welrotec.mobileid.sdk.lowlevel.operation.OperationManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implementation for operation manager.
 *
 **/
public final class OperationManagerImpl extends ContextHolder implements OperationManager {

    /**
     * Callbacks held together with related handler.
     **/
    private final Map<OperationCallback, Handler> callbackHandlers;

    /**
     * Starts with no callbacks, so until addCallback is called, dispatchEvent without the event
     * bus posts nothing.
     */
    public OperationManagerImpl(LowLevelServiceImpl sdkService) {
        super(sdkService);
        callbackHandlers = new LinkedHashMap<>();
    }

    /**
     * Registering the same callback again replaces its Handler but keeps its original place in
     * dispatch order.
     */
    @Override
    public final synchronized void addCallback(OperationCallback callback, Handler handler) {
        callbackHandlers.put(callback, handler);
    }

    @Override
    public final synchronized void removeCallback(OperationCallback callback) {
        callbackHandlers.remove(callback);
    }

    /**
     * Each call builds a fresh ServerPollRequest from the context alone; no notification id is
     * passed to it.
     */
    @Override
    public final void pollServer() {
        // The session manager is fetched before the poll request is submitted; its return value is
        // not used.
        FactoryManager.getInstance().getSessionManager();
        ServerPollRequest req = new ServerPollRequest(context);
        context.getStatusHolder().submit(req);
    }

    /**
     * Helper for event handling.
     * Events are posted via the event bus or via registered {@link OperationCallback}s.
     *
     * @param event - event to be dispatched
     **/
    public final void dispatchEvent(final Event event) {
        if (context.getConfiguration().isEventBusUsed()) {
            UiEventBus.post(event);

        } else {
            Set<Map.Entry<OperationCallback, Handler>> callbackHandlerSet;
            // The map is copied under the lock and posting happens outside it, so callbacks added
            // or removed meanwhile neither block posting nor disturb the iteration; such changes
            // apply from the next event.
            synchronized (this) {
                callbackHandlerSet = new LinkedHashMap<>(callbackHandlers).entrySet();
            }
            for (final Map.Entry<OperationCallback, Handler> riter : callbackHandlerSet) {
                final OperationCallback key = riter.getKey();
                Handler snapshot = riter.getValue();
                // Handler.post only queues the Runnable, so dispatchEvent returns before any
                // callback runs, and each callback runs on its own Handler's thread.
                snapshot.post(new Runnable() {
                    @Override
                    public void run() {
                        // The checks run in this order and the first matching type wins, so an
                        // event implementing several interfaces reaches only one method; for
                        // example, an event that is both EventSignMultiStep and EventSignOneStep
                        // goes to onSign.
                        if (event instanceof EventPollStarts) {
                            key.onPollStarts((EventPollStarts) event);
                        } else if (event instanceof EventSignStarts) {
                            key.onSignStarts((EventSignStarts) event);
                        } else if (event instanceof EventVerifyUser) {
                            key.onVerifyUser((EventVerifyUser) event);
                        } else if (event instanceof EventProgress) {
                            key.onProgress((EventProgress) event);
                        } else if (event instanceof EventAcceptSendingDataToServer) {
                            key.onAcceptSendingDataToServer((EventAcceptSendingDataToServer) event);
                        } else if (event instanceof EventSignMultiStep) {
                            key.onSign((EventSignMultiStep) event);
                        } else if (event instanceof EventUserVerificationCheckCompleted) {
                            key.onUserVerificationCheckCompleted((EventUserVerificationCheckCompleted)
                                    event);
                        } else if (event instanceof EventSignEnterPopCode) {
                            key.onEnterPopCode((EventSignEnterPopCode) event);
                        } else if (event instanceof EventSignOneStep) {
                            key.onSignOneStepJourney((EventSignOneStep) event);
                        } else if (event instanceof EventCompleted) {
                            key.onCompleted((EventCompleted) event);
                        } else {
                            // An unmatched event type throws inside the Runnable on the Handler's
                            // thread, not back to the dispatchEvent caller; when the event bus is
                            // used, no such check is made.
                            throw new IllegalArgumentException();
                        }
                    }
                });
            }
        }

    }

}
