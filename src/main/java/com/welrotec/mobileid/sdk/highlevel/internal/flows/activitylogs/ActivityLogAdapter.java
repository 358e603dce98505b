/*
 * Binds ActivityItems to the platform's two-line list row, reusing recycled rows. The type is
 * translated through a dictionary taken from the presenter, and the icon is picked from the
 * completion status.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.activitylogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.HumanDictionary;
import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;

import java.util.List;

/**
 * Rows of the activity log: the status icon, the activity type and its date. Items are the
 * {@link ActivityItem}s themselves.
 */
public class ActivityLogAdapter extends ArrayAdapter<ActivityItem> {

    /**
     * Fetched when the adapter is constructed, so a presenter must already be available from
     * MidHighLevelSdkContext at that point.
     */
    private final HumanDictionary<ActivityType> mTypeDictionary = MidHighLevelSdkContext.getPresenter().getAndInitHumanDictionaryForActivityType();

    public ActivityLogAdapter(Context context, List<ActivityItem> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the same two-line layout, so it is reused and each of its
        // fields is overwritten below.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Reads the list given to the constructor at this position.
        final ActivityItem item = getItem(position);

        final TextView type = (TextView) row.findViewById(android.R.id.text1);
        type.setText(mTypeDictionary.translate(item.getType()));
        // The same icons as the details screen: any status but SUCCESS or REJECTED is a failure.
        final int icon;
        if (ActivityStatus.SUCCESS.equals(item.getCompletionStatus())) {
            icon = R.drawable.gto_mid_high_icon_success_green;
        } else if (ActivityStatus.REJECTED.equals(item.getCompletionStatus())) {
            icon = R.drawable.gto_mid_high_icon_rejected;
        } else {
            icon = R.drawable.gto_mid_high_icon_failed;
        }
        // Draws the icon to the left of the type text; the zeros mean no drawable on the other
        // three sides.
        type.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        ((TextView) row.findViewById(android.R.id.text2)).setText(Utils.formatDateTime(item.getDate(), getContext()));
        return row;
    }
}
