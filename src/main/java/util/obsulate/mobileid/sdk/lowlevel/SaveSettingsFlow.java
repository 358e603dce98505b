/*
 * Runs the save-settings flow as two steps in a fixed order. The first step persists the settings
 * through the settings manager. The second publishes a flow-completed event as the client's
 * current event and waits to proceed. Each persist failure maps to its own result code.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;

public final class  SaveSettingsFlow extends Sequencer {

    private final Step verifyStep = new Step() {
        @Override
        public final void run2() {
            // A user-verification failure and a storage failure map to different result codes.
            // Each returns at once, so SUCCESS is set only when persist completes.
            try {
                client.obtainSettingsManager().persist();
            } catch (UserVerificationException e) {
                finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
                return;
            } catch (SecureStorageException e) {
                finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
                return;
            }
            finishWithCode(ResultCode.SUCCESS);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step saveStep = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            FlowCompletedEvent event = createSequenceStep(Flow.SAVE_SETTINGS);
            // Setting the current event, dispatching it and awaitProceed all run inside one block
            // synchronized on getLock(). If awaitProceed throws InterruptedException, it leaves
            // run2 before clearCurrentEvent.
            synchronized (getLock()) {
                client.setCurrentEvent(event);
                client.obtainSettingsManager().dispatchEvent(event);
                awaitProceed();
            }
            client.clearCurrentEvent();
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    public SaveSettingsFlow(LowLevelServiceImpl _client) {
        super(_client);
    }

    @Override
    protected final void execute2() {
        // The verify step is passed first, ahead of the save step.
        runSequence(verifyStep, saveStep);
    }
}
