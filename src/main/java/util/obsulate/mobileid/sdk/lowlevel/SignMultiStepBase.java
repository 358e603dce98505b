/*
 * Base event for the multi-step signing step, tagged with flow SIGN and step SIGN_MULTI_STEP. It
 * keeps the sign type, the string to be signed, an operator text and a provider text given at
 * construction and returns them unchanged through the EventSignMultiStep getters. No value is
 * checked, so a null passed in is returned as null.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.SignType;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignMultiStep;

public abstract class SignMultiStepBase extends BaseEvent implements EventSignMultiStep {
    private final SignType signType;
    private final String stringToBeSigned;
    private final String operatorText;
    private final String providerText;

    public SignMultiStepBase(SignType signType, String stringToBeSigned, String operatorText, String providerText) {
        super(Flow.SIGN, Flow.Step.SIGN_MULTI_STEP);
        this.signType = signType;
        this.stringToBeSigned = stringToBeSigned;
        this.operatorText = operatorText;
        this.providerText = providerText;
    }

    @Override
    public SignType getSignType() {
        return this.signType;
    }

    @Override
    public String getStringToBeSigned() {
        return this.stringToBeSigned;
    }

    @Override
    public String getOperatorText() {
        return this.operatorText;
    }

    @Override
    public String getProviderText() {
        return this.providerText;
    }
}
