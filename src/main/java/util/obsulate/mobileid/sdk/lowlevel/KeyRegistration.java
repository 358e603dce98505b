/*
 * Registers keys with a server as a chain of steps, where each step does one check or action and
 * then either picks the next step with setNextStep or ends the run through a finishWith call. The
 * chain validates the parameters carried by the DeviceInfo request, checks for root when the
 * parameters ask for it, and obtains and checks a POP code from the caller, an app prompt or a QR
 * code. It then selects and verifies the user's credential, creates one or several keys, and sends
 * each key to the server in turn. Steps share state through the outer fields, so their order
 * matters: generation fills generatedKeys and the sending steps empty it in the same order. A step
 * that needs the app publishes an event and waits in awaitProceed until a callback calls proceed2,
 * abort2 or spam2.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.utils.MidLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the key registration as a Sequencer whose steps are inner classes created once in the
 * constructor; execute2 starts the chain at StartStep and passes CompletionStep as the closing
 * step.
 */
public final class KeyRegistration extends Sequencer {
    private final Context context;
    private final DeviceInfo request;
    private final ClientParameters registrationParams;
    /**
     * Set by the check() callback of the verify-user event and cleared in awaitUserVerification;
     * as an AtomicBoolean, a change made from the callback is seen by the step that reads it.
     */
    protected final AtomicBoolean checkPending;
    /**
     * Bit flags taken from registrationParams.getLength(); the value 128 makes the POP checksum
     * required and checked, and the value 4 makes createKey receive keyLabel instead of null.
     */
    private int configFlags;
    private List<ContextInfoElement> contextInfoElements;
    private ClientParameters currentKey;
    private KeyUsage currentKeyUsage;
    /**
     * Filled by CreateKeyStep in usage order and emptied from the front by PopKeyStep and
     * NextKeyStep, so the first key created is the first key sent.
     */
    private List<ClientParameters> generatedKeys;
    private int keyIndex;
    private KeyUsage keyUsage;
    /**
     * Stays 0 unless bit value 128 is set in configFlags, because ValidateParamsStep only reads
     * the "ps" entry in that case.
     */
    private int popChecksum;
    /**
     * Position in KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION for multi-key runs; it is reset to
     * 0 at the start of each pass (engine lookup, creation, sending), because the previous pass
     * leaves it at the array length.
     */
    private int usageIndex;
    /**
     * The POP code. It can be set by the constructor, by the app through the prompt event, or by
     * parsing a QR code; a value that is already set skips the prompt in QrCheckStep.
     */
    String keyLabel;
    /**
     * Raw QR content from the prompt callback; a non-null value sends the flow through
     * ParseQrStep.
     */
    String qrCode;
    String qrUserId;
    /**
     * Each step field holds the single instance built in the constructor; steps refer to these
     * fields when they choose their successor.
     */
    private final Step startState;
    private final Step validateParamsState;
    private final Step rootCheckState;
    private final Step qrCheckState;
    private final Step parseQrState;
    private final Step userIdCheckState;
    private final Step popCheckState;
    private final Step loadVerificationsState;
    private final Step contextInfoState;
    private final Step selectCredentialState;
    private final Step verifyUserState;
    private final Step unlockStorageState;
    private final Step generateKeysState;
    private final Step finishGenerationState;
    private final Step createKeyState;
    private final Step keyLoopState;
    private final Step prepareRegistrationState;
    private final Step popKeyState;
    private final Step sendRegistrationState;
    private final Step nextKeyState;
    private final Step startActivityState;

    class StartStep implements Step {
        StartStep() {
        }

        @Override
        public final void run2() {
            // The session timeout is armed before anything is published, so the whole registration
            // runs under it.
            armSessionTimeout();

            KeyRegisterStartedEvent event = new KeyRegisterStartedEvent();
            KeyRegistration.this.client.setCurrentEvent(event);
            KeyRegistration.this.client.obtainRegisterManager().dispatchEvent(event);

            // The started event is dispatched without waiting for the app, and control moves
            // straight to validation.
            setNextStep(validateParamsState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class ValidateParamsStep implements Step {
        ValidateParamsStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            // Checks run in a fixed order: signature, key index, key usage, hash option,
            // configuration flags, POP checksum and then engine lookup; the first missing value
            // reports its own error code to the server and ends the run with
            // KEY_REGISTRATION_FAILED.
            if (registrationParams.getSignature() == null) {
                sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid certificate info");
                finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Server request error: Missing or invalid certificate info");
                return;
            }

            Integer integer = registrationParams.getCount();

            // keyUsage is stored before the index check, but the run ends if either value is null,
            // so later steps can rely on both being set.
            keyUsage = registrationParams.getKeyUsage();
            if (integer == null) {
                sendErrorToServer(request, ErrorCode2.INVALID_KEY_INDEX, "Server request error: Missing or invalid key index or key usage");
                finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Server request error: Missing or invalid key index or key usage");
            } else if (keyUsage == null) {
                sendErrorToServer(request, ErrorCode2.INVALID_KEY_USAGE, "Server request error: Missing or invalid key index or key usage");
                finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Server request error: Missing or invalid key index or key usage");
            } else {
                keyIndex = integer;
                if (registrationParams.getVersion() == null) {
                    sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid Hash option param");
                    finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Server request error: Missing or invalid Hash option param");
                } else {
                    Integer integer2 = registrationParams.getLength();
                    if (integer2 == null) {
                        sendErrorToServer(request, ErrorCode2.CONFIGURATION_CONTENT_ERROR, "Server request error: Missing or invalid configuration parameter");
                        finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Server request error: Missing or invalid configuration parameter");
                    } else {
                        configFlags = integer2;
                        Integer integer3 = registrationParams.getIndex("ps");
                        // With configFlags of 132 (128 + 4) the "ps" checksum must be present;
                        // with configFlags of 4 it is ignored and popChecksum keeps 0.
                        if ((configFlags & 128) != 0) {
                            if (integer3 == null) {
                                sendErrorToServer(request, ErrorCode2.CONFIGURATION_CONTENT_ERROR, "Server request error: Missing or invalid POP code checksum (CP bit 8 is set)");
                                finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Server request error: Missing or invalid POP code checksum (CP bit 8 is set)");
                                return;
                            }

                            popChecksum = integer3;
                        }
                        // The engine for keyIndex and the requested usage must exist here, which
                        // is what lets SelectCredentialStep call getCredentialId on the same
                        // lookup without a null check.
                        if (client.obtainPollManager().findEngine(keyIndex, registrationParams.getKeyUsage()) == null) {
                            sendErrorToServer(request, ErrorCode2.INVALID_KEY_USAGE, "Server request error: Missing or invalid key index or key usage");
                            finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Server request error: Missing or invalid key index or key usage");
                        } else {
                            setNextStep(rootCheckState);
                        }
                    }
                }

            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class RootCheckStep implements Step {
        RootCheckStep() {
        }

        @Override
        public final void run2() {
            // Root detection only runs when the parameters contain a "noroot" entry; otherwise the
            // step goes straight to the QR check.
            if (registrationParams.hasEntry("noroot")) {
                client.obtainSecureChannel();
                // Either detector result counts as rooted, which ends the run with DEVICE_ROOTED.
                boolean rooted = com.welrotec.android.root.internal.RootDetector.isRooted() || com.welrotec.android.root.internal.RootDetector.hasRootFiles();

                if (rooted) {
                    sendErrorToServer(request, ErrorCode2.DEFAULT, "Device is rooted");
                    finishWithMessage(ResultCode.DEVICE_ROOTED, "Device is rooted");
                    return;
                }
            }
            setNextStep(qrCheckState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class QrCheckStep implements Step {
        QrCheckStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            // Ask the app for the POP code when it is needed and not known yet
            if (registrationParams.getIndex("ps") != null && (configFlags & 132) != 0 && keyLabel == null) {
                // 132 is 128 | 4, so the app is asked for data when the parameters carry "ps",
                // either bit is set, and no keyLabel is known yet. Example: configFlags 4, "ps"
                // present and keyLabel null shows the prompt, while configFlags 0 never does.
                KeyGenEnterDataEvent event = new KeyGenEnterDataEvent(Flow.KEY_REGISTER) {
                    @Override
                    public void proceed(String qrContent) {
                        KeyRegistration.this.keyLabel = null;
                        KeyRegistration.this.qrUserId = null;
                        KeyRegistration.this.qrCode = qrContent;
                        KeyRegistration.this.proceed2();
                    }

                    // This callback gives the label and user ID directly and clears qrCode, so the
                    // flow skips QR parsing and goes to the user ID check.
                    public void proceed(String keyLabel, String userId) {
                        KeyRegistration.this.keyLabel = keyLabel;
                        KeyRegistration.this.qrUserId = userId;
                        KeyRegistration.this.qrCode = null;
                        KeyRegistration.this.proceed2();
                    }

                    public void abort() {
                        KeyRegistration.this.abort2();
                    }

                    public void spam() {
                        KeyRegistration.this.spam2();
                    }
                };
                // The event is made current, dispatched, and the step then waits in awaitProceed,
                // all under getLock(); the callbacks above resume the step through proceed2,
                // abort2 or spam2.
                synchronized (getLock()) {
                    client.setCurrentEvent(event);
                    client.obtainRegisterManager().dispatchEvent(event);
                    awaitProceed();
                }

                // An abort from the app ends the step here, before any next step is chosen.
                if (handleAbortRequest(request)) {
                    return;
                }
            }

            // A QR value set by the first proceed variant goes to parsing; a null value, from the
            // caller's label, the second variant or no prompt, goes straight to the user ID check.
            if (qrCode == null) {
                setNextStep(userIdCheckState);
            } else {
                setNextStep(parseQrState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class ParseQrStep implements Step {
        ParseQrStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            QrCodeParser qrCodeParser;
            try {
                // Content the parser rejects ends the run with KEY_REGISTRATION_FAILED and the
                // parser's exception.
                qrCodeParser = new QrCodeParser(qrCode);
            } catch (QrCodeException e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Invalid QR code content");
                finishWithException(ResultCode.KEY_REGISTRATION_FAILED, e);
                return;
            }

            // Assign the code to keyLabel
            keyLabel = qrCodeParser.getPopCode();
            // Save the user ID from the code
            qrUserId = qrCodeParser.getUserId();
            setNextStep(userIdCheckState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class UserIdCheckStep implements Step {
        UserIdCheckStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            String userId = client.obtainSettingsManager().getUserId();
            // User ID from QR code
            if (userId != null && qrUserId != null) {
                if (!qrUserId.equals(userId)) {
                    MidLogger.w(KeyRegistration.this.getClass(), this.toString() + ": Invalid user ID: \"" + qrUserId + "\" <> \"" + userId + "\"");
                    sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Invalid user ID");
                    finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Invalid user ID");
                    return;
                }
            }
            setNextStep(popCheckState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class PopCheckStep implements Step {
        PopCheckStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            // Check the POP code checksum (bit 8 set and keyLabel is not null)
            if (keyLabel != null && (configFlags & 128) != 0) {
                // The check digit computed from keyLabel must equal popChecksum from the "ps"
                // entry. When bit value 128 is clear, or no label was obtained, no comparison is
                // made.
                int computedChecksum = LuhnChecker.computeCheckDigit(keyLabel);
                if (popChecksum != computedChecksum) {
                    sendErrorToServer(request, ErrorCode2.INCORRECT_POP_CODE, "Invalid POP code");
                    finishWithMessage(ResultCode.KEY_REGISTRATION_FAILED, "Invalid POP code");
                    return;
                }
            }
            setNextStep(loadVerificationsState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class LoadVerificationsStep implements Step {
        LoadVerificationsStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            contextInfoElements = registrationParams.getAttributes();
            if (contextInfoElements != null) {
                contextInfoElements.isEmpty();
            }

            // Only a non-empty attribute list goes through ContextInfoStep; a null or empty list
            // moves on to credential selection.
            if (contextInfoElements != null && !contextInfoElements.isEmpty()) {
                setNextStep(contextInfoState);
            } else {
                setNextStep(selectCredentialState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    /**
     * Hands the context info elements to the app in a send-data event and waits for it to proceed
     * or abort before moving to credential selection.
     */
    class ContextInfoStep implements Step {
        ContextInfoStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            // Send the context info elements to the app
            if (contextInfoElements != null && !contextInfoElements.isEmpty()) {
                List attributes = contextInfoElements;
                AbstractSendDataEvent event = new AbstractSendDataEvent(Flow.KEY_REGISTER, attributes) {
                    @Override
                    public void proceed() {
                        KeyRegistration.this.proceed2();
                    }

                    @Override
                    public void abort() {
                        KeyRegistration.this.abort2();
                    }

                    @Override
                    public void spam() {
                        KeyRegistration.this.spam2();
                    }
                };
                synchronized (getLock()) {
                    client.setCurrentEvent(event);
                    client.obtainRegisterManager().dispatchEvent(event);
                    awaitProceed();
                }

                if (handleAbortRequest(request)) {
                    return;
                }
            }

            setNextStep(selectCredentialState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class SelectCredentialStep implements Step {
        SelectCredentialStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            // Select the credential that owns the key to register
            Credential selected = client.obtainUserVerificationManager().getSelectedImpl();
            // A credential left selected from earlier is deselected first, so only the credential
            // tied to the key's engine stays selected.
            if (selected != null && selected.isSelected()) {
                selected.deselect();
            }
            // The engine found for keyIndex and the requested usage names the credential that must
            // be used; ValidateParamsStep has already confirmed that this lookup returns an
            // engine.
            String credentialId = client.obtainPollManager().findEngine(keyIndex, registrationParams.getKeyUsage()).getCredentialId();
            client.obtainUserVerificationManager().findCredential(credentialId).select();
            setNextStep(verifyUserState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class VerifyUserStep implements Step {
        VerifyUserStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            boolean noVerificationUsed = true;
            // Verification counts as set up if at least one user verification of the selected
            // credential reports isUsed on its status; the loop stops at the first match.
            Iterator it = client.obtainUserVerificationManager().getSelectedImpl().getUserVerifications().iterator();
            while (it.hasNext()) {
                if (((UserVerification) it.next()).getStatus().isUsed()) {
                    noVerificationUsed = false;
                    break;
                }
            }
            // After the failure is recorded the step returns, so the verify-user event below is
            // not published.
            if (noVerificationUsed) {
                sendErrorToServer(request, ErrorCode2.DEFAULT, "No user verification setup.");
                finishWithMessage(ResultCode.SIGNATURE_FAILED, "No user verification setup.");
                return;
            }

            // proceed() publishes a WaitEvent before resuming, while check() first sets
            // checkPending, which makes the step run awaitUserVerification after the wait.
            AbstractKeyRegisterVerifyUser event = new AbstractKeyRegisterVerifyUser(client.obtainUserVerificationManager()) {
                @Override
                public void proceed() {
                    Flow flow = Flow.KEY_REGISTER;

                    BaseEvent event = new WaitEvent(flow);
                    client.setCurrentEvent(event);
                    client.obtainRegisterManager().dispatchEvent(event);
                    KeyRegistration.this.proceed2();
                }

                @Override
                public void abort() {
                    KeyRegistration.this.abort2();
                }

                @Override
                public void spam() {
                    KeyRegistration.this.spam2();
                }


                @Override
                public void check() {
                    KeyRegistration.this.checkPending.set(true);
                    KeyRegistration.this.proceed2();
                }
            };

            synchronized (getLock()) {
                client.setCurrentEvent(event);
                client.obtainRegisterManager().dispatchEvent(event);
                awaitProceed();
            }
            // Without a pending check, only the abort test decides whether to continue. With one,
            // awaitUserVerification must return true first; it returns false after it has already
            // ended the run or seen an abort.
            if ((!checkPending.get() || awaitUserVerification()) && !handleAbortRequest(request)) {
                setNextStep(unlockStorageState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class UnlockStorageStep implements Step {
        UnlockStorageStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            UserVerificationCredential credential = client.obtainUserVerificationManager().getSelectedImpl();
            try {
                // verify() failures map to three results: storage failure, invalid user secret, or
                // user verification failure, and each is reported to the server before the run
                // ends.
                credential.verify();

            } catch (SecureStorageException storageError) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage");
                finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, storageError);
                return;
            } catch (SdkException3 passcodeError) {
                sendErrorToServer(request, ErrorCode2.USER_CANCEL, "Error accessing secure storage: Invalid passcode");
                finishWithException(ResultCode.INVALID_USER_SECRET, passcodeError);
                return;
            } catch (UserVerificationException e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
                finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
                return;
            }

            // Even when verify() succeeds, a credential without a passcode ends the run with
            // USER_VERIFICATION_FAILURE.
            if (!credential.hasPasscode()) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
                finishWithCode(ResultCode.USER_VERIFICATION_FAILURE);
                return;
            }
            setNextStep(generateKeysState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class GenerateKeysStep implements Step {
        GenerateKeysStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            CryptoEngineManager engineManager = client.obtainPollManager();
            // A multi-key usage walks the whole KEY_USAGES_FOR_MULTI_KEY_GENERATION array; a
            // single usage looks up one engine, since the do-while condition is then false after
            // the first pass.
            if (keyUsage.isMultiKey()) {
                usageIndex = 0;
                currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[usageIndex];
            } else {
                currentKeyUsage = keyUsage;
            }
            // Look up the engine for every key usage to be generated
            do {
                engineManager.findEngine(keyIndex, currentKeyUsage);
                if (keyUsage.isMultiKey()) {
                    usageIndex++;
                    // The break fires once the index reaches the array length, so for an array of
                    // 3 the lookups use indices 0, 1 and 2 and usageIndex ends at 3.
                    if (usageIndex >= KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION.length) {
                        break;
                    }

                    currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[usageIndex];
                }

            } while (keyUsage.isMultiKey());
            setNextStep(finishGenerationState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class FinishGenerationStep implements Step {
        FinishGenerationStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            Flow flow = Flow.KEY_REGISTER;
            // The WaitEvent tells the app that work is in progress before key creation begins.
            BaseEvent event = new WaitEvent(flow);
            client.setCurrentEvent(event);
            client.obtainRegisterManager().dispatchEvent(event);

            // A fresh list is made for each run of this step, so keys from an earlier pass are not
            // sent.
            generatedKeys = new ArrayList();

            // Resets the usage cursor left at the array length by GenerateKeysStep, so creation
            // starts from the first usage.
            if (keyUsage.isMultiKey()) {
                usageIndex = 0;
                currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[usageIndex];
            } else {
                currentKeyUsage = keyUsage;
            }

            setNextStep(createKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class CreateKeyStep implements Step {
        CreateKeyStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            ClientParameters clientParameters;
            KeyHandle keyHandle = client.obtainPollManager().findEngine(keyIndex, currentKeyUsage);

            // Pass the registration parameters to the key handle
            keyHandle.setKeyListener(registrationParams);

            try {
                // The label reaches createKey only when bit value 4 is set in configFlags;
                // otherwise null is passed.
                String label = (configFlags & 4) == 0 ? null : keyLabel;
                if (keyUsage.isMultiKey()) {
                    // For multi-key runs createKey gets a one-based position and the total count;
                    // with an array of 3 the calls are (label, 1, 3), (label, 2, 3) and (label, 3,
                    // 3). A single usage always gets (label, 1, 1).
                    clientParameters = keyHandle.createKey(label, usageIndex + 1, KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION.length);
                } else {
                    clientParameters = keyHandle.createKey(label, 1, 1);
                }
                generatedKeys.add(clientParameters);

            } catch (SdkException engine) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Crypto engine failure");
                finishWithException(ResultCode.CRYPTO_ENGINE_FAILURE, engine);
                return;
            } catch (SecureStorageException storage) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage");
                finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, storage);
                return;
            } catch (SdkException3 storage) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage: Invalid passcode");
                finishWithException(ResultCode.INVALID_USER_SECRET, storage);
                return;
            }

            setNextStep(keyLoopState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class KeyLoopStep implements Step {
        KeyLoopStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            // Advances to the next usage and loops back to CreateKeyStep until every usage has a
            // key, checking for abort between keys; single-key runs go straight on to
            // registration.
            if (keyUsage.isMultiKey()) {
                usageIndex++;
                if (usageIndex < KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION.length) {
                    currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[usageIndex];
                    if (handleAbortRequest(request)) {
                        return;
                    }
                    setNextStep(createKeyState);
                    return;
                }
            }

            setNextStep(prepareRegistrationState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class PrepareRegistrationStep implements Step {
        PrepareRegistrationStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            Flow flow = Flow.KEY_REGISTER;

            // Another WaitEvent is published before the keys are sent to the server.
            BaseEvent event = new WaitEvent(flow);
            client.setCurrentEvent(event);
            client.obtainRegisterManager().dispatchEvent(event);

            setNextStep(popKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class PopKeyStep implements Step {
        PopKeyStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            // Resets the cursor again so that currentKeyUsage matches the first key in
            // generatedKeys.
            if (keyUsage.isMultiKey()) {
                usageIndex = 0;
                currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[usageIndex];
            } else {
                currentKeyUsage = keyUsage;
            }
            // Takes the first generated key; generatedKeys has at least one entry here because
            // CreateKeyStep adds one for every usage before KeyLoopStep moves on.
            currentKey = generatedKeys.remove(0);
            setNextStep(sendRegistrationState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class SendRegistrationStep implements Step {
        SendRegistrationStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            try {
                // Sends the current key with the stored certificate ID and the request's serial
                // number and URL; a reply that is not enabled ends the run with that reply as the
                // status.
                DeviceInfo deviceInfo = client.getUserSession().sendRequest(client.obtainSettingsManager().getCertificateId(), request.getSerialNumber(), request.getUrl(), currentKey);
                if (deviceInfo.isEnabled()) {
                    setNextStep(nextKeyState);
                    return;
                }

                finishWithStatus(ResultCode.KEY_REGISTRATION_FAILED, deviceInfo);
            } catch (SdkException4 networkError) {
                // On a network error the active network decides the result code: connected or
                // connecting gives KEY_REGISTRATION_FAILED, while no active network (a null
                // NetworkInfo) or a disconnected one gives NO_INTERNET_CONNECTION.
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    finishWithException(ResultCode.KEY_REGISTRATION_FAILED, networkError);
                } else {
                    finishWithException(ResultCode.NO_INTERNET_CONNECTION, networkError);
                }


            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class NextKeyStep implements Step {
        NextKeyStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            if (keyUsage.isMultiKey()) {
                // Moves to the next usage and sends the next stored key, checking for abort before
                // each send; when the index reaches the array length, every key has been sent.
                usageIndex++;

                if (usageIndex < KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION.length) {
                    currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[usageIndex];
                    if (handleAbortRequest(request)) {
                        return;
                    }
                    // The keys were added in usage order, so removing from the front keeps each
                    // key paired with its usageIndex.
                    currentKey = generatedKeys.remove(0);
                    setNextStep(sendRegistrationState);
                    return;
                }
            }
            // Success is reached only after the server has accepted every key, or the single key.
            finishWithCode(ResultCode.SUCCESS);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    class CompletionStep implements Step {
        CompletionStep() {
        }

        @Override
        public final void run2() throws InterruptedException {
            Credential selectedImpl = client.obtainUserVerificationManager().getSelectedImpl();
            // Clears the credential selection made during the run if it is still selected.
            if (!(selectedImpl == null || !selectedImpl.isSelected() || selectedImpl == null)) {
                selectedImpl.deselect();
            }

            // The activity is recorded with the final result code before the completion event goes
            // to the app.
            publishActivity(getResultCode(), ActivityType.KEY_REGISTRATION, null, null);
            VoidResult voidResult = new VoidResult(getResultCode(), getResultMessage(), getResultException(), getResultData());
            AbstractKeyRegisterCompleted event = new AbstractKeyRegisterCompleted(voidResult) {
                @Override
                public void proceed() {
                    KeyRegistration.this.proceed2();
                }
            };
            synchronized (getLock()) {
                client.setCurrentEvent(event);
                client.obtainRegisterManager().dispatchEvent(event);
                awaitProceed();
            }
            // After the app proceeds past the completion event, the current event is cleared and
            // the client status is set back to READY.
            client.clearCurrentEvent();
            client.getStatusHolder().setStatus(Status.READY);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    /**
     * The steps are built before the other fields. The client field from the super constructor
     * supplies the application context, and the request's getKey() becomes the registration
     * parameters read by every step.
     */
    public KeyRegistration(LowLevelServiceImpl lowLevelServiceImpl, DeviceInfo deviceInfo, String keyLabel) {
        super(lowLevelServiceImpl);
        this.startState = new StartStep();
        this.validateParamsState = new ValidateParamsStep();
        this.rootCheckState = new RootCheckStep();
        this.qrCheckState = new QrCheckStep();
        this.parseQrState = new ParseQrStep();
        this.userIdCheckState = new UserIdCheckStep();
        this.popCheckState = new PopCheckStep();
        this.loadVerificationsState = new LoadVerificationsStep();
        this.contextInfoState = new ContextInfoStep();
        this.selectCredentialState = new SelectCredentialStep();
        this.verifyUserState = new VerifyUserStep();
        this.unlockStorageState = new UnlockStorageStep();
        this.generateKeysState = new GenerateKeysStep();
        this.finishGenerationState = new FinishGenerationStep();
        this.createKeyState = new CreateKeyStep();
        this.keyLoopState = new KeyLoopStep();
        this.prepareRegistrationState = new PrepareRegistrationStep();
        this.popKeyState = new PopKeyStep();
        this.sendRegistrationState = new SendRegistrationStep();
        this.nextKeyState = new NextKeyStep();
        this.startActivityState = new CompletionStep();
        this.context = client.getConfiguration().getAndroidApplicationContext();
        this.request = deviceInfo;
        this.registrationParams = this.request.getKey();
        this.checkPending = new AtomicBoolean(false);
        // A non-null keyLabel given here makes QrCheckStep skip the app prompt.
        this.keyLabel = keyLabel;
    }

    /**
     * Repeats while checkPending is set: it fetches the check result from the selected credential,
     * clears the flag, and dispatches the result to the app through the operation manager, waiting
     * for it to proceed. The loop runs again only if something sets checkPending during that wait.
     */
    private boolean awaitUserVerification() throws InterruptedException {
        while (checkPending.get()) {
            VoidResult checkUserVerification;
            try {
                checkUserVerification = client.obtainUserVerificationManager().getSelectedImpl().checkUserVerification();
            } catch (UserVerificationException userVerificationException) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
                finishWithException(ResultCode.USER_VERIFICATION_FAILURE, userVerificationException);
                return false;
            }
            // The flag is cleared before the result is dispatched, so a new check requested during
            // the wait gives another pass instead of being lost.
            checkPending.set(false);

            if (!handleAbortRequest(request)) {
                // The "PLUGIN" entry is taken out of the result's user data and passed to the
                // event separately, so the result itself no longer carries it.
                String pluginData = (String) checkUserVerification.getUserData("PLUGIN");
                checkUserVerification.removeUserData("PLUGIN");
                synchronized (getLock()) {
                    Flow flow = Flow.KEY_REGISTER;
                    client.obtainOperationManager().dispatchEvent(new UserVerificationCheckResult(flow, checkUserVerification, pluginData));
                    awaitProceed();
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the chain at StartStep and gives CompletionStep as the closing step.
     */
    @Override
    protected final void execute2() {
        runSequence(startState, startActivityState);
    }
}
