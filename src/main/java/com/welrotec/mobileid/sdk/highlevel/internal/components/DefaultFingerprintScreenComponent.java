/*
 * Opens the fingerprint screen through the service in three ways and keeps the bundle of the last
 * full opening so the screen can be shown again. Both full show variants store their callback and
 * a new bundle. The error-only variant reuses that stored bundle and only sets a new error
 * message, so the saved bundle is the state a retry starts from.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.BaseVerificationMethodCallback;
import com.welrotec.mobileid.sdk.highlevel.components.FingerprintScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public final class DefaultFingerprintScreenComponent
        extends DefaultComponent<BaseVerificationMethodCallback> implements FingerprintScreenComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Fields
    //
    //----------------------------------------------------------------------------------------------

    private Bundle mBundleForSave;

    //----------------------------------------------------------------------------------------------
    //
    // Public methods
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void show(final BaseVerificationMethodCallback baseVerificationMethodCallback) {
        // The callback is replaced on every call, so user actions go to whoever called show last.
        mCallback = baseVerificationMethodCallback;
        final Bundle bundle = new Bundle();
        // Define mode carries no text to sign or display, so only the screen mode is put.
        bundle.putString("gto.mobileid.sdk.screen_mode", Constants.ScreenMode.DEFINE.name());
        mBundleForSave = bundle;

        // Start the fingerprint screen
        starter(bundle);
    }

    /**
     * A new bundle is built each time, so null arguments become null values under their keys
     * rather than keeping older texts.
     */
    @Override
    public void show(final BaseVerificationMethodCallback baseVerificationMethodCallback,
                     final String screenMode,
                     final String stringToBeSigned,
                     final String stringToBeDisplayed,
                     final String operatorText,
                     final String errorMessage) {
        mCallback = baseVerificationMethodCallback;
        final Bundle bundle = new Bundle();
        bundle.putString("gto.mobileid.sdk.screen_mode", screenMode);
        bundle.putString("gto.mobileid.sdk.to_be_signed", stringToBeSigned);
        bundle.putString("gto.mobileid.sdk.to_be_displayed", stringToBeDisplayed);
        bundle.putString("gto.mobileid.sdk.operation_name", operatorText);
        bundle.putString("gto.mobileid.sdk.error_message", errorMessage);

        // To be able to resume we now save the last state
        mBundleForSave = bundle;

        // Start the fingerprint screen
        starter(bundle);
    }

    /**
     * Reopens the screen from the last saved bundle with errorText added. If no full show has run,
     * the saved bundle is null and the screen starts with only the UI id extra.
     */
    @Override
    public void show(final BaseVerificationMethodCallback baseVerificationMethodCallback, final String errorText) {
        mCallback = baseVerificationMethodCallback;
        // Resuming from a given state
        if (mBundleForSave != null) {
            // The saved bundle is changed in place, so this error stays in it for later retries
            // until a full show replaces the bundle.
            mBundleForSave.putString("gto.mobileid.sdk.error_message", errorText);
        }

        // Show the fingerprint screen again with the error
        starter(mBundleForSave);
    }

    //----------------------------------------------------------------------------------------------
    //
    // Private methods
    //
    //----------------------------------------------------------------------------------------------

    private void starter(final Bundle bundle) {
        startUiFromService(UiId.FINGERPRINT, bundle);
    }

}
