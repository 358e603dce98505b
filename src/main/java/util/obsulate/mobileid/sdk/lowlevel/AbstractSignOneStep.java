/*
 * Carries the data of a one-step sign event. The constructor takes the sign type, the string to be
 * signed, the operator and provider texts, the pop-code and context-info flags, the context
 * elements to send and the user verification manager, and each getter hands back its field
 * unchanged. The flow and step given to BaseEvent are fixed to SIGN and SIGN_ONE_STEP, so
 * subclasses cannot route the event elsewhere.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.SignType;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignOneStep;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for {@link EventSignOneStep} events.
 **/
public abstract class AbstractSignOneStep extends BaseEvent implements EventSignOneStep {

    private final SignType signType;

    private final String stringToBeSigned;

    private final String operatorText;

    private final String providerText;

    private final boolean popCodeCheckNeeded;

    private final boolean contextInfoDataRequested;

    /**
     * Holds the very list passed to the constructor, not a copy, so later changes the caller makes
     * to that list show through getElementsToSend.
     */
    private final List<ContextInfoElement> elementsToSend;

    private final UserVerificationManager userVerificationManager;

    /**
     * Takes the concrete ArrayList and UserVerificationManagerImpl types but stores them under the
     * List and UserVerificationManager interfaces; no argument is checked for null.
     */
    public AbstractSignOneStep(SignType signType,
                        String stringToBeSigned,
                        String operatorText,
                        String providerText,
                        boolean popCodeCheckNeeded,
                        boolean contextInfoDataRequested,
                        ArrayList<ContextInfoElement> elementsToSend,
                        UserVerificationManagerImpl userVerificationManager) {
        super(Flow.SIGN, Flow.Step.SIGN_ONE_STEP);
        this.signType = signType;
        this.stringToBeSigned = stringToBeSigned;
        this.operatorText = operatorText;
        this.providerText = providerText;
        this.popCodeCheckNeeded = popCodeCheckNeeded;
        this.contextInfoDataRequested = contextInfoDataRequested;
        this.elementsToSend = elementsToSend;
        this.userVerificationManager = userVerificationManager;
    }


    @Override
    public SignType getSignType() {
        return signType;
    }

    @Override
    public String getStringToBeSigned() {
        return stringToBeSigned;
    }

    @Override
    public String getOperatorText() {
        return operatorText;
    }

    @Override
    public String getProviderText() {
        return providerText;
    }

    @Override
    public boolean isPopCodeCheckNeeded() {
        return popCodeCheckNeeded;
    }

    /**
     * Reports the flag given as contextInfoDataRequested, which is stored apart from
     * elementsToSend; the two are never checked against each other.
     */
    @Override
    public boolean areContextInfoDataRequested() {
        return contextInfoDataRequested;
    }

    @Override
    public List<ContextInfoElement> getElementsToSend() {
        return elementsToSend;
    }

    @Override
    public UserVerificationManager getUserVerificationManager() {
        return userVerificationManager;
    }
}
