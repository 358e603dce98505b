/*
 * Verifies the user for an EventVerifyUser in VERIFY mode. The constructor wraps the event through
 * the EventVerifyUser overload of getCheckableEvent. execute may first ask for a pop code on the
 * QR or manual screen, depending on the inherited mIsPopCodeCheckNeeded flag, and then starts
 * verification with the credential selected on the event's manager.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PopCodeScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseSignHandler;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;

public class UnregisterHandler extends BaseSignHandler {

    private final EventVerifyUser mEvent;

    public UnregisterHandler(EventVerifyUser event, PresenterImpl presenter) {
        super(presenter);
        mEvent = event;
        // Because mEvent is typed as EventVerifyUser, this resolves to
        // getCheckableEvent(EventVerifyUser), which returns the multi-step sign wrapper.
        mCheckableEvent = mEventFactory.getCheckableEvent(mEvent);
    }

    public void execute() {
        mScreenMode = Constants.ScreenMode.VERIFY;
        // This class does not assign mIsPopCodeCheckNeeded, so the branch follows whatever value
        // the inherited field already holds.
        if (mIsPopCodeCheckNeeded) {
            PopCodeScreenComponent component = mPresenter.getPopCodeScreenComponent();
            boolean isQrPreferred = PopCodeScreenComponent.METHOD.QR_SCAN.equals(mPresenter.getSettingsManager()
                    .getPreferredPopMethod());
            if (isQrPreferred) {
                component.showQrScan(new PopCodeScreenCallback() {
                    @Override
                    public void onAbort() {
                        // Aborting the pop code screen aborts the verify-user event through the
                        // presenter.
                        PresenterImpl.abortEvent(mEvent);
                    }

                    @Override
                    public void onResultData(String data) {
                        // The entered code is kept in the inherited field before verification
                        // starts, as in the one-step handler.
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
            startVerifying();
        }
    }

    private void startVerifying() {
        // The credential is taken from the manager at the moment verification starts; the sign,
        // display and operator strings passed on are inherited fields that this class does not
        // set.
        Credential credential = mEvent.getUserVerificationManager().getSelectedCredential();
        verifyUserWithUsedMethod(credential, mCheckableEvent, mScreenMode, mStringToBeSigned, mStringToBeDisplayed,
                mStringOperatorName);
    }
}
