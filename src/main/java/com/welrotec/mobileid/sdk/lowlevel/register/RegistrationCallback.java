/*
 * Declares the listener for registration, with one method per event. The events cover association
 * start and registration data entry, and key generation: crypto engine choice, data entry, start
 * and user verification setup. They also cover consent to send data to the server, key
 * registration start, NFC token attachment, info display, user verification check results,
 * progress and completion.
 */
package com.welrotec.mobileid.sdk.lowlevel.register;

import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptSendingDataToServer;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAttachNfcToken;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenEnterData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSelectCryptoEngine;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;

public interface RegistrationCallback
{
    void onAssociateStarts(EventAssociateStarts event);

    void onEnterRegData(EventAssociateEnterRegData event);

    void onSelectCryptoEngine(EventKeyGenSelectCryptoEngine event);

    void onEnterKeyGenData(EventKeyGenEnterData event);

    void onKeyGenStarts(EventKeyGenStarts event);

    void onSetupUserVerification(EventKeyGenSetupUserVerification event);

    /**
     * Receives the same EventAcceptSendingDataToServer type as OperationCallback.
     */
    void onAcceptSendingDataToServer(EventAcceptSendingDataToServer event);

    void onKeyRegistrationStarts(EventKeyRegisterStarts event);

    void onAttachNfcToken(EventAttachNfcToken event);

    void onProgress(EventProgress event);

    /**
     * EventCompleted and EventProgress are the same types LoginCallback and OperationCallback
     * receive.
     */
    void onCompleted(EventCompleted event);

    /**
     * EventShowInfo is also what LoginCallback.onInconsistentDataError receives.
     */
    void onShowInfo(EventShowInfo event);

    /**
     * Shares EventUserVerificationCheckCompleted with OperationCallback.
     */
    void onUserVerificationCheckCompleted(EventUserVerificationCheckCompleted event);
}
