package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.changeuserverification.ChangeUserVerificationCallback;
import com.welrotec.mobileid.sdk.lowlevel.changeuserverification.ChangeUserVerificationManager;
import com.welrotec.mobileid.sdk.lowlevel.events.EventChangeUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ChangeUserVerification Manager implementation.
 */

public final class ChangeUserVerificationImpl extends ContextHolder implements
        ChangeUserVerificationManager {

  /**
   * The map of {@link ChangeUserVerificationCallback} objects' handlers.
   */
  private final Map<ChangeUserVerificationCallback, Handler> callbacks =
          new LinkedHashMap<ChangeUserVerificationCallback, Handler>();

  /**
   * The default constructor.
   *
   * @param context
   *          The sdk' context.
   */
  public ChangeUserVerificationImpl(LowLevelServiceImpl context) {
    super(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void addCallback(ChangeUserVerificationCallback callback,
                          Handler handler) {
    // A callback added again replaces its old handler and keeps its first insertion position in
    // the LinkedHashMap.
    this.callbacks.put(callback, handler);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void removeCallback(ChangeUserVerificationCallback callback) {
    this.callbacks.remove(callback);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void changeUserVerification() {

    // The session manager is fetched before the flow is built; its return value is not used.
    FactoryManager.getInstance().getSessionManager();
    final UserVerificationChangeFlow flow =
            new UserVerificationChangeFlow(context);

    this.context.getStatusHolder().submit(flow);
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
      // Each callback gets the event on its own handler's thread, in registration order.
      final Map<ChangeUserVerificationCallback, Handler> callbacks;
      synchronized (this) {
        callbacks = new LinkedHashMap<ChangeUserVerificationCallback, Handler>(this.callbacks);
      }
      for (final Map.Entry<ChangeUserVerificationCallback, Handler> entry : callbacks
              .entrySet()) {

        final ChangeUserVerificationCallback callback = entry.getKey();

        entry.getValue().post(new Runnable() {

          @Override
          public void run() {

            // Any event that is neither a change-user-verification nor a progress event is cast to
            // EventCompleted, so other types would throw ClassCastException on the handler thread.
            if (event instanceof EventChangeUserVerification) {
              callback.onChangeUserVerification((EventChangeUserVerification) event);
            } else if (event instanceof EventProgress) {
              callback.onProgress((EventProgress) event);
            } else {
              callback.onCompleted((EventCompleted) event);
            }
          }
        });
      }
    }
  }
}
