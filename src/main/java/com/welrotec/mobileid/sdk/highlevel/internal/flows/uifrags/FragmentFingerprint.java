/*
 * Fingerprint verification screen whose layout depends on the screen mode in its arguments.
 * One-step signing shows the signing texts through the base class setup with its More dialog.
 * Multi-step signing keeps only the title and scan hint, and any other mode shows an instruction
 * text. setupViews reads the arguments once during onCreateView, throws when the bundle or the
 * mode is missing, and finally shows an optional error message from the same bundle. The stored
 * mode later decides whether alert dialogs offer the spam choice.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;

/**
 * Fragment user verification fingerprint fragment.
 */
public class FragmentFingerprint extends AbstractMethodFragment {
    /**
     * The constant TAG.
     */
    public static final String TAG = FragmentFingerprint.class.getName();

    /**
     * Scan hint, visible only in the two signing modes.
     */
    private TextView mScanFingerHint = null;

    /**
     * New instance of user verification fingerprint fragment with provided params.
     *
     * @param params the params
     * @return the fragment fingerprint
     */
    public static FragmentFingerprint newInstance(Bundle params) {
        // Callers must put a screen mode into the bundle, otherwise onCreateView throws.
        FragmentFingerprint fragment = new FragmentFingerprint();
        fragment.setArguments(params);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_fingerprint, container,
                false);
        // The base class views are assigned before setupViews, because the one-step branch passes
        // them to setUpTextViewsWithMoreDialog.
        mMessageText = (TextView) mRootView.findViewById(R.id.mtv_user_verification_fingerprint_error);
        mTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        mTextDescription = (TextView) mRootView.findViewById(R.id.txt_description);
        mTextToBeDisplayed = (TextView) mRootView.findViewById(R.id.txt_to_be_displayed);
        mDeny = (TextView) mRootView.findViewById(R.id.mbt_user_verification_deny);
        mScanFingerHint = (TextView) mRootView.findViewById(R.id.signature_scan_finger_hint);
        setupViews();
        return mRootView;
    }

    /**
     * Prepare view with display data
     */
    private void setupViews() {
        final Bundle savedArg = getArguments();
        // Fails fast, because a fragment created without parameters cannot pick a layout.
        if (savedArg == null) {
            throw new IllegalArgumentException("Params are missing");
        }

        // The value is compared with enum constant names, so the argument must hold the exact
        // name, for example ONE_STEP_SIGN.
        mScreenMode = savedArg.getString("gto.mobileid.sdk.screen_mode", null);
        if (mScreenMode == null) throw new IllegalArgumentException("Screen mode is not defined");

        if (mScreenMode.equals(Constants.ScreenMode.ONE_STEP_SIGN.name())) {
            mScanFingerHint.setVisibility(View.VISIBLE);
            setUpTextViewsWithMoreDialog(savedArg);
            // Set after the base setup and so overrides the operation name it wrote into mTitle.
            // The More dialog still shows the operation name.
            mTitle.setText(R.string.gto_mid_high_title_fingerprint);
        } else if (mScreenMode.equals(Constants.ScreenMode.MULTI_STEP_SIGN.name())) {
            // Multi-step mode keeps only the title and hint. Deny is INVISIBLE rather than GONE,
            // so it still takes up its space.
            mTitle.setText(R.string.gto_mid_high_title_fingerprint);
            mTextDescription.setVisibility(View.GONE);
            mTextToBeDisplayed.setVisibility(View.GONE);
            mScanFingerHint.setVisibility(View.VISIBLE);
            mDeny.setVisibility(View.INVISIBLE);
        } else {
            // Any other mode, including an unrecognised name, shows the fixed instruction text
            // without the scan hint.
            mScanFingerHint.setVisibility(View.INVISIBLE);
            mTitle.setText(getString(R.string.gto_mid_high_title_fingerprint));
            mTextDescription.setText(getString(R.string.gto_mid_high_text_fingerprint_instruction));
            mTextToBeDisplayed.setVisibility(View.GONE);
            mDeny.setVisibility(View.INVISIBLE);
        }
        // A missing key gives null, which TextView shows as empty text, so any earlier message is
        // cleared.
        final String errorText = savedArg.getString("gto.mobileid.sdk.error_message");
        showErrorMessage(errorText);
    }

    @Override
    public void onDestroyView() {
        // View references are dropped after the base cleanup, so the fragment no longer points at
        // the destroyed hierarchy while detached.
        super.onDestroyView();
        /* release the references to the views */
        mTitle = null;
        mTextDescription = null;
        mTextToBeDisplayed = null;
        mMessageText = null;
    }

    // ======================================
    // Callbacks for common UI controls
    // ======================================

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        // Relies on mScreenMode set in setupViews. It is true for both signing modes and false for
        // every other mode.
        return ((mScreenMode.equals(Constants.ScreenMode.ONE_STEP_SIGN.name())) ||
                (mScreenMode.equals(Constants.ScreenMode.MULTI_STEP_SIGN.name())));
    }

    @Override
    public boolean isPortraitOrientationFixed() {
        // Unlike its base class, this screen is allowed to rotate.
        return false;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        // Selects the toolbar titles used for the fingerprint method.
        return R.array.gto_mid_high_flow_component_method_fingerprint;
    }
}
