/*
 * Manages unregistration: unregister only asks the status holder to start the process, and
 * dispatchEvent delivers events to listeners. Callbacks are kept in insertion order together with
 * the Handler that should run them. Adding and removing synchronize on the instance, and dispatch
 * copies the map under the same lock. When the configuration uses the event bus, events are posted
 * there instead and the registered callbacks are not called.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAttachNfcToken;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.unregister.UnregisterManager;
import com.welrotec.mobileid.sdk.lowlevel.unregister.UnregistrationCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Unregister manager implementation.
 */

public final class UnregisterManagerImpl extends ContextHolder
        implements
        UnregisterManager {

  /**
   * The map of {@link UnregistrationCallback} objects' handlers.
   */
  private final Map<UnregistrationCallback, Handler> callbacks =
          new LinkedHashMap<UnregistrationCallback, Handler>();

  /**
   * The default constructor.
   *
   * @param context
   *          The sdk' context.
   */
  public UnregisterManagerImpl(LowLevelServiceImpl context) {
    super(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void addCallback(UnregistrationCallback callback, Handler handler) {
    // Registering the same callback again replaces its handler but keeps its original place in the
    // order.
    this.callbacks.put(callback, handler);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void removeCallback(UnregistrationCallback callback) {
    this.callbacks.remove(callback);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void unregister() {
    // Starts the process through the shared status holder; this method sends no events itself.
    context.getStatusHolder().startUnregister();

  }

  /**
   * Posts an {@link BaseEvent} object to a specific thread.
   *
   * @param event
   *          The event to be dispatched to all the registered callbacks.
   */
  public void dispatchEvent(final BaseEvent event) {

    // Posts on the event bus if it is used, otherwise to each callback
    // through its own handler.
    if (context.getConfiguration().isEventBusUsed()) {
      UiEventBus.post(event);
    } else {
      final Map<UnregistrationCallback, Handler> callbacks;
      synchronized (this) {
        // Copying under the lock lets the posts below run without holding it, so adds or removals
        // during the loop do not disturb the iteration.
        callbacks = new LinkedHashMap<UnregistrationCallback, Handler>(this.callbacks);
      }
      for (final Map.Entry<UnregistrationCallback, Handler> entry : callbacks
              .entrySet()) {

        final UnregistrationCallback callback = entry.getKey();

        // Each callback runs on its own handler's thread, so two callbacks may see the same event
        // on different threads.
        entry.getValue().post(new Runnable() {

          @Override
          public void run() {

            // If an event implements several event interfaces, the first match wins. Anything
            // unmatched falls through to onCompleted and must implement EventCompleted, or the
            // cast throws ClassCastException on the handler's thread.
            if (event instanceof EventVerifyUser) {
              callback.onVerifyUser((EventVerifyUser) event);
            } else if (event instanceof EventAttachNfcToken) {
              callback.onAttachNfcToken((EventAttachNfcToken) event);
            } else if (event instanceof EventProgress) {
              callback.onProgress((EventProgress) event);
            } else if (event instanceof EventShowInfo) {
              callback.onShowInfo((EventShowInfo) event);
            } else if (event instanceof EventUserVerificationCheckCompleted) {
              callback
                      .onUserVerificationCheckCompleted((EventUserVerificationCheckCompleted) event);
            } else {
              callback.onCompleted((EventCompleted) event);
            }
          }
        });
      }
    }
  }
}
