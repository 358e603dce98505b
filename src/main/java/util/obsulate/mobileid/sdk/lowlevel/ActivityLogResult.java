/*
 * Completion event for reading the activity log. The constructor always fixes the flow to
 * ACTIVITY_LOG_READ and the step to COMPLETED. The result and the list are stored and returned as
 * given, without copying.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventActivityLogCompleted;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

import java.util.List;

public final class ActivityLogResult extends BaseEvent implements EventActivityLogCompleted {

    private final Result<Void> result;
    private final List<ActivityItem> activityLog;

    public ActivityLogResult(VoidResult result, List<ActivityItem> activityLog) {
        super(Flow.ACTIVITY_LOG_READ, Flow.Step.COMPLETED);
        this.result = result;
        this.activityLog = activityLog;
    }

    @Override
    public Result<Void> getResult() {
        return this.result;
    }

    @Override
    public List<ActivityItem> getActivityLog() {
        // Returns the caller's own list, so any change made to it through either reference shows
        // here too.
        return this.activityLog;
    }
}
