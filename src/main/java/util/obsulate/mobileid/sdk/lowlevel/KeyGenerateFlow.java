package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenCompleted;

/**
 * Inherited type for flow step of key generate flow.
 */

public abstract class KeyGenerateFlow extends FlowCompletedEvent implements
        EventKeyGenCompleted {

    /**
     * Always tied to the KEY_GENERATE flow.
     */
    public KeyGenerateFlow(VoidResult flowContext) {
        super(Flow.KEY_GENERATE, flowContext);
    }
}
