/*
 * Shows a pattern-drawing screen whose texts, buttons and nested pattern widget depend on a screen
 * mode read from the fragment arguments. onCreateView inflates the layout and sets up texts
 * through setupViews, then waits for the first global layout to add a child pattern fragment: the
 * set variant for DEFINE, the confirm variant otherwise. When the child reports a drawn pattern
 * through onSetPattern, its SHA-1 digest is wrapped in a secure byte array. That array goes to the
 * pattern screen component as either a new pattern or one to verify. In DEFINE mode the child's
 * onConfirmMode moves the texts to a confirmation step, and the back key either leaves that step
 * or reopens the choice of verification method.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.callbacks.RegistrationRequestLoA3Callback;
import com.welrotec.mobileid.sdk.highlevel.components.RegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPatternScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern.AbstractBasePattern;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern.ConfirmPatternFragmentAbstract;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern.CustomPatternView;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern.OnPatternResultListener;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern.PatternUtils;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern.SetPatternFragmentAbstract;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;

import java.util.List;

/**
 * Fragment implementing the Pattern User Verification Method.
 *
 */
public class FragmentPattern extends AbstractMethodFragment implements OnPatternResultListener {

    /**
     * Container used to dynamically add the Pattern fragment
     */
    private FrameLayout mPatternContainer = null;

    /**
     * Fragment used to have a Pattern
     */
    private AbstractBasePattern mPatternFragment = null;

    /**
     * Used to add dynamically the Pattern fragment inside the container.
     */
    private FragmentManager mFragmentManager = null;

    /**
     * Mode to set the pattern, true for the first step
     */
    private boolean mPatternDefineFirstStep = true;

    /**
     * Each mode branch of setupViews sets this to GONE, so the left action stays hidden in every
     * handled mode.
     */
    private Button mLeftButton;

    private Button mRightButton;

    /**
     * The bundle must hold the screen mode key, or setupViews throws IllegalArgumentException when
     * onCreateView runs.
     */
    public static FragmentPattern newInstance(Bundle params) {
        FragmentPattern fragmentPattern = new FragmentPattern();
        fragmentPattern.setArguments(params);
        return fragmentPattern;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_pattern, container, false);

        // The child manager nests the pattern fragment inside this one, so it is restored with
        // this fragment and found again by showPatternView.
        mFragmentManager = getChildFragmentManager();

        mPatternContainer = (FrameLayout) mRootView.findViewById(R.id.pattern_frame);
        mMessageText = mRootView.findViewById(R.id.pl_message_text);
        mRightButton = mRootView.findViewById(R.id.pl_right_button);
        mLeftButton = mRootView.findViewById(R.id.pl_left_button);
        mTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        mTextDescription = (TextView) mRootView.findViewById(R.id.txt_description);
        mTextToBeDisplayed = (TextView) mRootView.findViewById(R.id.txt_to_be_displayed);
        mDeny = (TextView) mRootView.findViewById(R.id.pattern_deny);

        // Runs after every view lookup above, because setupViews writes to those views; false
        // starts DEFINE mode at its first step.
        setupViews(false);

        // The pattern fragment is added only after layout, not here, so the container's children
        // are in place when it appears.
        updatePatternLayout();

        return mRootView;
    }

    /**
     * Observe the pattern layout change and display the pattern once we are sure that children views are well initialized.
     */
    private void updatePatternLayout() {
        ViewTreeObserver mViewTreeObserver = mPatternContainer.getViewTreeObserver();

        mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showPatternView();
                // Removing the listener limits the callback to the first layout pass; otherwise
                // every later layout would call showPatternView again.
                mPatternContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void showPatternView() {

        final FrameLayout frameLayout = mPatternContainer;

        try {
            if (frameLayout != null) {

                // A pattern fragment restored after recreation is reused instead of adding another.
                final Fragment restored = mFragmentManager.findFragmentById(R.id.pattern_frame);
                if (restored instanceof AbstractBasePattern) {
                    mPatternFragment = (AbstractBasePattern) restored;
                    return;
                }

                // mScreenMode was set by setupViews during onCreateView, which runs before this
                // layout callback.
                if (mScreenMode.equals(Constants.ScreenMode.DEFINE.name())) {
                    mPatternFragment = new SetPatternFragmentAbstract();
                } else {
                    mPatternFragment = new ConfirmPatternFragmentAbstract();
                }

                final FragmentTransaction transaction = mFragmentManager.beginTransaction();

                transaction.add(R.id.pattern_frame, mPatternFragment);

                transaction.commit();
                // Runs the add at once, so the child fragment exists when this method returns
                // instead of at some later point in the main loop.
                mFragmentManager.executePendingTransactions();

            }
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Reads the arguments on every call, throwing IllegalArgumentException if the bundle or the
     * screen mode is missing. It is called again from onConfirmMode and from the back key handler
     * to switch DEFINE between its two steps. A mode that matches no branch changes no view, but
     * the error message is still shown.
     */
    private void setupViews(boolean confirmModeActive) {

        Bundle params = getArguments();

        if (params == null) {
            throw new IllegalArgumentException("Params are missing");
        }

        mScreenMode = params.getString("gto.mobileid.sdk.screen_mode", null);

        if (mScreenMode == null) {
            throw new IllegalArgumentException("Screen mode is not defined");
        } else {

            // Both sign modes show the verify title; only ONE_STEP_SIGN fills the description and
            // extra texts from the arguments.
            if (mScreenMode.equals(Constants.ScreenMode.ONE_STEP_SIGN.name())) {
                mLeftButton.setVisibility(View.GONE);
                setUpTextViewsWithMoreDialog(params);

                mTitle.setText(R.string.gto_mid_high_title_pattern_verify);
            } else if (mScreenMode.equals(Constants.ScreenMode.MULTI_STEP_SIGN.name())) {

                mLeftButton.setVisibility(View.GONE);

                mTitle.setText(R.string.gto_mid_high_title_pattern_verify);
                mTextDescription.setVisibility(View.GONE);
                mTextToBeDisplayed.setVisibility(View.GONE);
                mDeny.setVisibility(View.GONE);

            } else if (mScreenMode.equals(Constants.ScreenMode.VERIFY.name()) || mScreenMode.equals(Constants.ScreenMode.DEFAULT.name())) {

                mLeftButton.setVisibility(View.GONE);

                mTitle.setText(R.string.gto_mid_high_title_pattern_verify);

                mTextDescription.setVisibility(View.VISIBLE);
                mTextDescription.setText(R.string.gto_mid_high_pattern_description_verify);

                mTextToBeDisplayed.setVisibility(View.GONE);
                mDeny.setVisibility(View.GONE);

            } else if (mScreenMode.equals(Constants.ScreenMode.DEFINE.name())) {

                // Only the true path clears mPatternDefineFirstStep; the false path leaves it
                // unchanged, so the back handler sets it to true itself before calling
                // setupViews(false).
                if (confirmModeActive) {
                    mPatternDefineFirstStep = false;
                    mLeftButton.setVisibility(View.GONE);

                    mTextDescription.setText(getString(R.string.gto_mid_high_pattern_description_confirmation));
                } else {
                    mLeftButton.setVisibility(View.GONE);
                    mTextDescription.setText(getString(R.string.gto_mid_high_pattern_description_define));
                }

                mTitle.setText(getString(R.string.gto_mid_high_title_pattern_define));

                mTextToBeDisplayed.setVisibility(View.GONE);
                mDeny.setVisibility(View.GONE);

            }

        }

        // The value may be null when the arguments hold no error message, and it is passed on as
        // it is.
        String errorMessage = params.getString("gto.mobileid.sdk.error_message", null);
        showErrorMessage(errorMessage);

    }

    /**
     * True only for ONE_STEP_SIGN and MULTI_STEP_SIGN; mScreenMode must already be set by
     * setupViews, or this call fails on null.
     */
    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return mScreenMode.equals(Constants.ScreenMode.ONE_STEP_SIGN.name()) ||
                mScreenMode.equals(Constants.ScreenMode.MULTI_STEP_SIGN.name());
    }

    @Override
    public void onSetPattern(List<CustomPatternView.Cell> cellList) {
        // The invisible dialog is shown before the passcode is handed off.
        mActivity.showInvisibleDialog();

        // The cells are reduced to a SHA-1 digest, so the component receives the digest inside a
        // secure byte array, not the cell list.
        SecureByteArray passcode = MidLowLevelSdkContext.getService().getSecureDataFactory().createByteArray(PatternUtils.patternToSha1(cellList), true);

        // Calling equals on the constant keeps this test from failing on a null mode; any mode
        // other than DEFINE is treated as verification.
        if (Constants.ScreenMode.DEFINE.name().equals(mScreenMode)) {
            DefaultPatternScreenComponent.onPatternEntered(passcode);
        } else {
            DefaultPatternScreenComponent.onVerifyPattern(passcode);
        }
    }

    @Override
    public void onConfirmMode(boolean confirmMode) {
        // The child fragment calls this; true switches DEFINE texts to the confirmation step,
        // false to the first step.
        setupViews(confirmMode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or the key listener below receives no
        // back key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;
                // Only key-up is handled, so each back press acts once; down events return false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is handled here only in DEFINE mode; other modes return false and
                        // leave back handling to the default path.
                        if (Constants.ScreenMode.DEFINE.name().equals(mScreenMode)) {
                            if (!mPatternDefineFirstStep) {
                                // Back from the confirmation step returns to the first definition step
                                mPatternDefineFirstStep = true;
                                // Resets the texts and then the pattern widget, so the user draws
                                // the first pattern again.
                                setupViews(false);
                                if (mPatternFragment != null) {
                                    mPatternFragment.resetToInitialState();
                                }
                            } else {

                                // On the first definition step, back reopens the registration
                                // method chooser with the existing callback.
                                RegistrationRequestLoA3Component component = ContextImpl.getInstance().getPresenterImpl().getRegistrationRequestLoA3Component();

                                if (!(component instanceof DefaultRegistrationRequestLoA3Component)) {
                                    // Returning false here, and at the two checks below, leaves
                                    // the event unconsumed for default back handling.
                                    return processed;
                                }

                                RegistrationRequestLoA3Callback callback =
                                        ((DefaultRegistrationRequestLoA3Component) component).getCallback();

                                Credential credential = MidLowLevelSdkContext.getService().getUserVerificationManager().getSelectedCredential();

                                if (credential == null) {
                                    return processed;
                                }

                                List<String> uvmList = Utils.getUserVerificationsMethods(credential);
                                // With one method there is nothing to choose, so false is
                                // returned; with two methods the chooser is shown and true is
                                // returned.
                                if (1 == uvmList.size()) {
                                    return processed;
                                }
                                component.show(uvmList, callback);
                            }
                            // Reached after either DEFINE branch completes, so the back event is
                            // consumed.
                            processed = true;
                        }
                    }
                }

                return processed;
            }
        });
    }

    /**
     * The toolbar titles for this method are read from this array resource.
     */
    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_method_pattern;
    }
}
