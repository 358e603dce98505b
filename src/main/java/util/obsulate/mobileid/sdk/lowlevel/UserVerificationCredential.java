/*
 * A user-verification credential: an id with a name, a tag and a set of supported method names,
 * plus a passcode held while it is in use. It works through its manager. select records it as the
 * manager's single selected credential and calls check2 on every method session. verify then
 * creates or recovers the passcode and drives each session according to its requested status.
 * deselect wipes the passcode and resets every session. verify requires the credential to be
 * selected, and the state-changing public methods synchronize on this object.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerifications;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class UserVerificationCredential implements Credential {
    private final LowLevelServiceImpl service;
    private final String credentialId;
    private String name;
    private String tag;

    /**
     * Names of the methods this credential may use. For a new credential the set starts empty and
     * is filled by addSupportedMethods when the credential is selected.
     */
    private final Set<String> supportedMethods;
    private final UserVerificationManagerImpl verificationManager;

    /**
     * Passcode set by verify; deselect wipes it and sets it back to null.
     */
    private SecureByteArray passcode;
    /**
     * Verification recorded by verify while it picks the passcode. It is null before that and
     * after deselect.
     */
    private UserVerification activeVerification;

    // New credentials
    public UserVerificationCredential(LowLevelServiceImpl service, UserVerificationManagerImpl verificationManager) {
        this.service = service;
        // A new credential gets a random UUID string as its id. saveCredentials stores this id and
        // findCredential matches on it.
        this.credentialId = UUID.randomUUID().toString();
        this.name = null;
        this.tag = null;
        this.passcode = null;
        this.activeVerification = null;
        this.verificationManager = verificationManager;
        this.supportedMethods = new HashSet<>();
    }

    // Existing credentials
    public UserVerificationCredential(LowLevelServiceImpl service, String credentialId, String name, String tag, Set<String> supportedMethods, UserVerificationManagerImpl verificationManager) {
        this.service = service;
        this.credentialId = credentialId;
        this.name = name;
        this.tag = tag;
        this.passcode = null;
        this.activeVerification = null;
        this.verificationManager = verificationManager;
        // The given set is kept by reference, so addSupportedMethods adds into the caller's set.
        this.supportedMethods = supportedMethods;
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    @Override
    public final UserVerificationManager getUserVerificationManager() {
        return this.verificationManager;
    }

    @Override
    public final boolean isSelected() {
        // The check compares identity, so only this exact object counts as selected, not another
        // credential with the same id.
        return this.verificationManager.getSelectedImpl() == this;
    }

    @Override
    public final synchronized Result<Void> select() {
        VoidResult result;
        // selectCredential throws IllegalStateException if any credential is already selected,
        // before any session is touched.
        this.verificationManager.selectCredential(this);
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            try {
                // On the first storage failure, select returns an INTERNAL_STORAGE_FAILURE result
                // tagged with the method name under "PLUGIN". The credential stays selected, and
                // the remaining sessions are skipped.
                method.check2(this.credentialId);
            } catch (SecureStorageException sdkException2) {
                result = new VoidResult(ResultCode.INTERNAL_STORAGE_FAILURE, sdkException2);
                result.putUserData("PLUGIN", method.getMethod());
                return result;
            }
        }
        result = new VoidResult(ResultCode.SUCCESS);
        return result;
    }

    @Override
    public final synchronized void deselect() {
        // Throws if nothing is selected, so deselect must follow a successful select.
        this.verificationManager.selectCredential(null);
        this.activeVerification = null;
        // Guarded because deselecting before any verify leaves no passcode to wipe.
        if (this.passcode != null) {
            this.passcode.wipe();
            this.passcode = null;
        }
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            method.reset();
        }
    }

    @Override
    public final synchronized Result<Void> destroy() {
        VoidResult result;
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            try {
                // Only sessions allowed for this credential are touched. Each gets check2 and then
                // prepare, with reset in finally, so a failing prepare still leaves the session
                // reset.
                if (method.isAllowed(this.credentialId)) {
                    method.check2(this.credentialId);
                    try {
                        method.prepare();
                    } finally {
                        method.reset();
                    }
                }
            } catch (SecureStorageException sdkException2) {
                result = new VoidResult(ResultCode.INTERNAL_STORAGE_FAILURE, sdkException2);
                result.putUserData("PLUGIN", method.getMethod());
                return result;
            }
        }
        // Deselects only when this credential is the selected one, since deselect throws when
        // nothing is selected.
        if (isSelected())
            deselect();
        // This removes the credential only from the in-memory list. saveCredentials must run
        // afterwards to drop it from storage.
        this.verificationManager.getListOfCredentials().remove(this);
        result = new VoidResult(ResultCode.SUCCESS);
        return result;
    }

    @Override
    public final String getId() {
        return this.credentialId;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String getTag() {
        return this.tag;
    }

    @Override
    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public final Set<String> getSupportedUserVerificationMethods() {
        // Returns the live set, so changes made by callers alter this credential.
        return this.supportedMethods;
    }

    @Override
    public final Set<String> getUserVerificationMethodsInUsedState() {
        // Built from the manager's sessions that are allowed for this credential id, independently
        // of supportedMethods.
        final Set<String> result = new HashSet<>();
        for (UserVerificationSession method : this.verificationManager.getMethods())
            if (method.isAllowed(this.credentialId))
                result.add(method.getMethod());
        return result;
    }

    @Override
    public final String getFirstUserVerificationMethodInUsedState() {
        // "First" follows the order in which sessions were added to the manager. Returns null if
        // no session is allowed.
        for (UserVerificationSession method : this.verificationManager.getMethods())
            if (method.isAllowed(this.credentialId))
                return method.getMethod();
        return null;
    }

    @Override
    public final UserVerifications getUserVerifications() {
        final ArrayList<UserVerification> allowed = new ArrayList<UserVerification>();
        // Collects the verification of each session whose method name is in supportedMethods, in
        // session order.
        for (UserVerificationSession method : this.verificationManager.getMethods())
            if (this.supportedMethods.contains(method.getMethod()))
                allowed.add(method.getVerification());
        return new UserVerificationCollection(allowed);

    }

    /**
     * Only methods that the manager reports as available are added; a null set adds nothing.
     */
    public final synchronized void addSupportedMethods(Set<String> supportedMethods) {
        if (supportedMethods != null) {
            for (final String supportedMethod: supportedMethods)
                if (this.verificationManager.isMethodAvailable(supportedMethod))
                    this.supportedMethods.add(supportedMethod);
        }
    }

    // Verify =========================================================================================
    public final synchronized void verify() throws SecureStorageException, UserVerificationException, SdkException3 {
        // Requires selection, then picks the passcode source. If every session is UNUSED, a fresh
        // random passcode is generated; otherwise the secret of the first VERIFIED session is
        // used.
        if (!isSelected())
            throw new IllegalStateException("Credential not selected");
        if (areAllUnused())
            generatePasscode();
        else
            loadPasscode();
        // useVerifications hands the passcode chosen above to each TO_USE session, so it must run
        // after that choice. TO_CHANGE sessions are handled next, and TO_UNUSE sessions last.
        useVerifications();
        changeVerifications();
        unuseVerifications();
    }

    public final boolean hasPasscode() {
        return passcode != null;
    }

    public final SecureByteArray getPasscode() throws UserVerificationException, SecureStorageException, SdkException3 {
        // Without a stored passcode, this falls back to the secret of the first CODE_TUNNEL
        // session whose verification is VERIFIED. If there is none, it throws
        // IllegalStateException.
        if (this.passcode == null) {
            for (UserVerificationSession method : this.verificationManager.getMethods()) {
                final UserVerificationStatus status = method.getVerification().getStatus();
                if (method.getKind() == UserVerificationKind.CODE_TUNNEL && status == UserVerificationStatus.VERIFIED)
                    return method.getSecret();
            }
            throw new IllegalStateException("Cannot get passcode as there is NO verified user verification method");
        } else
            return this.passcode;
    }

    public final synchronized VoidResult checkUserVerification() throws UserVerificationException {
        for (UserVerificationSession method : verificationManager.getMethods()) {
            UserVerificationRequestedStatus status = method.getVerification().getRequestedStatus();
            // Returns the result of the first session whose requested status is TO_CHECK_UNUSED or
            // TO_CHECK_USED, tagged with its method name under "PLUGIN". Later sessions are not
            // checked.
            if (status == UserVerificationRequestedStatus.TO_CHECK_UNUSED || status == UserVerificationRequestedStatus.TO_CHECK_USED) {
                final VoidResult verificationResult = method.getVerificationResult();
                verificationResult.putUserData("PLUGIN", method.getMethod());
                return verificationResult;
            }
        }
        throw new IllegalStateException("Cannot check as there is NO user verification method in status 'TO_CHECK_USED' or 'TO_CHECK_UNUSED'");
    }

    public final UserVerification getActiveVerification() {
        return this.activeVerification;
    }

    // Private =============================================================================================================== //
    private boolean areAllUnused() {
        // Also returns true when the manager has no sessions, in which case verify generates a
        // passcode.
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            if (method.getVerification().getStatus() != UserVerificationStatus.UNUSED) {
                return false;
            }
        }
        return true;
    }

    private void generatePasscode() throws UserVerificationException {
        final PassphraseManager passphraseManager = new PassphraseManager(this.service.getConfiguration().getAndroidApplicationContext());
        final byte[] passcodeBytes = passphraseManager.generateRandomPassphrase();
        this.passcode = service.getSecureDataFactory().createByteArray(passcodeBytes, true);
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            if (method.getVerification().getStatus() != UserVerificationStatus.UNUSED) {
                this.activeVerification = method.getVerification();
                break;
            }
        }
    }

    private void loadPasscode() throws UserVerificationException, SecureStorageException, SdkException3 {
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            // Takes the first VERIFIED session. If no session is VERIFIED, passcode and
            // activeVerification keep their earlier values.
            if (method.getVerification().getStatus() == UserVerificationStatus.VERIFIED) {
                this.activeVerification = method.getVerification();
                this.passcode = method.getSecret();
                break;
            }
        }
    }

    private void useVerifications() throws UserVerificationException, SecureStorageException, SdkException3 {
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            if (method.getVerification().getRequestedStatus() == UserVerificationRequestedStatus.TO_USE) {
                // Every TO_USE session receives the same passcode object.
                method.verifyWith(this.passcode);
            }
        }
    }

    private void unuseVerifications() throws UserVerificationException, SecureStorageException  {
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            if (UserVerificationRequestedStatus.TO_UNUSE == method.getVerification().getRequestedStatus()) {
                method.prepare();
            }
        }
    }

    private void changeVerifications() throws SecureStorageException, SdkException3, UserVerificationException {
        for (UserVerificationSession method : this.verificationManager.getMethods()) {
            if (UserVerificationRequestedStatus.TO_CHANGE == method.getVerification().getRequestedStatus()) {
                method.verify();
            }
        }
    }
}
