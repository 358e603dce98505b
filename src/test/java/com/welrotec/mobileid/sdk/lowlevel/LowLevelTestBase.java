/*
 * Gives each Robolectric test a freshly configured SDK and a blocking way to wait for its
 * asynchronous events. Setup fixes android_id, clears the SDK's static holders, subscribes to
 * UiEventBus so every Event lands in events, and then configures the SDK. Teardown unsubscribes
 * and clears the holders again. await and awaitStatus run the main looper and poll every 10 ms for
 * up to 3000 rounds. The helper flows answer events in the order the SDK posts them, so each must
 * start from the status it expects: login from LOGGED_OUT, and register after login.
 */
package com.welrotec.mobileid.sdk.lowlevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.kk.bus.Subscribe;
import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptTcs;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginEnter;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLogoutCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventPollCompleted;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.standaloneapplication.ConfigurationImpl;
import com.welrotec.mobileid.standaloneapplication.ServerConfigurationImpl;
import com.welrotec.mobileid.standaloneapplication.StandIn;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Security;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.obsulate.mobileid.sdk.lowlevel.UserVerificationCredential;
import util.obsulate.mobileid.sdk.lowlevel.UserVerificationManagerImpl;

/**
 * Shared setup of the low-level tests: the host's android_id, a fresh SDK configured through
 * MidLowLevelSdkContext with the app's configuration, and the events it posts on the bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class LowLevelTestBase {

    protected Application app;
    protected Service service;
    /**
     * A copy-on-write list lets bus delivery add events while await iterates. Because for-each
     * walks a snapshot, removing inside the loop throws no ConcurrentModificationException.
     */
    protected final List<Event> events = new CopyOnWriteArrayList<Event>();

    @Before
    public void configureSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The id is set before configure, so every test's SDK sees the same value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e2f3a4b5c6d7e");
        // Clearing happens before configure, so configure finds the holders empty no matter what
        // ran earlier in the JVM.
        resetHolders();
        // Subscribing before configure captures the first status event, which ConfigureTest
        // expects to be LOGGED_OUT.
        UiEventBus.register(this);
        MidLowLevelSdkContext.configure(new ConfigurationImpl(app, new ServerConfigurationImpl()));
        service = MidLowLevelSdkContext.getService();
    }

    @After
    public void unregister() throws Exception {
        // Unsubscribing comes first, so nothing from the old SDK enters the list of a later test.
        UiEventBus.unregister(this);
        resetHolders();
    }

    /**
     * The SDK's holders are process singletons, while each test has a fresh application: they
     * start again as in a new process.
     */
    private static void resetHolders() throws Exception {
        // The JVM's security providers outlive the test: the SDK puts its own "MID" in again.
        Security.removeProvider("MID");
        for (String holder : new String[]{"MobileIdContextHolder", "FactoryManager", "AppContextHolder"}) {
            for (Field field : Class.forName("util.obsulate.mobileid.sdk.lowlevel." + holder).getDeclaredFields()) {
                // Only static non-final fields are cleared; Field.set on a static final field
                // throws IllegalAccessException.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // The receiver is null because the fields are static.
                    field.set(null, null);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    /** Runs the posted main-thread work until an event of the type arrives, and takes it. */
    protected <T> T await(Class<T> type) throws InterruptedException {
        // 3000 rounds, each with a sleep of at least 10 ms, make a timeout of at least 30 s.
        // Idling the looper runs posted main-thread work, so events sent that way arrive. The
        // first match is removed, so another await for the same type gets the next one, and events
        // of other types stay for later.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Event event : events) {
                if (type.isInstance(event)) {
                    events.remove(event);
                    return type.cast(event);
                }
            }
            Thread.sleep(10);
        }
        // The message lists the events still unclaimed, which shows what the SDK posted instead.
        throw new AssertionError("No " + type.getSimpleName() + " among " + events);
    }

    protected void awaitStatus(Status status) throws InterruptedException {
        // No event is consumed here. The loop stops as soon as the status matches, and the final
        // assert reports the status actually reached if it never did.
        for (int i = 0; i < 3000 && service.getStatus() != status; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Assert.assertEquals(status, service.getStatus());
    }

    /** Logs in as the default user, accepting the terms when they are asked for. */
    protected void login(boolean termsAsked) throws InterruptedException {
        // Each step waits for the SDK's prompt before answering it, and the terms prompt is
        // answered only when the caller says it will come.
        service.getLoginManager().login();
        await(EventLoginEnter.class).proceed();
        if (termsAsked) {
            await(EventAcceptTcs.class).proceed(true);
        }
        EventLoginCompleted completed = await(EventLoginCompleted.class);
        Assert.assertEquals(ResultCode.SUCCESS, completed.getResult().getCode());
        completed.proceed();
    }

    protected void logout() throws InterruptedException {
        service.getLoginManager().logout();
        await(EventLogoutCompleted.class).proceed();
        awaitStatus(Status.LOGGED_OUT);
    }

    protected SecurePin pin(String value) {
        return service.getSecurePinFactory().fromString(value);
    }

    /** Registers with an enrolment of the IPMS stand-in that queues no key generation. */
    protected void register() throws Exception {
        StandIn.ensureRunning();
        // The "none" profile's enrolment supplies the registration code and user id. The PoP code
        // is passed as null.
        JsonObject enrolment = StandIn.post("/admin/enrolments", "{\"profile\":\"none\"}").getAsJsonObject();
        service.getRegisterManager().register();
        await(EventAssociateEnterRegData.class).proceed(enrolment.get("registrationCode").getAsString(), null,
                enrolment.get("userId").getAsString());
        EventPollCompleted poll = await(EventPollCompleted.class);
        // POLL_NO_REQUEST is the expected result because the enrolment queued nothing; proceeding
        // it lets the service reach READY.
        Assert.assertEquals(ResultCode.POLL_NO_REQUEST, poll.getResult().getCode());
        poll.proceed();
        awaitStatus(Status.READY);
    }

    /** What key generation does for a LoA3 key: a new credential whose method takes a secret. */
    protected interface Setup<T extends UserVerification> {
        void use(T method) throws Exception;
    }

    protected <T extends UserVerification> UserVerificationCredential createCredential(String method, Setup<T> setup)
            throws Exception {
        // The cast gives access to setSupportedMethods and getMethodsByLoa, which restrict the new
        // credential to LoA3 methods.
        UserVerificationManagerImpl manager = (UserVerificationManagerImpl) service.getUserVerificationManager();
        manager.setSupportedMethods(manager.getMethodsByLoa(Loa.LOA3));
        UserVerificationCredential credential = (UserVerificationCredential) manager.createCredential();
        // Order matters: the credential is selected before its method can be set, verified before
        // it is saved, and deselected last, so callers must select it again before use.
        credential.select();
        setup.use(credential.getUserVerifications().<T>locateUserVerification(method));
        credential.verify();
        manager.saveCredentials();
        credential.deselect();
        return credential;
    }
}
