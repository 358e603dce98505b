package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.SignType;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

import java.util.List;

/**
 * One-step signing event.
 *
 */

public interface EventSignOneStep extends EventAbortable {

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
	 * @return
	 * 		the operator text
	 * 
	 */
    String getOperatorText();
    
    /**
	 * 
	 * Proceeds with the next step.
	 * 
	 */
    void proceed();
    
   
    /**
	 * 
	 * @return
	 * 	      List of elements to send
	 * 
	 */
    List<ContextInfoElement> getElementsToSend();

    /**
     * Proceeds with the given pop code.
     *
     * @param popCode
     * 					pop code as String
     */
    void proceed(String popCode);   
    
    /**
	 * 
	 * To check Pop flag
	 * 
	 * @return boolean
	 * 
	 */
    boolean isPopCodeCheckNeeded();

    /**
     * @return Object to be used to define user verification methods
     *
     */
    UserVerificationManager getUserVerificationManager();

    /**
     *
     * Evaluates the currently available verification methods.
     *
     */
    void check();

	/**
	 * @return true if context info data are requested
	 */
	boolean areContextInfoDataRequested();

}
