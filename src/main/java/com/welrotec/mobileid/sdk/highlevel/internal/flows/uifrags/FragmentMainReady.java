/*
 * Main screen for the ready state, with a button that starts polling the server for pending
 * requests and the main options menu. A click first shows the activity's invisible dialog and then
 * starts the poll through the poll-screen component's static call. The fragment keeps no state of
 * its own.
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
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPollScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.BaseMainFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.AbstractOnOneClickListener;

/**
 * State Index ready layout fragment.
 */
public class FragmentMainReady extends BaseMainFragment {
    /**
     * TAG
     */
    public static final String TAG = FragmentMainReady.class.getSimpleName();

    /**
     * New instance of ready layout fragment.
     *
     * @return the fragment main ready
     */
    public static FragmentMainReady newInstance() {
        // Needs no arguments, because the screen takes nothing from a bundle.
        return new FragmentMainReady();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is returned directly and not stored in mRootView.
        View rootView = inflater.inflate(R.layout.gto_mid_high_fragment_main_ready, container, false);

        // The invisible dialog is shown before polling starts; the poll itself runs outside this
        // fragment.
        rootView.findViewById(R.id.button_check_request).setOnClickListener(new AbstractOnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mActivity.showInvisibleDialog();
                DefaultPollScreenComponent.startPollServer();
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the same main menu resource that the unregistered main screen uses.
        inflater.inflate(R.menu.gto_mid_high_menu_main, menu);
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        // Shares the main flow's toolbar titles with the unregistered main screen.
        return R.array.gto_mid_high_flow_component_main;
    }
}
