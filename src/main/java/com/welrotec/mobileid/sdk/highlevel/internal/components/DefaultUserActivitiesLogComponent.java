/*
 * Opens the USER_ACTIVITIES_LOG screen and shares the list to display through a static field
 * instead of a bundle. getActivityItems returns null until showAll has run. Each showAll replaces
 * the list for every reader.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ProgressScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.UserActivitiesLogComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;

import java.util.List;

public class DefaultUserActivitiesLogComponent extends DefaultComponent implements UserActivitiesLogComponent {

    private static List<ActivityItem> sActivityItems;

    @Override
    public void showAll(List<ActivityItem> activityItems, ProgressScreenCallback callback) {
        // The callback is a progress-screen callback, stored without checks.
        mCallback = callback;
        sActivityItems = activityItems;
        startUiFromService(UiId.USER_ACTIVITIES_LOG, null);
    }

    public static List<ActivityItem> getActivityItems() {
        return sActivityItems;
    }
}
