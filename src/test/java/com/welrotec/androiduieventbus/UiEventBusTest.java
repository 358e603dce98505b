/*
 * Checks, under Robolectric, three things about UiEventBus. Events posted from any thread are
 * delivered on the main looper, each to the single most specific onProgress overload. A repeated
 * registration still gives one delivery. Unregistering drops deliveries that are already queued.
 */
package com.welrotec.androiduieventbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.kk.bus.Subscribe;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgressNonAbortable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import util.obsulate.mobileid.sdk.lowlevel.ProgressAbortableFlow;
import util.obsulate.mobileid.sdk.lowlevel.ProgressNonAbortableEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiEventBusTest {

    /** Subscribes like GlobalListener: two onProgress overloads, one interface extending the other. */
    public static class ProgressSubscriber {
        /**
         * Records each call along with the thread it ran on, so the tests can check both which
         * overload ran and where it ran.
         */
        final List<String> calls = new ArrayList<>();

        @Subscribe
        public void onProgress(EventProgress event) {
            calls.add("abortable on " + Thread.currentThread().getName());
        }

        @Subscribe
        public void onProgress(EventProgressNonAbortable event) {
            calls.add("non-abortable on " + Thread.currentThread().getName());
        }
    }

    private static void idleMain() {
        // Deliveries queued on the main looper run only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postFromWorkerReachesTheMostSpecificOverloadOnTheMainThread() throws Exception {
        ProgressSubscriber subscriber = new ProgressSubscriber();
        UiEventBus.register(subscriber);
        Thread worker = new Thread(() -> {
            // The anonymous ProgressAbortableFlow is an EventProgress. The non-abortable event
            // below fits both overloads, and the expected list allows only the
            // EventProgressNonAbortable one to run.
            UiEventBus.post(new ProgressAbortableFlow(Flow.ASSOCIATE) {
                @Override public void abort() { }
                @Override public void spam() { }
            });
            UiEventBus.post(new ProgressNonAbortableEvent(Flow.ACTIVITY_LOG_READ));
        });
        worker.start();
        // Joining before idling makes sure both posts are queued before the main looper runs them.
        worker.join();
        idleMain();
        String main = Looper.getMainLooper().getThread().getName();
        assertEquals(List.of("abortable on " + main, "non-abortable on " + main), subscriber.calls);
        UiEventBus.unregister(subscriber);
    }

    @Test
    public void unregisterSkipsQueuedDeliveriesAndTwiceIsHarmless() {
        ProgressSubscriber subscriber = new ProgressSubscriber();
        UiEventBus.register(subscriber);
        // Registering the same subscriber twice must still yield one call per event.
        UiEventBus.register(subscriber);
        UiEventBus.post(new ProgressNonAbortableEvent(Flow.ACTIVITY_LOG_READ));
        idleMain();
        assertEquals(1, subscriber.calls.size());

        UiEventBus.post(new ProgressNonAbortableEvent(Flow.ACTIVITY_LOG_READ));
        // The second post is still queued when the subscriber is removed, so it is dropped; the
        // repeated unregister must not throw.
        UiEventBus.unregister(subscriber);
        UiEventBus.unregister(subscriber);
        idleMain();
        assertEquals(1, subscriber.calls.size());
    }
}
