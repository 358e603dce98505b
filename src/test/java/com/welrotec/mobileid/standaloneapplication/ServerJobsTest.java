package com.welrotec.mobileid.standaloneapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.kk.bus.Subscribe;
import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.Service;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.*;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server-bound jobs through the low-level Service API against the IPMS stand-in. The SDK is
 * configured once per JVM, so the jobs run in order on one device: each test starts where the
 * previous one left off, answering the events as the high level would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerJobsTest {
    private static final String PIN = "2580";
    private static final LinkedBlockingQueue<Object> EVENTS = new LinkedBlockingQueue<>();
    private static Service service;
    private static JsonObject enrolment;

    public static final class Recorder {
        @Subscribe
        public void on(Object event) {
            EVENTS.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        if (service == null) {
            StandIn.ensureRunning();
            Application app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c0ffee0d00d");
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            UiEventBus.register(new Recorder());
            MidLowLevelSdkContext.configure(new StandInConfiguration(app));
            service = MidLowLevelSdkContext.getService();
            service.getLoginManager().login();
            await(EventLoginEnter.class).proceed();
            await(EventAcceptTcs.class).proceed(true);
            await(EventLoginCompleted.class).proceed();
            await(EventCompleted.class).proceed(); // the T&C acceptance saved with the settings
            awaitStatus(Status.INACTIVE);
        }
    }

    @Test
    public void a_registerTypedThenKeyGenLoa3WithPin() throws Exception {
        enrolment = StandIn.post("/admin/enrolments", "{\"profile\":\"loa3\"}").getAsJsonObject();
        service.getRegisterManager().register();
        await(EventAssociateEnterRegData.class).proceed(str(enrolment, "registrationCode"), str(enrolment, "popCode"), str(enrolment, "userId"));
        EventKeyGenSetupUserVerification setup = await(EventKeyGenSetupUserVerification.class);
        UserVerificationPin pin = setup.getUserVerificationManager().getSelectedCredential().getUserVerifications().locateUserVerification("PIN");
        pin.use(service.getSecurePinFactory().fromString(PIN));
        setup.proceed();
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals(true, client().getAsJsonObject("keys").has("1:5"));
    }

    @Test
    public void b_pollWithNothingQueued() throws Exception {
        service.getOperationManager().pollServer();
        assertCompleted(await(EventPollCompleted.class), ResultCode.POLL_NO_REQUEST);
        awaitStatus(Status.READY);
    }

    private static void assertCompleted(EventCompleted event, ResultCode code) {
        assertEquals(String.valueOf(event.getResult().getMessage()), code, event.getResult().getCode());
        event.proceed();
    }

    /** The stand-in's record of this device's client (the enrolment's user). */
    private static JsonObject client() throws Exception {
        for (com.google.gson.JsonElement c : StandIn.get("/admin/clients").getAsJsonArray()) {
            if (str(c.getAsJsonObject(), "userId").equals(str(enrolment, "userId"))) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError("no client");
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    /** Runs the main looper (where the bus delivers) until an event of the type arrives; others are skipped. */
    static <T> T await(Class<T> type) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = EVENTS.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) System.out.println("EVENT " + event.getClass().getName() + " " + ((Event) event).getFlow() + " " + ((Event) event).getStep() + " " + (event instanceof EventCompleted ? ((EventCompleted) event).getResult().getCode() + " " + ((EventCompleted) event).getResult().getMessage() + " " + ((EventCompleted) event).getResult().getException() : ""));
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + "; status " + service.getStatus() + ", current event " + service.getCurrentEvent());
    }

    static void awaitStatus(Status status) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (service.getStatus() != status && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(status, service.getStatus());
    }
}
