/*
 * Base activity that relays its lifecycle to a per-activity DialogManager and to host callbacks
 * held in a static list shared by all instances. Start, post-resume, pause and stop reach each
 * callback after the superclass step. These calls are filtered by isNotified, so main-screen-only
 * callbacks reach only subclasses that report being the main screen. Dialog state is saved and
 * restored together with the activity's own.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welrotec.mobileid.sdk.highlevel.callbacks.MidActivityCallback;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the SDK's activities: owns the dialog manager and tells the host's activity callbacks of
 * the lifecycle.
 */
public abstract class BaseFlowCompatActivity extends AppCompatActivity {

    // Filled by the host application (Presenter.addActivityCallback) before any activity exists.
    private static final List<MidActivityCallback> sActivityCallbacks = new CopyOnWriteArrayList<>();

    /**
     * One manager per activity instance, set up in onCreate and torn down in onDestroy.
     */
    protected final DialogManager mDialogManager = new DialogManager();

    public static void addActivityCallback(final MidActivityCallback callback) {
        sActivityCallbacks.add(callback);
    }

    public static void removeActivityCallback(final MidActivityCallback callback) {
        // Removal matches by equals; a callback that was never added is ignored.
        sActivityCallbacks.remove(callback);
    }

    /**
     * @return whether this is the main screen; callbacks that apply to it only are told of it alone.
     */
    protected boolean isMainScreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDialogManager.onCreate(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDialogManager.onStart();
        // The copy-on-write list iterates a snapshot, so a callback that adds or removes callbacks
        // here does not disturb this loop.
        for (MidActivityCallback callback : sActivityCallbacks) {
            if (isNotified(callback)) {
                callback.onStart(this);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        for (MidActivityCallback callback : sActivityCallbacks) {
            if (isNotified(callback)) {
                callback.onPostResume(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (MidActivityCallback callback : sActivityCallbacks) {
            if (isNotified(callback)) {
                callback.onPause(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDialogManager.onStop();
        for (MidActivityCallback callback : sActivityCallbacks) {
            if (isNotified(callback)) {
                callback.onStop(this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDialogManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mDialogManager.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The manager is torn down before the superclass, the reverse of onCreate, where it is set
        // up before super.onCreate.
        mDialogManager.onDestroy();
        super.onDestroy();
    }

    /**
     * Example: a main-screen-only callback reaches only a subclass whose isMainScreen returns
     * true, while a callback without that restriction reaches every activity.
     */
    private boolean isNotified(final MidActivityCallback callback) {
        return !callback.applyForMainScreenOnly() || isMainScreen();
    }
}
