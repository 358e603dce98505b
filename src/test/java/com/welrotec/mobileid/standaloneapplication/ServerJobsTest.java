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
import com.welrotec.mobileid.sdk.lowlevel.ResultUserDataKeys;
import com.welrotec.mobileid.sdk.lowlevel.Service;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.*;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationMethod;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationConfirmation;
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
        // Robolectric resets the device settings for each test; the SDK lives on across them.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c0ffee0d00d");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (service == null) {
            StandIn.ensureRunning();
            UiEventBus.register(new Recorder());
            MidLowLevelSdkContext.configure(new StandInConfiguration(app));
            service = MidLowLevelSdkContext.getService();
            service.getLoginManager().login();
            await(EventLoginEnter.class).proceed();
            await(EventAcceptTcs.class).proceed(true);
            await(EventLoginCompleted.class).proceed();
            awaitStatus(Status.INACTIVE);
        }
    }

    @Test
    public void a_registerTypedThenKeyGenLoa3WithPin() throws Exception {
        register("loa3", false);
        definePin(await(EventKeyGenSetupUserVerification.class));
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals(true, client().getAsJsonObject("keys").has("1:5"));
    }

    @Test
    public void b_multiKeyGenerationProtectedByTheSameCredential() throws Exception {
        String tx = queue("{\"op\":\"keygrr\",\"ki\":2,\"ku\":0}").get("tx").getAsString();
        service.getOperationManager().pollServer();
        EventKeyGenSetupUserVerification setup = await(EventKeyGenSetupUserVerification.class);
        assertEquals(ResultCode.SUCCESS, checkPin(setup.getUserVerificationManager(), PIN, setup));
        setup.proceed();
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals("COMPLETED", str(StandIn.get("/admin/transactions/" + tx).getAsJsonObject(), "state"));
        assertEquals("[1:5, 2:2, 2:6]", client().getAsJsonObject("keys").keySet().toString());
    }

    @Test
    public void c_pollWithNothingQueued() throws Exception {
        service.getOperationManager().pollServer();
        assertCompleted(await(EventPollCompleted.class), ResultCode.POLL_NO_REQUEST);
        awaitStatus(Status.READY);
    }

    @Test
    public void d_signTextOneStep() throws Exception {
        String tx = queue("{\"op\":\"signtext\",\"oneStep\":true}").get("tx").getAsString();
        service.getOperationManager().pollServer();
        EventSignOneStep oneStep = await(EventSignOneStep.class);
        checkPin(oneStep.getUserVerificationManager(), PIN, oneStep);
        oneStep.proceed();
        assertSigned(tx);
    }

    @Test
    public void e_signTextMultiStepWithPop() throws Exception {
        JsonObject op = queue("{\"op\":\"signtext\",\"pop\":true}");
        service.getOperationManager().pollServer();
        await(EventSignEnterPopCode.class).proceed(str(op, "popCode"));
        await(EventSignMultiStep.class).proceed();
        EventSignVerifyUser verify = await(EventSignVerifyUser.class);
        checkPin(verify.getUserVerificationManager(), PIN, verify);
        verify.proceed();
        assertSigned(str(op, "tx"));
    }

    @Test
    public void f_signHashAfterAWrongPin() throws Exception {
        String tx = queue("{\"op\":\"signhash\"}").get("tx").getAsString();
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class).proceed();
        EventSignVerifyUser verify = await(EventSignVerifyUser.class);
        assertEquals(ResultCode.CHECK_FAILED, checkPin(verify.getUserVerificationManager(), "1357", verify));
        checkPin(verify.getUserVerificationManager(), PIN, verify);
        verify.proceed();
        assertSigned(tx);
    }

    @Test
    public void g_wrongPopUserAbortAndSpamReachTheServerAsErrors() throws Exception {
        JsonObject op = queue("{\"op\":\"signtext\",\"pop\":true}");
        String pop = str(op, "popCode"), wrongPop = str(op, "tx");
        service.getOperationManager().pollServer();
        // One digit changed: the Luhn check digit the server sent no longer matches.
        await(EventSignEnterPopCode.class).proceed((char) ('0' + (pop.charAt(0) - '0' + 1) % 10) + pop.substring(1));
        assertCompleted(await(EventSignCompleted.class), ResultCode.SIGNATURE_FAILED);
        awaitStatus(Status.READY);
        String aborted = queue("{\"op\":\"signtext\"}").get("tx").getAsString();
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class).abort();
        assertCompleted(await(EventSignCompleted.class), ResultCode.ABORTED);
        awaitStatus(Status.READY);
        String spam = queue("{\"op\":\"signtext\"}").get("tx").getAsString();
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class).spam();
        assertCompleted(await(EventSignCompleted.class), ResultCode.ABORTED);
        awaitStatus(Status.READY);
        assertEquals("FAILED 38", result(wrongPop));
        assertEquals("REJECTED 33", result(aborted));
        assertEquals("REJECTED 255", result(spam));
    }

    @Test
    public void h_sessionTimeout() throws Exception {
        String tx = queue("{\"op\":\"signtext\"}").get("tx").getAsString();
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class);
        // The SDK's own thread runs on the real clock: the 120 s session timeout passes unanswered.
        assertCompleted(await(EventSignCompleted.class, 150), ResultCode.TIMEOUT);
        awaitStatus(Status.READY);
        assertEquals("TIMEOUT 37", result(tx));
    }

    @Test
    public void i_reauthenticationAfterTheServerExpiredTheSession() throws Exception {
        StandIn.post("/admin/clients/" + str(client(), "clientId") + "/expire-session", "{}");
        service.getOperationManager().pollServer();
        assertCompleted(await(EventPollCompleted.class), ResultCode.POLL_NO_REQUEST);
        awaitStatus(Status.READY);
    }

    @Test
    public void j_keyRegistrationRequestedByTheServer() throws Exception {
        String tx = queue("{\"op\":\"registration\"}").get("tx").getAsString();
        service.getOperationManager().pollServer();
        EventKeyRegisterVerifyUser verify = await(EventKeyRegisterVerifyUser.class);
        checkPin(verify.getUserVerificationManager(), PIN, verify);
        verify.proceed();
        assertCompleted(await(EventKeyRegisterCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals("COMPLETED", str(StandIn.get("/admin/transactions/" + tx).getAsJsonObject(), "state"));
    }

    @Test
    public void k_pushProfileUpdate() throws Exception {
        service.getNotificationManager().setNotificationProfile(NotificationMethod.PUSH, "push-token-1");
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!client().get("notificationProfiles").toString().contains("PUSH:push-token-1") && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("[\"PUSH:push-token-1\"]", client().get("notificationProfiles").toString());
        awaitStatus(Status.READY);
    }

    @Test
    public void l_unregister() throws Exception {
        service.getUnregisterManager().unregister();
        assertCompleted(await(EventCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.INACTIVE);
        assertEquals("", service.getSettingsManager().getUserId());
        assertEquals(0, service.getUserVerificationManager().getListOfCredentials().size());
    }

    @Test
    public void m_registrationWithAWrongCodeIsRefused() throws Exception {
        service.getRegisterManager().register();
        await(EventAssociateEnterRegData.class).proceed("RC-WRONG", null, str(enrolment, "userId"));
        EventCompleted completed = await(EventCompleted.class);
        assertEquals(3, (int) completed.getResult().<Integer>getUserData(ResultUserDataKeys.IPMS_COMMUNICATIONS__STATUS_CODE));
        assertCompleted(completed, ResultCode.ASSOCIATION_FAILED);
        awaitStatus(Status.INACTIVE);
    }

    @Test
    public void n_registerWithQrThenKeyGenLoa2WithConfirmation() throws Exception {
        register("loa2", true);
        EventKeyGenSetupUserVerification setup = await(EventKeyGenSetupUserVerification.class);
        UserVerificationConfirmation confirmation = setup.getUserVerificationManager().getSelectedCredential().getUserVerifications().locateUserVerification("CONFIRMATION");
        confirmation.use();
        setup.proceed();
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals(true, client().getAsJsonObject("keys").has("1:6"));
    }

    private static void register(String profile, boolean qr) throws Exception {
        enrolment = StandIn.post("/admin/enrolments", "{\"profile\":\"" + profile + "\"}").getAsJsonObject();
        service.getRegisterManager().register();
        EventAssociateEnterRegData enter = await(EventAssociateEnterRegData.class);
        if (qr) {
            enter.proceed(str(enrolment, "qr"));
        } else {
            enter.proceed(str(enrolment, "registrationCode"), str(enrolment, "popCode"), str(enrolment, "userId"));
        }
    }

    private static void definePin(EventKeyGenSetupUserVerification setup) throws Exception {
        UserVerificationPin pin = setup.getUserVerificationManager().getSelectedCredential().getUserVerifications().locateUserVerification("PIN");
        pin.use(service.getSecurePinFactory().fromString(PIN));
        setup.proceed();
    }

    private static String result(String tx) throws Exception {
        JsonObject t = StandIn.get("/admin/transactions/" + tx).getAsJsonObject();
        return str(t, "state") + " " + t.get("ec");
    }

    /** Checks a PIN as the verify screen does; returns the check's result code. */
    private static ResultCode checkPin(com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager uvm, String value, Object event) throws Exception {
        UserVerificationPin pin = uvm.getSelectedCredential().getUserVerifications().locateUserVerification("PIN");
        pin.check(service.getSecurePinFactory().fromString(value));
        if (event instanceof EventSignOneStep) {
            ((EventSignOneStep) event).check();
        } else if (event instanceof EventKeyGenSetupUserVerification) {
            ((EventKeyGenSetupUserVerification) event).check();
        } else {
            ((EventVerifyUser) event).check();
        }
        return await(EventUserVerificationCheckCompleted.class).getResult().getCode();
    }

    private static void assertSigned(String tx) throws Exception {
        assertCompleted(await(EventSignCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals("COMPLETED", str(StandIn.get("/admin/transactions/" + tx).getAsJsonObject(), "state"));
    }

    private static JsonObject queue(String operation) throws Exception {
        JsonObject op = com.google.gson.JsonParser.parseString(operation).getAsJsonObject();
        op.addProperty("userId", str(enrolment, "userId"));
        return StandIn.post("/admin/operations", op.toString()).getAsJsonObject();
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
        return await(type, 60);
    }

    static <T> T await(Class<T> type, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = EVENTS.poll(20, TimeUnit.MILLISECONDS);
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
