/*
 * Legal screen that fills fixed titles, the terms-and-conditions text from the customization
 * configuration, an optional privacy link and a license text read from a raw HTML resource.
 * Everything is built once in onCreateView. The privacy line appears as a tappable link to the
 * privacy UI only when the configuration supports contextual information, and is hidden otherwise.
 * Both alert-dialog hooks of the base fragment return false here.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;

/**
 * The type Legal layout fragment.
 */
public class FragmentLegal extends AbstractCollapsedHeadFragment {

    /**
     * New instance of legal layout fragment with provided params.
     *
     * @param params the params
     * @return the fragment legal
     */
    public static FragmentLegal newInstance(Bundle params) {
        // Parameters are kept as fragment arguments, although this screen builds its content only
        // from resources and configuration.
        FragmentLegal fragment = new FragmentLegal();
        fragment.setArguments(params);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gto_mid_high_activity_legal, container,
                false);

        TextView termsAndConditionsTitle = (TextView) mRootView.findViewById(R.id.txt_terms_conditions_title);
        // Section titles come from string resources, so they follow the device locale.
        termsAndConditionsTitle.setText(this.getString(R.string.gto_mid_high_terms_conditions_title));

        // The terms text is set as plain text, unlike the license text, which is parsed as HTML.
        String termsAndConditionsContent = ContextImpl.getInstance().getCustomization().getConfiguration().getTcsText();
        TextView termsAndConditionsContentView = (TextView) mRootView.findViewById(R.id.txt_terms_conditions_content);
        termsAndConditionsContentView.setText(termsAndConditionsContent);

        TextView privacyTextView = (TextView) mRootView.findViewById(R.id.txt_terms_conditions_privacy_content);
        if (ContextImpl.getInstance().getCustomization().getConfiguration().isContextualInformationSupported()) {
            // Builds link spans from a raw resource, colored with the main link color and
            // targeting the privacy UI.
            privacyTextView.setText(Utils.createLinkableText(
                    getContext(), R.raw.gto_mid_high_privacy_link, getResources().getColor(R.color.gto_mid_high_color_main_link), UiId.PRIVACY));

            // Without LinkMovementMethod the link spans would be drawn but would not react to
            // taps.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // GONE removes the line from the layout instead of leaving a blank gap.
            privacyTextView.setVisibility(View.GONE);
        }

        TextView licensesTitle = (TextView) mRootView.findViewById(R.id.txt_licenses_title);
        licensesTitle.setText(this.getString(R.string.gto_mid_high_licenses_title));
        TextView licensesText = (TextView) mRootView.findViewById(R.id.txt_licenses_text);
        // The license file is parsed as HTML, so its markup appears as styled text rather than
        // literal tags.
        licensesText.setText(Html.fromHtml(Utils.readTextFile(getContext(), R.raw.gto_mid_high_licenses)));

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
    protected Integer getToolbarTitlesArrayId() {
        // Selects the toolbar titles used for the legal information flow.
        return R.array.gto_mid_high_flow_component_legal_info;
    }

}
