/*
 * Subscribes to most SDK events and answers each one either by proceeding at once or by handing it
 * to a screen, handler or manager. Several handlers set success visibility to screen level and
 * start a new flow marker before showing UI. A change of verification method, registration data
 * entry and unregistration are delegated to ChangeUserVerificationManager, EnterRegDataHandler and
 * UnregisterHandler, with a new instance created for each event.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ProgressScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.TermsAndConditionsScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.TermsAndConditionsScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseCallbackManager;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.EventFactory;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers.UnregisterHandler;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptSendingDataToServer;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptTcs;
import com.welrotec.mobileid.sdk.lowlevel.events.EventActivityLogCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventChangeUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenEnterData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginEnter;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgressNonAbortable;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.kk.bus.Subscribe;

import java.util.List;

/**
 * This is the class that handles most of the events triggered from the SDK
 */
public class GlobalListener extends BaseCallbackManager {
    /**
     * Wraps SDK events in the proceedable form that EnterRegDataHandler takes.
     */
    protected final EventFactory mEventFactory = new EventFactory();

    public GlobalListener(final PresenterImpl presenter) {
        super(presenter);
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe
    public void onUserLoginRequested(final EventLoginEnter event) {
        // Login, info and data-sending consent events are proceeded without any UI.
        event.proceed();
    }

    @Subscribe
    public void onInconsistentDataError(final EventShowInfo event) {
        event.proceed();
    }

    @Subscribe
    public void onChangeUserVerification(final EventChangeUserVerification event) {
        // The manager does its work from its constructor, and no reference to it is kept here.
        new ChangeUserVerificationManager(this.mPresenter, event);
    }

    @Subscribe
    public void onProgress(final EventProgress event) {
        // The abortable progress screen passes its abort on to the presenter; the non-abortable
        // one below gets no callback.
        mPresenter.getProgressScreenComponent().show(new ProgressScreenCallback() {
            @Override
            public void onAbort() {
                PresenterImpl.abortEvent(event);
            }
        });
    }

    @Subscribe
    public void onProgress(final EventProgressNonAbortable event) {
        this.mPresenter.getProgressScreenComponent().show(null);
    }

    @Subscribe
    public void onEnterRegData(final EventAssociateEnterRegData event) {
        // Association and key generation data entry share the same registration flow and handler.
        mPresenter.setSuccessVisibilityLevelScreen();
        PresenterImpl.newFlow(FlowId.REGISTRATION);
        new EnterRegDataHandler(this.mEventFactory.getProceedableEvent(event), this.mPresenter);
    }

    @Subscribe
    public void onEnterKeyGenData(final EventKeyGenEnterData event) {
        mPresenter.setSuccessVisibilityLevelScreen();
        PresenterImpl.newFlow(FlowId.REGISTRATION);
        new EnterRegDataHandler(this.mEventFactory.getProceedableEvent(event), this.mPresenter);
    }

    @Subscribe
    public void onAcceptSendingDataToServer(final EventAcceptSendingDataToServer event) {
        event.proceed();
    }

    @Subscribe
    public void onEventActivityLogCompleted(EventActivityLogCompleted event) {
        final List<ActivityItem> logs = event.getActivityLog();
        PresenterImpl.newFlow(FlowId.RECENT_ACTIVITY);
        mPresenter.getUserActivitiesLogComponent().showAll(logs, null);
    }

    @Subscribe
    public void onEventAcceptTcs(final EventAcceptTcs event) {
        mPresenter.setSuccessVisibilityLevelScreen();
        PresenterImpl.newFlow(FlowId.TERMS_AND_COND);
        PresenterImpl.addFlow(FlowId.TERMS_AND_COND_POLICY);

        TermsAndConditionsScreenComponent termsAndConditionsScreenComponent = mPresenter.getTermsAndConditionsScreenComponent();
        TermsAndConditionsScreenCallback termsAndConditionsScreenCallback = new TermsAndConditionsScreenCallback() {
            @Override
            public void onDecline() {
                // Declining proceeds with false, then consumes pending deep link data with a null
                // host and drops any pending root screen request.
                event.proceed(false);
                mPresenter.findInDeepLinkAndConsume(null);
                PresenterImpl.sRootScreenRequestPending = false;
            }

            @Override
            public void onAccept() {
                event.proceed(true);
            }
        };

        termsAndConditionsScreenComponent.show(event.getTcsText(), termsAndConditionsScreenCallback);
    }

    @Subscribe
    public void onVerifyUser(final EventVerifyUser event) {
        // Verification requests are handled only while the service is unregistering; the
        // unregister flow marker is what CommonCallbackManager checks to show its success info
        // screen.
        if (MidLowLevelSdkContext.getService().getStatus() == Status.UNREGISTERING) {
            PresenterImpl.addFlow(FlowId.SERVICE_STATUS_UNREGISTER);
            new UnregisterHandler(event, mPresenter).execute();
        }
    }
}
