/*
 * Shows the preferences list in a RecyclerView backed by an adapter over the presenter's
 * PreferencesManager. A static field tracks the instance between onAttach and onDetach, so
 * getInstance returns the attached fragment when there is one and a new one otherwise. The list
 * height is fixed from the item count, and whole-screen scrolling, the spam choice and the
 * back-press alert are all disabled.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.preferences.PreferencesItemsRecyclerAdapter;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.DividerItemDecoration;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferencesManager;

public class FragmentPreferences extends AbstractCollapsedHeadFragment
{
    public static final String TAG = "FragmentPreferences";

    // The currently attached instance, if any
    public static FragmentPreferences sCurrentPreferences = null;

    public FragmentPreferences()
    {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        sCurrentPreferences = this;
    }

    @Override
    public void onDetach() {
        sCurrentPreferences = null;

        super.onDetach();
    }

    public static FragmentPreferences getInstance()
    {
        // Example: while a preferences fragment is attached, repeated calls return that same
        // object; after it detaches, each call builds a new instance.
        return sCurrentPreferences != null ? sCurrentPreferences : new FragmentPreferences();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_preferences, container, false);

        RecyclerView mRecyclerView = mRootView.findViewById(R.id.recyclerView);

        PreferencesManager preferencesManager = MidHighLevelSdkContext.getPresenter().getPreferencesManager();

		PreferencesItemsRecyclerAdapter mAdapter = new PreferencesItemsRecyclerAdapter(getContext(), preferencesManager);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Height is the item count times the item-height dimension, so every row fits without the
        // list scrolling. Example: 5 items at 48 px each give 240 px.
        mRecyclerView.getLayoutParams().height = preferencesManager.getItemCount() * getResources().getDimensionPixelSize(R.dimen.gto_mid_high_preferences_item_height);

        mRecyclerView.setAdapter(mAdapter);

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
    public boolean isWholeScreenScrollingEnabled() {
        return false;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_preferences;
    }
}
