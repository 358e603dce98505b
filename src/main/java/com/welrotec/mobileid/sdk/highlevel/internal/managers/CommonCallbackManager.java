/*
 * Handles the end of SDK operations plus two shared events, and chooses what the user sees when an
 * operation completes. A failure stored through setFirstFailureResult during a flow replaces the
 * event's own result at completion and is then cleared, so it is reported once. onCompleted first
 * tries the special endings: a toast with return to root, the unregister info screen, or exit
 * after declined terms. Only otherwise does it store the event in the presenter and show the
 * result screen. Status changes open the splash screen when login starts and set the logging flag,
 * which the next completion reads and clears.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.callbacks.ResultScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.ResultScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseCallbackManager;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers.EnterPopCodeHandler;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.ContextUtils;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.ToastManager;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.InfoSeverity;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignEnterPopCode;
import com.welrotec.mobileid.sdk.lowlevel.events.EventStatusChanged;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;
import com.kk.bus.Subscribe;

/**
 * Handles some common events triggered by the SDK:
 * <ul>
 * <li>{@link EventCompleted}</li>
 * <li>{@link EventStatusChanged}</li>
 * <li>{@link EventSignEnterPopCode}</li>
 * </ul>
 */
public class CommonCallbackManager extends BaseCallbackManager {
    /**
     * Holds the first failure of the current flow only: later calls to setFirstFailureResult keep
     * the earlier value until onCompleted reads it and resets it to null.
     */
    private static Result sFirstFailureResult = null;

    /**
     * The constructor of this manager
     *
     * @param presenterImpl the {@link PresenterImpl}
     */
    public CommonCallbackManager(final PresenterImpl presenterImpl) {
        super(presenterImpl);
    }

    public static <T> void setFirstFailureResult(final Result<T> firstFailureResult) {
        if (CommonCallbackManager.sFirstFailureResult == null) {
            CommonCallbackManager.sFirstFailureResult = firstFailureResult;
        }
    }

    @Subscribe
    public void onCompleted(final EventCompleted event) {
        // The aborting flag is cleared at every completion. Example: a flow stores an error,
        // aborts, and then completes with ABORTED; the stored error is the result that gets
        // handled, not ABORTED.
        PresenterImpl.sIsAborting = false;
        Result resultToShow;
        resultToShow = event.getResult();
        if (CommonCallbackManager.sFirstFailureResult != null) {
            resultToShow = sFirstFailureResult;
            CommonCallbackManager.sFirstFailureResult = null;
        }
        if (!onCompletedSpecial(event, resultToShow)) {
            PresenterImpl.sEventCompleted = event;
            showResultScreen(resultToShow);
        }

    }

    private boolean onCompletedSpecial(EventCompleted event, Result result) {
        boolean isSpecialHandling = false;
        // The logging flag is read and cleared before any branch, so it applies to one completion
        // only.
        final boolean wasLogging = PresenterImpl.sIsLogging;
        PresenterImpl.sIsLogging = false;
        ResultCode code = result.getCode();
        if (result.isSuccess()) {
            // On success, toast visibility takes precedence over every other success case and
            // returns early.
            if (PresenterImpl.SUCCESS_VISIBILITY.TOAST.equals(mPresenter.getSuccessVisibility())) {
                proceedWithToast(event, mPresenter.getSuccessToastMessageId());
                return true;
            }
            // The end of a login returns to the root screen; the logging flag that
            // onEventStatusChanged set was reset above.
            if (wasLogging) {
                event.proceed();
                mPresenter.showRootScreen();
                return true;
            }
            // A success within the unregister flow shows an info screen. Its dismissal completes
            // the request and returns to the root screen; the event is stored in the presenter
            // before the screen is shown.
            if (PresenterImpl.hasFlowTitle(FlowId.SERVICE_STATUS_UNREGISTER)) {
                PresenterImpl.sEventCompleted = event;
                ResultScreenComponent resultScreenComponent = ContextImpl.getInstance().getPresenterImpl().getResultScreenComponent();
                String title = ContextUtils.getAndroidContext().getString(R.string.gto_mid_high_result_success);
                String description = ContextUtils.getAndroidContext().getString(R.string.gto_mid_high_result_success_description_unregister);
                ResultScreenCallback callback = new ResultScreenCallback() {
                    @Override
                    public void onDismiss() {
                        mPresenter.requestCompleted();
                        mPresenter.showRootScreen();
                    }
                };
                resultScreenComponent.showInfo(InfoSeverity.INFO, title, description, null, callback);
                return true;
            }
        }
        // Reached for failures and for successes with no special case. Each code below proceeds
        // the event and is reported as handled; any other code falls through to the result screen.
        switch (code) {
            case TERMS_DECLINED:
                event.proceed();
                DefaultComponent.startUiFromService(UiId.EXIT_APPLICATION, null);
                isSpecialHandling = true;
                break;

            case TIMEOUT:
                proceedWithToast(event, R.string.gto_mid_high_result_code_timeout);
                isSpecialHandling = true;
                break;

            case ABORTED:
                proceedWithToast(event, R.string.gto_mid_high_text_toast_aborted);
                isSpecialHandling = true;
                break;

            case POLL_NO_REQUEST:
                proceedWithToast(event, R.string.gto_mid_high_result_code_poll_short_no_request);
                isSpecialHandling = true;
                break;

            default:
                break;
        }
        return isSpecialHandling;
    }

    /**
     * Proceeds the event, returns to the root screen, then shows a toast with the given string
     * resource and 0 as the last argument.
     */
    private void proceedWithToast(final EventCompleted event, final int messageId) {
        event.proceed();
        mPresenter.showRootScreen();
        ToastManager.showToast(mPresenter.getAndroidApplicationContext(), messageId, 0);
    }

    @Subscribe
    public void onEventStatusChanged(final EventStatusChanged event) {
        // A pending root screen request is honoured on any status change.
        if (PresenterImpl.sRootScreenRequestPending) {
            mPresenter.showRootScreen();
        }

        // The flag keeps repeated LOGGING_IN statuses from opening the splash screen again.
        if (Status.LOGGING_IN.equals(event.getStatus()) && !PresenterImpl.sIsLogging) {
            PresenterImpl.sIsLogging = true;
            mPresenter.getSplashScreenComponent().show();
        }
    }

    @Subscribe
    public void onEnterPopCode(final EventSignEnterPopCode event) {
        // Each pop code entry starts a new SIGN flow with the multi-step marker before the handler
        // runs.
        PresenterImpl.newFlow(FlowId.SIGN);
        PresenterImpl.addFlow(FlowId.SIGN_MULTI_STEP);
        new EnterPopCodeHandler(this.mPresenter).execute(event);
    }
}
