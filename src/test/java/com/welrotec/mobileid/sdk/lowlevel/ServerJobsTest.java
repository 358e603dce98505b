package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationMethod;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.events.EventNeedPermission;
import com.welrotec.mobileid.sdk.lowlevel.events.EventPollCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignEnterPopCode;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignMultiStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignOneStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationConfirmation;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;
import com.welrotec.mobileid.standaloneapplication.StandIn;

import org.junit.Before;
import org.junit.Test;

/**
 * The server-bound jobs through the Service API against the IPMS stand-in, answering the events as
 * the high level would. Each test logs in on a fresh device; most first register with a LoA3 PIN key.
 */
public class ServerJobsTest extends LowLevelTestBase {
    /**
     * The PIN set at key generation; every later check uses it, and "1357" serves as the wrong
     * PIN.
     */
    private static final String PIN = "2580";
    /**
     * Set by register and read by queueOperation and client; it is null until register runs.
     */
    private JsonObject enrolment;

    @Before
    public void loginWithTheStandIn() throws Exception {
        // Both location permissions are granted so that key generation goes on without a
        // permission prompt; one test denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        StandIn.ensureRunning();
        login(true);
        awaitStatus(Status.INACTIVE);
    }

    @Test
    public void registerTypedThenKeyGenLoa3WithPin() throws Exception {
        registerLoa3();
        assertEquals("[1:5]", client().getAsJsonObject("keys").keySet().toString());
    }

    @Test
    public void registerWithQrThenKeyGenLoa2WithConfirmation() throws Exception {
        // true sends the enrolment's QR content in place of the typed code, PoP code and user id.
        register("loa2", true);
        EventKeyGenSetupUserVerification setup = await(EventKeyGenSetupUserVerification.class);
        setup.getUserVerificationManager().getSelectedCredential().getUserVerifications()
                .<UserVerificationConfirmation>locateUserVerification("CONFIRMATION").use();
        setup.proceed();
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals("[1:6]", client().getAsJsonObject("keys").keySet().toString());
    }

    @Test
    public void keyGenerationAbortedAtTheLocationPromptCreatesNoKey() throws Exception {
        // Denying overrides the grant made in setup, so after proceeding, the SDK posts
        // EventNeedPermission, and aborting it ends key generation with ABORTED.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        register("loa3", false);
        EventKeyGenSetupUserVerification setup = await(EventKeyGenSetupUserVerification.class);
        setup.getUserVerificationManager().getSelectedCredential().getUserVerifications()
                .<UserVerificationPin>locateUserVerification("PIN").use(pin(PIN));
        setup.proceed();
        await(EventNeedPermission.class).abort();
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.ABORTED);
        assertEquals("[]", client().getAsJsonObject("keys").keySet().toString());
    }

    @Test
    public void multiKeyGenerationProtectedByTheRegisteredPin() throws Exception {
        registerLoa3();
        String tx = queue("{\"op\":\"keygrr\",\"ki\":2,\"ku\":0}");
        service.getOperationManager().pollServer();
        EventKeyGenSetupUserVerification setup = await(EventKeyGenSetupUserVerification.class);
        // This additional key is protected by a check of the registered PIN, not by setting a new
        // one.
        assertEquals(ResultCode.SUCCESS, checkPin(setup.getUserVerificationManager(), PIN, setup));
        setup.proceed();
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        // "COMPLETED null" means the transaction finished with no error code recorded; see result.
        assertEquals("COMPLETED null", result(tx));
        assertEquals("[1:5, 2:2, 2:6]", client().getAsJsonObject("keys").keySet().toString());
    }

    @Test
    public void pollWithNothingQueuedThenAfterTheServerExpiredTheSession() throws Exception {
        registerLoa3();
        service.getOperationManager().pollServer();
        // Nothing is queued, so the poll reports POLL_NO_REQUEST and no job event comes.
        assertCompleted(await(EventPollCompleted.class), ResultCode.POLL_NO_REQUEST);
        awaitStatus(Status.READY);
        // The next request gets a 401: the app authenticates again and repeats it.
        StandIn.post("/admin/clients/" + client().get("clientId").getAsString() + "/expire-session", "{}");
        // The same result as the first poll shows that the repeated request gives the caller
        // nothing different from a normal poll.
        service.getOperationManager().pollServer();
        assertCompleted(await(EventPollCompleted.class), ResultCode.POLL_NO_REQUEST);
        awaitStatus(Status.READY);
    }

    @Test
    public void keyRegistrationRequestedByTheServer() throws Exception {
        registerLoa3();
        String tx = queue("{\"op\":\"registration\"}");
        service.getOperationManager().pollServer();
        EventKeyRegisterVerifyUser verify = await(EventKeyRegisterVerifyUser.class);
        // The check's result is not asserted here; a failed check would surface as a failed
        // completion.
        checkPin(verify.getUserVerificationManager(), PIN, verify);
        verify.proceed();
        assertCompleted(await(EventKeyRegisterCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals("COMPLETED null", result(tx));
    }

    @Test
    public void signTextOneStep() throws Exception {
        registerLoa3();
        // oneStep makes the SDK post EventSignOneStep, where the PIN check and the consent happen
        // on the same event.
        String tx = queue("{\"op\":\"signtext\",\"oneStep\":true}");
        service.getOperationManager().pollServer();
        EventSignOneStep oneStep = await(EventSignOneStep.class);
        checkPin(oneStep.getUserVerificationManager(), PIN, oneStep);
        oneStep.proceed();
        assertSigned(tx);
    }

    @Test
    public void signTextMultiStepWithPop() throws Exception {
        registerLoa3();
        // queueOperation is used instead of queue because the test needs the popCode as well as
        // the tx.
        JsonObject op = queueOperation("{\"op\":\"signtext\",\"pop\":true}");
        service.getOperationManager().pollServer();
        // With pop set, the events come in the order PoP code, multi-step consent, then user
        // verification.
        await(EventSignEnterPopCode.class).proceed(op.get("popCode").getAsString());
        await(EventSignMultiStep.class).proceed();
        EventSignVerifyUser verify = await(EventSignVerifyUser.class);
        checkPin(verify.getUserVerificationManager(), PIN, verify);
        verify.proceed();
        assertSigned(op.get("tx").getAsString());
    }

    @Test
    public void signHashAfterAWrongPin() throws Exception {
        registerLoa3();
        String tx = queue("{\"op\":\"signhash\"}");
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class).proceed();
        EventSignVerifyUser verify = await(EventSignVerifyUser.class);
        // A failed check does not end the job; the same verify event takes a second check with the
        // right PIN.
        assertEquals(ResultCode.CHECK_FAILED, checkPin(verify.getUserVerificationManager(), "1357", verify));
        assertEquals(ResultCode.SUCCESS, checkPin(verify.getUserVerificationManager(), PIN, verify));
        verify.proceed();
        assertSigned(tx);
    }

    @Test
    public void wrongPopUserAbortAndSpamReachTheServerAsErrors() throws Exception {
        registerLoa3();
        JsonObject op = queueOperation("{\"op\":\"signtext\",\"pop\":true}");
        String pop = op.get("popCode").getAsString();
        service.getOperationManager().pollServer();
        // One digit changed: the Luhn check digit the server sent no longer matches.
        await(EventSignEnterPopCode.class).proceed((char) ('0' + (pop.charAt(0) - '0' + 1) % 10) + pop.substring(1));
        // A wrong PoP code ends the job with SIGNATURE_FAILED, and no user verification is asked
        // for.
        assertCompleted(await(EventSignCompleted.class), ResultCode.SIGNATURE_FAILED);
        awaitStatus(Status.READY);
        String aborted = queue("{\"op\":\"signtext\"}");
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class).abort();
        assertCompleted(await(EventSignCompleted.class), ResultCode.ABORTED);
        awaitStatus(Status.READY);
        String spam = queue("{\"op\":\"signtext\"}");
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class).spam();
        assertCompleted(await(EventSignCompleted.class), ResultCode.ABORTED);
        awaitStatus(Status.READY);
        assertEquals("FAILED 38", result(op.get("tx").getAsString()));
        assertEquals("REJECTED 33", result(aborted));
        assertEquals("REJECTED 255", result(spam));
    }

    @Test
    public void sessionTimeout() throws Exception {
        registerLoa3();
        String tx = queue("{\"op\":\"signtext\"}");
        service.getOperationManager().pollServer();
        await(EventSignMultiStep.class);
        // The SDK's own thread runs on the real clock: the 120 s session timeout passes unanswered.
        EventSignCompleted completed = null;
        // Six rounds of await give at least three minutes, which is longer than the 120 s timeout.
        for (int i = 0; i < 6 && completed == null; i++) {
            try {
                completed = await(EventSignCompleted.class);
            } catch (AssertionError stillWaiting) {
                // await gives up after 30 s
            }
        }
        // If every round times out, completed stays null and this call fails.
        assertCompleted(completed, ResultCode.TIMEOUT);
        awaitStatus(Status.READY);
        assertEquals("TIMEOUT 37", result(tx));
    }

    @Test
    public void pushProfileUpdate() throws Exception {
        registerLoa3();
        service.getNotificationManager().setNotificationProfile(NotificationMethod.PUSH, "push-token-1");
        for (int i = 0; i < 300 && client().getAsJsonArray("notificationProfiles").size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[\"PUSH:push-token-1\"]", client().get("notificationProfiles").toString());
        awaitStatus(Status.READY);
    }

    @Test
    public void unregisterDropsTheLocalData() throws Exception {
        registerLoa3();
        // Unregistering ends in EventCompleted and INACTIVE, after which the user id is empty and
        // no credentials remain.
        service.getUnregisterManager().unregister();
        assertCompleted(await(EventCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.INACTIVE);
        assertEquals("", service.getSettingsManager().getUserId());
        assertEquals(0, service.getUserVerificationManager().getListOfCredentials().size());
    }

    private void registerLoa3() throws Exception {
        register("loa3", false);
        EventKeyGenSetupUserVerification setup = await(EventKeyGenSetupUserVerification.class);
        setup.getUserVerificationManager().getSelectedCredential().getUserVerifications()
                .<UserVerificationPin>locateUserVerification("PIN").use(pin(PIN));
        setup.proceed();
        assertCompleted(await(EventKeyGenCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
    }

    /** Registers with a new enrolment of the profile, typed in or as the QR content. */
    private void register(String profile, boolean qr) throws Exception {
        // The enrolment is kept in the field before registration so that later helpers can find
        // this device's user.
        enrolment = StandIn.post("/admin/enrolments", "{\"profile\":\"" + profile + "\"}").getAsJsonObject();
        service.getRegisterManager().register();
        EventAssociateEnterRegData enter = await(EventAssociateEnterRegData.class);
        if (qr) {
            enter.proceed(enrolment.get("qr").getAsString());
        } else {
            // The typed path also sends the PoP code, unlike the base's register, which passes
            // null.
            enter.proceed(enrolment.get("registrationCode").getAsString(), enrolment.get("popCode").getAsString(),
                    enrolment.get("userId").getAsString());
        }
    }

    /** Checks a PIN as the verify screen does, and returns the check's result. */
    private ResultCode checkPin(UserVerificationManager manager, String value, Object event) throws Exception {
        // The value is loaded into the selected credential's PIN method, and the event then runs
        // the check. The key-registration and sign-verify events reach the EventVerifyUser cast.
        // The result comes from the check-completed event.
        manager.getSelectedCredential().getUserVerifications().<UserVerificationPin>locateUserVerification("PIN").check(pin(value));
        if (event instanceof EventSignOneStep) {
            ((EventSignOneStep) event).check();
        } else if (event instanceof EventKeyGenSetupUserVerification) {
            ((EventKeyGenSetupUserVerification) event).check();
        } else {
            ((EventVerifyUser) event).check();
        }
        return await(EventUserVerificationCheckCompleted.class).getResult().getCode();
    }

    private void assertSigned(String tx) throws Exception {
        assertCompleted(await(EventSignCompleted.class), ResultCode.SUCCESS);
        awaitStatus(Status.READY);
        assertEquals("COMPLETED null", result(tx));
    }

    private static void assertCompleted(EventCompleted event, ResultCode code) {
        // The result message serves as the assertion message. proceed runs only after the code
        // matches, so on failure the flow is left unanswered.
        assertEquals(String.valueOf(event.getResult().getMessage()), code, event.getResult().getCode());
        event.proceed();
    }

    /** Queues an operation for this device's client on the stand-in; returns its transaction id. */
    private String queue(String operation) throws Exception {
        return queueOperation(operation).get("tx").getAsString();
    }

    private JsonObject queueOperation(String operation) throws Exception {
        JsonObject op = JsonParser.parseString(operation).getAsJsonObject();
        op.addProperty("userId", enrolment.get("userId").getAsString());
        return StandIn.post("/admin/operations", op.toString()).getAsJsonObject();
    }

    /** The transaction's state and error code as the stand-in recorded them. */
    private static String result(String tx) throws Exception {
        JsonObject t = StandIn.get("/admin/transactions/" + tx).getAsJsonObject();
        // get, not getAsString, is used for the error code, so a missing or null code prints as
        // "null".
        return t.get("state").getAsString() + " " + t.get("ec");
    }

    /** The stand-in's record of this device's client. */
    private JsonObject client() throws Exception {
        // Clients are matched by the enrolment's user id; if none matches, an AssertionError is
        // thrown.
        for (JsonElement c : StandIn.get("/admin/clients").getAsJsonArray()) {
            if (c.getAsJsonObject().get("userId").getAsString().equals(enrolment.get("userId").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError("no client for " + enrolment);
    }
}
