/*
 * Robolectric tests of push notification handling. Each test that uses s first calls start() to
 * launch the app and accept the terms, and most then register() through a link. The tests then run
 * the push services directly with the intents the system would deliver. They watch the outcome on
 * the server behind StandIn's control port, in the shadow notification tray, or on the UiEventBus.
 * Service starts the app asks for are taken out of s.services one at a time by started(), so each
 * look sees only starts not yet taken. Because the work does not finish at once, until() keeps
 * retrying a condition for up to 30 seconds.
 */
package com.welrotec.mobileid.sdk.notifications;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonElement;
import com.kk.bus.Subscribe;
import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.Screens;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainReady;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainUnregistered;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentTermsAndConditions;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.notifications.events.EventUserNotification;
import com.welrotec.mobileid.sdk.notifications.internal.NotificationHandlingService;
import com.welrotec.mobileid.sdk.notifications.internal.ServiceImpl;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmInstanceIDListenerService;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmListenerService;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmRegistrationIntentService;
import com.welrotec.mobileid.standaloneapplication.App;
import com.welrotec.mobileid.standaloneapplication.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push jobs with the app started from its launcher: the services run as the system would run
 * them, the push service's messages arrive as its RECEIVE intent, the IPMS stand-in is the server.
 */
@RunWith(Screens.Runner.class)
@Config(shadows = Screens.ToastWithView.class)
public class PushNotificationsTest {

    /**
     * Set by start(); it stays null until then, so started() and until() need start() first.
     */
    private Screens s;

    @Test
    public void registrationMakesTheTokenAPushProfileAndSwitchingPushOffRemovesIt() throws Exception {
        start();
        // The registration the app asked for at launch is kept and run only after checking that
        // the user has no push profile yet.
        Intent registration = started(MidGcmRegistrationIntentService.class);
        String user = register();
        assertTrue(profiles(user).isEmpty());
        run(MidGcmRegistrationIntentService.class, registration);
        // The expected profile is "PUSH:" followed by the instance id token for the app's sender
        // id and scope.
        String profile = "PUSH:" + InstanceID.getInstance(app()).getToken(App.NOTIFICATIONS_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        until(() -> profiles(user).contains(profile));

        MidHighLevelSdkContext.getPresenter().getSettingsManager().setPushNotificationsSetting(false);
        // The test relies on a pause and resume for the app to act on the changed setting.
        s.controller.pause().resume();
        until(() -> profiles(user).isEmpty());
        // Switched on again, it registers at once, though the last token is not five minutes old.
        MidHighLevelSdkContext.getPresenter().getSettingsManager().setPushNotificationsSetting(true);
        s.controller.pause().resume();
        assertNotNull(started(MidGcmRegistrationIntentService.class));
    }

    @Test
    public void onlyTheOnBackgroundModesPollAtOnceInTheForegroundAndShowAnItemInTheBackground() {
        // Runs the same checks with the activity in the background and in the foreground.
        // IMMEDIATE always polls, the two item modes never do, and the two ON_BACKGROUND modes
        // poll only in the foreground.
        for (boolean foreground : new boolean[]{false, true}) {
            MidNotificationsSdkContext.getService().setActivityIsInForeground(foreground);
            assertTrue(ServiceImpl.shouldPollImmediately(NotificationHandling.IMMEDIATE));
            assertFalse(ServiceImpl.shouldPollImmediately(NotificationHandling.VIA_NOTIFICATION_ITEM));
            assertFalse(ServiceImpl.shouldPollImmediately(NotificationHandling.VIA_STICKY_NOTIFICATION_ITEM));
            assertEquals(foreground, ServiceImpl.shouldPollImmediately(NotificationHandling.ON_BACKGROUND_NOTIFICATION));
            assertEquals(foreground, ServiceImpl.shouldPollImmediately(NotificationHandling.ON_BACKGROUND_STICKY_NOTIFICATION));
        }
    }

    @Test
    public void tokenRefreshStartsTheRegistrationAgain() throws Exception {
        start();
        run(MidGcmRegistrationIntentService.class, started(MidGcmRegistrationIntentService.class));
        // Waits for the registration run to clear isTokenCheckNeeded before resuming, so the
        // resume below comes right after a finished registration.
        until(() -> !((ServiceImpl) MidNotificationsSdkContext.getService()).isTokenCheckNeeded());
        s.controller.pause().resume();
        assertNull("no new registration within five minutes of the last", started(MidGcmRegistrationIntentService.class));

        // A token refresh delivered to the instance id listener starts the registration again,
        // even within the window in which a resume does not.
        run(MidGcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"));
        assertNotNull(started(MidGcmRegistrationIntentService.class));
    }

    @Test
    public void pollServerMessageInTheForegroundPollsAtOnce() throws Exception {
        start();
        register();
        // The queued operation's transaction id is kept to read its state back through state().
        String tx = s.queue("{\"op\":\"signtext\"}");
        // An empty data bundle from the app's sender is the message the test expects to make the
        // app poll.
        receive(new Bundle());
        // Leaving QUEUED shows that the app polled and took the operation.
        until(() -> !"QUEUED".equals(state(tx)));
    }

    @Test
    public void pollServerMessageInTheBackgroundPostsAStickyItemWhoseTapPollsAndWhoseAcknowledgementCancelsIt() throws Exception {
        start();
        register();
        String tx = s.queue("{\"op\":\"signtext\"}");
        // Stopping the activity puts the app in the background, so the same message is expected to
        // post a tray item instead of polling.
        s.controller.pause().stop();
        receive(new Bundle());
        ShadowNotificationManager tray = shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        until(() -> tray.size() == 1);
        Notification item = tray.getAllNotifications().get(0);
        // FLAG_AUTO_CANCEL is clear, so a tap alone does not remove the item. The operation is
        // still QUEUED, so no poll has happened yet.
        assertEquals(0, item.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals("QUEUED", state(tx));

        // Acts as the tap by running the handling service with the intent saved in the item's
        // content intent. The item is then expected to leave the tray once the operation is
        // handled.
        run(NotificationHandlingService.class, shadowOf(item.contentIntent).getSavedIntent());
        until(() -> tray.size() == 0);
        assertNotEquals("QUEUED", state(tx));
    }

    @Test
    public void aForeignMessageBecomesAUserNotification() throws Exception {
        start();
        List<EventUserNotification> received = new CopyOnWriteArrayList<>();
        UiEventBus.register(new Object() {
            @Subscribe
            public void on(EventUserNotification event) {
                received.add(event);
            }
        });
        // A bundle with a "message" key, unlike the empty poll message, is expected to reach the
        // UiEventBus as an EventUserNotification carrying the sender and the raw data.
        Bundle data = new Bundle();
        data.putString("message", "Hello");
        receive(data);
        until(() -> !received.isEmpty());
        assertEquals(App.NOTIFICATIONS_SENDER_ID, received.get(0).getFrom());
        assertEquals("Hello", received.get(0).getRawData().getString("message"));
    }

    /** Starts the app and accepts the terms: the main screen has resumed. */
    private void start() throws Exception {
        s = Screens.launch();
        s.await(FragmentTermsAndConditions.class);
        s.click(R.id.chk_terms_conditions_accept);
        s.click(R.id.btn_terms_confirmed);
        // FragmentMainUnregistered showing means the terms are accepted and no user is registered
        // yet.
        s.await(FragmentMainUnregistered.class);
    }

    /** Registers through a link with an enrolment that queues nothing; returns its user id. */
    private String register() throws Exception {
        s.openRegistrationLink("none");
        s.await(FragmentMainReady.class);
        // Waits for the low-level service to report READY as well, not only for the ready screen.
        until(() -> MidLowLevelSdkContext.getService().getStatus() == Status.READY);
        return s.userId;
    }

    /** The push service delivers a message from the app's sender. */
    private static void receive(Bundle data) {
        // The data extras are added first and "from" after them, so a data key named "from" is
        // overwritten with the sender id.
        run(MidGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data)
                .putExtra("from", App.NOTIFICATIONS_SENDER_ID));
    }

    private static void run(Class<? extends android.app.Service> type, Intent intent) {
        // Creates the service and calls its onStartCommand with flags 0 and start id 1, as for a
        // single start by the system.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The start of that service since the last look, or null. */
    private Intent started(Class<?> type) {
        s.pump();
        // Returns right after removing the match, so the loop never continues over the changed
        // list. Only the first matching start is taken; later ones stay for the next call.
        for (Intent intent : s.services) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                s.services.remove(intent);
                return intent;
            }
        }
        return null;
    }

    private void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 seconds in nanoseconds. The condition is tried at once, then every 20
        // ms, with s.pump() called before each try.
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            s.pump();
            if (condition.call()) {
                return;
            }
        }
        // The message names the fragment and texts on screen, to show where the flow stopped.
        throw new AssertionError("Timed out; showing " + s.fragment() + " " + s.texts());
    }

    private static String state(String tx) throws Exception {
        // Reads the transaction's "state" field from the control port, for example "QUEUED" before
        // the app has polled.
        return StandIn.get("/admin/transactions/" + tx).getAsJsonObject().get("state").getAsString();
    }

    /**
     * Collects the notificationProfiles of every client whose userId matches; the list is empty
     * when none match.
     */
    private static List<String> profiles(String user) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonElement client : StandIn.get("/admin/clients").getAsJsonArray()) {
            if (user.equals(client.getAsJsonObject().get("userId").getAsString())) {
                client.getAsJsonObject().getAsJsonArray("notificationProfiles").forEach(p -> out.add(p.getAsString()));
            }
        }
        return out;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
