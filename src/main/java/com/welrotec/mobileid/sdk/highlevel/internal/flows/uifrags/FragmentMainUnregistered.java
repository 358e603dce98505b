/*
 * Main screen shown before registration, with a register button and the main options menu. A click
 * first shows the activity's invisible dialog and then starts registration through the
 * register-screen component's static call. The fragment reads no arguments and keeps no state.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRegisterScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.BaseMainFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.AbstractOnOneClickListener;

/**
 * Main layout fragment shown before registration.
 */
public class FragmentMainUnregistered extends BaseMainFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gto_mid_high_fragment_main_unregistered, container, false);

        // Same order as the ready screen: the invisible dialog first, then the component call that
        // starts registration.
        rootView.findViewById(R.id.button_register).setOnClickListener(new AbstractOnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mActivity.showInvisibleDialog();
                DefaultRegisterScreenComponent.startRegister();
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the same main menu resource as the ready screen.
        inflater.inflate(R.menu.gto_mid_high_menu_main, menu);
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        // Shares the main flow's toolbar titles with the ready screen.
        return R.array.gto_mid_high_flow_component_main;
    }
}
