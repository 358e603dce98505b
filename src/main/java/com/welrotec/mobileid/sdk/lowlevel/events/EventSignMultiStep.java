package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.SignType;

/**
 * Multi-step signing event.
 */
public interface EventSignMultiStep extends EventAbortable {

	/**
     * 
     * @return the String to be Signed
     * 
     */
    String getStringToBeSigned();
    
    /**
     * 
     * @return the SignType
     * 
     */
    SignType getSignType();
    
    /**
     * 
     * @return the provider text
     * 
     */
    String getProviderText();    
    
    /**
     * 
     * @return the operator text
     * 
     */
    String getOperatorText();

    /**
     * Proceeds with the next step.
     *
     */
    void proceed();

}
