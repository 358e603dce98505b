/*
 * About screen that shows the application version taken from the customization. It also offers two
 * labels that open the system-information and legal screens. Each label first registers one or
 * more flow ids with the presenter, then asks the default component to start the target UI with a
 * bundle that adds it to the back stack. Both alert-dialog hooks of the base fragment return false
 * here.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;

/**
 * The type About layout fragment.
 */
public class FragmentAbout extends AbstractCollapsedHeadFragment {
    /**
     * Assigned in onCreateView, so setVersion works only once the view exists.
     */
    private TextView mVersion = null;

    /**
     * New instance of about layout fragment with provided params.
     *
     * @param params the params
     * @return the fragment about
     */
    public static FragmentAbout newInstance(Bundle params) {
        // Parameters travel through setArguments, so the platform keeps them when it recreates the
        // fragment.
        FragmentAbout fragment = new FragmentAbout();
        fragment.setArguments(params);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent is passed only for layout parameters; attaching is left to the fragment
        // manager.
        mRootView = inflater.inflate(R.layout.gto_mid_high_activity_about, container,
                false);
        mVersion = (TextView) mRootView.findViewById(R.id.lblAboutVersion);

        TextView lblAboutSystemInfo = (TextView) mRootView.findViewById(R.id.lblAboutSystemInfo);
        lblAboutSystemInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showSystemInfoScreen();
            }
        });

        TextView lblAboutLegal = (TextView) mRootView.findViewById(R.id.lblAboutLegal);
        lblAboutLegal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showLegalScreen();
            }
        });
        // The version is read from the current customization each time the view is created.
        setVersion(getApplicationVersion());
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

// ======================================
// User Interface interaction callbacks
// ======================================

    /**
     * Sets version.
     *
     * @param text the text
     */
    public void setVersion(String text) {
        // Builds the label as the localized version prefix, a space, then the given text; for
        // example, prefix P and text T give "P T".
        mVersion.setText(new StringBuilder(getString(R.string.gto_mid_high_about_version)).append(" ").append(text));
    }

    private void showSystemInfoScreen() {
        // The flow is registered before its screen is started, and both labels keep that order.
        PresenterImpl.addFlow(FlowId.ABOUT_SYSTEM_INFO);
        DefaultComponent.startUiFromService(UiId.SYSTEM_INFO, Utils.getBundleWithAddToBackStack());
    }

    private void showLegalScreen() {
        // The legal screen registers two flows, legal info and privacy policy, which matches the
        // privacy link the legal fragment can show.
        PresenterImpl.addFlow(FlowId.ABOUT_LEGAL_INFO);
        PresenterImpl.addFlow(FlowId.ABOUT_PRIVACY_POLICY);
        DefaultComponent.startUiFromService(UiId.LEGAL, Utils.getBundleWithAddToBackStack());
    }

    /**
     * Get application version string.
     *
     * @return the string
     */
    private String getApplicationVersion() {
        // Read through the context singleton's customization on every call; the value is not
        // cached here.
        return ContextImpl.getInstance().getCustomization().getApplicationVersion();
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_about;
    }
}
