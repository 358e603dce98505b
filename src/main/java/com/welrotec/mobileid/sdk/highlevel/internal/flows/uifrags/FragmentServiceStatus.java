/*
 * Shows whether the service is registered, with the user id from the low-level SDK settings and
 * one action button whose role depends on the "screen_mode" argument. In ACTIVE mode the button
 * opens the reset dialog on the host activity. In UNREGISTERED mode it shows the activity's
 * invisible dialog and then starts registration through the service status component. Unlike the
 * other fragments in this package, it keeps the inflated view in a local variable instead of
 * mRootView.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultServiceStatusScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.AbstractOnOneClickListener;
import com.welrotec.mobileid.sdk.highlevel.views.MidButton;
import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;

public class FragmentServiceStatus extends AbstractCollapsedHeadFragment {

    /**
     * Simple class name, unlike the fully qualified names used for TAG by the other fragments in
     * this package.
     */
    public static final String TAG = FragmentServiceStatus.class.getSimpleName();

    public static FragmentServiceStatus newInstance(final Bundle bundle) {
        FragmentServiceStatus tmp = new FragmentServiceStatus();
        tmp.setArguments(bundle);
        return tmp;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.gto_mid_high_fragment_service, container, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.gto_mid_high_status_img_icon);
        final MidTextView txtView = (MidTextView) view.findViewById(R.id.gto_mid_high_status_txt_status);
        final MidTextView idNameTxt = (MidTextView) view.findViewById(R.id.gto_mid_high_status_txt_user_id_name);
        final MidButton midButton = (MidButton) view.findViewById(R.id.gto_mid_high_status_btn_operation);
        // The arguments bundle must be set; the mode is read back as a serializable ScreenMode.
        final Constants.ScreenMode screenMode = (Constants.ScreenMode) getArguments()
                .getSerializable("gto.mobileid.sdk.screen_mode");

        // A missing mode stops view creation with IllegalStateException, where the scanner screen
        // throws IllegalArgumentException for the same case.
        if (screenMode == null) {
            throw new IllegalStateException("Screen mode must be defined.");
        }

        // Fetched from the SDK settings each time the view is created, so the name matches the
        // settings at that moment.
        idNameTxt.setText(MidLowLevelSdkContext.getService().getSettingsManager().getUserId());

        // active
        if (screenMode.equals(Constants.ScreenMode.ACTIVE)) {
            imageView.setImageResource(R.drawable.gto_mid_high_icon_success_green);
            txtView.setText(R.string.gto_mid_high_result_service_status_active);
            midButton.setText(R.string.gto_mid_high_result_service_button_unregister);
            midButton.setOnClickListener(new AbstractOnOneClickListener() {
                @Override
                public void onOneClick(final View v) {
                    FragmentServiceStatus.this.mActivity.showDialog(DialogId.RESET);
                }
            });
        }

        // unregistered
        if (screenMode.equals(Constants.ScreenMode.UNREGISTERED)) {
            imageView.setImageResource(R.drawable.gto_mid_high_icon_failed);
            txtView.setText(R.string.gto_mid_high_result_service_status_unregistered);
            midButton.setText(R.string.gto_mid_high_result_service_button_register);
            midButton.setOnClickListener(new AbstractOnOneClickListener() {
                @Override
                public void onOneClick(final View v) {
                    // The invisible dialog goes up on the inherited mActivity before registration
                    // is started.
                    FragmentServiceStatus.this.mActivity.showInvisibleDialog();
                    DefaultServiceStatusScreenComponent.startRegister();
                }
            });
        }

        return view;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_service_status;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }
}
