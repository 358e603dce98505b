/*
 * Implements fingerprint user verification on top of the PIN storage base class, where the stored
 * PIN is encrypted under a key that is recovered only after a fingerprint match. On API 23 (M) and
 * later, verifyWith creates an AndroidKeyStore RSA key pair, encrypts a random passphrase with its
 * public key and saves the ciphertext in the settings manager. getVerificationResult then runs
 * FingerprintManager authentication with a private-key decrypt cipher, and getSecret uses that
 * cipher to recover the passphrase. Below M, with the Spass sensor, the login manager's user key
 * is used and identification goes through the Spass library. The sensor callbacks and the waiting
 * caller share result, finished and the status holder's monitor, and processResult turns the
 * outcome into status and attempt-counter changes.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyProperties;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationFingerprint;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.Arrays;

import javax.crypto.Cipher;

public final class StorageFingerprintVerification extends PinVerification implements UserVerificationFingerprint, UserVerificationSession {

    /**
     * Set at construction and after each FingerprintManager run; identifyWithFingerprintManager
     * uses it to keep at least 200 ms between the end of one run and the start of the next.
     */
    private long startTime;
    /**
     * Holds the decrypt cipher from the last FingerprintManager run; unwrapKey reads its cipher,
     * so on M and later getSecret depends on a preceding getVerificationResult. cancel and reset
     * set it back to null.
     */
    private android.hardware.fingerprint.FingerprintManager.CryptoObject cryptoObject;
    private android.os.CancellationSignal cancelSignal;
    /**
     * Written by sensor callbacks and read by processResult after the caller wakes; each run first
     * sets it to TIMEOUT, so a run with no callback within 30 seconds reports TIMEOUT.
     */
    private VoidResult result;
    /**
     * Lets only the first FingerprintManager callback of a run set result and wake the caller;
     * later callbacks in the same run are ignored.
     */
    private boolean finished;
    private SpassFingerprint spassFingerprint;

    public StorageFingerprintVerification(final LowLevelServiceImpl context) {
        // Passes the storage key prefix and the attempt-counter key to the PIN base class, which
        // keeps the encrypted secret and counters under them.
        super(context, "STORAGE_UV_PLUGIN_FINGERPRINT_", "STORAGE_UV_PLUGIN_FINGERPRINT_TRY_COUNTERS");
        startTime = System.currentTimeMillis();
    }

    @Override
    public int getRemainingAttemptsCount() {
        // A negative configured maximum is reported as -1 here, whatever the base class counts;
        // otherwise the base class value is returned.
        return getContext().getConfiguration().getMaxPinAttemptsCount() < 0 ? -1 : super.getRemainingAttemptsCount();
    }

    @Override
    public void use() {
        // Allowed only from UNUSED, and it changes nothing but the requested status; the status
        // itself is left as it is here.
        checkStatus("Illegal state. The current state is " + getStatus() + " and it should be " + UserVerificationStatus.UNUSED, UserVerificationStatus.UNUSED);
        setRequestedStatus(UserVerificationRequestedStatus.TO_USE);
    }

    @Override
    public void check() {
        checkStatus("Illegal state. The current state is " + getStatus() + " and it should be "
                + UserVerificationStatus.USED + ", " + UserVerificationStatus.UNUSED, UserVerificationStatus.USED, UserVerificationStatus.UNUSED);
        // The requested status records which state the check started from; processResult turns a
        // successful TO_CHECK_UNUSED check into TO_USE instead of marking the verification
        // VERIFIED.
        if (getStatus() == UserVerificationStatus.USED) {
            setRequestedStatus(UserVerificationRequestedStatus.TO_CHECK_USED);
        } else {
            setRequestedStatus(UserVerificationRequestedStatus.TO_CHECK_UNUSED);
        }
    }

    @Override
    public void cancelCheck() {
        // Stops a running FingerprintManager authentication; below M no CancellationSignal is
        // created, so only the Spass path applies there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A signal that is already cancelled or absent is skipped, so repeated calls do
            // nothing.
            if ((cancelSignal != null) && !cancelSignal.isCanceled()) {
                cancelSignal.cancel();
                cancelSignal = null;
            }
        }
        if (spassFingerprint != null) {
            // Exceptions from cancelIdentify are swallowed, so cancelling when no identification
            // is running does not fail; the field is cleared either way.
            try {
                spassFingerprint.cancelIdentify();
            } catch (IllegalArgumentException e) {
                //nothing
            } catch (IllegalStateException e) {
                //nothing
            }
            spassFingerprint = null;
        }
    }

    @Override
    public void cancel() {
        // Returns to the status saved by savePreviousStatus in processResult and drops the cipher,
        // so a later getSecret on M and later needs a new fingerprint run.
        restorePreviousStatus();
        setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);
        cryptoObject = null;
    }

    @Override
    public Loa getLoa() {
        return Loa.LOA3;
    }

    @Override
    public String getMethod() {
        return "FINGERPRINT";
    }

    @Override
    public UserVerificationStatus getStatus() {
        return super.getStatus2();
    }

    @Override
    public UserVerificationRequestedStatus getRequestedStatus() {
        return super.getRequestedStatus2();
    }

    @Override
    public void unuse() {
        checkStatus("Illegal state. The current state is " + getStatus() + " and it should be " + UserVerificationStatus.USED + ", " + UserVerificationStatus.VERIFIED, UserVerificationStatus.USED, UserVerificationStatus.VERIFIED);
        setRequestedStatus(UserVerificationRequestedStatus.TO_UNUSE);
    }

    @Override
    public boolean isValueChangeSupported() {
        return false;
    }

    /**
     * Available when the secure channel reports a fingerprint sensor.
     */
    @Override
    public boolean isAvailable() {
        return context.obtainSecureChannel().hasFingerprintSensor();
    }

    @Override
    public UserVerificationKind getKind() {
        return UserVerificationKind.CODE_STORAGE;
    }

    @Override
    public void cancel2() throws SecureStorageException, UserVerificationException {
        // Paired with start, which saves the attempt counters; this loads the saved counters back.
        loadAttemptCounters();
    }

    @Override
    public void start() throws SecureStorageException, UserVerificationException {
        saveAttemptCounters();
    }

    @Override
    public void logout() throws SecureStorageException, UserVerificationException {
        // Removes the stored attempt counters when the session ends.
        clearAttemptCounters();
    }

    @Override
    public <T extends UserVerification> T getVerification() {
        // Unchecked cast of this to whatever T the caller asks for; a type this class does not
        // implement fails with ClassCastException at the call site.
        return (T) this;
    }

    @Override
    public boolean isAllowed(final String identifier) {
        // A null or empty identifier throws IllegalStateException instead of returning false.
        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalStateException("Invalid or null parameter");
        }
        return hasStoredValue(identifier);
    }

    @Override
    public boolean check2(final String identifier) {
        return super.setIdentifier(identifier);
    }

    @Override
    public void reset() {
        // Attempt counts are persisted before the cipher is dropped and the base class resets its
        // own state.
        persistRemainingAttempts();
        cryptoObject = null;
        super.reset();
    }

    @Override
    public void prepare() throws SecureStorageException {
        // Removes the stored secret, the attempt counter and the keystore key pair, so a following
        // verifyWith starts from a blank state.
        deleteSecret();
        removeAttemptCounter();
        try {
            final java.security.KeyStore keyStore = java.security.KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded, with a null parameter, before entries can be read or
            // deleted.
            keyStore.load(null);
            keyStore.deleteEntry("keyPairAlias");
        } catch (java.security.KeyStoreException e) {
            // Every keystore failure is rethrown as SecureStorageException, so callers handle only
            // that one type.
            throw new SecureStorageException(e);
        } catch (java.security.cert.CertificateException e) {
            throw new SecureStorageException(e);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new SecureStorageException(e);
        } catch (java.io.IOException e) {
            throw new SecureStorageException(e);
        }
    }

    @Override
    public SecureByteArray getSecret() throws UserVerificationException, SecureStorageException, SdkException3 {
        // The recovered key only lives for this call; the finally block zeroes it even when
        // retrievePasscode throws. Below M without the Spass sensor unwrapKey returns null, which
        // is passed on unchanged.
        byte[] unwrappedKey = unwrapKey();
        try {
            return retrievePasscode(unwrappedKey);
        } finally {
            if (unwrappedKey != null) {
                Arrays.fill(unwrappedKey, (byte) 0);
            }
        }
    }

    @Override
    public void verifyWith(final SecureByteArray pin) throws UserVerificationException, SecureStorageException, SdkException3 {
        if (pin == null) {
            throw new IllegalStateException("Invalid or null parameter");
        }
        byte[] passcodeValue = null;
        byte[] encryptedKey = null;
        try {
            java.security.KeyPair keyPair = null;
            // The keystore path is taken on M and later, or whenever the Spass sensor is absent;
            // only pre-M devices with it use the login manager's user key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || !context.obtainSecureChannel().hasSamsungFingerprint()) {
                keyPair = createKeyPair();
                // The random passphrase becomes the key that encrypts the PIN; only its RSA
                // ciphertext is kept, in the settings manager, for unwrapKey to decrypt after a
                // fingerprint match.
                encryptedKey = new PassphraseManager(context.getConfiguration().getAndroidApplicationContext()).generateRandomPassphrase();
                final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keyPair.getPublic());
                // Encrypting with the public key needs no authentication; only use of the private
                // key is tied to a fingerprint match.
                passcodeValue = cipher.doFinal(encryptedKey);
                context.obtainSettingsManager().setFingerprint(passcodeValue);
                // The ciphertext is persisted before the PIN is stored, so getSecret can find it
                // later.
                context.obtainSettingsManager().persist();

            } else {
                encryptedKey = context.obtainLoginManager().getUserKey();
            }
            // The base class stores the PIN encrypted under encryptedKey, whichever branch
            // produced that key.
            super.storePasscode(encryptedKey, pin);

        } catch (javax.crypto.BadPaddingException e) {
            // Each cipher failure is rethrown as UserVerificationException; the finally block
            // still runs first.
            throw new UserVerificationException(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new UserVerificationException(e);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new UserVerificationException(e);
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new UserVerificationException(e);
        } catch (java.security.InvalidKeyException e) {
            throw new UserVerificationException(e);
        } finally {
            // Both the plain key and its ciphertext are zeroed on success and on failure.
            if (encryptedKey!=null) {
                Arrays.fill(encryptedKey, (byte) 0);
            }
            if (passcodeValue != null) {
                Arrays.fill(passcodeValue, (byte) 0);
            }
        }
    }

    @Override
    public void verify() throws SecureStorageException {
        // Fingerprint verification goes through getVerificationResult; this entry point is
        // unsupported.
        throw new UnsupportedOperationException();
    }

    @Override
    public VoidResult getVerificationResult() {
        // FingerprintManager exists from M, so older devices are sent to the Spass path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? identifyWithFingerprintManager() : identifyWithSpass();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private VoidResult identifyWithFingerprintManager() {
        try {
            // Example: if the previous run ended 50 ms ago, opWait is 50 and the wait is 150 ms. A
            // notifyAll on the status holder ends this wait early.
            final long opWait = System.currentTimeMillis() - startTime;
            if (opWait < 200L) {
                waitFor(200L - opWait);
            }
            final java.security.KeyStore keyStore = java.security.KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // getKey returns null when no key pair exists, for example after prepare;
            // authentication then runs without a crypto object and no cipher is kept.
            final java.security.PrivateKey privateKey = (java.security.PrivateKey) keyStore.getKey("keyPairAlias", null);
            if (privateKey == null) {
                cryptoObject = null;
            } else {
                final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // Because the key needs user authentication, this cipher can decrypt only after
                // the fingerprint authenticate call below succeeds.
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                cryptoObject = new android.hardware.fingerprint.FingerprintManager.CryptoObject(cipher);
            }
            final android.os.CancellationSignal signal = new android.os.CancellationSignal();
            cancelSignal = signal;
            final android.hardware.fingerprint.FingerprintManager fingerprintManager = context.getConfiguration().getAndroidApplicationContext().getSystemService(android.hardware.fingerprint.FingerprintManager.class);
            // result and finished are reset before authenticate, since callbacks may run as soon
            // as it is called.
            result = new VoidResult(ResultCode.TIMEOUT);
            finished = false;
            // An attempt is taken before scanning starts; every exception path below restores it,
            // as does processResult for outcomes other than CHECK_FAILED.
            consumeAttempt();
            fingerprintManager.authenticate(cryptoObject, signal, 0, new android.hardware.fingerprint.FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    if (!finished) {
                        finished = true;
                        result = new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED);
                        // The platform error code and text go back to the caller as user data on
                        // the result.
                        result.putUserData("FINGERPRINT_RESULT_CODE", errorCode);
                        result.putUserData("FINGERPRINT_RESULT_MESSAGE", errString);
                        // notifyAll must be called while holding the status holder's monitor; it
                        // wakes the thread blocked in waitFor.
                        synchronized (context.getStatusHolder()) {
                            context.getStatusHolder().notifyAll();
                        }
                    }
                }

                @Override
                public void onAuthenticationSucceeded(android.hardware.fingerprint.FingerprintManager.AuthenticationResult authenticationResult) {
                    super.onAuthenticationSucceeded(authenticationResult);
                    if (!finished) {
                        finished = true;
                        result = new VoidResult(ResultCode.SUCCESS);
                        synchronized (context.getStatusHolder()) {
                            context.getStatusHolder().notifyAll();
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    if (!finished) {
                        finished = true;
                        // A rejected fingerprint is the only FingerprintManager outcome mapped to
                        // CHECK_FAILED, the one that counts against the attempt limit in
                        // processResult.
                        result = new VoidResult(ResultCode.CHECK_FAILED);
                        synchronized (context.getStatusHolder()) {
                            context.getStatusHolder().notifyAll();
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    super.onAuthenticationHelp(helpCode, helpString);
                    // A help message also ends the run, reported as a scanning failure with the
                    // help code and text.
                    if (!finished) {
                        finished = true;
                        result = new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED);
                        result.putUserData("FINGERPRINT_HELP_CODE", helpCode);
                        result.putUserData("FINGERPRINT_HELP_MESSAGE", helpString);
                        synchronized (context.getStatusHolder()) {
                            context.getStatusHolder().notifyAll();
                        }
                    }
                }
            }, null);

            // Blocks for up to 30 seconds or until a callback calls notifyAll; with no callback,
            // result stays TIMEOUT.
            waitFor(30000L);
            // Recorded before processing so the next run keeps the 200 ms gap.
            startTime = System.currentTimeMillis();
            // Stops the sensor if it is still listening, as after a timeout; this local signal is
            // cancelled even if cancelCheck already cleared the field.
            signal.cancel();
            return processResult();
        } catch (final java.security.cert.CertificateException ex) {
            // Any failure here is reported as a scanning failure and the attempt taken earlier is
            // returned.
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (final InterruptedException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (final java.security.NoSuchAlgorithmException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (final java.security.KeyStoreException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (final javax.crypto.NoSuchPaddingException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (final java.security.InvalidKeyException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (final java.io.IOException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (final java.security.UnrecoverableKeyException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        }
    }

    private VoidResult identifyWithSpass() {
        try {
            final com.samsung.android.sdk.pass.Spass spass = new com.samsung.android.sdk.pass.Spass();
            spassFingerprint = new com.samsung.android.sdk.pass.SpassFingerprint(context.getConfiguration().getAndroidApplicationContext());
            // Preset so that identification with no callback within the wait reports TIMEOUT.
            result = new VoidResult(ResultCode.TIMEOUT);
            try {
                // Initialization failures return SPASS_NOT_AVAILABLE before consumeAttempt, so no
                // attempt needs restoring.
                spass.initialize(context.getConfiguration().getAndroidApplicationContext());
            } catch (SecurityException e) {
                return new VoidResult(ResultCode.SPASS_NOT_AVAILABLE, e);
            } catch (com.samsung.android.sdk.SsdkUnsupportedException e) {
                return new VoidResult(ResultCode.SPASS_NOT_AVAILABLE, e);
            } catch (UnsupportedOperationException e) {
                return new VoidResult(ResultCode.SPASS_NOT_AVAILABLE, e);
            }
            consumeAttempt();
            spassFingerprint.startIdentify(new SpassFingerprint.IdentifyListener() {
                @Override
                public void onFinished(int status) {
                    // status codes reported by the Samsung Pass SDK
                    String message = "STATUS_AUTHENTIFICATION_FAILED";
                    // Maps status codes to message text only; codes not listed, including 16, keep
                    // the default text.
                    switch (status) {
                        case 0:
                            message = "STATUS_AUTHENTIFICATION_SUCCESS";
                            break;
                        case 4:
                            message = "STATUS_TIMEOUT";
                            break;
                        case 7:
                            message = "STATUS_SENSOR_ERROR";
                            break;
                        case 8:
                            message = "STATUS_USER_CANCELLED";
                            break;
                        case 12:
                            message = "STATUS_QUALITY_FAILED";
                            break;
                        case 13:
                            message = "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
                            break;
                        case 100:
                            message = "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
                            break;
                    }
                    // Statuses 0 and 100 mean success and 16 means CHECK_FAILED. Every other
                    // status is a scanning failure carrying code and message, for example 12 with
                    // "STATUS_QUALITY_FAILED".
                    switch (status) {
                        case 0:
                        case 100:
                            finished = true;
                            result = new VoidResult(ResultCode.SUCCESS);
                            synchronized (context.getStatusHolder()) {
                                context.getStatusHolder().notifyAll();
                            }
                            break;
                        case 4:
                        case 7:
                        case 8:
                        case 12:
                        case 13:
                            finished = true;
                            result = new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED);
                            result.putUserData("FINGERPRINT_RESULT_CODE", status);
                            result.putUserData("FINGERPRINT_RESULT_MESSAGE", message);
                            synchronized (context.getStatusHolder()) {
                                context.getStatusHolder().notifyAll();
                            }
                            break;
                        case 16:
                            finished = true;
                            result = new VoidResult(ResultCode.CHECK_FAILED);
                            synchronized (context.getStatusHolder()) {
                                context.getStatusHolder().notifyAll();
                            }
                            break;
                        default:
                            finished = true;
                            result = new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED);
                            result.putUserData("FINGERPRINT_RESULT_CODE", status);
                            result.putUserData("FINGERPRINT_RESULT_MESSAGE", message);
                            synchronized (context.getStatusHolder()) {
                                context.getStatusHolder().notifyAll();
                            }
                            break;
                    }
                }

                @Override
                public void onReady() {
                    //nothing
                }

                @Override
                public void onStarted() {
                    //nothing
                }
            });
            // Same 30-second bounded wait as the FingerprintManager path, ended early by the
            // notifyAll in onFinished.
            waitFor(30000L);
            try {
                // Stops identification after a timeout; an IllegalStateException after it has
                // already finished is ignored.
                spassFingerprint.cancelIdentify();
            } catch (IllegalStateException e) {
                //no issue...
            }
            return processResult();
        } catch (final InterruptedException ex) {
            restoreAttempts();
            return new VoidResult(ResultCode.FINGERPRINT_SCANNING_FAILED, ex);
        } catch (SpassInvalidStateException e) {
            // This exception may come after consumeAttempt, so the attempt is given back.
            restoreAttempts();
            return new VoidResult(ResultCode.SPASS_NOT_AVAILABLE, e);
        }
    }

    private byte[] unwrapKey() throws UserVerificationException, SecureStorageException {
        try {
            byte[] decodedKey = null;
            // On M and later the stored ciphertext is decrypted with the cipher that the last
            // successful fingerprint run unlocked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final javax.crypto.Cipher cipher = cryptoObject.getCipher();
                final byte[] encodedKey = context.obtainSettingsManager().getFingerprint();
                decodedKey = cipher.doFinal(encodedKey);
            } else {
                // Below M the key is the login manager's user key when the Spass sensor is
                // present, and null otherwise.
                if (context.obtainSecureChannel().hasSamsungFingerprint()) {
                    decodedKey = context.obtainLoginManager().getUserKey();
                }
            }
            return decodedKey;
        } catch (javax.crypto.BadPaddingException e) {
            // Decryption failures, such as a cipher not unlocked by a match, are rethrown as
            // UserVerificationException.
            throw new UserVerificationException(e);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new UserVerificationException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static java.security.KeyPair createKeyPair() throws UserVerificationException {
        try {
            final java.security.KeyStore keyStore = java.security.KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before a key pair is generated into it.
            keyStore.load(null);
            final java.security.KeyPairGenerator keyPairGenerator = java.security.KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            // Keys require user authentication for every use; the private key can decrypt only
            // through a cipher unlocked by a fingerprint match.
            final android.security.keystore.KeyGenParameterSpec parameterSpec = (new android.security.keystore.KeyGenParameterSpec.Builder("keyPairAlias", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT))
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(-1)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build();
            // The pair is created under the fixed alias "keyPairAlias", which
            // identifyWithFingerprintManager and prepare use as well.
            keyPairGenerator.initialize(parameterSpec);
            return keyPairGenerator.generateKeyPair();
        } catch (java.security.InvalidAlgorithmParameterException e) {
            // Every generator or keystore failure is rethrown as UserVerificationException to
            // verifyWith.
            throw new UserVerificationException(e);
        } catch (java.security.cert.CertificateException e) {
            throw new UserVerificationException(e);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new UserVerificationException(e);
        } catch (java.security.KeyStoreException e) {
            throw new UserVerificationException(e);
        } catch (java.io.IOException e) {
            throw new UserVerificationException(e);
        } catch (java.security.NoSuchProviderException e) {
            throw new UserVerificationException(e);
        }
    }

    /**
     * Object.wait needs the monitor held; it returns on timeout, on notifyAll or spuriously, and
     * an interrupt propagates to callers, which restore the attempt.
     */
    private void waitFor(final long milliesToWait) throws InterruptedException {
        synchronized (context.getStatusHolder()) {
            context.getStatusHolder().wait(milliesToWait);
        }
    }

    /**
     * Success resets attempts. From TO_CHECK_UNUSED it only requests TO_USE; otherwise it saves
     * the previous status before marking VERIFIED, so cancel can return to it.
     */
    private VoidResult processResult() {
        if (result.isSuccess()) {
            resetAttempts();
            if (UserVerificationRequestedStatus.TO_CHECK_UNUSED == getRequestedStatus()) {
                setRequestedStatus(UserVerificationRequestedStatus.TO_USE);
            } else {
                savePreviousStatus();
                setStatus(UserVerificationStatus.VERIFIED);
                setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);
            }
        } else if (result.getCode() == ResultCode.CHECK_FAILED) {
            // rejected fingerprint: block and wipe the secret once no attempts are left
            if (UserVerificationStatus.UNUSED == getStatus()) {
                // While the verification is UNUSED, rejected fingerprints reset attempts and so
                // never add up to a block.
                resetAttempts();
            }
            // Once blocked, both statuses return to UNUSED and the secret is deleted; if deletion
            // fails, a storage failure is reported instead of CHECK_FAILED_BLOCKED.
            if (isBlocked()) {
                setBothStatus(UserVerificationStatus.UNUSED);
                try {
                    deleteSecret();
                } catch (SecureStorageException ex) {
                    return new VoidResult(ResultCode.INTERNAL_STORAGE_FAILURE, ex);
                }
                return new VoidResult(ResultCode.CHECK_FAILED_BLOCKED);
            }
            setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);

        } else {
            // Timeouts and scanning failures are not counted: the attempt taken before scanning is
            // returned.
            restoreAttempts();
            setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);
        }
        // The callback's own result is returned, so its code and user data reach the caller.
        return result;
    }

}
