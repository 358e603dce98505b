/*
 * Drives a change of the user verification method for one EventChangeUserVerification, from
 * construction to completion. The constructor picks a credential, selects it and asks the user to
 * verify with the first method in use. The bus then delivers check results to
 * onUserVerificationCheckCompleted, which retries, aborts or shows the method chooser. The chooser
 * routes to a fingerprint check, a PIN definition or a pattern definition, and each of these
 * switches or changes the method and then calls proceed on the event. Shared fields hold the
 * credential, the old and new methods and whether a fingerprint set check is running, and
 * EventCompleted clears them.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers;

import com.welrotec.mobileid.sdk.highlevel.callbacks.BaseVerificationMethodCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.PatternScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.PinScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.RegistrationRequestLoA3Callback;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseVerificationHandler;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.EventFactory;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.events.EventChangeUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationFingerprint;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPattern;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;
import com.kk.bus.Subscribe;

import java.util.List;

/**
 * Handles {@link EventChangeUserVerification} triggered by the SDK
 */
public class ChangeUserVerificationManager extends BaseVerificationHandler {
    /**
     * The SDK event this manager answers; every abort targets it, and so does the final proceed.
     */
    private final EventChangeUserVerification mEventChangeUserVerification;
    /**
     * Checkable wrapper built from the event by the inherited event factory; it is passed to each
     * verifyUserWithMethod call and to the fingerprint screen callback.
     */
    private final EventFactory.AbstractCheckableEvent mCheckableEvent;
    /**
     * Set only once the fingerprint is being checked as the new method, so the next successful
     * check result is treated as the set step rather than as verification of the old method.
     */
    private boolean mOngoingSetCheck;
    private Credential mCredential;
    /**
     * The first method of the credential in used state; the user must verify with it before
     * choosing a new one.
     */
    private UserVerification mOldVerification;
    /**
     * Stays null until the chooser's onSelected runs, which is how a failed check knows whether to
     * retry the old or the new method.
     */
    private UserVerification mNewVerification;

    /**
     * The constructor of this manager
     *
     * @param presenterImpl              the {@link PresenterImpl}
     * @param eventChangeUserVerification the {@link EventChangeUserVerification } to manage
     */
    public ChangeUserVerificationManager(final PresenterImpl presenterImpl,
                                         final EventChangeUserVerification eventChangeUserVerification) {
        super(presenterImpl);
        this.mEventChangeUserVerification = eventChangeUserVerification;
        this.mCheckableEvent = mEventFactory.getCheckableEvent(this.mEventChangeUserVerification);
        this.mOngoingSetCheck = false;

        this.mCredential = presenterImpl.getMostChangeableCredential(false);
        // With no credential to change, the event is aborted and the constructor returns before
        // any screen is shown.
        if (mCredential == null) {
            PresenterImpl.abortEvent(this.mEventChangeUserVerification);
            return;
        }

        // The credential stays selected for the whole flow; cleanUp deselects it if it is still
        // selected.
        this.mCredential.select();
        this.mOldVerification = this.mCredential.getUserVerifications().getFirstUserVerificationMethodInUsedState();
        if (mOldVerification == null) {
            PresenterImpl.abortEvent(this.mEventChangeUserVerification);
        } else {
            // The flow marker is recorded before the verification screen is shown in default mode
            // with no extra arguments.
            PresenterImpl.addFlow(FlowId.CHANGE_METHOD_OLD_VERIFY);
            verifyUserWithMethod(mOldVerification, mCheckableEvent, Constants.ScreenMode.DEFAULT, null, null, null);
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onUserVerificationCheckCompleted(final EventUserVerificationCheckCompleted event) {
        // Failures split two ways: check failed, timeout and fingerprint scan failure repeat the
        // verification with the same method; any other code is stored as the first failure result,
        // which CommonCallbackManager shows at completion, and the event is aborted.
        if (event.getResult().isFailure()) {

            final ResultCode code = event.getResult().getCode();
            if (ResultCode.CHECK_FAILED.equals(code) || ResultCode.TIMEOUT.equals(code)
                    || ResultCode.FINGERPRINT_SCANNING_FAILED.equals(code)) {
                // Before a method is chosen, mNewVerification is null, so the old method is
                // retried; after the choice, the new one is.
                verifyUserWithMethod((this.mNewVerification == null ? this.mOldVerification : this.mNewVerification),
                        this.mCheckableEvent,
                        Constants.ScreenMode.DEFAULT, null, null, null);
            } else {
                CommonCallbackManager.setFirstFailureResult(event.getResult());
                PresenterImpl.abortEvent(this.mEventChangeUserVerification);
            }

        } else if (this.mOngoingSetCheck) {
            // A success while the set check flag is on comes from checkFingerprintBeforeSet, so it
            // finishes the switch to fingerprint.
            setFingerprint(event.getMethod());
        } else {
            // Otherwise the old method has just been verified, and the user is offered the
            // credential's method names to pick the new one from.
            final List<String> methods = Utils.getUserVerificationsMethods(this.mCredential);

            PresenterImpl.addFlow(FlowId.CHANGE_METHOD_NEW_DEFINE);
            mPresenter.getRegistrationRequestLoA3Component().show(methods, mLoA3Callback);
        }
    }

    private final RegistrationRequestLoA3Callback mLoA3Callback = new RegistrationRequestLoA3Callback() {
        @Override
        public void onAbort() {
            PresenterImpl.abortEvent(ChangeUserVerificationManager.this.mEventChangeUserVerification);
        }

        @Override
        public void onSelected(final String selected) {
            // The selected name is looked up in the credential. An unknown name aborts, and a
            // known name other than the three listed below does nothing.
            ChangeUserVerificationManager.this.mNewVerification = ChangeUserVerificationManager.this.mCredential.getUserVerifications().locateUserVerification(selected);
            if (ChangeUserVerificationManager.this.mNewVerification == null) {
                onAbort();
            } else if ("FINGERPRINT".equals(selected)) {
                checkFingerprintBeforeSet();
            } else if ("PIN".equals(selected)) {
                setPin();
            } else if ("PATTERN".equals(selected)) {
                setPattern();
            }
        }
    };

    private void checkFingerprintBeforeSet() {
        // The flag is set before check runs so the success event that follows is routed to
        // setFingerprint; cancel is called on the new method before the check starts.
        this.mBaseDefaultScreenCallback = new DefaultFingerprintScreenCallback(this.mCheckableEvent,
                (UserVerificationFingerprint) this.mNewVerification);
        mPresenter.getFingerprintScreenComponent().show((BaseVerificationMethodCallback) this.mBaseDefaultScreenCallback);
        this.mOngoingSetCheck = true;
        this.mNewVerification.cancel();
        ((DefaultFingerprintScreenCallback) this.mBaseDefaultScreenCallback).check();
    }

    /**
     * Example: if the old method is PIN and the new one is fingerprint, fingerprint is put in use,
     * PIN is unused, and the event proceeds. If old and new are the same fingerprint method, it
     * must already be VERIFIED, or an IllegalStateException is thrown. The same exception is
     * thrown for any method name other than FINGERPRINT.
     */
    private void setFingerprint(final String method) {
        if (!"FINGERPRINT".equals(method)) {
            throw new IllegalStateException();
        }
        if (this.mOldVerification.equals(this.mNewVerification)) {
            if (UserVerificationStatus.VERIFIED != this.mNewVerification.getStatus()) {
                throw new IllegalStateException();
            }
        } else {
            ((UserVerificationFingerprint) this.mNewVerification).use();
            this.mOldVerification.unuse();
        }
        callProceed();
    }

    private void setPin() {
        mPresenter.getPinScreenComponent().showDefinePin(this.mSetPinCallback);
    }

    /**
     * The tries counter is fixed at 0 and verifyPin is empty, because this screen only defines a
     * new PIN.
     */
    private final PinScreenCallback mSetPinCallback = new PinScreenCallback() {
        @Override
        public int getMethodTryCounter() {
            return 0;
        }

        @Override
        public boolean onAbort() {
            ChangeUserVerificationManager.this.mBaseDefaultScreenCallback.cleanUp();
            PresenterImpl.abortEvent(ChangeUserVerificationManager.this.mEventChangeUserVerification);
            return true;
        }
        @Override
        public void verifyPin(SecurePin pin) {
        }

        @Override
        public void onPinEntered(SecurePin securePin) throws PinRuleException {
            final UserVerificationPin verificationPin = (UserVerificationPin) ChangeUserVerificationManager.this.mNewVerification;
            // If the method is kept, the old PIN is taken from the inherited screen callback's
            // entity and changed to the new one. If the method differs, the old method is unused
            // first and the PIN is put in use with the entered value. A PinRuleException from
            // change or use propagates to the screen before proceed runs.
            if (ChangeUserVerificationManager.this.mOldVerification.equals(ChangeUserVerificationManager.this.mNewVerification)) {
                final SecurePin oldPin = (SecurePin) ChangeUserVerificationManager.this.mBaseDefaultScreenCallback.getMethodEntity();
                verificationPin.change(oldPin, securePin);
            } else {
                ChangeUserVerificationManager.this.mOldVerification.unuse();
                verificationPin.use(securePin);
            }
            callProceed();
        }
    };

    private void setPattern() {
        mPresenter.getPatternScreenComponent().show(mSetPatternCallback, Constants.ScreenMode.DEFINE.name());
    }

    /**
     * Mirrors mSetPinCallback for patterns. The screen opens in DEFINE mode, and definePattern
     * either changes the same pattern method using the entity held by the inherited callback, or
     * unuses the old method and puts the pattern in use, then proceeds.
     */
    private final PatternScreenCallback mSetPatternCallback = new PatternScreenCallback() {
        @Override
        public int getMethodTryCounter() {
            return 0;
        }

        @Override
        public boolean onAbort() {
            mBaseDefaultScreenCallback.cleanUp();
            PresenterImpl.abortEvent(mEventChangeUserVerification);
            return true;
        }

        @Override
        public void verifyPattern(SecureByteArray pattern) {

        }

        @Override
        public void definePattern(final SecureByteArray securePin) {
            final UserVerificationPattern verificationPattern = (UserVerificationPattern) mNewVerification;
            if (mOldVerification.equals(mNewVerification)) {
                final SecureByteArray oldPattern = (SecureByteArray) mBaseDefaultScreenCallback.getMethodEntity();
                verificationPattern.change(oldPattern, securePin);
            } else {
                mOldVerification.unuse();
                verificationPattern.use(securePin);
            }
            callProceed();
        }
    };

    /**
     * The only place where the event proceeds after a successful change.
     */
    private void callProceed() {
        this.mEventChangeUserVerification.proceed();
    }

    @Subscribe
    public void onCompleted(final EventCompleted event) {
        cleanUp();
    }

    @Override
    protected void cleanUp() {
        // Deselects the credential only if it is selected, then drops the method references before
        // the base cleanup.
        if (this.mCredential.isSelected()) {
            this.mCredential.deselect();
        }
        this.mCredential = null;
        this.mOldVerification = null;
        this.mNewVerification = null;

        super.cleanUp();
    }
}
