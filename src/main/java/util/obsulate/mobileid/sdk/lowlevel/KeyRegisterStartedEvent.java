/*
 * Event reporting that the key register flow has started, tagged with the KEY_REGISTER flow and
 * its FLOW_START step.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterStarts;

public final class KeyRegisterStartedEvent extends BaseEvent implements EventKeyRegisterStarts
{
    public KeyRegisterStartedEvent()
    {
        super(Flow.KEY_REGISTER, Flow.Step.FLOW_START);
    }
}
