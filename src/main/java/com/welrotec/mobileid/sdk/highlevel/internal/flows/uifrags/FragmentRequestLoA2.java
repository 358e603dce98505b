/*
 * Shows the LoA2 confirmation screen, whose content depends on the active flow. In the key
 * generation flow it shows only an information subtitle and hides the description, the displayed
 * text and the deny view. Otherwise it hides the subtitle and hands the arguments to the inherited
 * setUpTextViewsWithMoreDialog. onCreateView assigns the inherited view fields first, because
 * setupViews configures them, and the proceed button always reports to the LoA2 component.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRequestLoA2Component;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;

public class FragmentRequestLoA2 extends AbstractMethodFragment {

    private Button mButtonProceed = null;

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_loa2;
    }

    @Override
    public boolean isPortraitOrientationFixed() {
        return false;
    }

    public enum ConfirmationMode {
        REGISTRATION, ONE_STEP_SIGN
    }

    public static FragmentRequestLoA2 newInstance(final Bundle arguments) {
        FragmentRequestLoA2 tmp = new FragmentRequestLoA2();
        tmp.setArguments(arguments);
        return tmp;
    }

    /**
     * {@inheritDoc}
     *
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_register_user_loa_2, container, false);

        mButtonProceed = (Button) mRootView.findViewById(R.id.mbt_user_verification_ok);
        mTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        mSubTitle = (TextView) mRootView.findViewById(R.id.txt_subtitle);
        mTextDescription = (TextView) mRootView.findViewById(R.id.txt_description);
        mTextToBeDisplayed = (TextView) mRootView.findViewById(R.id.txt_to_be_displayed);
        mDeny = (TextView) mRootView.findViewById(R.id.loa2_deny);

        setupViews();

        return mRootView;
    }

    private void setupViews() {

        // Arguments are required in both branches; a null bundle stops view creation with
        // IllegalArgumentException.
        Bundle args = getArguments();

        if (args == null) {
            throw new IllegalArgumentException("Params are missing");
        }

        // The branch is chosen by asking the presenter whether the KEY_GENERATION flow title is
        // present, not from the arguments.
        boolean isRegistration = PresenterImpl.hasFlowTitle(FlowId.KEY_GENERATION);

        if (isRegistration) {
            mSubTitle.setText(getString(R.string.gto_mid_high_text_loa_2_information));
            mTextDescription.setVisibility(View.GONE);
            mTextToBeDisplayed.setVisibility(View.GONE);
            mDeny.setVisibility(View.GONE);
        } else {
            mSubTitle.setVisibility(View.GONE);
            setUpTextViewsWithMoreDialog(args);
        }

        // Set after the branch, so both flows show the same title.
        mTitle.setText(R.string.gto_mid_high_text_loa_2_title);

        mButtonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DefaultRequestLoA2Component.onProceed();
            }
        });
    }

    /**
     * Unlike the other screens in this package, which all return false, the spam choice is offered
     * only while the presenter reports the SIGN flow title.
     */
    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return PresenterImpl.hasFlowTitle(FlowId.SIGN);
    }
}
