/*
 * Builds the arguments for the shared RESULT screen and passes the screen's dismissal back to the
 * waiting callback. The arguments come either from caller-given text (showInfo) or from an
 * operation Result (showResult). A lazily created singleton holds the callback between showing and
 * dismissal. The static onDismiss reads that callback through sInstance, so getInstance must have
 * run first. For failed results, the error text comes from a ResultCode dictionary that is fetched
 * from the presenter when the class is initialized.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.HumanDictionary;
import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.callbacks.ResultScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.ResultScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.InfoSeverity;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

import static com.welrotec.mobileid.sdk.highlevel.internal.constants.ResultConstants.DEFAULT_SUCCESS_DELAY;
import static com.welrotec.mobileid.sdk.highlevel.internal.constants.ResultConstants.TAG_RESULT;
import static com.welrotec.mobileid.sdk.highlevel.internal.constants.ResultConstants.TAG_RESULT_AUTO_CLOSE_DELAY;
import static com.welrotec.mobileid.sdk.highlevel.internal.constants.ResultConstants.TAG_RESULT_DESCRIPTION;
import static com.welrotec.mobileid.sdk.highlevel.internal.constants.ResultConstants.TAG_RESULT_ERROR_MESSAGE;
import static com.welrotec.mobileid.sdk.highlevel.internal.constants.ResultConstants.TAG_RESULT_TITLE;

public final class DefaultResultScreenComponent extends DefaultComponent<ResultScreenCallback> implements ResultScreenComponent {

    private static DefaultResultScreenComponent sInstance;
    /**
     * Fetched once during class initialization, so the presenter has to be reachable the first
     * time this class is used.
     */
    private static final HumanDictionary<ResultCode> DICTIONARY = MidHighLevelSdkContext.getPresenter().getAndInitHumanDictionaryForResultCode();

    private DefaultResultScreenComponent() {
    }

    /**
     * Synchronized so that two concurrent first calls still create only one instance.
     */
    public static synchronized ResultScreenComponent getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultResultScreenComponent();
        }

        return sInstance;
    }

    @Override
    public void showInfo(InfoSeverity result, String title, String description, String errorMessage, ResultScreenCallback callback) {
        mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString(TAG_RESULT_TITLE, title);
        bundle.putString(TAG_RESULT_DESCRIPTION, description);
        bundle.putString(TAG_RESULT_ERROR_MESSAGE, errorMessage);
        // The severity travels as its enum name string, and the auto-close delay is always the
        // success delay, whatever the severity.
        bundle.putString(TAG_RESULT, result.name());
        bundle.putInt(TAG_RESULT_AUTO_CLOSE_DELAY, DEFAULT_SUCCESS_DELAY);
        startUiFromService(UiId.RESULT, bundle);
    }

    @Override
    public <T> void showResult(Result<T> result, ResultScreenCallback callback) {
        mCallback = callback;
        Bundle bundle = new Bundle();
        // On success the bundle gets a title, INFO, a description and the auto-close delay; on
        // failure it gets a title, ERROR and a translated error message, with no description and
        // no auto-close key at all.
        if (result != null) {
            if (result.isSuccess()) {
                bundle.putString(TAG_RESULT_TITLE, sContext.getString(R.string.gto_mid_high_result_success));
                bundle.putString(TAG_RESULT, InfoSeverity.INFO.name());

                // Only a null message falls back to the default success text; an empty message
                // string is shown as is.
                if (result.getMessage() == null) {
                    bundle.putString(TAG_RESULT_DESCRIPTION, sContext.getString(R.string.gto_mid_high_result_success_description_default));
                } else {
                    bundle.putString(TAG_RESULT_DESCRIPTION, result.getMessage());
                }
                bundle.putInt(TAG_RESULT_AUTO_CLOSE_DELAY, DEFAULT_SUCCESS_DELAY);
            } else {
                bundle.putString(TAG_RESULT_TITLE, sContext.getString(R.string.gto_mid_high_result_failed));
                bundle.putString(TAG_RESULT, InfoSeverity.ERROR.name());

                // A code the dictionary cannot translate (null result) shows the generic
                // unknown-result-code text instead.
                String translatedText = DICTIONARY.translate(result.getCode());
                if (translatedText == null) {
                    translatedText = sContext.getString(R.string.gto_mid_high_result_unknown_result_code);
                }
                bundle.putString(TAG_RESULT_ERROR_MESSAGE, translatedText);
            }
        } else {
            // By this point mCallback has already been replaced with the new callback, even though
            // no screen is started.
            throw new IllegalArgumentException("Result should not be empty.");
        }

        startUiFromService(UiId.RESULT, bundle);
    }

    /**
     * Calls the callback at most once per show: it is cleared after the call, so a second
     * dismissal does nothing.
     */
    public static void onDismiss() {
        if (sInstance.mCallback != null) {
            sInstance.mCallback.onDismiss();
            sInstance.mCallback = null;
        }
    }
}
