/*
 * Runs the one-step signing journey for an EventSignOneStep. The constructor wraps the event right
 * away, and execute copies the sign and display texts and the pop code flag into inherited fields.
 * When a pop code is needed, the QR or manual entry screen is shown first, and its result is
 * stored before verification starts. Without a pop code, verification starts at once with the
 * selected credential.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PopCodeScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseSignHandler;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignOneStep;

public class SignOneStepJourneyHandler extends BaseSignHandler {

    private final EventSignOneStep mEvent;

    public SignOneStepJourneyHandler(EventSignOneStep event, PresenterImpl presenter) {
        super(presenter);
        mEvent = event;
        // Created in the constructor so mCheckableEvent already exists before execute or any
        // screen callback uses it.
        mCheckableEvent = mEventFactory.getCheckableEvent(event);
    }

    public void execute() {
        // The flag is read once per execute call and decides whether the pop code screen comes
        // before verification.
        mIsPopCodeCheckNeeded = mEvent.isPopCodeCheckNeeded();
        mStringToBeSigned = mEvent.getStringToBeSigned();
        mStringToBeDisplayed = mEvent.getProviderText();
        mStringOperatorName = mEvent.getOperatorText();
        mScreenMode = Constants.ScreenMode.ONE_STEP_SIGN;
        if (mIsPopCodeCheckNeeded) {
            PopCodeScreenComponent component = mPresenter.getPopCodeScreenComponent();
            // As in EnterPopCodeHandler, any preference other than QR_SCAN, including null, leads
            // to manual entry.
            boolean isQrPreferred = PopCodeScreenComponent.METHOD.QR_SCAN.equals(mPresenter.getSettingsManager()
                    .getPreferredPopMethod());
            if (isQrPreferred) {
                component.showQrScan(new PopCodeScreenCallback() {
                    @Override
                    public void onAbort() {
                        // Aborts the one-step event itself, not the wrapper.
                        PresenterImpl.abortEvent(mEvent);
                    }

                    @Override
                    public void onResultData(String data) {
                        // The code is saved to the inherited mPopCode before verification starts,
                        // so the later steps can see it.
                        mPopCode = data;
                        startVerifying();
                    }
                });
            } else {
                component.showManualEnter(new PopCodeScreenCallback() {
                    @Override
                    public void onAbort() {
                        PresenterImpl.abortEvent(mEvent);
                    }

                    @Override
                    public void onResultData(String data) {
                        mPopCode = data;
                        startVerifying();
                    }
                });
            }
        } else {
            // No pop code is needed, so verification begins at once.
            startVerifying();
        }
    }

    /**
     * Uses the credential selected on the event's manager when verification starts, not when the
     * handler was built.
     */
    private void startVerifying() {
        verifyUserWithUsedMethod(mEvent.getUserVerificationManager().getSelectedCredential(), mCheckableEvent,
                mScreenMode, mStringToBeSigned, mStringToBeDisplayed, mStringOperatorName);
    }
}
