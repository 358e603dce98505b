/*
 * Owns the list of credentials and the list of user-verification method sessions, and tracks the
 * one selected credential. Credentials are created through the key factory and selected or
 * deselected through selectCredential. They are persisted as a JSON list of MobileIdentity entries
 * under "KEY_CREDENTIAL" in a per-user secure store opened through the login manager.
 * loadCredentials, saveCredentials and deleteCredentials each open that store, lock it again in a
 * finally block, and then call one method on every session. The method set given to
 * setSupportedMethods is handed to a credential when it is selected and dropped on deselect.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UserVerificationManagerImpl extends ContextHolder implements UserVerificationManager {
    /**
     * Kept in creation or load order; ensureSingleCredential falls back to the first entry.
     */
    private final List<Credential> credentials;
    /**
     * Sessions stay in the order addMethod registered them. This order decides which session the
     * credential's "first" lookups return.
     */
    private final List<UserVerificationSession> verificationMethods;

    /**
     * Method names offered to the next selected credential; null after a deselect.
     */
    private Set<String> supportedMethods;
    private UserVerificationCredential selectedCredential;

    public UserVerificationManagerImpl(final LowLevelServiceImpl context) {
        super(context);
        credentials = new ArrayList<>();
        verificationMethods = new ArrayList<>();
    }

    @Override
    public final synchronized Credential createCredential() {
        final RequestFactory keyFactory = FactoryManager.getInstance().getKeyFactory();
        // The factory is given this manager, and the new credential is appended to the list before
        // it is returned.
        final Credential credential = keyFactory.createRequest(this);
        credentials.add(credential);
        return credential;
    }

    @Override
    public final Credential ensureSingleCredential() {
        // Chooses in this order: create a credential if the list is empty, otherwise return the
        // selected one, otherwise return the first in the list.
        if (credentials.isEmpty()) {
            return createCredential();
        } else if (selectedCredential != null)
            return selectedCredential;
        else
            return credentials.get(0);
    }

    @Override
    public final List<Credential> getListOfCredentials() {
        // Returns the live list, not a copy; destroy removes credentials from it directly.
        return credentials;
    }

    @Override
    public final UserVerificationKind getUserVerificationKind(String methodName) {
        // Matches the exact method name; the first match wins, and null means no such method is
        // registered.
        for (UserVerificationSession method: verificationMethods)
            if (method.getMethod().equals(methodName))
                return method.getKind();
        return null;
    }

    @Override
    public final Credential getSelectedCredential() {
        return this.selectedCredential;
    }

    public final synchronized void addMethod(UserVerificationSession userVerificationSession) {
        this.verificationMethods.add(userVerificationSession);
    }

    private synchronized UserVerificationSession findMethod(String method) {
        for (UserVerificationSession each: this.verificationMethods)
            if (each.getMethod().equals(method))
                return each;
        return null;
    }

    public final synchronized boolean isMethodAvailable(String method) {
        final UserVerificationSession userVerificationSession = findMethod(method);
        // Both conditions must hold: the method is registered and the session reports itself
        // available.
        return userVerificationSession != null && userVerificationSession.isAvailable();
    }

    public final List<UserVerificationSession> getMethods() {
        return this.verificationMethods;
    }

    /**
     * A method matches if it is available and its Loa equals any of those given; break stops it
     * being added twice.
     */
    public final synchronized HashSet getMethodsByLoa(Loa... loas) {
        HashSet result = new HashSet();
        for (UserVerificationSession each : this.verificationMethods)
            for (Loa loa : loas)
                if (each.isAvailable() && loa == each.getLoa()) {
                    result.add(each.getMethod());
                    break;
                }
        return result;
    }

    public final void setSupportedMethods(HashSet methods) {
        if (this.supportedMethods != methods)
            this.supportedMethods = methods;
    }

    public final UserVerificationCredential getSelectedImpl() {
        return this.selectedCredential;
    }

    public final void selectCredential(UserVerificationCredential credential) {
        // Deselecting (null) requires a current selection and clears supportedMethods. Selecting
        // requires that nothing is selected, so switching credentials needs a deselect first.
        if (credential == null) {
            if (this.selectedCredential == null)
                throw new IllegalStateException("Credential not selected");
            if (this.supportedMethods != null)
                this.supportedMethods = null;
        } else {
            if (this.selectedCredential != null)
                throw new IllegalStateException("Credential already selected or other credential is selected");
            // This runs before the selection is recorded, so the credential's isSelected is still
            // false during the call.
            credential.addSupportedMethods(this.supportedMethods);
        }
        this.selectedCredential = credential;
    }

    public final Credential findCredential(String credentialId) {
        // Linear search by id; returns null if no credential has that id.
        for (Credential credential : getListOfCredentials())
            if (credential.getId().equals(credentialId))
                return credential;
        return null;
    }

    public final void clearCredentials() {
        this.credentials.clear();
    }

    public final void deleteCredentials() throws SecureStorageException, UserVerificationException {
        // Any current selection is dropped first, because the select call below throws while
        // another credential is selected.
        if (this.selectedCredential != null)
            this.selectedCredential.deselect();
        for (Credential credential : this.credentials) {
            // Each credential is selected in turn so that its CODE_STORAGE sessions in USED status
            // can be prepared. It is deselected in finally so that selecting the next credential
            // does not throw.
            credential.select();
            try {
                for (UserVerificationSession method : this.verificationMethods)
                    if (UserVerificationKind.CODE_STORAGE.equals(method.getKind()) && UserVerificationStatus.USED.equals(method.getVerification().getStatus()))
                        method.prepare();
            } finally {
                credential.deselect();
            }
        }
        // Storage is locked in finally so it never stays unlocked after a failed delete.
        SecureStorage credentialFile = context.obtainLoginManager().openStorage("USER_VERIFICATION_CREDENTIALS_", DefaultFlags.DEFAULT_FLAG_5);
        try {
            credentialFile.delete();
        } finally {
            credentialFile.lock();
        }
        for (UserVerificationSession method : this.verificationMethods)
            method.logout();
        // After deletion the in-memory list is empty; loadCredentials rebuilds it.
        this.credentials.clear();
    }

    public final synchronized void loadCredentials() throws SecureStorageException, UserVerificationException {
        // The list is cleared first, so a storage failure leaves it empty rather than holding a
        // mix of old and new entries.
        this.credentials.clear();

        final RequestFactory keyFactory = FactoryManager.getInstance().getKeyFactory();
        final SecureStorage credentialFile = context.obtainLoginManager().openStorage("USER_VERIFICATION_CREDENTIALS_", DefaultFlags.DEFAULT_FLAG_5);
        try {
            // A missing entry (null) means nothing was saved, and the list stays empty.
            final String credentials = credentialFile.getStringOrDefault("KEY_CREDENTIAL", (String) null);
            if (credentials != null) {
                final List<MobileIdentity> identities = new Gson().fromJson(credentials, new TypeToken<List<MobileIdentity>>() {
                }.getType());
                for (MobileIdentity mobileIdentity: identities) {
                    // Each credential is rebuilt from its stored id, name, type and capabilities,
                    // and the factory is also given this manager.
                    final UserVerificationCredential credential = keyFactory.createRequest(mobileIdentity.getMobileId(), mobileIdentity.getName(),
                            mobileIdentity.getType(), mobileIdentity.getCapabilities(), this);
                    this.credentials.add(credential);
                }
            }
        } finally {
            credentialFile.lock();
        }
        for (UserVerificationSession method : this.verificationMethods)
            method.cancel2();
    }

    public final synchronized void saveCredentials() throws SecureStorageException, UserVerificationException {
        final SecureStorage credentialFile = context.obtainLoginManager().openStorage("USER_VERIFICATION_CREDENTIALS_", DefaultFlags.DEFAULT_FLAG_5);
        try {
            final List<MobileIdentity> identities = new ArrayList<>();
            for (final Credential credential: this.credentials) {
                final Set<String> supportedMethods = credential.getSupportedUserVerificationMethods();
                // Only id, supported methods, name and tag are saved; passcode and selection state
                // are not persisted.
                identities.add(new MobileIdentity(credential.getId(), supportedMethods, credential.getName(), credential.getTag()));
            }
            final String json = new Gson().toJson(identities, new TypeToken<List<MobileIdentity>>() {}.getType());
            if (json == null)
                credentialFile.setString("KEY_CREDENTIAL");
            else
                try {
                    // The JSON is stored as UTF-8 bytes through setEncrypted, and the checked
                    // encoding error is rewrapped as SecureStorageException.
                    credentialFile.setEncrypted("KEY_CREDENTIAL", json.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new SecureStorageException(e);
                }
        } finally {
            credentialFile.lock();
        }
        for (UserVerificationSession method : this.verificationMethods)
            method.start();
    }
}
