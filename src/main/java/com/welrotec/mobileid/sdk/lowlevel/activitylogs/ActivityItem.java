package com.welrotec.mobileid.sdk.lowlevel.activitylogs;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;

import java.util.Date;

/**
 * One entry of the activity log, describing a single transaction; the ID and completion status
 * come from the event that started it.
 */
public interface ActivityItem {
    /**
     * A Mobile ID transaction
     * 
     * @return ID of the transaction (from the initiating event)
     */
    String getTransactionId();

    /**
     * Type of Mobile ID transaction
     */
    ActivityType getType();

    /**
     * Completion status
     * 
     * @return Completion status of the transaction (from the initiating event)
     */
    ActivityStatus getCompletionStatus();

    /**
     * Date and time of the transaction
     */
    Date getDate();

    /**
     * Additional human-friendly information about the transaction
     */
    String getInfo();
}
