/*
 * Handles the key registration user check: when an EventKeyRegisterVerifyUser arrives through the
 * @Subscribe method, it wraps the event, switches to verify mode and starts verification with the
 * credential the event's manager has selected. The remaining inputs for verification come from
 * fields inherited from BaseSignHandler, which this class does not assign.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers;

import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseSignHandler;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.kk.bus.Subscribe;

public class KeyRegistrationHandler extends BaseSignHandler {

    public KeyRegistrationHandler(PresenterImpl presenter) {
        super(presenter);
    }

    public void execute() {

    }

    /**
     * Reads the credential through mCheckableEvent, so it must run only after
     * onVerifyUserKeyRegister has assigned that field.
     */
    private void startVerifying() {
        Credential credential = mCheckableEvent.getUserVerificationManager().getSelectedCredential();
        verifyUserWithUsedMethod(credential, mCheckableEvent, mScreenMode, mStringToBeSigned, mStringToBeDisplayed,
                mStringOperatorName);
    }

    /**
     * Marked as a bus subscriber for EventKeyRegisterVerifyUser; this is the only entry point in
     * this class that starts any work.
     */
    @Subscribe
    public void onVerifyUserKeyRegister(EventKeyRegisterVerifyUser event) {
        // The wrapper and the screen mode are stored before startVerifying, which reads both
        // fields.
        mCheckableEvent = mEventFactory.getCheckableEvent(event);
        mScreenMode = Constants.ScreenMode.VERIFY;
        startVerifying();
    }
}
