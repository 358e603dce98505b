package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

import java.util.List;

/**
 * Reports the end of an activity log request; check getResult before using the returned list.
 */
public interface EventActivityLogCompleted extends Event {
	/**
	 * Result status of getting activity log
	 */
	Result<Void> getResult();

	/**
	 * Returns list of activity items
	 *
	 * @return
	 * 	        List of activity items
	 */
	List<ActivityItem> getActivityLog();

}
