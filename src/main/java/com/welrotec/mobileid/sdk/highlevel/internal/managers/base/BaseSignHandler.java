package com.welrotec.mobileid.sdk.highlevel.internal.managers.base;

import com.kk.bus.Subscribe;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.CommonCallbackManager;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerifications;

/**
 * Base of the handlers that verify the user for a low-level event (sign, key generation, key
 * registration, unregistration): it keeps what the verification screen shows and answers the result
 * of each check.
 */
public class BaseSignHandler extends BaseVerificationHandler {

    /**
     * These fields hold the current event and what its screen shows, so that a failed check can
     * show the same screen again.
     */
    protected EventFactory.AbstractCheckableEvent mCheckableEvent;
    protected Constants.ScreenMode mScreenMode;
    protected String mStringToBeSigned;
    protected String mStringToBeDisplayed;
    protected String mStringOperatorName;

    protected BaseSignHandler(PresenterImpl presenter) {
        super(presenter);
    }

    /**
     * After a check the low level waits for an answer: a retryable failure shows the method again,
     * any other failure aborts, success proceeds (with the POP code when one was entered).
     */
    @Subscribe
    public void onUserVerificationCheckCompleted(final EventUserVerificationCheckCompleted event) {
        // Check results that arrive while no checkable event is held are ignored.
        if (mCheckableEvent == null) {
            return;
        }
        if (event.getResult().isFailure()) {
            final ResultCode code = event.getResult().getCode();
            // Only these three codes let the user try again; any other failure code aborts the
            // whole event.
            if (ResultCode.CHECK_FAILED.equals(code) || ResultCode.TIMEOUT.equals(code)
                    || ResultCode.FINGERPRINT_SCANNING_FAILED.equals(code)) {
                // Before any method is in use (a registration checking the chosen one), the method
                // just checked is in play.
                final UserVerifications methods = mCheckableEvent.getUserVerificationManager().getSelectedCredential().getUserVerifications();
                final UserVerification used = methods.getFirstUserVerificationMethodInUsedState();
                // The screen comes back with the same mode and texts as the attempt that failed.
                verifyUserWithMethod(used != null ? used : methods.locateUserVerification(event.getMethod()),
                        mCheckableEvent, mScreenMode, mStringToBeSigned, mStringToBeDisplayed, mStringOperatorName);
            } else {
                // The result is recorded before aborting, so the failure that ended the event can
                // still be read afterwards.
                CommonCallbackManager.setFirstFailureResult(event.getResult());
                abortHandler(mCheckableEvent);
            }
        } else if (mPopCode != null) {
            // A POP code entered on the screen goes along with the proceed; without one the plain
            // proceed is used.
            mCheckableEvent.proceed(mPopCode);
        } else {
            mCheckableEvent.proceed();
        }
    }

    @Subscribe
    public void onCompleted(final EventCompleted event) {
        // Every EventCompleted, whatever its flow, clears this handler's state.
        cleanUp();
    }
}
