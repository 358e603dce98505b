package com.welrotec.mobileid.sdk.highlevel.internal.managers.base;

import android.support.annotation.Nullable;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.callbacks.BaseVerificationMethodCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.PatternScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.PinScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.RequestLoA2Callback;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRequestLoA2;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationConfirmation;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationFingerprint;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPattern;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;

/**
 * Handler extending BaseEventBusHandler, containing helper methods to verificate credentials with of the verification methods included in it.
 */
public class BaseVerificationHandler extends BaseEventBusHandler {

    /**
     * Read once, when the class is loaded. ContextImpl must already hold a configuration by then,
     * and later configuration changes are not picked up.
     */
    private static final int MAX_METHOD_ATTEMPTS = ContextImpl.getInstance()
            .getCustomization()
            .getConfiguration()
            .getMaxPinAttemptsCount();

    protected final EventFactory mEventFactory = new EventFactory();
    /**
     * Only mPopCode is read in this class. When it is non-null, confirmation proceeds with it.
     */
    protected boolean mIsPopCodeCheckNeeded;
    protected String mPopCode;
    /**
     * Created lazily on the first verify call and reused on later attempts, so the try counter and
     * entered entity belong to the same callback. It is never cleared here, so a callback of one
     * method type is reused even if the method changes, and the casts below then fail.
     */
    protected BaseVerificationMethodCallback mVerificationMethodCallback;
    protected BaseDefaultScreenCallback mBaseDefaultScreenCallback;

    protected BaseVerificationHandler(PresenterImpl presenter) {
        super(presenter);
    }

    /**
     * Verify the user looking for method trigerred before. It will search in the userVerifications the first method in USED state
     * and verify the user with it.
     *  @param credential                 used to look for the method
     * @param checkableEvent             event passed to correctly trigger methods check and abort
     * @param verificationPurpose        purpose will be passed to results screen
     * @param stringToBeSignedHash64     this param will be passed to showed the signDocument header
     * @param stringToBeSignedDisplay    text passed to the verification screen
     * @param stringToBeSignedOperatorName operator name passed to the verification screen
     */
    protected void verifyUserWithUsedMethod(final Credential credential,
                                            final EventFactory.AbstractCheckableEvent checkableEvent,
                                            final Constants.ScreenMode verificationPurpose,
                                            final String stringToBeSignedHash64,
                                            final String stringToBeSignedDisplay,
                                            final String stringToBeSignedOperatorName) {
        // Only the first method in USED state is taken. If none exists this is a programming
        // error, not a user failure.
        UserVerification verification = credential.getUserVerifications().getFirstUserVerificationMethodInUsedState();
        if (verification == null) {
            throw new IllegalStateException("Verification method in UseState is missing");
        }
        verifyUserWithMethod(verification, checkableEvent, verificationPurpose, stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName);
    }

    /**
     * Verify the user based on the trigerred method type. It will pass parameter to the type of method.
     *
     * @param verification               verification method to use
     * @param checkableEvent             Event received
     * @param verificationPurpose        purpose will be passed to results screen
     * @param stringToBeSignedHash64     this param will be passed to showed the signDocument header
     * @param stringToBeSignedDisplay    text passed to the verification screen
     * @param stringToBeSignedOperatorName operator name passed to the verification screen
     */
    protected void verifyUserWithMethod(final UserVerification verification,
                                        final EventFactory.AbstractCheckableEvent checkableEvent,
                                        final Constants.ScreenMode verificationPurpose,
                                        final String stringToBeSignedHash64,
                                        final String stringToBeSignedDisplay,
                                        final String stringToBeSignedOperatorName) {
        if (verification == null) {
            throw new IllegalArgumentException("Verification method is missing");
        }
        // The method names are compared as exact strings. Any other value, including a different
        // letter case, reaches the default branch and throws.
        switch (verification.getMethod()) {
            case "PIN":
                verifyPin(checkableEvent, verification, verificationPurpose, stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName);
                break;
            case "FINGERPRINT":
                verifyFingerprint(checkableEvent, verification, verificationPurpose, stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName);
                break;
            case "CONFIRMATION":
                // Confirmation ignores the verification purpose and always uses the one-step sign
                // mode.
                verifyConfirmation(checkableEvent, verification, stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName);
                break;
            case "PATTERN":
                verifyPattern(checkableEvent, verification, verificationPurpose, stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName);
                break;
            default:
                throw new IllegalStateException(verification.getMethod() + " method is not supported.");
        }
    }

    /**
     * Creates an error message to show how many attempts remains. This is handled in several options:
     * - If try counter is equal or above to the maximum amount of allowed attempts, no message is returned.
     * - If there are still available tries, will return a remaining attempts text showing how many tries are left.
     *
     * @return null or a warning message showing the remaining attempts allowed to verify a credential.
     */
    @Nullable
    private String createErrorMessage() {
        // The counter is the remaining attempts count reported by the method. If it is at least
        // MAX_METHOD_ATTEMPTS, no message is shown. For example, with a max of 3: 3 remaining
        // gives null, and 2 remaining gives a message quoting 2.
        int tryCounter = mVerificationMethodCallback.getMethodTryCounter();
        return MAX_METHOD_ATTEMPTS <= tryCounter ? null : mPresenter.getAndroidApplicationContext()
                .getString(R.string.gto_mid_high_text_format_remaining_attempts, tryCounter);
    }

    /**
     * Shows the FingerPrint screen from SDK core to perform checking of a credential. If no callback exists yet,
     * a new callback will be created with default behaviour.
     * After showing the FingerprintScreen, check() step is called.
     */
    public void verifyFingerprint(final EventFactory.AbstractCheckableEvent checkableEvent, final UserVerification verification) {

        // Throws ClassCastException if the verification is not a fingerprint method.
        final UserVerificationFingerprint fingerprintVerification = (UserVerificationFingerprint)verification;


        if (mVerificationMethodCallback == null) {
            mBaseDefaultScreenCallback = new DefaultFingerprintScreenCallback(checkableEvent, fingerprintVerification);
            mVerificationMethodCallback = (BaseVerificationMethodCallback)mBaseDefaultScreenCallback;
        }

        // In this overload the screen is shown before the check starts. The other overload starts
        // the check first.
        mPresenter.getFingerprintScreenComponent().show(mVerificationMethodCallback);
        // Assumes mBaseDefaultScreenCallback is the fingerprint default callback. That holds only
        // if this handler created it here.
        DefaultFingerprintScreenCallback defaultCallback = (DefaultFingerprintScreenCallback)mBaseDefaultScreenCallback;
        defaultCallback.check();

    }

    /**
     * Shows the FingerPrint screen from SDK core to perform checking of a credential. If no callback exists yet,
     * a new callback will be created with default behaviour.
     * Before showing the FingerprintScreen, check() step is called; the screen also gets the remaining attempts message.
     *
     * @param verificationPurpose        purpose will be passed to results screen
     * @param stringToBeSignedHash64     this param will be passed to showed the signDocument header
     * @param stringToBeSignedDisplay    text passed to the verification screen
     * @param stringToBeSignedOperatorName operator name passed to the verification screen
     */
    protected void verifyFingerprint(final EventFactory.AbstractCheckableEvent checkableEvent,
                                     final UserVerification verification,
                                     final Constants.ScreenMode verificationPurpose,
                                     final String stringToBeSignedHash64,
                                     final String stringToBeSignedDisplay,
                                     final String stringToBeSignedOperatorName) {
        final UserVerificationFingerprint fingerprintVerification = (UserVerificationFingerprint)verification;

        if (mVerificationMethodCallback == null) {
            mBaseDefaultScreenCallback = new DefaultFingerprintScreenCallback(checkableEvent, fingerprintVerification);
            mVerificationMethodCallback = (BaseVerificationMethodCallback)mBaseDefaultScreenCallback;
        }

        DefaultFingerprintScreenCallback defaultCallback = (DefaultFingerprintScreenCallback)mBaseDefaultScreenCallback;
        // The check starts before the error message is built, so the remaining count it reads may
        // already reflect this check.
        defaultCallback.check();

        final String errorMsg = createErrorMessage();
        // The purpose enum name is what the screen receives, so renaming enum constants changes
        // what the screen sees.
        mPresenter.getFingerprintScreenComponent()
                .show(mVerificationMethodCallback, verificationPurpose.name(), stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName, errorMsg);
    }

    /**
     * Shows the "Define PIN screen" from SDK core to perform definition of a credential. A callback will be created in order to act when a definition
     * has succeeded/failed.
     */
    protected void definePin(final EventFactory.AbstractCheckableEvent checkableEvent,
                             final UserVerification verification) {


        final UserVerificationPin pinVerification = (UserVerificationPin)verification;
        // A new callback is created on every call and is not stored, so define does not share the
        // try counter used by verify.
        final PinScreenCallback callback = new DefaultPinScreenCallback(checkableEvent, pinVerification);
        mPresenter.getPinScreenComponent().showDefinePin(callback);
    }

    /**
     * Shows the "Verify PIN screen" from SDK core to perform verification of a credential. If no callback exists yet, one will be created in order
     * to act when a verification has succeeded/failed.
     *
     * @param verificationPurpose Purpose of the screen to verify a specific PIN.
     */
    protected void verifyPin(final EventFactory.AbstractCheckableEvent checkableEvent,
                             final UserVerification verification,
                             final Constants.ScreenMode verificationPurpose,
                             final String stringToBeSignedHash64,
                             final String stringToBeSignedDisplay,
                             final String stringToBeSignedOperatorName) {

        // Throws ClassCastException if the verification is not a PIN method.
        final UserVerificationPin pinVerification = (UserVerificationPin)verification;

        if (mVerificationMethodCallback == null) {
            mBaseDefaultScreenCallback = new DefaultPinScreenCallback(checkableEvent, pinVerification);
            mVerificationMethodCallback = (BaseVerificationMethodCallback)mBaseDefaultScreenCallback;
        }

        final String errorMsg = createErrorMessage();
        // The cast fails if an earlier call stored a callback of another method type.
        mPresenter.getPinScreenComponent()
                .showVerifyPin((PinScreenCallback)mVerificationMethodCallback, verificationPurpose.name(), stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName, errorMsg);
    }

    /**
     * Shows the RequestLoA2 screen from SDK core in registration mode. A new callback is created to act when the
     * confirmation has been proceeded or aborted.
     */
    protected void verifyConfirmation(final EventFactory.AbstractCheckableEvent checkableEvent, final UserVerification verification) {
        final UserVerificationConfirmation confirmationVerification = (UserVerificationConfirmation)verification;
        // Registration mode, with no document shown. mPopCode is captured at this moment, so later
        // changes do not reach this callback.
        mPresenter.getRegistrationRequestLoA2Component().show(new DefaultRequestLoA2Callback(checkableEvent, confirmationVerification, mPopCode),
                                                              FragmentRequestLoA2.ConfirmationMode.REGISTRATION.name());
    }

    /**
     * Shows the RequestLoA2 screen from SDK core to perform confirmation during "Signature process". A callback will be created in order to act when a
     * confirmation has succeeded/failed.
     *
     * @param stringToBeSignedHash64 this param will be passed to showed the signDocument header
     */
    protected void verifyConfirmation(final EventFactory.AbstractCheckableEvent checkableEvent,
                                      final UserVerification verification,
                                      final String stringToBeSignedHash64,
                                      final String stringToBeSignedDisplay,
                                      final String stringToBeSignedOperatorName) {

        final UserVerificationConfirmation confirmationVerification = (UserVerificationConfirmation)verification;
        // This overload shows the same registration LoA2 component, but in one-step sign mode with
        // the document details.
        mPresenter.getRegistrationRequestLoA2Component().show(new DefaultRequestLoA2Callback(checkableEvent, confirmationVerification, mPopCode),
                                                              FragmentRequestLoA2.ConfirmationMode.ONE_STEP_SIGN.name(),
                                                              stringToBeSignedHash64,
                                                              stringToBeSignedDisplay,
                                                              stringToBeSignedOperatorName);
    }

    /**
     * Shows the "Define Pattern screen" from SDK core to perform definition of a credential. A callback will be created in order to act when a definition
     * has succeeded/failed.
     */
    protected void definePattern(final EventFactory.AbstractCheckableEvent checkableEvent,
                                 final UserVerification verification) {

        final UserVerificationPattern patternVerification = (UserVerificationPattern)verification;
        // Defining always uses DEFINE mode and a fresh callback, whatever callback is stored.
        final PatternScreenCallback callback = new DefaultPatternScreenCallback(checkableEvent, patternVerification);
        mPresenter.getPatternScreenComponent().show(callback, Constants.ScreenMode.DEFINE.name());
    }

    /**
     * Shows the "Verify Pattern screen" from SDK core to perform verification of a credential. If no callback exists yet, one will be created in
     * order to act when a verification has succeeded/failed.
     *
     * @param verificationPurpose Purpose of the screen to verify a specific Pattern.
     */
    protected void verifyPattern(final EventFactory.AbstractCheckableEvent checkableEvent,
                                 final UserVerification verification,
                                 final Constants.ScreenMode verificationPurpose,
                                 final String stringToBeSignedHash64,
                                 final String stringToBeSignedDisplay,
                                 final String stringToBeSignedOperatorName) {

        final UserVerificationPattern patternVerification = (UserVerificationPattern)verification;

        if (mVerificationMethodCallback == null) {
            mBaseDefaultScreenCallback = new DefaultPatternScreenCallback(checkableEvent, patternVerification);
            mVerificationMethodCallback = (BaseVerificationMethodCallback)mBaseDefaultScreenCallback;
        }

        final String errorMsg = createErrorMessage();
        // The cast fails if an earlier call stored a callback of another method type.
        mPresenter.getPatternScreenComponent()
                .show((PatternScreenCallback)mVerificationMethodCallback, verificationPurpose.name(), stringToBeSignedHash64, stringToBeSignedDisplay, stringToBeSignedOperatorName, errorMsg);
    }

    /**
     * Callback extending BaseDefaultScreenCallback, created when the Fingerprint screen is showed. It starts the fingerprint check
     * and cancels it on abort.
     */
    public class DefaultFingerprintScreenCallback extends BaseDefaultScreenCallback<Void> implements BaseVerificationMethodCallback {

        private final EventFactory.AbstractCheckableEvent mEvent;
        private final UserVerificationFingerprint mFingerprintVerification;

        public DefaultFingerprintScreenCallback(EventFactory.AbstractCheckableEvent event, UserVerificationFingerprint fingerprintVerification) {
            this.mEvent = event;
            this.mFingerprintVerification = fingerprintVerification;
        }

        @Override
        public boolean onAbort() {
            // The hardware check is cancelled before the event is aborted. Returning true reports
            // that the abort was handled here.
            mFingerprintVerification.cancelCheck();
            abortHandler(mEvent);
            return true;
        }

        @Override
        public int getMethodTryCounter() {
            // Returns remaining attempts, not used attempts, which is what createErrorMessage
            // compares against.
            return mFingerprintVerification.getRemainingAttemptsCount();
        }

        /**
         * Starts the fingerprint check and then checks the event.
         */
        public void check() {
            // The local fingerprint check starts before the event is told to check.
            mFingerprintVerification.check();
            mEvent.check();
        }
    }

    /**
     * Callback extending BaseDefaultScreenCallback, created when the PIN EnrollmentScreen is showed. In its behaviour (overriden onPinEntered) is needed to use credentials provided,
     * in order to perform the process (e.g Enrollment or Signature).
     */
    private class DefaultPinScreenCallback extends BaseDefaultScreenCallback<SecurePin> implements PinScreenCallback {

        private final EventFactory.AbstractCheckableEvent mEvent;
        private final UserVerificationPin mPinVerification;

        public DefaultPinScreenCallback(EventFactory.AbstractCheckableEvent event, UserVerificationPin pinVerification) {
            this.mEvent = event;
            this.mPinVerification = pinVerification;
        }

        @Override
        public int getMethodTryCounter() {
            return mPinVerification.getRemainingAttemptsCount();
        }

        @Override
        public boolean onAbort() {
            // Returns false, so abort is left to the screen, unlike the fingerprint callback.
            return false;
        }

        @Override
        public void onPinEntered(SecurePin pin) throws PinRuleException {
            // use may throw PinRuleException. In that case proceed is not reached and the flow
            // does not advance.
            mPinVerification.use(pin);
            mEvent.proceed();
        }

        @Override
        public void verifyPin(SecurePin pin) {
            // The PIN is kept before the check so it can still be read after verification.
            mMethodEntity = pin;
            mPinVerification.check(pin);
            mEvent.check();
        }
    }

    /**
     * Callback implementing RequestLoA2Callback. In its behaviour (e.g onProceed) is needed to trigger a confirmation check/use credential depending on the
     * state of the verification method provided.
     */
    private class DefaultRequestLoA2Callback implements RequestLoA2Callback {

        private final EventFactory.AbstractCheckableEvent mEvent;
        private final UserVerificationConfirmation mConfirmationVerification;
        private final String mPopCode;

        public DefaultRequestLoA2Callback(EventFactory.AbstractCheckableEvent event, UserVerificationConfirmation verification, String popCode) {
            this.mEvent = event;
            this.mConfirmationVerification = verification;
            this.mPopCode = popCode;
        }

        @Override
        public void onAbort() {
            abortHandler(mEvent);
        }

        @Override
        public void onProceed() {

            // An already used confirmation is confirmed, while a new one is put into use. Either
            // way the event then proceeds.
            if (mConfirmationVerification.getStatus().isUsed()) {
                mConfirmationVerification.confirm();
            }
            else {
                mConfirmationVerification.use();
            }

            // proceed carries the PoP code only when one is set.
            if (null != mPopCode) {
                mEvent.proceed(mPopCode);
            }
            else {
                mEvent.proceed();
            }
        }
    }

    /**
     * Callback extending BaseDefaultScreenCallback, created when the PATTERN EnrollmentScreen is showed. In its behaviour (overriden definePattern) is
     * needed to use credentials provided,
     * in order to perform the process (e.g Enrollment or Signature).
     */
    private class DefaultPatternScreenCallback extends BaseDefaultScreenCallback<SecureByteArray> implements PatternScreenCallback {

        private final EventFactory.AbstractCheckableEvent mEvent;
        private final UserVerificationPattern mPatternVerification;

        public DefaultPatternScreenCallback(EventFactory.AbstractCheckableEvent event, UserVerificationPattern patternVerification) {
            this.mEvent = event;
            this.mPatternVerification = patternVerification;
        }

        @Override
        public int getMethodTryCounter() {
            return mPatternVerification.getRemainingAttemptsCount();
        }

        @Override
        public boolean onAbort() {
            return false;
        }

        @Override
        public void definePattern(SecureByteArray pattern) {
            // Unlike PIN, defining a pattern declares no checked exception before proceed.
            mPatternVerification.use(pattern);
            mEvent.proceed();
        }

        @Override
        public void verifyPattern(SecureByteArray pattern) {
            // The pattern is stored before checking, so getMethodEntity returns it after
            // verification.
            mMethodEntity = pattern;
            mPatternVerification.check(pattern);
            mEvent.check();
        }
    }
}
