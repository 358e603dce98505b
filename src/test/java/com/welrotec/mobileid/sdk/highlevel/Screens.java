package com.welrotec.mobileid.sdk.highlevel;

import android.app.Activity;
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

    public final ActivityController<MainFlowActivity> controller;
    private int mStartId;

    private Screens(ActivityController<MainFlowActivity> controller) {
        this.controller = controller;
    }

    /** Starts the app as the launcher would, with the IPMS stand-in running. */
    public static Screens launch() throws Exception {
        StandIn.ensureRunning();
        // A device has been up for a while (the one-click guards compare against the uptime).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c2a9d1e07b3f468");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFlowActivity.class);
        return new Screens(Robolectric.buildActivity(MainFlowActivity.class, launcher).setup());
    }

    public MainFlowActivity activity() {
        return controller.get();
    }

    public Fragment fragment() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main thread, the started services and activity starts until the screen is a {@code type}. */
    public <T extends Fragment> T await(Class<T> type) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            pump();
            Fragment f = fragment();
            if (type.isInstance(f) && f.isResumed() && !hasPendingWork()) {
                return type.cast(f);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Screen " + type.getSimpleName() + " not shown; showing " + fragment() + " " + texts());
    }

    /** Runs the main thread until nothing is left to do for a while (the low level may still post). */
    public void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 100; ) {
            quiet = pump() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private boolean hasPendingWork() {
        return !shadowOf(android.os.Looper.getMainLooper()).isIdle();
    }

    private boolean pump() {
        boolean worked = false;
        ShadowLooper.idleMainLooper();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            if (MainFlowService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(MainFlowService.class, service).create().startCommand(0, ++mStartId).destroy();
                worked = true;
            }
        }
        Intent started;
        while ((started = app.getNextStartedActivity()) != null) {
            if (MainFlowActivity.class.getName().equals(started.getComponent().getClassName()) && !activity().isFinishing()) {
                controller.newIntent(started);
                worked = true;
            }
        }
        ShadowLooper.idleMainLooper();
        return worked;
    }

    /** Clicks the view with this id on the current screen, then runs the main thread. */
    public void click(int id) {
        View v = activity().findViewById(id);
        if (v == null) {
            throw new AssertionError("No view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " in " + texts());
        }
        // A user takes a moment between taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        ShadowLooper.idleMainLooper();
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
        private static int sProcess;

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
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
            Toast toast = new Toast(context);
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
            toast.setDuration(duration);
            toast.setText(text);
            return toast;
        }

        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            return makeText(context, context.getResources().getText(resId), duration);
        }
    }
}
