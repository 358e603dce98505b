/*
 * Hosts each screen as a fragment in one container and picks it from the UiId in the launching
 * intent, on first creation and on each later intent. Showing a screen first clears open dialogs
 * and the alert flag, then replaces the fragment and either pushes a back stack entry or clears
 * the whole stack. Resume and pause are paired with the presenter's resume and suspend. The back
 * key is routed through a fixed order of checks on the alert flag, the back stack, the preferences
 * state and the current fragment's type.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultResultScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.constants.ExceptionConstants;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogId;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.BaseBlankFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.BaseMainFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentAbout;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentFingerprint;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentLegal;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainReady;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainUnregistered;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMultiStepSign;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPattern;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPin;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPopCode;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPreferences;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPrivacy;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentProgress;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRegistrationRequestLoA3;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRequestLoA2;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentResultComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentScanner;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentServiceStatus;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentSystemInfo;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentTermsAndConditions;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentUserActivitiesLog;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentUserActivitiesLogDetails;
import com.welrotec.mobileid.sdk.highlevel.views.MidOptionalScrollView;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAbortable;

/**
 * The SDK's single activity and the app's launcher: it shows each screen (UiId) the flows ask for
 * through {@link MainFlowService} as a fragment, and hosts the toolbar, the head and the dialogs.
 */
public class MainFlowActivity extends BaseFlowCompatActivity {

    /**
     * Boolean extra read by showUi: true keeps the previous screen on the back stack, while absent
     * or false clears the stack.
     */
    private static final String KEY_ADD_TO_BACK_STACK = "gto.mobileid.sdk.add_to_back_stack";

    /**
     * Whether back should offer the abort dialog; every showUi resets it to false, and only
     * setShowAlertDialog sets it.
     */
    private boolean mShowAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gto_mid_high_activity_main_flow);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The presenter learns the starting orientation here and each later one in
        // onConfigurationChanged.
        PresenterImpl.updateOrientationChanged(getResources().getConfiguration().orientation);

        // After recreation the fragment manager restores the previous fragment itself, so showing
        // the intent's screen again would replace it.
        if (savedInstanceState == null) {
            showUi(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the screen now shown.
        setIntent(intent);
        showUi(intent);
    }

    private void showUi(Intent intent) {
        final UiId uiId = UiId.valueOf(intent.getExtras());
        if (UiId.UNKNOWN.equals(uiId)) {
            // An intent that names no screen, as from the launcher: the presenter decides the screen.
            MidHighLevelSdkContext.getPresenter().showRootScreen();
        } else {
            showUi(uiId, intent.getExtras());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MidHighLevelSdkContext.getPresenter().resume();
    }

    @Override
    protected void onPause() {
        // The presenter is suspended before the superclass pause, the reverse of onResume, where
        // it resumes after super.onResume.
        MidHighLevelSdkContext.getPresenter().suspend();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PresenterImpl.updateOrientationChanged(newConfig.orientation);
    }

    @Override
    protected boolean isMainScreen() {
        return true;
    }

    /**
     * Dialogs and the alert flag are cleared before the exit check, so an exit request closes them
     * too.
     */
    private void showUi(final UiId uiId, final Bundle extras) {
        // A new screen replaces whatever dialog the previous one left open.
        mDialogManager.dismissInvisibleDialog();
        mDialogManager.dismissDialog();
        mShowAlertDialog = false;

        if (UiId.EXIT_APPLICATION.equals(uiId)) {
            finish();
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, createFragment(uiId, extras));
        // Example: screen A, then B with the flag, leaves one entry, so back returns to A; a later
        // C without the flag pops every entry, so back from C reaches neither A nor B. The pop is
        // skipped once state is saved, because popBackStack throws then.
        if (extras != null && extras.getBoolean(KEY_ADD_TO_BACK_STACK)) {
            transaction.addToBackStack(null);
        } else if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Screens are asked for from the bus at any time, also while the activity is stopped.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Extras reach the screens that take arguments; the main ready, main unregistered, pop code
     * and progress screens ignore them, and preferences comes from getInstance. EXIT_APPLICATION
     * is handled by showUi before this point, and any value without a case throws with the UiId in
     * the message.
     */
    private static Fragment createFragment(final UiId uiId, final Bundle b) {
        switch (uiId) {
            case ABOUT:
                return FragmentAbout.newInstance(b);
            case FINGERPRINT:
                return FragmentFingerprint.newInstance(b);
            case LEGAL:
                return FragmentLegal.newInstance(b);
            case LOA2_VERIFICATION:
                return FragmentRequestLoA2.newInstance(b);
            case LOA3_VERIFICATION:
                return FragmentRegistrationRequestLoA3.newInstance(b);
            case MAIN_READY:
                return FragmentMainReady.newInstance();
            case MAIN_UNREGISTERED:
                return new FragmentMainUnregistered();
            case MULTI_SIGN:
                return FragmentMultiStepSign.newInstance(b);
            case PATTERN:
                return FragmentPattern.newInstance(b);
            case PIN:
                return FragmentPin.newInstance(b);
            case POP_ENTER:
                return FragmentPopCode.newInstance();
            case PREFERENCES:
                return FragmentPreferences.getInstance();
            case PRIVACY:
                return FragmentPrivacy.newInstance(b);
            case PROGRESS:
                return FragmentProgress.newInstance();
            case RESULT:
                return FragmentResultComponent.newInstance(b);
            case SCANNER:
                return FragmentScanner.newInstance(b);
            case SERVICE_STATUS:
                return FragmentServiceStatus.newInstance(b);
            case SPLASH_SCREEN:
                // The splash is the activity's background: a blank screen without toolbar and head.
                return new BaseBlankFragment();
            case SYSTEM_INFO:
                return FragmentSystemInfo.newInstance(b);
            case TERMS:
                return FragmentTermsAndConditions.newInstance(b);
            case USER_ACTIVITIES_LOG:
                return FragmentUserActivitiesLog.newInstance(b);
            case USER_ACTIVITIES_LOG_DETAILS:
                return FragmentUserActivitiesLogDetails.newInstance(b);
            default:
                throw new IllegalStateException(ExceptionConstants.ILLEGAL_STATE_EXCEPTION_FRAGMENT + uiId);
        }
    }

    /**
     * Null when no fragment occupies the container.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onBackPressed() {
        // The checks run in this order and the first match wins: abort dialog, back stack pop,
        // leaving preferences, dismissing a result, default back, else the root screen. Example:
        // with one back stack entry and no alert flag, back pops to the previous screen even while
        // in preferences.
        final Fragment fragment = getCurrentFragment();
        // The abort dialog aborts the low level's current event; a screen shown without one (such
        // as the service status) is left as the others are.
        if (mShowAlertDialog && MidLowLevelSdkContext.getService().getCurrentEvent() instanceof EventAbortable) {
            showDialog(DialogId.ABORT);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (PresenterImpl.sIsInPreferences) {
            MidHighLevelSdkContext.getPresenter().exitPreferences();
        } else if (fragment instanceof FragmentResultComponent) {
            DefaultResultScreenComponent.onDismiss();
        } else if (fragment instanceof BaseMainFragment || fragment instanceof BaseBlankFragment
                || fragment instanceof FragmentTermsAndConditions) {
            // With an empty back stack the default handling finishes the activity.
            super.onBackPressed();
        } else {
            // Any other screen reached without a back stack entry returns to the root screen.
            MidHighLevelSdkContext.getPresenter().showRootScreen();
        }
    }

    public void showDialog(final DialogId dialogId) {
        final Fragment fragment = getCurrentFragment();
        // The current fragment gets the first chance, and if it reports handling the id, no
        // activity dialog is made.
        if (fragment instanceof DialogListeners.UiCallback && ((DialogListeners.UiCallback) fragment).showDialog(dialogId)) {
            return;
        }
        Dialog dialog = null;
        if (DialogId.ABORT.equals(dialogId)) {
            dialog = mDialogManager.createAbortDialog();
        } else if (DialogId.RESET.equals(dialogId)) {
            dialog = mDialogManager.createResetDialog();
        }
        // Only ABORT and RESET have activity dialogs; any other id the fragment did not handle
        // shows nothing.
        if (dialog != null) {
            mDialogManager.setDialog(dialog, dialogId);
            dialog.show();
        }
    }

    /**
     * Blocks input until the next screen arrives.
     */
    public void showInvisibleDialog() {
        // Any invisible dialog is closed by showUi's dismissInvisibleDialog when the next screen
        // is shown.
        mDialogManager.showInvisibleDialog(0);
    }

    public void setShowAlertDialog(final boolean showAlertDialog) {
        // Read by onBackPressed; showUi resets it, so a screen that wants the abort dialog needs
        // it set after the screen is shown.
        mShowAlertDialog = showAlertDialog;
    }

    public void setShowSpamReportingCheckButton(final boolean showSpamReportingCheckButton) {
        mDialogManager.setShowSpamReportingCheckButton(showSpamReportingCheckButton);
    }

    public void setToolbarVisibility(final boolean visible) {
        // GONE removes the view from layout, so the remaining views take its space.
        findViewById(R.id.toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeadVisibility(final boolean visible) {
        findViewById(R.id.head).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIsToolbarBackgroundTransparent(final boolean transparent) {
        final TypedValue primary = new TypedValue();
        // Resolves the theme's colorPrimary, following references, so data holds the colour itself
        // when the attribute is a colour.
        getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true);
        findViewById(R.id.toolbar).setBackgroundColor(transparent ? Color.TRANSPARENT : primary.data);
    }

    public void onFragmentResume(final boolean isFirstStarted, final boolean wholeScreenScrollingEnabled) {
        final MidOptionalScrollView scrollView = (MidOptionalScrollView) findViewById(R.id.scroll_view);
        scrollView.setScrollingEnabled(wholeScreenScrollingEnabled);
        // Only the first start scrolls to the top; a resumed screen keeps its scroll position.
        if (isFirstStarted) {
            scrollView.scrollTo(0, 0);
        }
    }
}
