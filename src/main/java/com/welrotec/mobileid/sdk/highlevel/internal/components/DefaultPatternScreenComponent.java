package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PatternScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.PatternScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;

/**
 * Opens the pattern screen and routes entered patterns back to the callback set by the last show
 * call.
 */
public final class DefaultPatternScreenComponent extends DefaultComponent<PatternScreenCallback> implements PatternScreenComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Applicative callbacks
    //
    //----------------------------------------------------------------------------------------------

    /**
     * User has entered a pattern.
     *
     * @param pattern defined pattern
     */
    public static void onPatternEntered(final SecureByteArray pattern) {
        // The component comes from the presenter, so the context must be configured; otherwise an
        // IllegalStateException is thrown.
        final PatternScreenCallback callback =
                ((DefaultPatternScreenComponent) ContextImpl.getInstance().getPresenterImpl().getPatternScreenComponent()).getCallback();
        // Events arriving with no registered callback are dropped silently.
        if (callback != null) {
            callback.definePattern(pattern);
        }
    }

    /**
     * User has entered a pattern to be verified
     *
     * @param pattern pattern to be verified.
     */
    public static void onVerifyPattern(final SecureByteArray pattern) {
        final PatternScreenCallback callback =
                ((DefaultPatternScreenComponent) ContextImpl.getInstance().getPresenterImpl().getPatternScreenComponent()).getCallback();
        if (callback != null) {
            callback.verifyPattern(pattern);
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // PatternScreenComponent methods implementation
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Opens the pattern screen
     * @param callback pattern screen callback.
     * @param screenMode  mode of the presented screen
     */
    @Override
    public void show(final PatternScreenCallback callback, final String screenMode) {
        // Only the mode is sent; the screen gets no operation data or error message.
        mCallback = callback;
        final Bundle bundle = new Bundle();
        bundle.putString("gto.mobileid.sdk.screen_mode", screenMode);
        startUiFromService(UiId.PATTERN, bundle);
    }

    /**
     * Opens the pattern screen with the data of the operation.
     *
     * @param callback           pattern screen callback.
     * @param confirmationMode   mode of the presented screen
     * @param stringToBeSigned   the required String to be signed
     * @param stringToBeDisplayed the String shown to the user
     * @param stringOperatorName A textual indication of the operator/issuer of the String to be signed. This string is to help to indicate what is the source of the request
     * @param errorMessage       Predefined error message which will be displayed.
     */
    @Override
    public void show(final PatternScreenCallback callback, final String confirmationMode, final String stringToBeSigned,
                     final String stringToBeDisplayed, final String stringOperatorName, final String errorMessage) {
        mCallback = callback;
        final Bundle bundle = new Bundle();
        bundle.putString("gto.mobileid.sdk.screen_mode", confirmationMode);
        bundle.putString("gto.mobileid.sdk.to_be_signed", stringToBeSigned);
        bundle.putString("gto.mobileid.sdk.to_be_displayed", stringToBeDisplayed);
        bundle.putString("gto.mobileid.sdk.operation_name", stringOperatorName);
        bundle.putString("gto.mobileid.sdk.error_message", errorMessage);
        // Null arguments are still put in the bundle as null values.
        startUiFromService(UiId.PATTERN, bundle);
    }

}
