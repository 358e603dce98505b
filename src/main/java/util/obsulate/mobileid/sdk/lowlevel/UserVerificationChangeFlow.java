/*
 * Runs the change-user-verification flow as a Sequencer of steps that talk to the listener through
 * events dispatched by the change manager and then wait in awaitProceed. verifyStep offers an
 * event whose callbacks record the listener's choice in abortRequested. A check() choice leads to
 * pluginStep, which runs the selected credential's verification and reports each result, and any
 * other choice goes to finishStep. finishStep records the result code and saves credentials.
 * startStep publishes that code, clears the selection and sets the status to READY.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UserVerificationChangeFlow extends Sequencer
{
    private final Sequencer.Step verifyStep = new Sequencer.Step()
    {
        @Override
        public final void run2()
                throws InterruptedException
        {
            // check() and proceed() require a selected credential and throw IllegalStateException
            // when none is set.
            final AbstractChangeUserVerification evt = new AbstractChangeUserVerification(
                    UserVerificationChangeFlow.this.client.obtainUserVerificationManager())
            {
                @Override
                public final void abort()
                {
                    UserVerificationChangeFlow.this.abortRequested.set(false);
                    UserVerificationChangeFlow.this.abort2();
                }

                @Override
                public final void spam()
                {
                    UserVerificationChangeFlow.this.abortRequested.set(false);
                    UserVerificationChangeFlow.this.spam2();
                }

                @Override
                public final void check()
                {
                    UserVerificationChangeFlow.this.abortRequested.set(true);
                    if (UserVerificationChangeFlow.this.client.obtainUserVerificationManager().getSelectedImpl() == null)
                    {
                        throw new IllegalStateException("Credential not selected");
                    }
                    UserVerificationChangeFlow.this.proceed2();
                }

                @Override
                public final void proceed()
                {
                    UserVerificationChangeFlow.this.abortRequested.set(false);
                    if (UserVerificationChangeFlow.this.client.obtainUserVerificationManager().getSelectedImpl() == null)
                    {
                        throw new IllegalStateException("Credential not selected");
                    }
                    // proceed() dispatches a WaitEvent before calling proceed2.
                    UserVerificationChangeFlow.this.client.obtainChangeUserVerificationManager()
                            .dispatchEvent(new WaitEvent(
                                    Flow.USER_VERIFICATION_CHANGE));

                    UserVerificationChangeFlow.this.proceed2();
                }
            };
            // The event is made current, dispatched and waited on under the lock from getLock().
            // The listener's choice is read afterwards from abortRequested.
            synchronized (getLock())
            {
                UserVerificationChangeFlow.this.client.setCurrentEvent(evt);
                UserVerificationChangeFlow.this.client.obtainChangeUserVerificationManager().dispatchEvent(evt);

                awaitProceed();
            }
            // True here means the listener's last call was check(), so credential verification
            // follows. After proceed(), abort() or spam(), a WaitEvent is dispatched and
            // finishStep decides between ABORTED and SUCCESS from the aborted flag.
            if (UserVerificationChangeFlow.this.abortRequested.get())
            {
                setNextStep(UserVerificationChangeFlow.this.pluginStep);
            }
            else
            {
                WaitEvent abort = new WaitEvent(Flow.USER_VERIFICATION_CHANGE);
                UserVerificationChangeFlow.this.client.setCurrentEvent(abort);
                UserVerificationChangeFlow.this.client.obtainChangeUserVerificationManager().dispatchEvent(abort);

                setNextStep(UserVerificationChangeFlow.this.finishStep);
            }
        }

        @Override
        public final String toString()
        {
            return super.toString();
        }
    };

    private final Sequencer.Step pluginStep = new Sequencer.Step()
    {
        @Override
        public final void run2()
                throws InterruptedException
        {
            VoidResult pluginsResult;
            String userSecretData;
            // Each pass runs the selected credential's checkUserVerification. A
            // UserVerificationException or a set aborted flag ends the flow at once, without
            // setting a next step.
            do
            {
                try
                {
                    pluginsResult = UserVerificationChangeFlow.this.client.obtainUserVerificationManager()
                            .getSelectedImpl().checkUserVerification();
                }
                catch (UserVerificationException exc)
                {
                    finishWithException(ResultCode.USER_VERIFICATION_FAILURE, exc);

                    return;
                }
                if (UserVerificationChangeFlow.this.aborted.get())
                {
                    finishWithCode(ResultCode.ABORTED);

                    return;
                }
                // The "PLUGIN" entry is taken out as a String and removed from the result, so the
                // check event carries it only as its separate third argument.
                userSecretData = (String)pluginsResult.getUserData("PLUGIN");

                pluginsResult.removeUserData("PLUGIN");
                synchronized (getLock())
                {
                    UserVerificationCheckResult checkEvent = new UserVerificationCheckResult(
                            Flow.USER_VERIFICATION_CHANGE, pluginsResult, userSecretData);

                    UserVerificationChangeFlow.this.client.obtainChangeUserVerificationManager()
                            .dispatchEvent(checkEvent);

                    awaitProceed();
                }
            }
            while (UserVerificationChangeFlow.this.abortRequested.get());
            WaitEvent verifiedEvent = new WaitEvent(Flow.USER_VERIFICATION_CHANGE);
            UserVerificationChangeFlow.this.client.setCurrentEvent(verifiedEvent);
            UserVerificationChangeFlow.this.client.obtainChangeUserVerificationManager().dispatchEvent(verifiedEvent);

            setNextStep(UserVerificationChangeFlow.this.finishStep);
        }

        @Override
        public final String toString()
        {
            return super.toString();
        }
    };

    private final Sequencer.Step finishStep = new Sequencer.Step()
    {
        @Override
        public final void run2()
                throws InterruptedException
        {
            try
            {
                UserVerificationManagerImpl verificationManager = UserVerificationChangeFlow.this.client.obtainUserVerificationManager();
                // An aborted flow still saves credentials. Otherwise any selected credential is
                // verified and deselected before SUCCESS is recorded.
                if (UserVerificationChangeFlow.this.aborted.get())
                {
                    finishWithCode(ResultCode.ABORTED);
                }
                else
                {
                    UserVerificationCredential cred = verificationManager.getSelectedImpl();
                    if (cred != null)
                    {
                        cred.verify();

                        cred.deselect();
                    }
                    finishWithCode(ResultCode.SUCCESS);
                }
                // saveCredentials runs after a code is chosen, so if it throws, finishWithCode is
                // called a second time with the failure code mapped from that exception.
                verificationManager.saveCredentials();
            }
            catch (SecureStorageException exc)
            {
                finishWithCode(ResultCode.INTERNAL_STORAGE_FAILURE);
            }
            catch (UserVerificationException exc)
            {
                finishWithCode(ResultCode.USER_VERIFICATION_FAILURE);
            }
            catch (SdkException3 exc)
            {
                finishWithCode(ResultCode.INVALID_USER_SECRET);
            }
        }

        @Override
        public final String toString()
        {
            return super.toString();
        }
    };

    private final Sequencer.Step startStep = new Sequencer.Step()
    {
        @Override
        public final void run2()
                throws InterruptedException
        {
            // Publishes whatever result code getResultCode holds, then drops any credential
            // selection before the completion event is dispatched.
            publishActivity(getResultCode(), ActivityType.CHANGE_USER_VERIFICATION, null, null);
            Credential selectedCredential = UserVerificationChangeFlow.this.client.obtainUserVerificationManager().getSelectedImpl();
            if (selectedCredential != null)
            {
                selectedCredential.deselect();
            }
            FlowCompletedEvent stepEvent = createSequenceStep(Flow.USER_VERIFICATION_CHANGE);
            synchronized (getLock())
            {
                UserVerificationChangeFlow.this.client.setCurrentEvent(stepEvent);
                UserVerificationChangeFlow.this.client.obtainChangeUserVerificationManager().dispatchEvent(stepEvent);

                awaitProceed();
            }
            // Runs after awaitProceed returns for the completion event.
            UserVerificationChangeFlow.this.client.clearCurrentEvent();

            UserVerificationChangeFlow.this.client.getStatusHolder().setStatus(Status.READY);
        }

        @Override
        public final String toString()
        {
            return super.toString();
        }
    };

    /**
     * Written by the verifyStep event's callbacks, where only check() sets it true. verifyStep and
     * the pluginStep loop read it to pick the next step.
     */
    final AtomicBoolean abortRequested = new AtomicBoolean(false);

    public UserVerificationChangeFlow(LowLevelServiceImpl client)
    {
        super(client);
    }

    @Override
    protected final void execute2()
    {
        // verifyStep is passed first, pluginStep and finishStep are reached only through
        // setNextStep inside the steps, and startStep is given to runSequence as its second
        // argument.
        runSequence(this.verifyStep, this.startStep);
    }
}
