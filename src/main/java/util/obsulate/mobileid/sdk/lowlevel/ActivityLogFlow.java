/*
 * Reads the activity log as a short sequence of steps and reports the entries through the activity
 * logs manager. execute2 starts readStep and then notifyStep. readStep publishes a non-abortable
 * progress event, records it as the client's current event and names storeStep as the following
 * step. storeStep fetches the entries into activityItems and settles the result code, mapping
 * storage and user verification exceptions to their codes. notifyStep clears the current event and
 * dispatches the collected items together with that code.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the flow related to reading the activity log. The steps accomplished are,
 *
 * <ol>
 * <li>Read the activity log.</li>
 * </ol>
 */
public final class ActivityLogFlow extends Sequencer {

    /**
     * Starts as an empty list, so when readLogs throws, the result event still carries a non-null,
     * empty list.
     */
    private List<ActivityItem> activityItems = new ArrayList<ActivityItem>();

    public ActivityLogFlow(LowLevelServiceImpl client) {
        super(client);
    }

    @Override
    protected final void execute2() {
        runSequence(readStep, notifyStep);
    }

    // ********************************************************************************************************** Steps

    /**
     * Read the activity log
     */
    private final Step readStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            ProgressNonAbortableEvent e = new ProgressNonAbortableEvent(Flow.ACTIVITY_LOG_READ);
            client.setCurrentEvent(e);
            client.obtainActivityLogsManager().dispatchEvent(e);
            setNextStep(storeStep);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };

    private final Step storeStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            try {
                activityItems = client.obtainActivityLogsManager().readLogs();
                finishWithCode(ResultCode.SUCCESS);
            } catch (SecureStorageException sdkException) {
                // Both failure branches finish without touching activityItems, so notifyStep
                // reports the failure code with whatever list was held before.
                finishWithCode(ResultCode.INTERNAL_STORAGE_FAILURE);
            } catch (UserVerificationException e) {
                finishWithCode(ResultCode.USER_VERIFICATION_FAILURE);
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };

    private final Step notifyStep = new Step() {
        @Override
        public void run2() throws InterruptedException{
            client.clearCurrentEvent();
            // The notify step reports the code that storeStep finished with.
            client.obtainActivityLogsManager().dispatchEvent(new ActivityLogResult(new VoidResult(getResultCode()), activityItems));
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };
}
