package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ProgressScreenCallback;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;

import java.util.List;

/**
 * The interface User activities log component to list all usage run on the SDK
 */
public interface UserActivitiesLogComponent extends BaseComponent {

    /**
     * Show user activity logs
     *
     * @param itemList list of {@link ActivityItem}
     * @param callback Callback
     */
    void showAll(List<ActivityItem> itemList,ProgressScreenCallback callback);
}
