/*
 * Routes four bus events to the journey that serves each one. The superclass constructor registers
 * this object with the UI event bus, so creating it is enough for the subscriber methods to fire.
 * Each method follows the same order: it sets the presenter's success visibility level, records
 * the flow on the static PresenterImpl state, and then hands off to a handler object that runs the
 * journey. Signing starts a SIGN flow and adds a one-step or multi-step sub-flow, while both key
 * generation events start only a KEY_GENERATION flow.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers;

import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseCallbackManager;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers.KeyRegistrationHandler;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers.SetupUserVerificationHandler;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers.SignMultiStepJourneyHandler;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers.SignOneStepJourneyHandler;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignMultiStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignOneStep;
import com.kk.bus.Subscribe;

public class PollServerManager extends BaseCallbackManager {

    public PollServerManager(final PresenterImpl presenter) {
        super(presenter);
    }

    /**
     * Both methods are named onSign, and the bus tells them apart only by the type of their event
     * parameter.
     */
    @Subscribe
    public void onSign(final EventSignMultiStep event) {
        mPresenter.setSuccessVisibilityLevelScreen();
        PresenterImpl.newFlow(FlowId.SIGN);
        PresenterImpl.addFlow(FlowId.SIGN_MULTI_STEP);
        // The multi-step and one-step handlers take the event in their constructor, whereas the
        // setup handler below receives it through execute().
        new SignMultiStepJourneyHandler(event, mPresenter).execute();
    }

    @Subscribe
    public void onSign(final EventSignOneStep event) {
        mPresenter.setSuccessVisibilityLevelScreen();
        PresenterImpl.newFlow(FlowId.SIGN);
        PresenterImpl.addFlow(FlowId.SIGN_ONE_STEP);
        new SignOneStepJourneyHandler(event, mPresenter).execute();
    }

    @Subscribe
    public void onSetupUserVerification(final EventKeyGenSetupUserVerification event) {
        mPresenter.setSuccessVisibilityLevelScreen();
        PresenterImpl.newFlow(FlowId.KEY_GENERATION);
        new SetupUserVerificationHandler(mPresenter).execute(event);
    }

    @Subscribe
    public void onEventKeyRegisterStarts(final EventKeyRegisterStarts event) {
        mPresenter.setSuccessVisibilityLevelScreen();
        PresenterImpl.newFlow(FlowId.KEY_GENERATION);
        // The registration handler gets only the presenter, so nothing from the start event
        // reaches it.
        new KeyRegistrationHandler(mPresenter).execute();
    }
}
