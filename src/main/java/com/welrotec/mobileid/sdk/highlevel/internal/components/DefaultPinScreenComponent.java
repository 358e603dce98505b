/*
 * Opens the PIN screen in define mode, in verify mode, or in a mode chosen by the caller with
 * operation texts, and relays the entered PIN to the stored callback. All three public show
 * methods fill one bundle through showPin, which stores the callback and starts the PIN UI via the
 * service. The static handlers find this component through the presenter of the context singleton,
 * so a PIN typed on screen reaches the callback of the latest show call. pinEntered lets any
 * PinRuleException from the callback propagate to its caller.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PinScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.PinScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;

public final class DefaultPinScreenComponent extends DefaultComponent<PinScreenCallback> implements PinScreenComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Applicative callbacks
    //
    //----------------------------------------------------------------------------------------------

    /**
     * User has entered a PIN
     *
     * @param pin registered PIN
     */
    public static void pinEntered(final SecurePin pin) throws PinRuleException {
        // Calling this before configure makes getPresenterImpl throw. If no callback has been set,
        // the PIN is ignored.
        final PinScreenCallback callback =
                ((DefaultPinScreenComponent) ContextImpl.getInstance().getPresenterImpl().getPinScreenComponent()).getCallback();
        if (callback != null) {
            callback.onPinEntered(pin);
        }
    }

    /**
     * User has entered a PIN to be verified
     *
     * @param pin PIN to be verified.
     */
    public static void verifyPin(final SecurePin pin) {
        final PinScreenCallback callback =
                ((DefaultPinScreenComponent) ContextImpl.getInstance().getPresenterImpl().getPinScreenComponent()).getCallback();
        if (callback != null) {
            callback.verifyPin(pin);
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // PinScreenComponent methods implementation
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void showDefinePin(final PinScreenCallback callback) {
        // Define mode sends no operation texts and no error.
        showPin(Constants.ScreenMode.DEFINE.name(), callback, null, null, null, null);
    }

    @Override
    public void showVerifyPin(final PinScreenCallback callback, final String errorMessage) {
        // Verify without operation data: only the mode and the optional error message are
        // non-null.
        showPin(Constants.ScreenMode.VERIFY.name(), callback, null, null, null, errorMessage);
    }

    /**
     * Here the mode string comes from the caller instead of a Constants value, and all texts are
     * passed on unchanged.
     */
    @Override
    public void showVerifyPin(PinScreenCallback callback, String screenMode, String stringToBeSigned, String stringToBeDisplayed, String stringOperatorName, String errorMessage) {
        showPin(screenMode, callback, stringToBeSigned, stringToBeDisplayed, stringOperatorName, errorMessage);
    }

    //----------------------------------------------------------------------------------------------
    //
    // Private methods
    //
    //----------------------------------------------------------------------------------------------

    private void showPin(final String mode, final PinScreenCallback callback, final String stringToBeSigned,
                         final String stringToBeDisplayed, final String operatorText, final String errorMessage) {
        mCallback = callback;
        final Bundle bundle = new Bundle();
        // The mode goes under a PIN-specific key, not the screen_mode key that the fingerprint
        // screen uses.
        bundle.putString("gto.mobileid.sdk.pin_mode", mode);
        bundle.putString("gto.mobileid.sdk.to_be_signed", stringToBeSigned);
        bundle.putString("gto.mobileid.sdk.to_be_displayed", stringToBeDisplayed);
        bundle.putString("gto.mobileid.sdk.operation_name", operatorText);
        bundle.putString("gto.mobileid.sdk.error_message", errorMessage);

        startUiFromService(UiId.PIN, bundle);
    }

}
