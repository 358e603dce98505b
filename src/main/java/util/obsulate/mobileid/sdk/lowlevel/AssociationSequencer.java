/*
 * Associates this client with the server through a fixed chain of Sequencer steps. The start step
 * dispatches an event asking the app for one of two inputs: a registration code with a user id and
 * an optional PoP code, or an activation code. It then blocks until the app answers or aborts. An
 * activation code is parsed into the same three values. The registration code is then checked, a
 * wait event is dispatched and the association command is sent. On success the returned key,
 * profile id and user id are persisted and server polling starts. On any other result the failure
 * step reports that result to the app and sets the status to INACTIVE.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class AssociationSequencer extends Sequencer {

    /**
     * These four values are filled by the start step's proceed callbacks. For an activation code,
     * activateStep overwrites the first three with the parsed values. The later steps read them.
     */
    String registrationCode;
    String popCode;
    String userId;
    String activationCode;

    /**
     * Key bytes returned by the association command, also persisted as the certificate id.
     */
    private byte[] clientKey;

    public AssociationSequencer(LowLevelServiceImpl client) {
        super(client);
    }

    /**
     * failureStep is passed as the completion step. It therefore runs after every finished
     * sequence but acts only when the result is not SUCCESS.
     */
    @Override
    protected final void execute2() {
        runSequence(
                startStep,
                failureStep
        );
    }

    /**
     * Announces the start first, then dispatches the data entry event and waits. Dispatching and
     * waiting under the lock matters: a proceed or abort from another thread blocks on the same
     * monitor until awaitProceed is waiting, so it cannot notify too early.
     */
    private final Step startStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            AssociateStartEvent event = new AssociateStartEvent();
            client.setCurrentEvent(event);
            client.obtainRegisterManager().dispatchEvent(event);

            synchronized (getLock()) {
                final AbstractAssociateEnterRegDataEvent event2 = new AbstractAssociateEnterRegDataEvent() {

                    @Override
                    public void proceed(String registrationCode, String popCode, String userId) {
                        // On invalid input, assertRegCodeAndUserId throws before proceed2 runs.
                        // The caller gets an IllegalArgumentException and the step keeps waiting
                        // for another call.
                        assertRegCodeAndUserId(registrationCode, popCode, userId, null);
                        proceed2();
                    }

                    @Override
                    public void proceed(String activationCode) {
                        assertRegCodeAndUserId(null, null, null, activationCode);
                        proceed2();
                    }

                    // Stores all four values, clearing the ones not given. With an activation code
                    // nothing is checked here. Without one, the registration code and user id must
                    // be non-empty and the PoP code must be null or non-empty. Example:
                    // proceed("R1", "", "u1") throws the PoP code error, while proceed("R1", null,
                    // "u1") passes.
                    void assertRegCodeAndUserId(String registrationCode, String popCode, String userId, String activationCode) {
                        AssociationSequencer.this.registrationCode = registrationCode;
                        AssociationSequencer.this.popCode = popCode;
                        AssociationSequencer.this.userId = userId;
                        AssociationSequencer.this.activationCode = activationCode;

                        if (AssociationSequencer.this.activationCode == null) {
                            if (AssociationSequencer.this.registrationCode == null || AssociationSequencer.this.registrationCode.isEmpty()) {
                                throw new IllegalArgumentException("Registration code MUST be entered");
                            }
                            if (AssociationSequencer.this.userId == null || AssociationSequencer.this.userId.isEmpty()) {
                                throw new IllegalArgumentException("User ID MUST be entered");
                            }
                            if (AssociationSequencer.this.popCode != null && AssociationSequencer.this.popCode.isEmpty()) {
                                throw new IllegalArgumentException("PoP code must either be null or non empty string");
                            }
                        }
                    }

                    @Override
                    public void abort() {
                        abort2();
                    }

                    @Override
                    public void spam() {
                        spam2();
                    }

                };
                client.setCurrentEvent(event2);
                client.obtainRegisterManager().dispatchEvent(event2);
                awaitProceed();
            }
            // An abort, spam or timeout during the wait ends the run here. Spam also gives
            // ABORTED, because only the timedOut flag selects TIMEOUT.
            if (aborted.get()) {
                finishWithCode(timedOut.get() ? ResultCode.TIMEOUT : ResultCode.ABORTED);
                return;
            }
            // Only the activation code path needs parsing before validation.
            if (activationCode == null) {
                setNextStep(validateStep);
            } else {
                setNextStep(activateStep);
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };

    private final Step activateStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            // Parses the activation code. A QrCodeException ends the association as
            // ASSOCIATION_FAILED with that exception. Otherwise the parsed registration code, PoP
            // code and user id replace the stored ones.
            QrCodeParser parser;
            try {
                parser = new QrCodeParser(activationCode);
            } catch (QrCodeException e) {
                finishWithException(ResultCode.ASSOCIATION_FAILED, e);
                return;
            }
            registrationCode = parser.getRegistrationCode();
            popCode = parser.getPopCode();
            userId = parser.getUserId();
            setNextStep(validateStep);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };

    private final Step validateStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            // Both entry paths pass through here, so a registration code missing from a parsed
            // activation code is caught before any request is sent.
            if (registrationCode == null || registrationCode.isEmpty()) {
                finishWithMessage(ResultCode.ASSOCIATION_FAILED, "Missing registration code");
                return;
            }
            // The wait event is only dispatched, not awaited. Its abort and spam just set the
            // sequencer flags.
            ProgressAbortableFlow event = new WaitEvent(Flow.ASSOCIATE);
            client.setCurrentEvent(event);
            client.obtainRegisterManager().dispatchEvent(event);

            setNextStep(associateStep);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };

    private final Step associateStep = new Step() {

        @Override
        public void run2() throws InterruptedException {
            // Sends the user id and registration code as UTF-8 bytes, together with the push
            // methods from the notification manager, and gets back a secret. On success it stores
            // three values: the key bytes, the profile id taken from the secret's serial number,
            // and the user id. It then logs a successful association, sets status READY and moves
            // to completeStep.
            Context appContext = client.getConfiguration().getAndroidApplicationContext();
            try {
                ArrayList<String> items = client.obtainNotificationManager().getPushMethods();
                ByteSecret secret = client.getUserSession().sendCommandWithKey(
                        userId.getBytes("UTF-8"),
                        registrationCode.getBytes("UTF-8"),
                        items);
                // When the returned secret reports isSupported as true, the association ends as
                // failed. finishWithStatus carries the secret's status fields into the result, and
                // the failure is logged as an activity.
                if (secret.isSupported()) {
                    finishWithStatus(ResultCode.ASSOCIATION_FAILED, secret);
                    publishActivity(getResultCode(), ActivityType.ASSOCIATION, null, null);
                    return;
                }
                clientKey = secret.getBytes();
                client.obtainSettingsManager().setProfileId(secret.getSerialNumber());
                client.obtainSettingsManager().setUserId(userId);
                client.obtainSettingsManager().setCertificateId(clientKey);
                client.obtainSettingsManager().persist();
                publishActivity(ResultCode.SUCCESS, ActivityType.ASSOCIATION, null, null);
                client.getStatusHolder().setStatus(Status.READY);
                client.obtainSettingsManager().persist();
                setNextStep(completeStep);
            } catch (SdkException4 e) {
                // The active network is checked to tell connection problems from other failures.
                // No active network, or one that is not connected or connecting, gives
                // NO_INTERNET_CONNECTION; otherwise the result is ASSOCIATION_FAILED.
                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(appContext.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    finishWithException(ResultCode.ASSOCIATION_FAILED, e);
                } else {
                    finishWithException(ResultCode.NO_INTERNET_CONNECTION, e);
                }
                publishActivity(getResultCode(), ActivityType.ASSOCIATION, null, null);
            } catch (UserVerificationException e) {
                finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
            } catch (SecureStorageException e) {
                finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
            } catch (UnsupportedEncodingException e) {
                finishWithException(ResultCode.ASSOCIATION_FAILED, e);
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };

    private final Step completeStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            // Ends with SUCCESS and moves the status from the READY set in associateStep to
            // OPERATING. It then starts a ServerPollRequest for this client with the PoP code,
            // which is null when none was entered.
            finishWithCode(ResultCode.SUCCESS);
            client.getStatusHolder().setStatus(Status.OPERATING);
            FactoryManager.getInstance().getSessionManager();
            new ServerPollRequest(client, popCode).start();
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };

    private final Step failureStep = new Step() {
        @Override
        public void run2() throws InterruptedException {
            // Only a non-success result is reported: a FlowCompletedEvent carries the code,
            // message, exception and data. The sequence waits for the app's proceed before it
            // clears the current event and sets the status to INACTIVE.
            if (getResultCode() != ResultCode.SUCCESS) {
                FlowCompletedEvent event = createSequenceStep(Flow.ASSOCIATE);
                synchronized (getLock()) {
                    client.setCurrentEvent(event);
                    client.obtainRegisterManager().dispatchEvent(event);
                    awaitProceed();
                }
                client.clearCurrentEvent();
                client.getStatusHolder().setStatus(Status.INACTIVE);
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    };


}
