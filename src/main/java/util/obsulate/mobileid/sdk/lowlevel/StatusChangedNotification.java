package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventStatusChanged;

/**
 * Notification event that reports a status change on the given flow.
 */
public final class StatusChangedNotification extends BaseEvent implements EventStatusChanged {

    private final Status status;

    /**
     * Creates a new event instance.
     *
     * @param flow
     *        the info flow.
     * @param status
     *        the status.
     */
    public StatusChangedNotification(final Flow flow, final Status status) {
        // Status changes always use the NOTIFICATION step, whatever flow they belong to.
        super(flow, Flow.Step.NOTIFICATION);
        this.status = status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status getStatus() {
        return status;
    }
}
