/*
 * Shows one activity-log entry in full, using the arguments Bundle filled by the activity list
 * screen. onCreateView turns the stored enum names back into ActivityStatus and ActivityType
 * values, translates both into readable text through HumanDictionary instances, fills the date,
 * transaction, result and info views, and picks an icon by status. The optional transaction and
 * info rows are hidden when absent. With no arguments, the layout is returned unfilled.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.HumanDictionary;
import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;

public class FragmentUserActivitiesLogDetails extends AbstractCollapsedHeadFragment {
    /**
     * Both dictionaries are fetched from the presenter when the class is first initialized, so
     * MidHighLevelSdkContext must already supply a presenter at that point. Every instance of the
     * fragment shares them.
     */
    private static final HumanDictionary<ActivityType> DICTIONARY_TYPE = MidHighLevelSdkContext.getPresenter().getAndInitHumanDictionaryForActivityType();
    private static final HumanDictionary<ActivityStatus> DICTIONARY_STATUS = MidHighLevelSdkContext.getPresenter().getAndInitHumanDictionaryForActivityStatus();

    public static FragmentUserActivitiesLogDetails newInstance(Bundle args) {
        FragmentUserActivitiesLogDetails fragment = new FragmentUserActivitiesLogDetails();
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
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_user_activity_log_details, container, false);

        final Bundle argumentsBundle = getArguments();

        // Without arguments, every view keeps its layout defaults.
        if (null != argumentsBundle) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for a missing one. The keys and enum names must therefore match
            // what the list screen wrote.
            final ActivityStatus completionStatus = ActivityStatus.valueOf(argumentsBundle.getString("gto.mobileid.sdk.activity_status"));
            final String status = DICTIONARY_STATUS.translate(completionStatus);
            final ActivityType type = ActivityType.valueOf(argumentsBundle.getString("gto.mobileid.sdk.activity_type"));
            final String activityType = DICTIONARY_TYPE.translate(type);
            final String date = argumentsBundle.getString("gto.mobileid.sdk.activity_date");
            final String transaction = argumentsBundle.getString("gto.mobileid.sdk.activity_transaction");
            final String info = argumentsBundle.getString("gto.mobileid.sdk.activity_info");

            ImageView statusIcon = (ImageView) mRootView.findViewById(R.id.iconActivityLogItemStatus);
            // Three icons are used: one for success, one for rejected, and a failed icon for every
            // other status.
            if (ActivityStatus.SUCCESS.equals(completionStatus)) {
                statusIcon.setImageResource(R.drawable.gto_mid_high_icon_success_green);
            } else if (ActivityStatus.REJECTED.equals(completionStatus)) {
                statusIcon.setImageResource(R.drawable.gto_mid_high_icon_rejected);
            }
            else {
                statusIcon.setImageResource(R.drawable.gto_mid_high_icon_failed);
            }
            
            TextView textViewDate = (TextView) mRootView.findViewById(R.id.activityLogItemDate);
            Resources resources = getResources();
            // The date arrives already formatted and is inserted into a resource template through
            // String.format.
            textViewDate.setText(String.format(resources.getString(R.string.gto_mid_high_activity_log_date_field), date));

            TextView textViewTransaction = (TextView) mRootView.findViewById(R.id.activityLogItemTransaction);
            // An absent or empty transaction ID removes the row with GONE rather than showing a
            // blank field.
            if (null == transaction || transaction.isEmpty()) {
                textViewTransaction.setVisibility(View.GONE);
            }else{
                textViewTransaction.setText(String.format(resources.getString(R.string.gto_mid_high_activity_log_transaction_field), transaction));
            }

            TextView textViewResult = (TextView) mRootView.findViewById(R.id.activityLogItemResult);
            // The template receives the translated type first and the status second, so its
            // placeholders must follow that order.
            textViewResult.setText(String.format(resources.getString(R.string.gto_mid_high_activity_log_result_field), activityType, status));

            TextView textViewInfo = (TextView) mRootView.findViewById(R.id.activityLogItemInfo);
            // The info text is shown as is, without a template, and the row is hidden when the
            // text is null or empty.
            if (null == info || info.isEmpty()) {
                textViewInfo.setVisibility(View.GONE);
            }
            else {
                textViewInfo.setText(info);
            }
        }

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
}
