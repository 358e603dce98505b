/*
 * Progress event for any flow at the PROGRESS_NON_ABORTABLE step. It carries no percentage, so
 * getProgressPercent returns the fixed value set in the constructor.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgressNonAbortable;

public final class ProgressNonAbortableEvent extends BaseEvent implements EventProgressNonAbortable {
    /**
     * Always -1: no progress percentage is reported.
     */
    private final int progressPercent;

    public ProgressNonAbortableEvent(Flow flow) {
        super(flow, Flow.Step.PROGRESS_NON_ABORTABLE);
        progressPercent = -1;
    }

    @Override
    public final int getProgressPercent() {
        return progressPercent;
    }
}
