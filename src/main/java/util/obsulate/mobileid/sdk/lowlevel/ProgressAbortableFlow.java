/*
 * Progress event tied to the abortable-progress step of whatever flow the subclass passes in.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;

public abstract class ProgressAbortableFlow extends BaseEvent implements EventProgress {
    /**
     * Assigned only in the constructor, so getProgressPercent always returns -1.
     */
    private final int progressPercent;

    public ProgressAbortableFlow(Flow flow) {
        super(flow, Flow.Step.PROGRESS_ABORTABLE);
        this.progressPercent = -1;
    }

    @Override
    public int getProgressPercent() {
        return this.progressPercent;
    }
}
