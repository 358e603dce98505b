/*
 * Multi-step signing screen that shows a fixed title, the text to be signed and the text to be
 * displayed from its arguments. Proceed passes control to the multi-step sign component, while
 * deny goes through the activity's back handling. The texts are set directly, without the More
 * dialog or the shortening used by the method fragments.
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
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultMultiStepSignComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;

/**
 * Multi step sign fragment.
 */
public class FragmentMultiStepSign extends AbstractCollapsedHeadFragment {
    /**
     * These are this class's own views, separate from the fields of the method fragment base.
     */
    private TextView mTitle = null;
    /**
     * Holds the description view, which shows the text to be signed.
     */
    private TextView mSubTitle = null;
    private TextView mTextToBeDisplayed = null;
    private Button mButtonProceed = null;

    /**
     * New instance of multi step sign fragment with provided params.
     *
     * @param savedInstanceState the params
     * @return the fragment multi step sign
     */
    public static FragmentMultiStepSign newInstance(Bundle savedInstanceState) {
        // The bundle, despite its parameter name, becomes the fragment arguments that setUpView
        // reads.
        FragmentMultiStepSign fragment = new FragmentMultiStepSign();
        fragment.setArguments(savedInstanceState);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_multi_step_sign, container, false);

        mTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        mSubTitle = (TextView) mRootView.findViewById(R.id.txt_description);
        mTextToBeDisplayed = (TextView) mRootView.findViewById(R.id.txt_to_be_displayed);

        mButtonProceed = (Button) mRootView.findViewById(R.id.mbt_user_verification_proceed);
        mButtonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceed takes no data from this screen; the component holds whatever the next
                // step needs.
                DefaultMultiStepSignComponent.onProceed();
            }
        });

        // A local view, kept only through its listener.
        TextView mDeny = (TextView) mRootView.findViewById(R.id.multi_step_deny);
        mDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        // Runs after the views are looked up, because setUpView writes into them.
        setUpView();
        return mRootView;
    }

    /**
     * Prepare view with display data
     */
    private void setUpView() {
        final Bundle savedArg = getArguments();
        // Fails fast when the fragment was created without parameters.
        if (savedArg == null) {
            throw new IllegalArgumentException("Params are missing");
        }

        // The title is always the one-step sign string, whatever the arguments hold.
        mTitle.setText(R.string.gto_mid_high_title_verify_one_step_sign);
        // A missing text to be signed gives null, which shows as empty; the displayed text
        // defaults to "".
        mSubTitle.setText(savedArg.getString("gto.mobileid.sdk.to_be_signed"));
        mTextToBeDisplayed.setText(savedArg.getString("gto.mobileid.sdk.to_be_displayed", ""));
    }


    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_multi_step;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        // Alert dialogs on this screen always offer the spam choice.
        return true;
    }
}
