/*
 * Runs the multi-step signing journey. execute fills the inherited string fields from the
 * EventSignMultiStep, sets MULTI_STEP_SIGN mode and shows the multi-step sign screen, whose
 * proceed continues the low-level event. When an EventVerifyUser later arrives through the
 * @Subscribe method, it is wrapped and verified with the selected credential, reusing the mode and
 * strings saved by execute.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers;

import com.welrotec.mobileid.sdk.highlevel.callbacks.MultiStepSignScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseSignHandler;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignMultiStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.kk.bus.Subscribe;

public class SignMultiStepJourneyHandler extends BaseSignHandler {

    /**
     * The multi-step event this handler was built for; both screen callbacks act on it.
     */
    private final EventSignMultiStep mEvent;

    public SignMultiStepJourneyHandler(EventSignMultiStep event, PresenterImpl presenter) {
        super(presenter);
        mEvent = event;
    }

    public void execute() {
        // Saved in fields so onEventVerifyUser can pass the same texts to verification later.
        mStringToBeSigned = mEvent.getStringToBeSigned();
        mStringToBeDisplayed = mEvent.getProviderText();
        mStringOperatorName = mEvent.getOperatorText();
        mScreenMode = Constants.ScreenMode.MULTI_STEP_SIGN;
        mPresenter.getMultiStepSignComponent().show(new MultiStepSignScreenCallback() {
            @Override
            public void onAbort() {
                // Aborting the screen aborts the stored multi-step event through the base handler.
                abortHandler(mEvent);
            }

            @Override
            public void onProceed() {
                // The user's confirmation only advances the low-level event; verification starts
                // when onEventVerifyUser is called.
                mEvent.proceed();
            }
        }, mStringToBeSigned, mStringToBeDisplayed, mStringOperatorName);
    }

    @Subscribe
    public void onEventVerifyUser(EventVerifyUser event) {
        // The getCheckableEvent(EventVerifyUser) overload returns the multi-step sign wrapper,
        // whose proceed(String) throws.
        mCheckableEvent = mEventFactory.getCheckableEvent(event);
        verifyUserWithUsedMethod(event.getUserVerificationManager().getSelectedCredential(), mCheckableEvent,
                mScreenMode, mStringToBeSigned, mStringToBeDisplayed, mStringOperatorName);
    }
}
