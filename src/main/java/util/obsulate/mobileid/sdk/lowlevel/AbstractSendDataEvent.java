/*
 * Base for the event of the step that asks the user to accept sending data to the server. The
 * constructor fixes the step to ACCEPT_SENDING_DATA_TO_SERVER for the given flow and keeps the
 * context info elements it is given.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptSendingDataToServer;

import java.util.List;

public abstract class AbstractSendDataEvent extends BaseEvent implements EventAcceptSendingDataToServer {

    private final List<ContextInfoElement> elementsToSend;

    public AbstractSendDataEvent(Flow flow, List<ContextInfoElement> elementsToSend) {
        super(flow, Flow.Step.ACCEPT_SENDING_DATA_TO_SERVER);
        // The list reference is stored as passed, so later changes the caller makes to it show
        // through getElementsToSend.
        this.elementsToSend = elementsToSend;
    }

    @Override
    public List<ContextInfoElement> getElementsToSend() {
        return elementsToSend;
    }
}
