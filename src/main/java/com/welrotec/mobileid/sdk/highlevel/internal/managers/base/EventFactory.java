/*
 * Wraps low-level SDK events in high-level objects that share one abstract hierarchy, so that
 * handlers can treat different events alike. Each getter takes a concrete low-level event and
 * returns a private wrapper. The wrapper keeps that same event twice: once as EventAbortable in
 * AbstractProceedableEvent, for abort and spam, and once under its own type, for proceed, check,
 * the user verification manager, flow, step and user data. AbstractProceedableEventWithArg blocks
 * the no-argument proceed, and AbstractCheckableEvent adds check and the manager getter. All
 * wrappers are non-static inner classes, so each instance is tied to the factory instance that
 * made it.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.base;

import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAbortable;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventChangeUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenEnterData;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignOneStep;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

public class EventFactory {

    /**
     * Registration data is entered as text, so this returns the variant whose only usable proceed
     * takes a String.
     */
    public AbstractProceedableEventWithArg getProceedableEvent(EventAssociateEnterRegData event) {
        return new ProceedableEventEnterRegData(event);
    }

    /**
     * Same pattern as the registration data overload: key generation data must be proceeded with a
     * String.
     */
    public AbstractProceedableEventWithArg getProceedableEvent(EventKeyGenEnterData event) {
        return new ProceedableEventEnterKeyGenData(event);
    }

    /**
     * Returns a checkable wrapper whose proceed(String) throws, so callers must use proceed() or
     * check().
     */
    public AbstractCheckableEvent getCheckableEvent(EventChangeUserVerification event) {
        return new CheckableEventChangeUserVerification(event);
    }

    /**
     * The setup wrapper also throws on proceed(String).
     */
    public AbstractCheckableEvent getCheckableEvent(EventKeyGenSetupUserVerification event) {
        return new CheckableEventSetupUserVerification(event);
    }

    /**
     * The one-step wrapper is the only checkable variant that forwards proceed(String) to the
     * low-level event.
     */
    public AbstractCheckableEvent getCheckableEvent(EventSignOneStep event) {
        return new CheckableEventSignOneStepJourney(event);
    }

    /**
     * Any EventVerifyUser passed here gets the multi-step sign wrapper, whose proceed(String)
     * throws.
     */
    public AbstractCheckableEvent getCheckableEvent(EventVerifyUser event) {
        return new CheckableEventSignMultiStepJourney(event);
    }

    /**
     * Same argument type as the EventVerifyUser overload above but a different method name: this
     * returns CheckableEventVerifyUser, which silently ignores proceed(String) instead of
     * throwing.
     */
    public AbstractCheckableEvent getProceedableEvent(EventVerifyUser event) {
        return new CheckableEventVerifyUser(event);
    }


    /**
     * Empty common supertype for all wrappers.
     */
    public class WrappedEvent {

    }

    /**
     * Base for every wrapper: it holds the low-level event as EventAbortable and implements that
     * interface itself, so a wrapper can be passed wherever an EventAbortable is expected.
     */
    public abstract class AbstractProceedableEvent extends WrappedEvent implements EventAbortable {
        /**
         * Set once in the constructor; each subclass passes the same event it also stores under
         * its concrete type.
         */
        private final EventAbortable mAbortableEvent;

        public AbstractProceedableEvent(EventAbortable event) {
            mAbortableEvent = event;
        }

        @Override
        public void abort() {
            // Abort goes through PresenterImpl.abortEvent with the wrapped low-level event, not
            // through a call to the event's own abort.
            PresenterImpl.abortEvent(mAbortableEvent);
        }

        @Override
        public void spam() {
            // Forwarded unchanged to the low-level event.
            mAbortableEvent.spam();
        }

        // Proceedable related
        public abstract void proceed();

        /**
         * Both proceed forms are abstract here; each subclass chooses which one is valid and makes
         * the other throw or do nothing.
         */
        public abstract void proceed(String data);
    }


    /**
     * Variant for events that need input text; only proceed(String) may be used.
     */
    public abstract class AbstractProceedableEventWithArg extends AbstractProceedableEvent {
        public AbstractProceedableEventWithArg(EventAbortable event) {
            super(event);
        }

        @Override
        public final void proceed() {
            // Declared final, so no subclass can re-enable the argument-free call, and calling it
            // always throws.
            throw new IllegalStateException("Proceedable with Arg must call proceed with data, do NOT use this one!");
        }

        public abstract void proceed(String data);
    }

    /**
     * Variant for events that run user verification: check triggers it and the manager exposes the
     * selected credential.
     */
    public abstract class AbstractCheckableEvent extends AbstractProceedableEvent {
        public AbstractCheckableEvent(EventAbortable event) {
            super(event);
        }

        // Checkable Related
        public abstract void check();

        /**
         * Handlers call this to get the selected Credential before they start verification.
         */
        public abstract UserVerificationManager getUserVerificationManager();
    }

    /**
     * Wraps the association step that asks for registration data; every method forwards to mEvent.
     */
    private class ProceedableEventEnterRegData extends AbstractProceedableEventWithArg {
        private final EventAssociateEnterRegData mEvent;

        public ProceedableEventEnterRegData(EventAssociateEnterRegData event) {
            super(event);
            mEvent = event;
        }

        @Override
        public void proceed(String data) {
            // The entered text goes to the low-level event as it is; this class does no
            // validation.
            mEvent.proceed(data);
        }

        @Override
        public Flow getFlow() {
            return mEvent.getFlow();
        }

        @Override
        public Flow.Step getStep() {
            return mEvent.getStep();
        }

        @Override
        public void setUserData(String key, Object userData) {
            mEvent.setUserData(key, userData);
        }

        @Override
        public <T> T getUserData(String key) {
            return mEvent.<T>getUserData(key);
        }

        @Override
        public <T> T getUserData(String key, T def) {
            return mEvent.<T>getUserData(key, def);
        }
    }

    /**
     * Identical in shape to ProceedableEventEnterRegData, but for the key generation data step.
     */
    private class ProceedableEventEnterKeyGenData extends AbstractProceedableEventWithArg {
        private final EventKeyGenEnterData mEvent;

        public ProceedableEventEnterKeyGenData(EventKeyGenEnterData event) {
            super(event);
            mEvent = event;
        }

        @Override
        public void proceed(String data) {
            mEvent.proceed(data);
        }

        @Override
        public Flow getFlow() {
            return mEvent.getFlow();
        }

        @Override
        public Flow.Step getStep() {
            return mEvent.getStep();
        }

        @Override
        public void setUserData(String key, Object userData) {
            mEvent.setUserData(key, userData);
        }

        @Override
        public <T> T getUserData(String key) {
            return mEvent.<T>getUserData(key);
        }

        @Override
        public <T> T getUserData(String key, T def) {
            return mEvent.<T>getUserData(key, def);
        }
    }

    /**
     * Wraps the change-user-verification event, which has no pop code input.
     */
    private class CheckableEventChangeUserVerification extends AbstractCheckableEvent {
        private final EventChangeUserVerification mEvent;

        public CheckableEventChangeUserVerification(EventChangeUserVerification event) {
            super(event);
            mEvent = event;
        }

        @Override
        public void proceed(String data) {
            // No pop code is requested for this event, so the data form is rejected with an
            // exception.
            throw new IllegalStateException("This Event has no pop code asked!");
        }

        @Override
        public void check() {
            mEvent.check();
        }

        @Override
        public UserVerificationManager getUserVerificationManager() {
            return mEvent.getUserVerificationManager();
        }

        /**
         * The argument-free proceed is the valid way to continue this event.
         */
        @Override
        public void proceed() {
            mEvent.proceed();
        }

        @Override
        public Flow getFlow() {
            return mEvent.getFlow();
        }

        @Override
        public Flow.Step getStep() {
            return mEvent.getStep();
        }

        @Override
        public void setUserData(String key, Object userData) {
            mEvent.setUserData(key, userData);
        }

        @Override
        public <T> T getUserData(String key) {
            return mEvent.<T>getUserData(key);
        }

        @Override
        public <T> T getUserData(String key, T def) {
            return mEvent.<T>getUserData(key, def);
        }
    }

    /**
     * Wraps the key generation step that sets up user verification; SetupUserVerificationHandler
     * obtains it.
     */
    private class CheckableEventSetupUserVerification extends AbstractCheckableEvent {
        private final EventKeyGenSetupUserVerification mEvent;

        public CheckableEventSetupUserVerification(EventKeyGenSetupUserVerification event) {
            super(event);
            mEvent = event;
        }

        @Override
        public void proceed() {
            mEvent.proceed();
        }

        @Override
        public void proceed(String data) {
            // Rejected for the same reason as in the change variant: no pop code is asked here.
            throw new IllegalStateException("This Event has no pop code asked!");
        }

        @Override
        public void check() {
            mEvent.check();
        }

        @Override
        public UserVerificationManager getUserVerificationManager() {
            return mEvent.getUserVerificationManager();
        }

        @Override
        public Flow getFlow() {
            return mEvent.getFlow();
        }

        @Override
        public Flow.Step getStep() {
            return mEvent.getStep();
        }

        @Override
        public void setUserData(String key, Object userData) {
            mEvent.setUserData(key, userData);
        }

        @Override
        public <T> T getUserData(String key) {
            return mEvent.<T>getUserData(key);
        }

        @Override
        public <T> T getUserData(String key, T def) {
            return mEvent.<T>getUserData(key, def);
        }
    }

    /**
     * Wraps the one-step sign event and is the only checkable wrapper where both proceed forms
     * reach the low-level event.
     */
    private class CheckableEventSignOneStepJourney extends AbstractCheckableEvent {
        private final EventSignOneStep mEvent;

        public CheckableEventSignOneStepJourney(EventSignOneStep event) {
            super(event);
            mEvent = event;
        }

        /**
         * Forwards the data, for example a pop code, to the low-level one-step event.
         */
        @Override
        public void proceed(String data) {
            mEvent.proceed(data);
        }

        @Override
        public void proceed() {
            mEvent.proceed();
        }

        @Override
        public void check() {
            mEvent.check();
        }

        @Override
        public UserVerificationManager getUserVerificationManager() {
            return mEvent.getUserVerificationManager();
        }

        @Override
        public Flow getFlow() {
            return mEvent.getFlow();
        }

        @Override
        public Flow.Step getStep() {
            return mEvent.getStep();
        }

        @Override
        public void setUserData(String key, Object userData) {
            mEvent.setUserData(key, userData);
        }

        @Override
        public <T> T getUserData(String key) {
            return mEvent.<T>getUserData(key);
        }

        @Override
        public <T> T getUserData(String key, T def) {
            return mEvent.<T>getUserData(key, def);
        }
    }

    /**
     * Despite holding an EventVerifyUser, getCheckableEvent(EventVerifyUser) returns this class
     * for the multi-step signing journey.
     */
    private class CheckableEventSignMultiStepJourney extends AbstractCheckableEvent {
        private final EventVerifyUser mEvent;

        public CheckableEventSignMultiStepJourney(EventVerifyUser event) {
            super(event);
            mEvent = event;
        }

        @Override
        public void proceed(String data) {
            // Throws, so a caller holding this wrapper must continue with proceed() or check().
            throw new IllegalStateException("This Event has no pop code asked!");
        }

        @Override
        public void proceed() {
            mEvent.proceed();
        }

        @Override
        public void check() {
            mEvent.check();
        }

        @Override
        public UserVerificationManager getUserVerificationManager() {
            return mEvent.getUserVerificationManager();
        }

        @Override
        public Flow getFlow() {
            return mEvent.getFlow();
        }

        @Override
        public Flow.Step getStep() {
            return mEvent.getStep();
        }

        @Override
        public void setUserData(String key, Object userData) {
            mEvent.setUserData(key, userData);
        }

        @Override
        public <T> T getUserData(String key) {
            return mEvent.<T>getUserData(key);
        }

        @Override
        public <T> T getUserData(String key, T def) {
            return mEvent.<T>getUserData(key, def);
        }
    }

    /**
     * Returned only by getProceedableEvent(EventVerifyUser); it behaves like the multi-step
     * wrapper except for proceed(String).
     */
    private class CheckableEventVerifyUser extends AbstractCheckableEvent {
        private final EventVerifyUser mEvent;

        public CheckableEventVerifyUser(EventVerifyUser event) {
            super(event);
            mEvent = event;
        }

        /**
         * The data call is a no-op here rather than an error, so no exception reaches the caller.
         */
        @Override
        public void proceed(String data) {
            // do nothing
        }

        @Override
        public void proceed() {
            mEvent.proceed();
        }

        @Override
        public void check() {
            mEvent.check();
        }

        @Override
        public UserVerificationManager getUserVerificationManager() {
            return mEvent.getUserVerificationManager();
        }

        @Override
        public Flow getFlow() {
            return mEvent.getFlow();
        }

        @Override
        public Flow.Step getStep() {
            return mEvent.getStep();
        }

        @Override
        public void setUserData(String key, Object userData) {
            mEvent.setUserData(key, userData);
        }

        @Override
        public <T> T getUserData(String key) {
            return mEvent.<T>getUserData(key);
        }

        @Override
        public <T> T getUserData(String key, T def) {
            return mEvent.<T>getUserData(key, def);
        }
    }
}
