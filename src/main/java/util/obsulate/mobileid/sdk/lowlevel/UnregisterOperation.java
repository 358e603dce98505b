/*
 * Unregisters the device as a Sequencer operation. execute2 is given unregisterStep and
 * finishStep, and unregisterStep switches to verifyStep through setNextStep only after the
 * acknowledgement has been sent. verifyStep clears local state. finishStep publishes a completion
 * event, waits in awaitProceed, and sets the final status from the result code.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;

public final class UnregisterOperation
        extends Sequencer {
    private final Sequencer.Step unregisterStep = new Sequencer.Step() {
        @Override
        public final void run2() throws InterruptedException {
            Flow lFlow = Flow.UNREGISTER;
            // The event is stored as the client's current event before it is dispatched, so
            // anything that reads the current event during the call sees this progress event,
            // which cannot be aborted.
            ProgressNonAbortableEvent lProgressNonAbortableEvent = new ProgressNonAbortableEvent(lFlow);
            UnregisterOperation.this.client.setCurrentEvent(lProgressNonAbortableEvent);
            UnregisterOperation.this.client.obtainUnregisterManager().dispatchEvent(lProgressNonAbortableEvent);
            try {
                byte[] keyBytes = UnregisterOperation.this.client.obtainSettingsManager().getCertificateId();
                // If sendAck throws, verifyStep is never scheduled, so no local data is removed
                // and the operation ends with UNREGISTER_FAILED.
                UnregisterOperation.this.client.getUserSession().sendAck(keyBytes);
                UnregisterOperation.this.setNextStep(UnregisterOperation.this.verifyStep);
            } catch (SdkException4 e) {
                UnregisterOperation.this.finishWithException(ResultCode.UNREGISTER_FAILED, e);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };
    private final Sequencer.Step verifyStep = new Sequencer.Step() {
        @Override
        public final void run2() throws InterruptedException {
            try {
                // Cleanup runs in this fixed order, and an exception stops it at that point; a
                // failure in deleteCredentials, for example, leaves the logs and stored secrets in
                // place.
                UnregisterOperation.this.client.obtainPollManager().clearEngines();
                UnregisterOperation.this.client.obtainUserVerificationManager().deleteCredentials();
                UnregisterOperation.this.client.obtainActivityLogsManager().clearLogs();
                UnregisterOperation.this.client.obtainSettingsManager().wipeSecrets();
                UnregisterOperation.this.finishWithCode(ResultCode.SUCCESS);
            } catch (UserVerificationException e) {
                UnregisterOperation.this.finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
            } catch (SecureStorageException e) {
                UnregisterOperation.this.finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
            } 
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };
    private final Sequencer.Step finishStep = new Sequencer.Step() {
        @Override
        public final void run2() throws InterruptedException {
            FlowCompletedEvent lEvent = UnregisterOperation.this.createSequenceStep(Flow.UNREGISTER);
            Object object = UnregisterOperation.this.getLock();
            // Setting the current event, dispatching it and the wait in awaitProceed all happen
            // while getLock() is held; the current event is cleared only after the wait returns.
            synchronized (object) {
                UnregisterOperation.this.client.setCurrentEvent(lEvent);
                UnregisterOperation.this.client.obtainUnregisterManager().dispatchEvent(lEvent);
                UnregisterOperation.this.awaitProceed();
            }
            UnregisterOperation.this.client.clearCurrentEvent();
            // Only SUCCESS makes the client INACTIVE; any other result code leaves it READY.
            if (UnregisterOperation.this.getResultCode().equals(ResultCode.SUCCESS)) {
                UnregisterOperation.this.client.getStatusHolder().setStatus(Status.INACTIVE);
            } else {
                UnregisterOperation.this.client.getStatusHolder().setStatus(Status.READY);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };


    public UnregisterOperation(LowLevelServiceImpl stateContext) {
        super(stateContext);
    }

    @Override
    protected final void execute2 () {
        this.runSequence(this.unregisterStep, this.finishStep);
    }
}
