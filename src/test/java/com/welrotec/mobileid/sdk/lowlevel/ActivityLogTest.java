package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertEquals;

import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationMethod;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventActivityLogCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.standaloneapplication.StandIn;

import org.junit.Test;

import java.util.List;

public class ActivityLogTest extends LowLevelTestBase {

    @Test
    public void flowsAppendEntriesWithinCapacityExceptOmittedTypes() throws Exception {
        login(true);
        StandIn.ensureRunning();
        service.getRegisterManager().register();
        await(EventAssociateEnterRegData.class).proceed("000000000", null, "nobody");
        EventCompleted failed = await(EventCompleted.class);
        assertEquals(Flow.ASSOCIATE, failed.getFlow());
        // The flow only finishes once its completion event is proceeded; awaitStatus then confirms
        // the service has left it.
        failed.proceed();
        awaitStatus(Status.INACTIVE);
        List<ActivityItem> log = retrieve();
        assertEquals(1, log.size());
        assertEquals(ActivityType.ASSOCIATION, log.get(0).getType());
        assertEquals(ActivityStatus.FAIL, log.get(0).getCompletionStatus());

        // The capacity is set before the next flows run, so whatever they append must fit in one
        // entry.
        service.getSettingsManager().setActivityLogCapacity(1);
        register();
        service.getNotificationManager().setNotificationProfile(NotificationMethod.PUSH, "token-1");
        log = retrieve();
        assertEquals(1, log.size());
        assertEquals(ActivityType.ASSOCIATION, log.get(0).getType());
        assertEquals(ActivityStatus.SUCCESS, log.get(0).getCompletionStatus());

        // reset returns its result directly, while retrieval reports through
        // EventActivityLogCompleted.
        assertEquals(ResultCode.SUCCESS, service.getActivityLogsManager().reset().getCode());
        assertEquals(0, retrieve().size());
    }

    /**
     * Starts a retrieval, waits up to about 30 s for its event, fails unless the result is
     * SUCCESS, and returns the entries the event carries.
     */
    private List<ActivityItem> retrieve() throws InterruptedException {
        service.getActivityLogsManager().retrieveActivityLogs();
        EventActivityLogCompleted completed = await(EventActivityLogCompleted.class);
        assertEquals(ResultCode.SUCCESS, completed.getResult().getCode());
        return completed.getActivityLog();
    }
}
