/*
 * Presents the terms-and-conditions screen: a title, terms text from the SDK configuration, an
 * optional privacy link, an acceptance checkbox and one confirm button. Ticking or unticking the
 * box updates mIsTermsAccepted and restyles the button between its accept and decline looks.
 * Pressing the button forwards the current flag to DefaultTermsAndConditionsScreenComponent, so
 * one button serves both answers. The head is always expanded, no back arrow is shown, and back
 * press does not raise the alert dialog.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultTermsAndConditionsScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.AbstractOnOneClickListener;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;

public class FragmentTermsAndConditions extends AbstractCollapsedHeadFragment {
    public static FragmentTermsAndConditions newInstance(Bundle args) {
        FragmentTermsAndConditions fragment = new FragmentTermsAndConditions();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_terms_and_cond;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_terms_conditions, container, false);

        final TextView termsAndConditionsTitle = (TextView) mRootView.findViewById(R.id.txt_terms_conditions_title);
        termsAndConditionsTitle.setText(getResources().getString(R.string.gto_mid_high_terms_conditions_title));
        // The terms text is a CharSequence taken from the configuration, so any spans it carries
        // are kept when it is set on the view.
        final CharSequence termsAndConditionsContent = ContextImpl.getInstance().getCustomization().getConfiguration().getTcsText();
        final TextView termsAndConditionsContentView = (TextView) mRootView.findViewById(R.id.txt_terms_conditions_content);
        termsAndConditionsContentView.setText(termsAndConditionsContent);

        final TextView privacyTextView = (TextView) mRootView.findViewById(R.id.txt_terms_conditions_privacy_content);

        // The privacy link is built from a raw resource and made clickable with
        // LinkMovementMethod, since link spans do not respond to taps without that movement
        // method. When contextual information is unsupported, GONE removes the view from the
        // layout entirely.
        if(ContextImpl.getInstance().getCustomization().getConfiguration().isContextualInformationSupported()) {
            privacyTextView.setText(Utils.createLinkableText(getContext(), R.raw.gto_mid_high_privacy_link, getResources().getColor(R.color.gto_mid_high_color_main_link), UiId.PRIVACY));
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            privacyTextView.setVisibility(View.GONE);
        }
        mBtnConfirm = (Button) mRootView.findViewById(R.id.btn_terms_confirmed);
        // mBtnConfirm is assigned before the checkbox listener is attached, which matters because
        // setAcceptButtonStyle dereferences it.
        mBtnConfirm.setOnClickListener(new AbstractOnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Shows the invisible dialog before the component is told the result. The flag
                // passed is whatever the checkbox last reported, so confirming without ticking the
                // box sends false.
                mActivity.showInvisibleDialog();

                DefaultTermsAndConditionsScreenComponent.onClicked(mIsTermsAccepted);
            }
        });

        final CheckBox chkTermsAccept = (CheckBox)  mRootView.findViewById(R.id.chk_terms_conditions_accept);
        // The listener fires only on changes, so the button keeps its layout-defined look until
        // the box is first toggled.
        chkTermsAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsTermsAccepted = isChecked;
                setAcceptButtonStyle();
            }
        });

        return mRootView;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }

    @Override
    public boolean showAlertDialogByBackPress() {
        return false;
    }

    @Override
    public boolean hasBackArrowButton() {
        return false;
    }

    @Override
    public boolean isHeadExpanded() {
        return true;
    }

    /**
     * Starts false, matching an unticked box. It is written only by the checkbox listener and read
     * only when the confirm button is pressed.
     */
    private boolean mIsTermsAccepted = false;

    private Button mBtnConfirm = null;

    /**
     * Switches the same button between accept styling (light text on the default background) and
     * decline styling (secondary text on the inverted background). The label changes too, so the
     * button's meaning follows the checkbox state.
     */
    private void setAcceptButtonStyle(){
        if(mIsTermsAccepted) {
            mBtnConfirm.setTextColor(getResources().getColor(R.color.gto_mid_high_color_white_milk));
            mBtnConfirm.setBackgroundResource(R.drawable.gto_mid_high_button_default);
            mBtnConfirm.setText(R.string.gto_mid_high_accept);
        } else {
            mBtnConfirm.setTextColor(getResources().getColor(R.color.gto_mid_high_color_main_text_secondary));
            mBtnConfirm.setBackgroundResource(R.drawable.gto_mid_high_button_inverted);
            mBtnConfirm.setText(R.string.gto_mid_high_decline);
        }
    }
}
