package com.welrotec.mobileid.sdk.highlevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.MainFlowActivity;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.MainFlowService;
import com.welrotec.mobileid.standaloneapplication.StandIn;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the screens: starts the app from its launcher (App.onCreate, then MainFlowActivity)
 * and does what the system would do, running MainFlowService and handing its activity starts to the
 * running MainFlowActivity; the main thread runs while the low level works on its own thread.
 */
public final class Screens {

    /**
     * The launched activity; activity starts aimed at MainFlowActivity are fed to it as new
     * intents, not new instances.
     */
    public final ActivityController<MainFlowActivity> controller;
    /** The other services the app started, for a test to run as the system would. */
    public final List<Intent> services = new ArrayList<>();
    /**
     * Start ids given to MainFlowService commands, increasing from 1.
     */
    private int mStartId;
    /** The user of the enrolment registered last. */
    public String userId;

    private Screens(ActivityController<MainFlowActivity> controller) {
        this.controller = controller;
    }

    /** Starts the app as the launcher would, with the IPMS stand-in running. */
    public static Screens launch() throws Exception {
        StandIn.ensureRunning();
        // A device has been up for a while (the one-click guards compare against the uptime).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the app reads the same device id in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c2a9d1e07b3f468");
        // Granted up front, so the app finds these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.USE_FINGERPRINT");
        // The device's key store, which the platform provides to every app process.
        keystore.AndroidKeyStoreProvider.install();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFlowActivity.class);
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        return new Screens(Robolectric.buildActivity(MainFlowActivity.class, launcher).setup());
    }

    public MainFlowActivity activity() {
        return controller.get();
    }

    public Fragment fragment() {
        // The current screen is the fragment in fragment_container; it is null until one is added.
        return activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main thread, the started services and activity starts until the screen is a {@code type}. */
    public <T extends Fragment> T await(Class<T> type) throws InterruptedException {
        // Gives up after 20 s of wall time, because the low level runs on a real thread, then
        // fails naming what is shown.
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            pump();
            Fragment f = fragment();
            // The fragment must also be resumed with the main looper idle, so a screen about to be
            // replaced is not taken.
            if (type.isInstance(f) && f.isResumed() && !hasPendingWork()) {
                return type.cast(f);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Screen " + type.getSimpleName() + " not shown; showing " + fragment() + " " + texts());
    }

    /** Runs the main thread until nothing is left to do for a while (the low level may still post). */
    public void settle() throws InterruptedException {
        // Returns only after 100 rounds in a row, about 2 s, delivered no service or activity
        // start; any delivery resets the count.
        for (int quiet = 0; quiet < 100; ) {
            quiet = pump() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private boolean hasPendingWork() {
        return !shadowOf(android.os.Looper.getMainLooper()).isIdle();
    }

    /**
     * One round of what the system would do. Drains the main looper, runs each MainFlowService
     * start and delivers queued MainFlowActivity starts; returns true if either was delivered.
     */
    public boolean pump() {
        boolean worked = false;
        ShadowLooper.idleMainLooper();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            if (MainFlowService.class.getName().equals(service.getComponent().getClassName())) {
                // Each start gets a fresh service instance, created, given the command and
                // destroyed, as one start of a stopped service would.
                Robolectric.buildService(MainFlowService.class, service).create().startCommand(0, ++mStartId).destroy();
                worked = true;
            } else {
                // Other services are only recorded here, for a test to run them itself.
                services.add(service);
            }
        }
        // Robolectric hands the started activities back last first; the system delivers them in order.
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            // Inserting at 0 reverses the shadow's order back into the order of the starts.
            started.add(0, intent);
        }
        for (Intent intent : started) {
            // Starts of other activities, and any start after the activity began finishing, are
            // consumed without delivery.
            if (MainFlowActivity.class.getName().equals(intent.getComponent().getClassName()) && !activity().isFinishing()) {
                controller.newIntent(intent);
                worked = true;
            }
        }
        // Drains again, so the work of the delivered intents is done before the caller looks at
        // the screen.
        ShadowLooper.idleMainLooper();
        return worked;
    }

    /** A user takes a moment before each input (the screen lays out, the one-click guards pass). */
    private static void moment() {
        // One second of uptime per input.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread and the low level until a toast is shown; returns its text. */
    public String awaitToast() throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        // At most 1000 rounds of 20 ms. If no new toast comes, the text of the latest earlier
        // toast is returned.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == shown; i++) {
            pump();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view with this id on the current screen, then runs the main thread. */
    public void click(int id) {
        moment();
        View v = activity().findViewById(id);
        if (v == null) {
            // Names the id's resource entry and lists the screen's texts, to show what was there
            // instead.
            throw new AssertionError("No view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " in " + texts());
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Accepts the terms of the first start; ends on the main screen of an unregistered app. */
    public static Screens unregistered() throws Exception {
        Screens s = launch();
        s.await(com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentTermsAndConditions.class);
        s.click(R.id.chk_terms_conditions_accept);
        s.click(R.id.btn_terms_confirmed);
        s.await(com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainUnregistered.class);
        return s;
    }

    /** Accepts the terms of the first start and registers with a PIN through a registration link; ends on the main screen. */
    public static Screens registered(String pin) throws Exception {
        Screens s = unregistered();
        // The loa3 profile leads to the LoA3 registration request screen.
        s.openRegistrationLink("loa3");
        s.await(com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRegistrationRequestLoA3.class);
        s.click(R.id.btnRegistrationPin);
        s.await(com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPin.class);
        // The PIN screen takes the PIN twice, entry and confirmation.
        s.pin(pin);
        s.pin(pin);
        s.await(com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentResultComponent.class);
        s.click(R.id.btn_result_dismiss);
        s.await(com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainReady.class);
        // Lets work the low level posts after registration finish before the test goes on.
        s.settle();
        return s;
    }

    /** Clicks the row (preference, list entry) of the current screen that shows this text. */
    public void clickRow(String text) {
        View row = row(activity().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("No row " + text + " in " + texts());
        }
        moment();
        if (row.getParent() instanceof android.widget.AdapterView) {
            // A tap on a list row reaches the list's item listener.
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for a direct child of an AdapterView or RecyclerView whose visible texts
     * include this text exactly. Other view groups are searched through but never matched; returns
     * null if nothing matches.
     */
    private static View row(View v, String text) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                List<String> texts = new ArrayList<>();
                collect(child, texts);
                if ((g instanceof android.widget.AdapterView || g instanceof android.support.v7.widget.RecyclerView) && texts.contains(text)) {
                    return child;
                }
                View found = row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an option of the selection dialog shown, then confirms it. */
    public void select(String option) {
        // Expects the latest dialog to be a support AlertDialog; the option is found as a list row
        // in it, and the positive button confirms it.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View row = row(dialog.getWindow().getDecorView(), option);
        row.performClick();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the digits on the secure keypad of the PIN screen as the user reads its keys, then OK. */
    public void pin(String digits) {
        moment();
        View keypad = find(activity().findViewById(R.id.pin_pad), com.welrotec.common.securekeypad.view.KeypadView.class);
        // Each digit is looked up by character in the model's key order rather than assumed at a
        // fixed place on the pad.
        java.util.List<Character> keys = com.welrotec.common.securekeypad.model.KeypadModel.getInstance().getCharacterArray();
        for (char c : digits.toCharArray()) {
            int i = keys.indexOf(c);
            // Key index to a 4 by 3 grid: indices 0 to 8 fill rows 0 to 2 (e.g. 5 gives row 1,
            // column 2), and index 9 goes to the middle of row 3.
            tap(keypad, i < 9 ? i / 3 : 3, i < 9 ? i % 3 : 1);
        }
        // Time passes before OK, as it would between the user's taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // OK is the left key of the bottom row.
        tap(keypad, 3, 0);
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View keypad, int row, int column) {
        // The keypad takes its touch targets from its last draw.
        keypad.draw(new Canvas(Bitmap.createBitmap(keypad.getWidth(), keypad.getHeight(), Bitmap.Config.ARGB_8888)));
        // Centre of the cell in 3 columns by 4 rows; e.g. a width of 300 and column 2 give x = 300
        // * 2.5 / 3 = 250.
        float x = keypad.getWidth() * (column + 0.5f) / 3;
        float y = keypad.getHeight() * (row + 0.5f) / 4;
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and UP at the same time and point make a tap.
        keypad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        keypad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lays a finger on the sensor once the app scans for one: the enrolled finger, or one it does not recognise. */
    public void finger(boolean enrolled) throws InterruptedException {
        org.robolectric.shadows.ShadowFingerprintManager sensor =
                org.robolectric.shadow.api.Shadow.extract(activity().getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        // Tries every 200 ms; the shadow throws IllegalStateException while the app is not
        // scanning. The exception is rethrown on the try with i == 100, about 20 s in.
        for (int i = 0; ; i++) {
            // The user takes a moment, so the app is waiting for the finger when it comes.
            pump();
            Thread.sleep(200);
            try {
                if (enrolled) {
                    sensor.authenticationSucceeds();
                } else {
                    sensor.authenticationFails();
                }
                return;
            } catch (IllegalStateException notScanning) {
                if (i == 100) {
                    throw notScanning;
                }
            }
        }
    }

    /** Draws a pattern through the cells (row * 3 + column) of the pattern screen's grid. */
    public void pattern(int... cells) {
        moment();
        View grid = activity().findViewById(R.id.pl_pattern);
        long now = android.os.SystemClock.uptimeMillis();
        for (int k = 0; k < cells.length; k++) {
            // Cell centre in a 3 by 3 grid: cell 5 is column 2, row 1, so a width of 300 gives x =
            // 250.
            float x = grid.getWidth() * (cells[k] % 3 + 0.5f) / 3;
            float y = grid.getHeight() * (cells[k] / 3 + 0.5f) / 3;
            // The first cell presses and the rest move 50 ms apart; an UP 10 ms after the last
            // cell lifts the finger there.
            int action = k == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + k * 50, action, x, y, 0));
            if (k == cells.length - 1) {
                grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + k * 50 + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, including the view itself; returns the first match or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the registration link of a new enrolment (profile loa3, loa2, ...) as the user would tap it. */
    public void openRegistrationLink(String profile) throws Exception {
        // The profile goes into the JSON unescaped, so it must need no escaping. The userId is
        // kept for queue, and the deepLinkSegment forms the link.
        com.google.gson.JsonObject enrolment = StandIn.post("/admin/enrolments", "{\"profile\":\"" + profile + "\"}").getAsJsonObject();
        userId = enrolment.get("userId").getAsString();
        String segment = enrolment.get("deepLinkSegment").getAsString();
        Context app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://" + app.getString(R.string.gto_mid_url_host) + "/" + segment));
        // Its starts of MainFlowActivity reach the running activity through pump, as in the next
        // await.
        Robolectric.buildActivity(com.welrotec.mobileid.sdk.highlevel.internal.flows.deeplink.MobileDeepLinking.class, link).setup();
    }

    /** Queues an operation for the registered user at the IPMS stand-in, e.g. {"op":"signtext",...}; returns its transaction. */
    public String queue(String operation) throws Exception {
        // substring(1) drops the opening brace so userId becomes the first field: {"op":"x"} turns
        // into {"userId":"u","op":"x"}. The operation must begin with "{", and userId must already
        // be set.
        return StandIn.post("/admin/operations", "{\"userId\":\"" + userId + "\"," + operation.substring(1)).getAsJsonObject().get("tx").getAsString();
    }

    public void back() {
        activity().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    public CharSequence title() {
        return activity().getSupportActionBar().getTitle();
    }

    /** The texts of the visible text views of the current window, top to bottom. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Views that are invisible or gone are skipped together with all their children, and empty
        // texts are skipped too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public File screenshot(String name) throws Exception {
        View root = activity().getWindow().getDecorView();
        // At least 1 by 1, since a bitmap of zero width or height cannot be created before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target directory must exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs each test as a new app process: the SDK keeps process-wide state (its contexts, the bus
     * handlers, the presenter's flags), so every test method gets a sandbox of its own.
     */
    public static class Runner extends RobolectricTestRunner {
        /**
         * Numbers a package name, new for each test, so each test's class loader configuration
         * differs from all earlier ones.
         */
        private static int sProcess;

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(org.robolectric.internal.bytecode.Sandbox sandbox, FrameworkMethod method, java.lang.reflect.Method bootstrappedMethod) throws Throwable {
            // Before and after each test, because Security providers are held JVM-wide and outlive
            // a sandbox.
            dropProviders();
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        @Override
        protected void finallyAfterTest(FrameworkMethod method) {
            super.finallyAfterTest(method);
            dropProviders();
        }

        /**
         * Nor does a process find the security providers (the SDK's key store, spongycastle, the
         * device's key store) that another one installed in this JVM.
         */
        private static void dropProviders() {
            for (java.security.Provider provider : java.security.Security.getProviders()) {
                String type = provider.getClass().getName();
                // Matched by class name, since each sandbox loads these classes through its own
                // class loader.
                if (type.equals("util.obsulate.mobileid.sdk.lowlevel.MidProvider") || type.startsWith("org.spongycastle.")
                        || type.equals("keystore.AndroidKeyStoreProvider")) {
                    java.security.Security.removeProvider(provider.getName());
                }
            }
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("process" + (++sProcess)).build();
        }
    }

    /**
     * Robolectric's toasts have no view; the app's ToastManager posts the cancel on it, as the
     * platform's toast of a targetSdk 25 app allows.
     */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Gives each toast a TextView holding the text as its view.
            Toast toast = new Toast(context);
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
            toast.setDuration(duration);
            // Also set on the toast itself, so the toast's text is recorded alongside its view.
            toast.setText(text);
            return toast;
        }

        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            // Resolves the resource text and builds the toast the same way.
            return makeText(context, context.getResources().getText(resId), duration);
        }
    }
}
