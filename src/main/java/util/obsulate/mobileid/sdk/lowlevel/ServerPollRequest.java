/*
 * Runs one server poll as two steps, in order. The poll step fetches the device state and, when
 * the server holds a request, builds the matching sequencer. The complete step then either starts
 * that sequencer or reports the poll's own result to listeners. The operation field carries the
 * built sequencer from the first step to the second. A POP code given here goes only to key
 * generation and key registration.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrotec.mobileid.sdk.lowlevel.ResultUserDataKeys;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * Polls the server once and starts the flow for the operation it returns (key generation, key
 * registration or signing). Without an operation the poll result is shown and the status goes
 * back to READY; a started operation sets READY itself when it ends.
 */
public final class ServerPollRequest extends Sequencer {

    /** The POP code already known, e.g. from the activation QR code; null when none is. */
    private final String popCode;
    /**
     * Set only by the poll step for a recognised command and null for every other outcome; this
     * tells the complete step whether to hand over or to report.
     */
    private Sequencer operation;

    public ServerPollRequest(LowLevelServiceImpl client) {
        this(client, null);
    }

    public ServerPollRequest(LowLevelServiceImpl client, String popCode) {
        super(client);
        this.popCode = popCode;
    }

    @Override
    protected final void execute2() {
        // The poll step must run first, because the complete step reads the operation and the
        // result code it leaves.
        runSequence(pollStep, completeStep);
    }

    private final Step pollStep = new Step() {
        @Override
        public void run2() {
            PollStartsEvent event = new PollStartsEvent();
            client.setCurrentEvent(event);
            client.obtainOperationManager().dispatchEvent(event);
            DeviceInfo response;
            try {
                // Fetches the device state for the stored certificate id; the finally block below
                // flushes pending notifications whether this returns or throws.
                response = client.getUserSession().receive(client.obtainSettingsManager().getCertificateId());
            } catch (SdkException4 e) {
                Context appContext = client.getConfiguration().getAndroidApplicationContext();
                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // With no active network, or one that is neither connected nor connecting, the
                // failure becomes NO_INTERNET_CONNECTION; otherwise it is POLL_FAILED.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                finishWithException(isConnected ? ResultCode.POLL_FAILED : ResultCode.NO_INTERNET_CONNECTION, e);
                return;
            } finally {
                // The poll the pending notifications asked for has run.
                client.obtainNotificationManager().flushPendingNotifications();
            }
            if (!response.isEnabled()) {
                finishWithStatus(ResultCode.POLL_FAILED, response);
                return;
            }
            if (response.getKey() == null) {
                finishWithCode(ResultCode.POLL_NO_REQUEST);
                return;
            }
            // The key's profile name carries the operation code. SIGN_TEXT and SIGN_HASH both lead
            // to SignOperation, and an unrecognised code is reported as POLL_FAILED with the code
            // attached under the unknown-operation data key.
            String operationCode = response.getKey().getProfileName();
            ProtocolCommand command = ProtocolCommand.fromCode(operationCode);
            if (command == ProtocolCommand.GENERATE_KEY) {
                operation = new KeyGenerationFlow(client, response, popCode);
            } else if (command == ProtocolCommand.REGISTER_KEY) {
                operation = new KeyRegistration(client, response, popCode);
            } else if (command == ProtocolCommand.SIGN_TEXT || command == ProtocolCommand.SIGN_HASH) {
                operation = new SignOperation(client, response);
            } else {
                finishWithData(ResultCode.POLL_FAILED, "Unknown operation",
                        ResultUserDataKeys.SERVER_POLL__UNKNOWN_OPERATION, operationCode);
                return;
            }
            finishWithCode(ResultCode.SUCCESS);
        }
    };

    private final Step completeStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            if (operation != null) {
                // The operation sends its own events and sets READY when it ends.
                operation.start();
                return;
            }
            // Packs the code, message, exception and data left by the poll step, for example
            // POLL_NO_REQUEST when the server had no key.
            VoidResult result = new VoidResult(getResultCode(), getResultMessage(), getResultException(), getResultData());
            PollEventBase event = new PollEventBase(result) {
                @Override
                public void proceed() {
                    ServerPollRequest.this.proceed2();
                }
            };
            // Setting, dispatching and waiting all happen while holding getLock(). The step blocks
            // until a listener calls proceed on the event, which forwards to proceed2.
            synchronized (getLock()) {
                client.setCurrentEvent(event);
                client.obtainOperationManager().dispatchEvent(event);
                awaitProceed();
            }
            client.clearCurrentEvent();
            client.getStatusHolder().setStatus(Status.READY);
        }
    };
}
