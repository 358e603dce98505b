/*
 * Runs a server-requested key generation as a chain of Step objects: each step's run2 does its
 * work and then either picks the following step with setNextStep or ends the flow through a finish
 * call after reporting the error to the server. execute2 starts the chain at initialState and
 * passes startActivityState to runSequence, which publishes the result and returns the client
 * status to READY. Steps share the request fields, the parsed mode and option flags, the POP code
 * and a usage cursor (multiKeyIndex and currentKeyUsage) that prepareKeyUsage resets and
 * advanceMultiKeyUsage moves. Steps that need the client application send an event and block in
 * sendEventSynchronized until its proceed, abort or spam callback resumes the flow.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.PermissionsType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerifications;
import com.welrotec.mobileid.sdk.lowlevel.utils.MidLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>This flow manages key pair generation.</p>
 */
public final class KeyGenerationFlow extends Sequencer {
    
    /**
     * Evaluated after the superclass constructor returns and before the constructor body; used
     * only by submitKeyRequestState to reach the connectivity service.
     */
    private final Context applicationContext = client.getConfiguration().getAndroidApplicationContext();
    /** Incoming KEY request parsed */
    private final DeviceInfo request;
    /** Parameters for key generation obtained from server */
    private final ClientParameters keyParams;
    /** Set to true if user verification was requested from the client application with EventKeyGenSetupUserVerification. */
    protected final AtomicBoolean verificationPending;
    /** Current key generation mode */
    private int mode;
    /** Key usage */
    private KeyUsage keyUsage;
    /** Key index */
    private int keyIndex;
    /** Key option flags */
    private int optionFlags;
    /** POP checksum obtained from server, to be matched against the computed or QR code */
    private int popCodeChecksum;
    /** POP code passed to the flow, entered by the client application or read from the QR code, or null */
    String popCode;
    /** QR code content */
    String qrCodeContent;
    /** User ID contents from the QR code */
    String userId;
    /** Contextual information fields */
    private List<ContextInfoElement> contextInfo;
    /** Set of crypto engines selected based on configuration and server hints */
    private Set<CryptoEngineType> cryptoEngines;
    /** Selected crypto engine type, either by user or automatically because there was only one to choose */
    CryptoEngineType selectedCryptoEngine;
    /** Multi-key usage index currently being processed by the flow */
    private int multiKeyIndex;
    /** Current key usage for operations for which key usage MUST be exactly one of single value from defined set instead of the usual including multiple set of values */
    private KeyUsage currentKeyUsage;
    /** List of keys to be sent to the server */
    private List<ClientParameters> keys;
    /** Type of key currently being submitted to server */
    private ClientParameters currentKey;
    
    /**
     * Prepares for multi-key generation process.
     */
    private void prepareKeyUsage() {
        // Resets the usage cursor before each do/while loop over usages. A multi-key usage starts
        // at entry 0 of the multi-key table. A single usage becomes the current usage and
        // multiKeyIndex is left untouched, so such loops run their body exactly once.
        if (keyUsage.isMultiKey()) {
            multiKeyIndex = 0;
            currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[multiKeyIndex];
        } else {
            currentKeyUsage = keyUsage;
        }
    }
    
    /**
     * Advances processing to next key for multi-key generation.
     * @return {@code true} if processing had advanced, {@code false} if there are no more keys to generate
     */
    private boolean advanceMultiKeyUsage() {
        // Moves the cursor one entry forward and reports whether an entry remains. With a table of
        // three usages, calls after entries 0 and 1 return true, and the call after entry 2
        // returns false. multiKeyIndex is then left at 3 and currentKeyUsage stays on the last
        // entry until prepareKeyUsage runs again. A single usage always returns false.
        if (keyUsage.isMultiKey()) {
            multiKeyIndex++;
            if (multiKeyIndex < KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION.length) {
                currentKeyUsage = KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION[multiKeyIndex];
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Sends specified event to client application.
     */
    private void sendEvent(BaseEvent event) {
        // Records the event as the client's current one before dispatching it; startActivityState
        // clears it once the flow ends.
        client.setCurrentEvent(event);
        client.obtainRegisterManager().dispatchEvent(event);
    }
    
    /**
     * Sends specified and waits until client application thread signals an action to complete on the event.
     */
    private void sendEventSynchronized(BaseEvent event) throws InterruptedException {
        // Dispatching and waiting both happen while holding getLock(), the same lock
        // userVerificationLoopState takes around its own dispatch and wait. The call returns after
        // one of the event's callbacks resumes the flow through proceed2, abort2 or spam2.
        synchronized (getLock()) {
            sendEvent(event);
            awaitProceed();
        }
    }

    /**
     * Constructs instance of this flow.
     * 
     * @param service parent service instance
     * @param request parsed request
     * @param popCode2 POP code known in advance, or null
     */
    public KeyGenerationFlow(LowLevelServiceImpl service, DeviceInfo request, String popCode2) {
        // The mode starts as CREATE and is replaced in validateRequestState. A non-null popCode2
        // lets qrPreparationState skip prompting the client for a QR code or POP code.
        super(service);
        this.request = request;
        this.keyParams = request.getKey();
        this.verificationPending = new AtomicBoolean(false);
        this.popCode = popCode2;
        mode = Mode.CREATE;
    }

    // ------------------------------------------------------------------------
    // ---- States

    private final Step initialState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // The session timeout is armed before any event reaches the client, so it covers every
            // later wait on the client.
            armSessionTimeout();
            sendEvent(new KeyGenStartEvent());
            setNextStep(validateRequestState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step validateRequestState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Each check below reports to the server, then finishes locally and returns without
            // choosing a next step. The order of the checks decides which server error code is
            // sent when several fields are bad; for example, a missing count together with a
            // missing usage yields INVALID_KEY_INDEX.
            if (keyParams.getSignature() == null) {
                sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid certificate info");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid certificate info");
                return;
            }
            Integer keyIndex = keyParams.getCount();
            // keyUsage is stored in the field before its null check, so the field can still be
            // null when the flow ends here.
            keyUsage = keyParams.getKeyUsage();
            if (keyIndex == null) {
                sendErrorToServer(request, ErrorCode2.INVALID_KEY_INDEX, "Server request error: Missing or invalid key index or key usage");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid key index or key usage");
                return;
            }
            if (keyUsage == null) {
                sendErrorToServer(request, ErrorCode2.INVALID_KEY_USAGE, "Server request error: Missing or invalid key index or key usage");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid key index or key usage");
                return;
            }
            KeyGenerationFlow.this.keyIndex = keyIndex;
            // check Hash Algorithm 
            if (keyParams.getVersion() == null) {
                sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid Hash option param");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid Hash option param");
                return;
            }
            // check Configuration Parameter
            Integer optionsBits = keyParams.getLength();
            if(optionsBits == null){
                sendErrorToServer(request, ErrorCode2.CONFIGURATION_CONTENT_ERROR, "Server request error: Missing or invalid configuration parameter");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid configuration parameter");
                return;
            }
            // Two bits of these flags are read later. 0x80 requires a POP code whose check digit
            // matches the server checksum. 0x04 makes qrPreparationState prompt for data and makes
            // createKeyState pass the POP code to the engine.
            optionFlags = optionsBits;
            // Key handling mode
            if(keyParams.getLimit() == null){
                sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid options param");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid options param");
                return;
            }
            int keyOptions = keyParams.getLimit();
            // Bit 0x01 is tested before bit 0x02, so it wins. Option values of 3 or 1 give RESET,
            // 2 gives REPLACE, and 0 or 4 give CREATE.
            if ((keyOptions & 0x01) != 0) {
                mode = Mode.RESET;
            } else if ((keyOptions & 0x02) != 0) {
                mode = Mode.REPLACE;
            } else {
                mode = Mode.CREATE;
            }            
            // check Key type list
            List<String> types = keyParams.getValues("kts");
            // The "kts" list is only checked for presence here; nothing else in this class reads
            // it.
            if (types == null || types.isEmpty()) {
                sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid list of key types param");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid list of key types param");
                return;
            }
            // check secure elements list
            List<String> secureElementIdentifiers = keyParams.getValues("ses");
            // selectEnginesState reads this "ses" list again to build the engine set, so it is
            // never missing or empty by the time that step runs.
            if (secureElementIdentifiers == null || secureElementIdentifiers.isEmpty()) {
                sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid Secure Element list param");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid Secure Element list param");
                return;
            }
            // check Validation Method list only when LoA3 or LoA4
            List<String> validationMethodList = keyParams.getValues("vms");
            Loa level = keyUsage.getLoa();
            // keyUsage is known to be non-null here. For any level other than LOA3 or LOA4,
            // including a null level, the "vms" list may be absent; prepareValidationState then
            // skips filtering.
            boolean isMandatory = Loa.LOA3.equals(level) || Loa.LOA4.equals(level);
            if (isMandatory && (validationMethodList == null || validationMethodList.isEmpty())) {
                sendErrorToServer(request, ErrorCode2.DEFAULT, "Server request error: Missing or invalid Validation Method list param");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid Validation Method list param");
                return;
            }
            // check POP code checksum when POP Code usage is requested
            Integer qrIndex = keyParams.getIndex("ps");
            boolean isQrUsed = (optionFlags & 0x80) != 0;
            if (isQrUsed) {
                if (qrIndex == null) {
                    sendErrorToServer(request, ErrorCode2.CONFIGURATION_CONTENT_ERROR, "Server request error: Missing or invalid POP code checksum (CP bit 8 is set)");
                    finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Server request error: Missing or invalid POP code checksum (CP bit 8 is set)");
                    return;
                } else {
                    popCodeChecksum = qrIndex;
                }
            }
            // Perform Key Operations AFTER validation
            switch (mode) {
                case Mode.CREATE:
                case Mode.REPLACE:
                    setNextStep(checkExistingKeyState);
                    break;
                case Mode.RESET:
                    setNextStep(cleanupState);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step cleanupState = new Step() {
        @Override
        @SuppressWarnings("unchecked")
        public final void run2() throws InterruptedException {
            // Collects the credential IDs of the keys at this index for every requested usage. It
            // then removes every engine that shares one of those IDs, even engines at other
            // indexes or usages. For example, if index 1 uses credential "c1" and index 2 also
            // uses "c1", both keys are removed and reset, and "c1" is destroyed.
            CryptoEngineManager pollManager = client.obtainPollManager();
            boolean pollChange = false;
            boolean credentialsChange = false;
            Set<String> usedCredentialIds = new HashSet<String>();
            prepareKeyUsage();
            do {
                KeyHandle keyHandle = pollManager.findEngine(keyIndex, currentKeyUsage);
                if (keyHandle != null) {
                    usedCredentialIds.add(keyHandle.getCredentialId());
                }
            } while (advanceMultiKeyUsage());
            Set<KeyHandle> keys = new HashSet<KeyHandle>();
            Set<Credential> credentials = new HashSet<Credential>();
            for (String credId : usedCredentialIds) {
                for (KeyHandle keyHandle : pollManager.getEngines()) {
                    if (credId.equals(keyHandle.getCredentialId())) {
                        keys.add(keyHandle);
                        Credential cred = client.obtainUserVerificationManager().findCredential(credId);
                        if (cred != null) {
                            credentials.add(cred);
                        }
                    }
                }
            }
            for (KeyHandle key : keys) {
                pollManager.removeEngine(key);
                key.reset();
                pollChange = true;
            }
            for (Credential cred : credentials) {
                cred.destroy();
                credentialsChange = true;
            }
            // Engines and then credentials are saved only if something was removed. On a failed
            // save the helper has already finished the flow, so the step returns without a next
            // step.
            if (pollChange) {
                if (!removeStoredKeys()) {
                    return;
                }
            }
            if (credentialsChange) {
                if (!verifyCredential()) {
                    return;
                }
            }
            setNextStep(checkExistingKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }

    };

    private final Step checkExistingKeyState = new Step() {
        @Override
        public final void run2() {
            // CREATE fails as soon as any requested usage already has a key at this index. REPLACE
            // skips the check, because its old keys are removed in deleteKeysState after user
            // verification. RESET skips it, because cleanupState has already removed them.
            CryptoEngineManager pollManager = client.obtainPollManager();
            switch (mode) {
                case Mode.CREATE:
                    prepareKeyUsage();
                    do {
                        KeyHandle keyHandle = pollManager.findEngine(keyIndex, currentKeyUsage);
                        if (keyHandle != null) {
                            sendErrorToServer(request, ErrorCode2.CONFIGURATION_ERROR, "Key with requested index and usage already exists");
                            finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Key with requested index and usage already exists");
                            return;
                        }
                    } while (advanceMultiKeyUsage());
                    break;
                case Mode.REPLACE: // Do not check for previous key entries here
                    break;
                case Mode.RESET:
                    break;
            }
            setNextStep(rootCheckState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }

    };

    private final Step rootCheckState = new Step() {
        @Override
        public final void run2() {
            // The root check runs only when the request carries a "noroot" entry; without that
            // entry a rooted device continues.
            if (keyParams.hasEntry("noroot")) {
                client.obtainSecureChannel();
                boolean rootFlag = com.welrotec.android.root.internal.RootDetector.isRooted() || com.welrotec.android.root.internal.RootDetector.hasRootTraces();
                if (rootFlag) {
                    sendErrorToServer(request, ErrorCode2.DEFAULT, "Device is rooted");
                    finishWithMessage(ResultCode.DEVICE_ROOTED, "Device is rooted");
                    return;
                }
            }
            setNextStep(qrPreparationState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step qrPreparationState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // The prompt is shown only when no POP code is known yet. That happens when bit 0x04
            // is set, or when bit 0x80 is set and a checksum is present. The client answers with
            // raw QR content, which clears popCode and userId for parseQrState to fill. Or it
            // answers with a password and user ID, which clears any QR content.
            Integer qrIndex = keyParams.getIndex("ps");
            // Following condition is hard to read, but literally it is like: (isQrRequested OR (isQrUsed AND qrIndex != null)) AND popCode is null
            final boolean isQrRequested = (optionFlags & 4) != 0;
            boolean isQrUsed = (optionFlags & 0x80) != 0;
            if ((isQrRequested || (isQrUsed && qrIndex != null)) && popCode == null) {
                sendEventSynchronized(new KeyGenEnterDataEvent(Flow.KEY_GENERATE)
                {
                    @Override
                    public void proceed(String qrCodeContent) {
                        popCode = null;
                        userId = null;
                        KeyGenerationFlow.this.qrCodeContent = qrCodeContent;
                        KeyGenerationFlow.super.proceed2();
                    }

                    @Override
                    public void proceed(String userPassword, String userId) {
                        KeyGenerationFlow.this.popCode = userPassword;
                        KeyGenerationFlow.this.userId = userId;
                        qrCodeContent = null;
                        KeyGenerationFlow.super.proceed2();
                    }

                    @Override
                    public void abort() {
                        KeyGenerationFlow.super.abort2();
                    }

                    @Override
                    public void spam() {
                        KeyGenerationFlow.super.spam2();
                    }
                });
                // Checked only after the client has answered, so an abort or spam from that event
                // ends the flow here.
                if (handleAbortRequest(request)) {
                    return;
                }
            }
            
            // if QR code was provided, parse it
            if (qrCodeContent == null) {
                setNextStep(checkUserIdState);
            } else {
                setNextStep(parseQrState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step parseQrState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // parses the QR code content and obtains the user ID
            QrCodeParser parser;
            try {
                // A parse failure is sent to the server as INTERNAL_ERROR but reported locally as
                // KEY_GENERATION_FAILED. The step returns before popCode or userId are touched.
                parser = new QrCodeParser(qrCodeContent);
            } catch (QrCodeException e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Invalid QR code content");
                finishWithException(ResultCode.KEY_GENERATION_FAILED, e);
                return;
            }
            popCode = parser.getPopCode();
            userId = parser.getUserId();
            setNextStep(checkUserIdState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step checkUserIdState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // The flow fails only when both IDs are known and they differ. If the app stores no
            // user ID, or none came from the QR code or the client, the step passes.
            String userIdInApp = client.obtainSettingsManager().getUserId();
            if (userIdInApp != null && userId != null && !userId.equals(userIdInApp)) {
                MidLogger.w(KeyGenerationFlow.this.getClass(), this + ": Invalid user ID: \"" + userId + "\" != \"" + userIdInApp + "\"");
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Invalid user ID");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Invalid user ID");
            } else {
                setNextStep(checkPopState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step checkPopState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // The Luhn check digit of the POP code must equal the server checksum. A POP code is
            // required and checked only when bit 0x80 is set; with the bit clear the step passes.
            if ((optionFlags & 0x80) != 0) {
                // popCode may come from the constructor, from client entry or from the QR code. A
                // null code fails whenever bit 0x80 is set.
                if (popCode == null || popCodeChecksum != LuhnChecker.computeCheckDigit(popCode)) {
                    sendErrorToServer(request, ErrorCode2.INCORRECT_POP_CODE, "Invalid POP code");
                    finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "Invalid POP code");
                    return;
                }
            }
            setNextStep(contextInfoState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step contextInfoState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // An absent or empty attribute list skips the client event entirely; contextState
            // checks the same list again before sending it.
            contextInfo = keyParams.getAttributes();
            if (contextInfo == null || contextInfo.isEmpty()) {
                setNextStep(selectEnginesState);
            } else {
                setNextStep(contextState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step contextState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            if (contextInfo != null && !contextInfo.isEmpty()) {
                // The client only acknowledges the contextual data; its callbacks carry no values
                // back into the flow.
                sendEventSynchronized(new AbstractSendDataEvent(Flow.KEY_GENERATE, contextInfo)
                {
                    @Override
                    public void proceed() {
                        KeyGenerationFlow.super.proceed2();
                    }

                    @Override
                    public void abort() {
                        KeyGenerationFlow.super.abort2();
                    }

                    @Override
                    public void spam() {
                        KeyGenerationFlow.super.spam2();
                    }
                });
                if (handleAbortRequest(request)) {
                    return;
                }
            }
            setNextStep(selectEnginesState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step selectEnginesState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            client.obtainPollManager();
            // The candidate set holds only SOFT_PKI. Of the "ses" names, only "soft" adds an
            // engine; "uicc" and "tee" add nothing, and unknown names are ignored. For example,
            // "ses" set to ["uicc","tee"] leaves an empty set, and engineSelectionState then fails
            // with "No crypto engines available".
            HashSet<CryptoEngineType> selectedEngineTypes = new HashSet<CryptoEngineType>();
            selectedEngineTypes.add(CryptoEngineType.SOFT_PKI);
            List<String> allowedEngineNames = keyParams.getValues("ses");
            HashSet<CryptoEngineType> allowedEngineTypes;
            if (allowedEngineNames != null) {
                allowedEngineTypes = new HashSet<CryptoEngineType>();
                for (String allowedEngineName : allowedEngineNames) {
                    if ("soft".equals(allowedEngineName)) {
                        if (selectedEngineTypes.contains(CryptoEngineType.SOFT_PKI)) {
                            allowedEngineTypes.add(CryptoEngineType.SOFT_PKI);
                        }
                    } else if ("uicc".equals(allowedEngineName)) {
                        // nothing is added for this engine type
                    } else if ("tee".equals(allowedEngineName)) {
                        // nothing is added for this engine type
                    }
                }
            } else {
                // This branch is reached only if getValues returns null here, which
                // validateRequestState rejected for the same key.
                allowedEngineTypes = selectedEngineTypes;
            }
            cryptoEngines = allowedEngineTypes;
            setNextStep(engineSelectionState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step engineSelectionState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // The engine is picked automatically only when exactly one is available and the
            // configuration enables that. In every other case the client chooses through an event,
            // and selectedCryptoEngine is set only by that event's proceed callback.
            if (cryptoEngines.isEmpty()) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "No crypto engines available");
                finishWithMessage(ResultCode.KEY_GENERATION_FAILED, "No crypto engines available");
                return;
            }
            selectedCryptoEngine = null;
            if (cryptoEngines.size() == 1) {
                if (client.getConfiguration().isAvoidCryptoEngineSelectionIfOnlyOne()) {
                    selectedCryptoEngine = cryptoEngines.iterator().next();
                }
            }
            if (selectedCryptoEngine == null) {
                sendEventSynchronized(new AbstractKeyGenSelectEngine(cryptoEngines)
                {
                    @Override
                    public void proceed(CryptoEngineType selectedEngine) {
                        selectedCryptoEngine = selectedEngine;
                        KeyGenerationFlow.super.proceed2();
                    }

                    @Override
                    public void abort() {
                        KeyGenerationFlow.super.abort2();
                    }

                    @Override
                    public void spam() {
                        KeyGenerationFlow.super.spam2();
                    }
                });
                if (handleAbortRequest(request)) {
                    return;
                }
            }
            setNextStep(prepareValidationState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step prepareValidationState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Sets which user verification methods the manager offers. A null level clears the
            // restriction by passing null. LOA2 takes the LOA2 methods and ignores "vms". LOA3
            // takes the LOA3 methods. Any other level takes the LOA3 and LOA4 methods together
            // when the configuration allows LOA4 in soft, and only the LOA4 methods otherwise.
            UserVerificationManagerImpl userVerificationManager = client.obtainUserVerificationManager();
            Loa loa = keyParams.getKeyUsage().getLoa();
            if (loa == null) {
                userVerificationManager.setSupportedMethods((HashSet<String>) null);
            } else {
                HashSet<String> supportedMethods;
                if (loa == Loa.LOA2) {
                    supportedMethods = userVerificationManager.getMethodsByLoa(Loa.LOA2);
                } else {
                    if (loa == Loa.LOA3) {
                        supportedMethods = userVerificationManager.getMethodsByLoa(Loa.LOA3);
                    } else if (client.getConfiguration().isLoa4AllowedInSoft()) {
                        supportedMethods = userVerificationManager.getMethodsByLoa(Loa.LOA3, Loa.LOA4);
                    } else {
                        supportedMethods = userVerificationManager.getMethodsByLoa(Loa.LOA4);
                    }
                    // server-side method list applies only above LoA2
                    List<String> allowedNames = keyParams.getValues("vms");
                    if (allowedNames != null) {
                        HashSet<String> allowedMethods = new HashSet<String>();
                        // Server names map to method names. Unknown names add nothing, and "any"
                        // adds all three. If the level yields PIN, PATTERN and FINGERPRINT and
                        // "vms" is ["pin","fp"], retainAll leaves PIN and FINGERPRINT. An empty
                        // mapped set removes every method.
                        for (String allowedName : allowedNames) {
                            if ("pin".equals(allowedName)) {
                                allowedMethods.add("PIN");
                            } else if ("pattern".equals(allowedName)) {
                                allowedMethods.add("PATTERN");
                            } else if ("fp".equals(allowedName)) {
                                allowedMethods.add("FINGERPRINT");
                            } else if ("any".equals(allowedName)) {
                                allowedMethods.add("PIN");
                                allowedMethods.add("PATTERN");
                                allowedMethods.add("FINGERPRINT");
                            }
                        }
                        supportedMethods.retainAll(allowedMethods);
                    }
                }
                userVerificationManager.setSupportedMethods(supportedMethods);
            }
            setNextStep(generateKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step generateKeyState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // A credential is selected by policy before the event is sent, so the client sees that
            // selection through the manager it receives. The check callback marks verification as
            // pending and resumes the flow, which routes it to userVerificationLoopState. proceed
            // clears the flag and shows a wait screen before resuming.
            selectCredentialForPolicy();
            sendEventSynchronized(new AbstractKeyGenSetupUserVerification(keyIndex, keyUsage, client.obtainUserVerificationManager())
            {
                @Override
                public void check() {
                    verificationPending.set(true);
                    proceed2();
                }

                @Override
                public void proceed() {
                    verificationPending.set(false);
                    sendEvent(new WaitEvent(Flow.KEY_GENERATE));
                    proceed2();
                }

                @Override
                public void abort() {
                    verificationPending.set(false);
                    abort2();
                }

                @Override
                public void spam() {
                    verificationPending.set(false);
                    spam2();
                }
            });
            // On the pending path, abort handling is done inside the loop step; on the other path
            // it is checked here, before the step moves on to verifyUserState.
            if (verificationPending.get()) {
                setNextStep(userVerificationLoopState);
            } else {
                if (handleAbortRequest(request)) {
                    return;
                }
                setNextStep(verifyUserState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step userVerificationLoopState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Each pass runs the selected credential's verification, clears the pending flag, and
            // hands the result to the client, then waits. In this file, only the setup event's
            // check callback sets the flag back to true. So the loop repeats only if the client
            // calls check again on that event while handling the result.
            do {
                UserVerificationCredential userVerificationImpl = client.obtainUserVerificationManager().getSelectedImpl();
                if (userVerificationImpl == null) {
                    throw new IllegalStateException("Client MUST select some credential before calling proceed() method on the EventKeyGenSetupUserVerification event");
                }

                VoidResult result;
                try {
                    result = userVerificationImpl.checkUserVerification();
                } catch (UserVerificationException e) {
                    sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
                    finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
                    return;
                }

                verificationPending.set(false);
                if (handleAbortRequest(request)) {
                    return;
                }

                // The "PLUGIN" entry is removed from the result's user data and passed to the
                // result event as a separate argument.
                String pluginName = (String) result.getUserData("PLUGIN");
                result.removeUserData("PLUGIN");
                synchronized (getLock()) {
                    client.obtainRegisterManager().dispatchEvent(new UserVerificationCheckResult(Flow.KEY_GENERATE, result, pluginName));
                    awaitProceed();
                }
            } while (verificationPending.get());
            if (handleAbortRequest(request)) {
                return;
            }
            setNextStep(verifyUserState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step verifyUserState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // A missing selection, or a credential with no method in TO_USE or VERIFIED status,
            // throws IllegalStateException. This treats it as a client misuse of the setup event,
            // and no error is sent to the server.
            sendEvent(new WaitEvent(Flow.KEY_GENERATE));
            UserVerificationCredential credential = client.obtainUserVerificationManager().getSelectedImpl();
            if (credential == null) {
                throw new IllegalStateException("Client MUST select some credential before calling proceed() method on the EventKeyGenSetupUserVerification event");
            }
            UserVerifications userVerifications = credential.getUserVerifications();
            boolean enabled = userVerifications.hasAnyToUseRequest()
                      || userVerifications.isAnyInVerifiedStatus();
            if (!enabled) {
                throw new IllegalStateException("Client MUST ensure at least one supported user verification method is in status TO_USE or VERIFIED");
            }
            setNextStep(useSecureStorageState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step useSecureStorageState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Failures are mapped by exception type. Storage errors become
            // INTERNAL_STORAGE_FAILURE, SdkException3 becomes INVALID_USER_SECRET with USER_CANCEL
            // sent to the server, and verification errors become USER_VERIFICATION_FAILURE. A
            // verified credential without a passcode also fails. Otherwise the credentials are
            // saved, and the flow goes on only if that save succeeded.
            UserVerificationCredential credential = client.obtainUserVerificationManager().getSelectedImpl();
            try {
                credential.verify();
            } catch (SecureStorageException e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage");
                finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
                return;
            } catch (SdkException3 e) {
                sendErrorToServer(request, ErrorCode2.USER_CANCEL, "Error accessing secure storage: Invalid passcode");
                finishWithException(ResultCode.INVALID_USER_SECRET, e);
                return;
            } catch (UserVerificationException e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
                finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
                return;
            }

            if (!credential.hasPasscode()) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
                finishWithCode(ResultCode.USER_VERIFICATION_FAILURE);
            } else {
                if (verifyCredential()) {
                    setNextStep(deleteKeysState);
                }
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step deleteKeysState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // For REPLACE, the old keys are removed only after user verification has passed, so a
            // failed verification leaves them in place. The removal is in memory until
            // finishCheckState saves the engines.
            if (mode == Mode.REPLACE) { // Keys were not removed during cleanupState step
                CryptoEngineManager pollManager = client.obtainPollManager();
                prepareKeyUsage();
                do {
                    KeyHandle keyHandle = pollManager.findEngine(keyIndex, currentKeyUsage);
                    if (keyHandle != null) {
                        pollManager.removeEngine(keyHandle);
                        keyHandle.reset();
                    }
                } while (advanceMultiKeyUsage());
            }
            setNextStep(registerKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step registerKeyState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Creates one engine per requested usage at this index with the selected engine type;
            // createKeyState later finds them by the same index and usage.
            CryptoEngineManager pollManager = client.obtainPollManager();
            prepareKeyUsage();
            do {
                pollManager.createEngine(keyIndex, currentKeyUsage, selectedCryptoEngine);
            } while (advanceMultiKeyUsage());
            setNextStep(finishCheckState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step finishCheckState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Saves the engine set, including any keys removed for REPLACE and the engines just
            // created; on failure the helper has already finished the flow.
            if (removeStoredKeys()) {
                setNextStep(deleteKeyEntriesState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step deleteKeyEntriesState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            CryptoEngineManager pollManager = client.obtainPollManager();
            prepareKeyUsage();
            // The lookups' results are not kept. The loop leaves the cursor past the last
            // multi-key entry, and clearKeysState resets it.
            do {
                pollManager.findEngine(keyIndex, currentKeyUsage);
            } while (advanceMultiKeyUsage());
            setNextStep(clearKeysState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step clearKeysState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            sendEvent(new WaitEvent(Flow.KEY_GENERATE));
            // Starts a new list of generated keys and resets the cursor, so createKeyState begins
            // with the first usage.
            keys = new ArrayList<ClientParameters>();
            prepareKeyUsage();
            setNextStep(createKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step createKeyState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Missing permissions are requested from the client before each key is created. In
            // multi-key mode the request can therefore repeat for every usage.
            if (client.getConfiguration().isContextualInformationSupported()) {
                ArrayList<PermissionsType> contextInfoElements = client.obtainCertificateManager().getMissingPermissions();
                if (!contextInfoElements.isEmpty()) {
                    sendEventSynchronized(new PermissionFlow(Flow.KEY_GENERATE, contextInfoElements)
                    {
                        @Override
                        public void proceed() {
                            KeyGenerationFlow.super.proceed2();
                        }

                        @Override
                        public void abort() {
                            KeyGenerationFlow.super.abort2();
                        }

                        @Override
                        public void spam() {
                            KeyGenerationFlow.super.spam2();
                        }
                    });
                    if (handleAbortRequest(request)) {
                        return;
                    }
                }
            }
            CryptoEngineManager pollManager = client.obtainPollManager();
            // The engine created in registerKeyState for this index and usage is expected here; no
            // null check is made before using it.
            KeyHandle keyHandle = pollManager.findEngine(keyIndex, currentKeyUsage);
            keyHandle.setKeyListener(keyParams);
            try {
                String popCode2;
                // The POP code goes to the engine only when bit 0x04 is set. With only bit 0x80
                // set, the code is checked but not passed on.
                popCode2 = (optionFlags & 4) == 0 ? null : popCode;
                OperationRequest key;
                if (keyUsage.isMultiKey()) {
                    // Passes the one-based position and the total count. With a table of three
                    // usages, the second pass, at multiKeyIndex 1, calls createKey with position 2
                    // of 3. A single usage always uses 1 of 1.
                    key = keyHandle.createKey(popCode2, multiKeyIndex + 1, KeyUsage.KEY_USAGES_FOR_MULTI_KEY_GENERATION.length);
                } else {
                    key = keyHandle.createKey(popCode2, 1, 1);
                }
                keys.add(key);
            } catch (SdkException e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Crypto engine failure");
                finishWithException(ResultCode.CRYPTO_ENGINE_FAILURE, e);
                return;
            } catch (SecureStorageException e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage");
                finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
                return;
            } catch (SdkException3 e) {
                sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage: Invalid passcode");
                finishWithException(ResultCode.INVALID_USER_SECRET, e);
                return;
            }
            setNextStep(nextKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step nextKeyState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Repeats createKeyState for each remaining usage, checking for an abort between keys.
            // Once no usage remains, the collected keys go to the server.
            if (advanceMultiKeyUsage()) {
                if (handleAbortRequest(request)) {
                    return;
                }
                setNextStep(createKeyState);
            } else {
                setNextStep(collectKeysState);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step collectKeysState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            sendEvent(new WaitEvent(Flow.KEY_GENERATE));
            setNextStep(assignCurrentKeyState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step assignCurrentKeyState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // The cursor is reset so that it stays in step with the list: keys[0] belongs to the
            // first usage, and keyCreatedState removes the next entry each time it advances.
            prepareKeyUsage();
            currentKey = keys.remove(0);
            setNextStep(submitKeyRequestState);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step submitKeyRequestState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            try {
                // Each generated key is sent with the stored certificate ID and the request's
                // serial number and URL. A response that is not enabled ends the flow with that
                // response as its status.
                DeviceInfo result = client.getUserSession().sendRequest(
                        client.obtainSettingsManager().getCertificateId(),
                        request.getSerialNumber(),
                        request.getUrl(),
                        currentKey);
                if (result.isEnabled()) {
                    setNextStep(keyCreatedState);
                } else {
                    finishWithStatus(ResultCode.KEY_GENERATION_FAILED, result);
                }
            } catch (SdkException4 e) {
                // On a transport failure, the active network state picks the local result. A
                // connected or connecting network gives KEY_GENERATION_FAILED, and no network
                // gives NO_INTERNET_CONNECTION. Unlike the other failures, nothing is sent to the
                // server here.
                ConnectivityManager connMgr = (ConnectivityManager) applicationContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    finishWithException(ResultCode.KEY_GENERATION_FAILED, e);
                } else {
                    finishWithException(ResultCode.NO_INTERNET_CONNECTION, e);
                }
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step keyCreatedState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // Advancing the cursor and removing the next list entry happen together. With three
            // usages, keys 1, 2 and 3 are submitted in order, and SUCCESS follows the third
            // accepted key.
            if (advanceMultiKeyUsage()) {
                if (handleAbortRequest(request)) {
                    return;
                }
                currentKey = keys.remove(0);
                setNextStep(submitKeyRequestState);
            } else {
                finishWithCode(ResultCode.SUCCESS);
            }
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    };

    private final Step startActivityState = new Step() {
        @Override
        public final void run2() throws InterruptedException {
            // This is the last step, and it reads the result recorded by the finish call that
            // ended the flow. It deselects the credential and records the activity:
            // RESET_USER_VERIFICATION when the mode is RESET, and KEY_GENERATION otherwise. It
            // then waits for the client to acknowledge the result before clearing the current
            // event and setting the status to READY.
            Credential cred = client.obtainUserVerificationManager().getSelectedImpl();
            if (cred != null && cred.isSelected()) {
                cred.deselect();
            }
            ActivityType activityType = mode == Mode.RESET ? ActivityType.RESET_USER_VERIFICATION : ActivityType.KEY_GENERATION;
            String activityDetails = keyParams.getId();
            publishActivity(getResultCode(), activityType, activityDetails, null);
            VoidResult res = new VoidResult(getResultCode(), getResultMessage(), getResultException(), getResultData());
            sendEventSynchronized(new KeyGenerateFlow(res)
            {
                @Override
                public void proceed() {
                    KeyGenerationFlow.super.proceed2();
                }
            });
            client.clearCurrentEvent();
            client.getStatusHolder().setStatus(Status.READY);
        }

        @Override
        public final String toString() {
            return super.toString();
        }

    };

    /**
     * Selects a credential according to the credential policy set in configuration.
     */
    private void selectCredentialForPolicy() {
        // MANUAL keeps whatever the client has selected. CREDENTIAL_PER_KEY_INDEX deselects any
        // current credential and selects a newly created one every time. SINGLE_CREDENTIAL reuses
        // the first listed credential that fits the usage and creates one only if none fits. Any
        // other policy throws.
        Credential selectedCredential = client.obtainUserVerificationManager().getSelectedImpl();
        switch (client.getConfiguration().getCredentialPolicy())
        {
        case MANUAL:
            // Manual Policy
            // pass here
            break;
        case CREDENTIAL_PER_KEY_INDEX:
            // One credential per key index policy:
            // a new credential is always created and selected.
            if (selectedCredential != null) {
                selectedCredential.deselect();
            }
            Credential newCredential = client.obtainUserVerificationManager().createCredential();
            newCredential.select();
            break;
        case SINGLE_CREDENTIAL:
            // Single credential policy:
            // an existing credential is reused; CONFIRM_ONLY keys use one with confirmation,
            // other keys one without it.
            
            if (selectedCredential != null && selectedCredential.isSelected()) {
                selectedCredential.deselect();
            }

            Credential credential = null;
            for(Credential cred : client.obtainUserVerificationManager().getListOfCredentials())
            {
                String confirmationVerificationName = "CONFIRMATION";
                // CONFIRM_ONLY keys need a credential that has "CONFIRMATION" among its methods in
                // used state; all other keys need one without it. For example, with credentials A
                // (CONFIRMATION) and B (PIN), CONFIRM_ONLY picks A and any other usage picks B.
                if(keyParams.getKeyUsage() == KeyUsage.CONFIRM_ONLY && 
                        cred.getUserVerificationMethodsInUsedState().contains(confirmationVerificationName))
                {
                    credential = cred;
                    break;
                }
                if(keyParams.getKeyUsage() != KeyUsage.CONFIRM_ONLY && 
                        !cred.getUserVerificationMethodsInUsedState().contains(confirmationVerificationName))
                {
                    credential = cred;
                    break;
                }
            }
            if(credential == null)
            {
                // Credential not found, create new
                credential = client.obtainUserVerificationManager().createCredential();
            }
            credential.select();
            break;
        default:
            throw new IllegalArgumentException("Invalid credential policy set in configuration.");
        }
    }

    // ------------------------------------------------------------------------
    // ---- Engine's callbacks and commands

    @Override
    protected final void execute2() {
        // The flow starts at initialState, and startActivityState is the step passed to
        // runSequence as the end of the sequence.
        runSequence(initialState, startActivityState);
    }

    /**
     * Saves the user verification credentials. It returns false after the flow has already been
     * finished with the mapped result, so callers must return without choosing a next step.
     */
    private boolean verifyCredential() {
        try {
            client.obtainUserVerificationManager().saveCredentials();
        } catch (UserVerificationException e) {
            sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
            finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
            return false;
        } catch (SecureStorageException e) {
            sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage");
            finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
            return false;
        }
        return true;
    }

    /**
     * Saves the crypto engine set through saveEngines. It follows the same contract as
     * verifyCredential: false means the flow is already finished.
     */
    private boolean removeStoredKeys() {
        try {
            client.obtainPollManager().saveEngines();
        } catch (UserVerificationException e) {
            sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "User verification failed");
            finishWithException(ResultCode.USER_VERIFICATION_FAILURE, e);
            return false;
        } catch (SecureStorageException e) {
            sendErrorToServer(request, ErrorCode2.INTERNAL_ERROR, "Error accessing secure storage");
            finishWithException(ResultCode.INTERNAL_STORAGE_FAILURE, e);
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // ---- Class definitions

    static final class Mode {
        /**
         * Values for the mode field, set in validateRequestState. getModes returns a copy, so
         * callers cannot change VALUES.
         */
        public static final int CREATE = 1;
        public static final int REPLACE = 2;
        public static final int RESET = 3;
        private static final int[] VALUES = {CREATE, REPLACE, RESET};
        public static int[] getModes() {
            return VALUES.clone();
        }
        protected Mode() {
            // intentionally empty
        }
    }
}
