/*
 * Drives the key generation step that sets up user verification. The step requires that the
 * low-level SDK has already selected a credential. If one of that credential's verification
 * methods is already in use, the user is simply verified with it in VERIFY mode. Otherwise the
 * handler switches to DEFINE mode and shows the method list on the LoA3 registration screen. The
 * user's choice is then routed to the matching define or verify helper from BaseSignHandler.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers;

import com.welrotec.mobileid.sdk.highlevel.callbacks.RegistrationRequestLoA3Callback;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseSignHandler;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.EventFactory;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;

import java.util.List;

public class SetupUserVerificationHandler extends BaseSignHandler {
    public SetupUserVerificationHandler(PresenterImpl presenter) {
        super(presenter);
    }

    public void execute(final EventKeyGenSetupUserVerification event) {
        // The wrapper is stored in a field because the screen callback below reads mCheckableEvent
        // later, when the user selects a method.
        mCheckableEvent = mEventFactory.getCheckableEvent(event);
        final Credential credential = event.getUserVerificationManager().getSelectedCredential();

        // The low-level SDK selects or creates the credential, so it must be present here
        if (credential == null) {
            throw new IllegalStateException("By Configuration setting: policy for automatic selecting or creating " +
                    "credential controls by LowLevelSdk, it shouldn't be null");
        }

        // Is any verification method already in used state?
        UserVerification used = credential.getUserVerifications().getFirstUserVerificationMethodInUsedState();
        // If a method is already in use, the handler goes straight to verification; the null
        // arguments mean there is no string to sign, display or attribute to an operator in this
        // step.
        if (used != null) {
            // A method is already in use: just verify with it
            mScreenMode = Constants.ScreenMode.VERIFY;
            verifyUserWithMethod(used, mCheckableEvent, mScreenMode, null, null, null);
        } else {
            // No method in use yet: let the user pick one to define
            mScreenMode = Constants.ScreenMode.DEFINE;
            // The names built from the credential are what the screen lists, and one of them comes
            // back through onSelected.
            List<String> definedMethods = Utils.getUserVerificationsMethods(credential);
            mPresenter.getRegistrationRequestLoA3Component().show(definedMethods, new RegistrationRequestLoA3Callback() {
                @Override
                public void onAbort() {
                    // Aborting the screen aborts the original low-level event, not the wrapper.
                    abortHandler(event);
                }

                @Override
                public void onSelected(String method) {
                    // Passes the wrapper stored in mCheckableEvent at selection time, so
                    // reassigning that field in between would change which event continues.
                    setupUserVerification(mCheckableEvent, credential, method);
                }
            });
        }
    }

    private void setupUserVerification(EventFactory.AbstractCheckableEvent checkableEvent, Credential credential,
            String method) {
        UserVerification userVerification = credential.getUserVerifications()
                .locateUserVerification(method);
        // A name the credential cannot locate is treated as a broken state and throws.
        if (userVerification == null) {
            throw new IllegalStateException();
        }
        // CONFIRMATION and FINGERPRINT need no secret to be set up, so they go straight to
        // verification, while PIN and PATTERN first open a define step. A null method would throw
        // NullPointerException at this switch.
        switch (method) {
            case "CONFIRMATION":
                verifyConfirmation(checkableEvent, userVerification);
                break;
            case "PIN":
                definePin(checkableEvent, userVerification);
                break;
            case "PATTERN":
                definePattern(checkableEvent, userVerification);
                break;
            case "FINGERPRINT":
                verifyFingerprint(checkableEvent, userVerification);
                break;
            default:
                // Any method name outside these four throws.
                throw new IllegalStateException();
        }
    }
}
