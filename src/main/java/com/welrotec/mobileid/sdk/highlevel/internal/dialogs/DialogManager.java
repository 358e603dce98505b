/*
 * Manages the dialogs of one flow activity: a regular dialog with its DialogId, and an empty
 * dialog the user cannot cancel. Lifecycle calls come in order. onCreate sets the activity every
 * dialog is built on, and onSaveInstanceState records which dialogs were showing and dismisses
 * them. onRestoreInstanceState or onStart rebuild the dialogs from that record, and onDestroy
 * drops the activity. The abort dialog hands the user's choice to PresenterImpl and sets its
 * shared aborting flag; the reset dialog starts unregistration through the service status
 * component.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultServiceStatusScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners.PosNeg;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.BaseFlowCompatActivity;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.MainFlowActivity;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAbortable;

public class DialogManager {

    private static final String KEY_DIALOG_ID = "gto.mobileid.sdk.dialog_id";
    private static final String KEY_SHOW_SPAM_CHECK_BUTTON = "gto.mobileid.sdk.show_spam_check_button";
    private static final String KEY_INVISIBLE_DIALOG_IS_SHOWING = "gto.mobileid.sdk.invisible_dialog_is_showing";
    private static final String KEY_INVISIBLE_DIALOG_MILLIS = "gto.mobileid.sdk.invisible_dialog_millis";
    private static final String KEY_DATA_BUNDLE = "gto.mobileid.sdk.data_bundle";

    /**
     * createAbortDialog, createResetDialog and setDialog each overwrite this reference without
     * dismissing the dialog it held.
     */
    private Dialog mDialog;
    private DialogId mDialogId;
    /**
     * The last record written by onSaveInstanceState; onStart replays it.
     */
    private Bundle mDataBundle;

    private Dialog mInvisibleDialog;
    /**
     * The full delay, not the time left: a 2000 ms dialog saved after 1500 ms is restored with
     * 2000 ms again, and 0 means no timeout.
     */
    private int mInvisibleDialogMillis;

    private boolean mShowSpamReportingCheckButton;

    private BaseFlowCompatActivity mActivity;

    public void showInvisibleDialog(final int millis) {
        mInvisibleDialogMillis = millis;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        mInvisibleDialog = builder.create();
        mInvisibleDialog.show();

        // With millis of 0 or less the dialog stays up until dismissInvisibleDialog is called; the
        // abort path uses 0.
        if (millis > 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dismissInvisibleDialog();
                }
            };

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread.
            Handler handler = new Handler();
            handler.removeCallbacks(runnable);

            handler.postDelayed(runnable, millis);
        }
    }

    public void dismissInvisibleDialog() {
        if (mInvisibleDialog != null) {
            mInvisibleDialog.dismiss();
            // Nulled so that a later dismiss or save sees no dialog.
            mInvisibleDialog = null;
        }
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Each showing dialog is recorded and then dismissed. The record goes both into outState, for
     * a recreated activity, and into mDataBundle, for onStart on the same instance.
     */
    public void onSaveInstanceState(Bundle outState) {
        Bundle bundle = new Bundle();

        bundle.putBoolean(KEY_SHOW_SPAM_CHECK_BUTTON, mShowSpamReportingCheckButton);

        // Only a dialog still showing is recorded; one already dismissed by its timer is not
        // restored.
        if (mInvisibleDialog != null && mInvisibleDialog.isShowing()) {
            bundle.putBoolean(KEY_INVISIBLE_DIALOG_IS_SHOWING, true);
            bundle.putInt(KEY_INVISIBLE_DIALOG_MILLIS, mInvisibleDialogMillis);
            dismissInvisibleDialog();
        }

        if (mDialog != null && mDialog.isShowing()) {
            // Only the id is saved, not the dialog itself; restoring asks the activity to rebuild
            // it.
            bundle.putSerializable(KEY_DIALOG_ID, mDialogId);
            dismissDialog();
        }

        mDataBundle = bundle;
        outState.putBundle(KEY_DATA_BUNDLE, bundle);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            processDataBundle(savedInstanceState.getBundle(KEY_DATA_BUNDLE));
        }
    }

    private void processDataBundle(Bundle dataBundle) {
        // A null id means no regular dialog was showing at save time. A non-null id is passed to
        // showDialog, which requires mActivity to be a MainFlowActivity.
        mDialogId = (DialogId) dataBundle.getSerializable(KEY_DIALOG_ID);
        mShowSpamReportingCheckButton = dataBundle.getBoolean(KEY_SHOW_SPAM_CHECK_BUTTON);

        boolean showInvisibleDialog = dataBundle.getBoolean(KEY_INVISIBLE_DIALOG_IS_SHOWING);
        mInvisibleDialogMillis = dataBundle.getInt(KEY_INVISIBLE_DIALOG_MILLIS);


        // if dialogId has been set then restored dialog was showing
        if (mDialogId != null) {
            ((MainFlowActivity) mActivity).showDialog(mDialogId);
        }

        // Restarts the empty dialog with the saved delay, counting from the beginning.
        if(showInvisibleDialog) {
            showInvisibleDialog(mInvisibleDialogMillis);
        }
    }

    /**
     * Must run before any show or create method, since they all build on mActivity.
     */
    public void onCreate(BaseFlowCompatActivity activity) {
        mActivity = activity;
    }

    public void onDestroy() {
        // From here no dialog can be built until onCreate sets a new activity.
        mActivity = null;
    }

    public void onStart() {
        if (mDataBundle != null) {
            // Reopens the saved dialogs when the same activity starts again without being
            // recreated.
            processDataBundle(mDataBundle);
        }
    }

    public void onStop() {

    }

    /**
     * Read when the abort dialog is built, and carried across saves.
     */
    public void setShowSpamReportingCheckButton(boolean showSpamReportingCeckButton) {
        mShowSpamReportingCheckButton = showSpamReportingCeckButton;
    }

    public Dialog createAbortDialog() {
        // The cast happens before the aborting check, so the current event must be an
        // EventAbortable even when no dialog is created.
        final EventAbortable abortableEvent = (EventAbortable) MidLowLevelSdkContext.getService().getCurrentEvent();

        // While an abort is in progress no second abort dialog is built, and null is returned.
        if (!PresenterImpl.sIsAborting) {

            // Set before the dialog is shown so that a save in between records ABORT.
            mDialogId = DialogId.ABORT;
            CheckBox box;

            DialogBuilder builder = DialogBuilder.createSimplePosNeg(mActivity);
            builder.setTitle(R.string.gto_mid_high_title_abort);

            // The checkbox exists only in the custom layout; without it the abort is never
            // reported as spam.
            if (mShowSpamReportingCheckButton) {
                View view = mActivity.getLayoutInflater().inflate(R.layout.gto_mid_high_alert_dialog_abort_layout, null);
                builder.setView(view);
                box = (CheckBox) view.findViewById(R.id.checkbox);
            } else {
                box = null;
            }

            final CheckBox finalBox = box;
            builder.setListeners(new PosNeg() {
                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    mDialog = null;
                }

                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // Reads the checkbox state at the moment of the click.
                    boolean isSpamReportingChecked = finalBox != null && finalBox.isChecked();

                    // Delay 0 keeps an empty non-cancelable dialog up with no timeout while the
                    // abort is processed.
                    showInvisibleDialog(0);

                    // Set before calling the presenter, so any createAbortDialog during the abort
                    // returns null.
                    PresenterImpl.sIsAborting = true;
                    mDialog = null;

                    if (isSpamReportingChecked) {
                        PresenterImpl.abortEventAsSpam(abortableEvent);
                    } else {
                        PresenterImpl.abortEvent(abortableEvent);
                    }
                }
            });

            mDialog = builder.create();
            return mDialog;
        } else {
            return null;
        }
    }

    public Dialog createResetDialog() {
        DialogBuilder builder = DialogBuilder.createSimplePosNeg(mActivity);
        builder.setMessage(R.string.gto_mid_high_result_service_dialog_reset);
        // Replaces the OK label set by createSimplePosNeg; the negative button keeps Cancel.
        builder.setPositiveText(R.string.gto_mid_high_result_service_dialog_positive_text);

        builder.setListeners(new PosNeg() {

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                // Works only if the service status singleton has a callback; otherwise the click
                // does nothing.
                DefaultServiceStatusScreenComponent.startUnregister();
            }
        });
        mDialog = builder.create();

        return mDialog;
    }

    /**
     * Lets the activity register a dialog it built, so that saving records it under dialogId and
     * restoring reopens it.
     */
    public void setDialog(Dialog dialog, DialogId dialogId) {
        mDialog = dialog;
        mDialogId = dialogId;
    }
}
