/*
 * Lists the user's recorded activities and opens a details screen for the one that is tapped.
 * onCreateView fills a ListView from DefaultUserActivitiesLogComponent.getActivityItems through
 * ActivityLogAdapter. A tap packs the item's fields into a Bundle under string keys and asks
 * DefaultComponent to start the USER_ACTIVITIES_LOG_DETAILS UI. The details fragment reads those
 * same keys back. Whole-screen scrolling, the back-press alert and its spam choice are all
 * switched off.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultUserActivitiesLogComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.activitylogs.ActivityLogAdapter;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;

public class FragmentUserActivitiesLog extends AbstractCollapsedHeadFragment {
    public static FragmentUserActivitiesLog newInstance(Bundle args) {
        FragmentUserActivitiesLog fragment = new FragmentUserActivitiesLog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_recent_activities;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_user_activity_log_items, container, false);

        // The item list is fetched once, when the view is created, and handed straight to the
        // adapter.
        ActivityLogAdapter adapter = new ActivityLogAdapter(getContext(), DefaultUserActivitiesLogComponent.getActivityItems());
        ListView lv = (ListView) mRootView.findViewById(R.id.actionLogView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning ActivityItem objects for each position.
                ActivityItem activityItem = (ActivityItem) parent.getItemAtPosition(position);

                Bundle bundle = new Bundle();
                // Enums travel as their name() strings so the details screen can rebuild them with
                // valueOf. These key strings must stay identical to the ones read there, or the
                // details screen finds nothing.
                bundle.putString("gto.mobileid.sdk.activity_status", activityItem.getCompletionStatus().name());
                bundle.putString("gto.mobileid.sdk.activity_type", activityItem.getType().name());
                // The date is formatted to text here with this fragment's context, so the
                // receiving screen shows it unchanged.
                bundle.putString("gto.mobileid.sdk.activity_date", Utils.formatDateTime(activityItem.getDate(), getContext()));
                bundle.putString("gto.mobileid.sdk.activity_transaction", activityItem.getTransactionId());
                bundle.putString("gto.mobileid.sdk.activity_info", activityItem.getInfo());
                bundle.putBoolean("gto.mobileid.sdk.add_to_back_stack", true);

                DefaultComponent.startUiFromService(UiId.USER_ACTIVITIES_LOG_DETAILS, bundle);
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
    public boolean isWholeScreenScrollingEnabled() {
        return false;
    }
}
