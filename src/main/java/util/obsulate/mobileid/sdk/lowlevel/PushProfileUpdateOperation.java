/*
 * Sends the device's current push subscriptions to the server as a Sequencer operation. execute2
 * runs pushStep, which makes the network call and sets the result code, and then readyStep, which
 * logs the activity and returns the client to READY. Both steps reach shared state only through
 * the enclosing Sequencer's client.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

import java.util.ArrayList;

public final class PushProfileUpdateOperation
        extends Sequencer {
    private final Sequencer.Step pushStep = new Sequencer.Step() {
        @Override
        public final void run2() {
            try {
                ArrayList subscriptions = PushProfileUpdateOperation.this.client.obtainNotificationManager().getPushMethods();
                DeviceInfo deviceInfo = PushProfileUpdateOperation.this.client.getUserSession().sendCommand(PushProfileUpdateOperation.this.client.obtainSettingsManager().getCertificateId(), subscriptions);
                // A disabled profile in the reply counts as a failure, and its DeviceInfo is kept
                // with the result. Only an enabled profile clears the sync-needed flag, so after a
                // failed update the flag stays set for another sync.
                if (deviceInfo.isEnabled()) {
                    PushProfileUpdateOperation.this.client.obtainNotificationManager().setSyncNeeded(false);
                    PushProfileUpdateOperation.this.finishWithCode(ResultCode.SUCCESS);
                } else {
                    PushProfileUpdateOperation.this.finishWithStatus(ResultCode.PUSH_PROFILE_UPDATE_FAILED, deviceInfo);
                }
            } catch (SdkException4 e) {
                PushProfileUpdateOperation.this.finishWithException(ResultCode.PUSH_PROFILE_UPDATE_FAILED, e);
            } 
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };
    private final Sequencer.Step readyStep = new Sequencer.Step() {
        @Override
        public final void run2() throws InterruptedException {
            ActivityType lActivityType = ActivityType.UPDATE_IPMS_PUSH_PROFILE;
            // The activity entry carries the result code held at this point and no extra data; the
            // status is then set to READY whatever that code is.
            PushProfileUpdateOperation.this.publishActivity(PushProfileUpdateOperation.this.getResultCode(), lActivityType, null, null);
            PushProfileUpdateOperation.this.client.getStatusHolder().setStatus(Status.READY);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };
    

    public PushProfileUpdateOperation(LowLevelServiceImpl stateContext) {
        super(stateContext);
    }

    @Override
    protected final void execute2 () {
        this.runSequence(this.pushStep, this.readyStep);
    }
}
