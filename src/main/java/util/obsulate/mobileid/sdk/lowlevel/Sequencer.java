/*
 * Runs a multi-step flow on a background executor as a small state machine. Each Step's run2
 * either picks the next step with setNextStep or ends the run with a finish method, which sets the
 * result and clears the current step. A step that needs the app's answer dispatches an event and
 * blocks in awaitProceed on the status holder monitor. It wakes when proceed2, abort2 or spam2 set
 * the shared flags and notify, or when an armed session deadline passes. After the loop a
 * completion step runs with the stored result, which createSequenceStep can wrap into an event.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Sequencer {

    /**
     * One unit of a sequence. run2 must end by calling setNextStep with a different step or by
     * calling a finish method, or runSequence throws.
     */
    protected interface Step {
        void run2() throws InterruptedException;
    }

    protected final LowLevelServiceImpl client;
    /**
     * aborted, spammed and timedOut together record how the last wait ended. All are false after
     * proceed; aborted alone after an abort; aborted plus spammed after spam; aborted plus
     * timedOut after the session deadline passed.
     */
    protected final AtomicBoolean aborted;
    protected final AtomicBoolean spammed;
    protected final AtomicBoolean timedOut;
    /**
     * Ends the wait loop in awaitProceed. It is reset to false at the start of each wait.
     */
    private final AtomicBoolean finished;

    /**
     * The step runSequence runs next; null ends the loop.
     */
    private Step currentStep;
    private Step completionStep;
    private ResultCode resultCode;
    private String resultMessage;
    private Map<String, Object> resultData;
    private Exception resultException;
    /**
     * Absolute time in milliseconds, set by setWaitDuration. It stays 0 until first set, so
     * isWaitElapsed is true before that.
     */
    private long waitUntil;
    /**
     * Absolute time in milliseconds at which awaitProceed times out; 0 means no timeout.
     * armSessionTimeout sets it, and it is reset to 0 when runSequence ends.
     */
    private long sessionDeadline = 0;

    protected Sequencer(LowLevelServiceImpl client) {
        this.client = client;
        this.aborted = new AtomicBoolean(false);
        this.spammed = new AtomicBoolean(false);
        this.timedOut = new AtomicBoolean(false);
        this.finished = new AtomicBoolean(false);
        // checkDebuggerAllowed is called here, in start, and before every step that runSequence
        // runs.
        this.client.obtainSecureChannel().checkDebuggerAllowed();
    }

    /**
     * Returns the status holder, the one monitor used for every wait and notify here. Subclasses
     * must synchronize on it around awaitProceed.
     */
    protected final ConnectionStateMachine getLock() {
        return client.getStatusHolder();
    }

    /**
     * Hands execute2 to the shared executor and returns at once; the flow then runs on an executor
     * thread.
     */
    public final void start() {
        this.client.obtainSecureChannel().checkDebuggerAllowed();
        MobileIdContextHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Sequencer.this.execute2();
            }
        });
    }

    /**
     * Must be called while holding getLock(), because Object.wait needs that monitor. wait
     * releases the monitor, so proceed2, abort2 and spam2 from other threads can enter and notify.
     * Spurious or timed wakeups simply loop until finished is true.
     */
    protected final void awaitProceed() throws InterruptedException {
        finished.set(false);
        while (!finished.get()) {
            // Wakes up every 100 ms to check whether the session deadline has passed
            client.getStatusHolder().wait(100);
            // Example: with a deadline at 10000 ms, a wakeup at 10050 finds it expired. Unless an
            // abort or spam already came, the wait then ends as a timeout.
            boolean expired = sessionDeadline != 0 && (System.currentTimeMillis() > sessionDeadline);
            if (expired && !aborted.get() && !spammed.get()) {
                timedOut.set(true);
                spammed.set(false);
                aborted.set(true);
                finished.set(true);
            }
        }
    }

    /**
     * Signals a normal answer: clears all outcome flags and wakes the waiting step.
     */
    protected final void proceed2() {
        synchronized (client.getStatusHolder()) {
            timedOut.set(false);
            spammed.set(false);
            aborted.set(false);
            finished.set(true);
            client.getStatusHolder().notifyAll();
        }
    }

    protected final void abort2() {
        synchronized (client.getStatusHolder()) {
            setAbortedState();
            client.getStatusHolder().notifyAll();
        }
    }

    protected final void spam2() {
        synchronized (client.getStatusHolder()) {
            setSpamState();
            client.getStatusHolder().notifyAll();
        }
    }

    /**
     * Makes the same flag change as abort2 but without locking or notifying. A thread in
     * awaitProceed still sees the change at its next 100 ms wakeup.
     */
    protected final void setAbortedState() {
        timedOut.set(false);
        spammed.set(false);
        aborted.set(true);
        finished.set(true);
    }

    protected final void setSpamState() {
        timedOut.set(false);
        spammed.set(true);
        aborted.set(true);
        finished.set(true);
    }

    /**
     * Subclasses override this to call runSequence with their first step and their completion
     * step; the base version throws.
     */
    protected void execute2() {
        throw new UnsupportedOperationException();
    }

    /**
     * Runs run2 on the current step until a finish method clears it. resultCode, resultMessage and
     * resultException are cleared first, but resultData is not.
     */
    protected final void runSequence(Step step0, Step fstep) {
        completionStep = fstep;
        try {
            currentStep = step0;
            resultCode = null;
            resultMessage = null;
            resultException = null;
            while (currentStep != null) {
                client.obtainSecureChannel().checkDebuggerAllowed();
                Step previous = currentStep;
                currentStep.run2();
                // A step that neither moved on nor finished would loop forever, so it is rejected.
                // Finishing sets currentStep to null, which never equals the previous step.
                if (previous.equals(currentStep)) {
                    throw new IllegalStateException("Sequencer step MUST always change");
                }
            }
            // Whatever ended the loop must have set a result code, through a finish method or
            // handleAbortRequest.
            if (resultCode == null) {
                throw new IllegalStateException("Result code MUST be set");
            }
            sessionDeadline = 0;
            // The completion step runs after any finished sequence, success or not, with the
            // deadline already cleared. An interrupt during it is dropped.
            if (completionStep != null) {
                try {
                    completionStep.run2();
                } catch (InterruptedException e) {
                    // ignored
                }
            }
            return;
        } catch (InterruptedException e) {
            resultCode = ResultCode.ABORTED;
            resultException = e;
            return;
        } finally {
            // Clears the deadline on every exit, including the IllegalStateException paths.
            sessionDeadline = 0;
        }
    }

    /**
     * Progress event of a waiting step: abort and spam set the flags, which the waiting step sees.
     */
    protected class WaitEvent extends ProgressAbortableFlow {
        public WaitEvent(Flow flow) {
            super(flow);
        }

        @Override
        public void abort() {
            setAbortedState();
        }

        @Override
        public void spam() {
            setSpamState();
        }
    }

    protected final void setNextStep(Step nextStep) {
        currentStep = nextStep;
    }

    /**
     * Each finish method records the result and sets currentStep to null. That ends the
     * runSequence loop once the current run2 returns.
     */
    protected final void finishWithCode(ResultCode code) {
        resultCode = code;
        currentStep = null;
    }

    protected final void finishWithMessage(ResultCode code, String message) {
        resultCode = code;
        resultMessage = message;
        currentStep = null;
    }

    /**
     * data holds alternating keys and values, so it needs at least two elements, and element 0
     * must be a String.
     */
    protected final void finishWithData(ResultCode code, String message, Object... data) {
        resultCode = code;
        resultMessage = message;
        resultData = new HashMap<String, Object>();
        // Only the first key/value pair is stored
        for (int i = 0; i <= 0; i++) {
            resultData.put((String) data[2 * i], data[2 * i + 1]);
        }
        currentStep = null;
    }

    /**
     * Maps DeviceInfo onto the result. The identifier becomes the message, and the version,
     * timeout and device name go under the three IPMS status keys.
     */
    protected final void finishWithStatus(ResultCode code, DeviceInfo info) {
        resultCode = code;
        resultMessage = info.getIdentifier();
        resultData = new HashMap<String, Object>();
        resultData.put("IPMS_STATUS_CODE", info.getVersion());
        resultData.put("IPMS_FORMAT_STATUS_CODE", info.getTimeout());
        resultData.put("IPMS_FORMAT_STATUS_DESCRIPTION", info.getDeviceName());
        currentStep = null;
    }

    /**
     * A null exception leaves resultMessage as it was.
     */
    protected final void finishWithException(ResultCode code, Exception e) {
        resultCode = code;
        resultException = e;
        if (e != null) {
            resultMessage = e.getMessage();
        }
        currentStep = null;
    }

    protected final ResultCode getResultCode() {
        return resultCode;
    }

    protected final String getResultMessage() {
        return resultMessage;
    }

    protected final Exception getResultException() {
        return resultException;
    }

    /**
     * Null until finishWithData or finishWithStatus has run on this sequencer.
     */
    public final Map<String, Object> getResultData() {
        return resultData;
    }

    /**
     * Example: setWaitDuration(5000) called at time 1000 sets waitUntil to 6000, so isWaitElapsed
     * returns true from 6000 on.
     */
    protected final void setWaitDuration(long waitMillis) {
        waitUntil = System.currentTimeMillis() + waitMillis;
    }

    protected final boolean isWaitElapsed() {
        long time = System.currentTimeMillis();
        return time >= waitUntil;
    }

    protected final void armSessionTimeout() {
        // The timeout is in seconds, and multiplying by 1000L does the arithmetic in long.
        // Example: a timeout of 60 gives a deadline 60000 ms from now.
        sessionDeadline = client.getConfiguration().getTimeout() * 1000L + System.currentTimeMillis();
    }

    /**
     * Builds an ERROR protocol request in which each parameter is a one-element String array. tx
     * and msisdn come from the info key's id and name, ec is the decimal error code and em is the
     * message. The request is sent with the stored certificate id to the info's serial number and
     * URL. An SdkException4 from sending is swallowed, so a failed report does not change the
     * flow's result.
     */
    protected final void sendErrorToServer(DeviceInfo info, ErrorCode2 errorCode, String errorMessage) {
        try {
            String transId = info.getKey().getId();
            byte[] secret = client.obtainSettingsManager().getCertificateId();
            String msisdn = info.getKey().getName();
            String serverId = info.getSerialNumber();
            String msisdnUrl = info.getUrl();
            ProtocolCommand type = ProtocolCommand.ERROR;
            String errorCodeAsString = errorCode.getDecimalCode();

            HashMap params = new HashMap();
            params.put("type", new String[]{type.getCode()});
            params.put("tx", new String[]{transId});
            params.put("msisdn", new String[]{msisdn});
            params.put("ec", new String[]{errorCodeAsString});
            params.put("em", new String[]{errorMessage});
            OperationRequest errorRequest = new OperationRequest(ProtocolCommand.ERROR.getCode(), params);

            client.getUserSession().sendRequest(secret,  serverId, msisdnUrl,  errorRequest);
        } catch (SdkException4 e) {
            // ignore
        }
    }

    /**
     * Returns false and does nothing unless the last wait was aborted. Otherwise it reports to the
     * server, with SPAM taking priority over TIMEOUT and TIMEOUT over USER_CANCEL, and ends the
     * sequence as TIMEOUT or ABORTED. Example: with aborted and timedOut set and spammed clear, it
     * sends TIMEOUT and finishes with ResultCode.TIMEOUT.
     */
    protected final boolean handleAbortRequest(DeviceInfo info) {
        if (aborted.get()) {
            ErrorCode2 errorCode = spammed.get() ? ErrorCode2.SPAM : timedOut.get() ? ErrorCode2.TIMEOUT : ErrorCode2.USER_CANCEL;
            String errorMsg = ResultCode.ABORTED.toString();
            sendErrorToServer(info, errorCode, errorMsg);
            resultCode = timedOut.get() ? ResultCode.TIMEOUT : ResultCode.ABORTED;
            currentStep = null;
            return true;
        }
        return false;
    }

    /**
     * Copies the current result fields into a VoidResult, so results set later are not in the
     * event. The event's proceed wakes a step waiting in awaitProceed.
     */
    protected final FlowCompletedEvent createSequenceStep(Flow flow) {
        VoidResult result = new VoidResult(resultCode, resultMessage, resultException, resultData);
        return new FlowCompletedEvent(flow, result) {
            @Override
            public void proceed() {
                Sequencer.this.proceed2();
            }
        };
    }

    /**
     * Appends a record timestamped now to the activity log. Storage and user verification failures
     * are dropped, so they do not change the flow's outcome.
     */
    protected final void publishActivity(ResultCode resultCode, ActivityType type, String additionalData, String docText) {
        try {
            ActivityRecord record = new ActivityRecord(resultCode, new Date(), type, additionalData, docText);
            client.obtainActivityLogsManager().appendEntry(record);
        } catch (SecureStorageException | UserVerificationException ignored) {
            // ignored
        }
    }
}
