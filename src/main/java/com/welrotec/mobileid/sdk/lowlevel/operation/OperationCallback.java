/*
 * Declares the listener for server-driven operations, with one method per event: poll start, sign
 * start, consent to send data to the server, one-step and multi-step signing, PoP code entry, user
 * verification and its result, progress and completion.
 */
package com.welrotec.mobileid.sdk.lowlevel.operation;

import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptSendingDataToServer;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventPollStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignEnterPopCode;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignMultiStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignOneStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;

public interface OperationCallback
{
    void onPollStarts(EventPollStarts event);

    void onSignStarts(EventSignStarts event);

    void onAcceptSendingDataToServer(EventAcceptSendingDataToServer event);

    /**
     * Named onSign but receives the multi-step signing event; the one-step event goes to
     * onSignOneStepJourney instead.
     */
    void onSign(EventSignMultiStep event);

    void onVerifyUser(EventVerifyUser event);

    /**
     * EventUserVerificationCheckCompleted and EventAcceptSendingDataToServer are the same types
     * RegistrationCallback receives.
     */
    void onUserVerificationCheckCompleted(EventUserVerificationCheckCompleted event);

    void onEnterPopCode(EventSignEnterPopCode event);

    void onProgress(EventProgress event);

    /**
     * EventCompleted and EventProgress are shared with LoginCallback and RegistrationCallback.
     */
    void onCompleted(EventCompleted event);

    void onSignOneStepJourney(EventSignOneStep event);
}
