/*
 * Event at the notification step of a given flow. It carries the notification id, its kind and
 * whether handling succeeded, all fixed in the constructor and read through the interface getters.
 * The fields are package-private, so classes in this package can also read them directly.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationKind;
import com.welrotec.mobileid.sdk.lowlevel.events.EventNotificationAcknowledge;

public final class NotificationAcknowledgeEvent extends BaseEvent
        implements EventNotificationAcknowledge {

    final String notificationId;

    final NotificationKind notificationKind;

    final boolean succeeded;

    public NotificationAcknowledgeEvent(Flow _flow, String _id,
                                        NotificationKind _kind, boolean _succeeded) {
        super(_flow, Flow.Step.NOTIFICATION);
        notificationId  = _id;
        notificationKind = _kind;
        succeeded = _succeeded;
    }

    @Override
    public final NotificationKind getNotificationKind() {
        return notificationKind;
    }

    @Override
    public final String getNotificationId() {
        return notificationId;
    }

    @Override
    public final boolean isSucceeded() {
        return succeeded;
    }
}
