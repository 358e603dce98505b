/*
 * Implements a confirmation-kind user verification. Its passcode lives in a secure storage keyed
 * by a fixed prefix plus the identifier and is unlocked with the login manager's user key, not
 * with a user secret. check2 must run first: it records the identifier and sets status to USED or
 * UNUSED according to whether that storage is initialized. add, use and unuse only record a
 * requested status, confirm moves USED to VERIFIED, and cancel rolls back. verifyWith writes the
 * passcode and getSecret reads it back; both go through openStorage and lock the storage again in
 * finally.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationConfirmation;

import java.util.Arrays;

/**
 * A confirmation-only verification: no user secret is checked, isAvailable() is always true and the
 * passcode is kept under a key built from a fixed prefix and the identifier, unlocked with the
 * login key.
 */
public final class CodeStorageConfirmation
        implements UserVerificationConfirmation, UserVerificationSession {

    /**
     * Null until check2 runs and again after reset; add, use and confirm compare against it and
     * unuse calls isUsed on it, so check2 must precede them.
     */
    private UserVerificationStatus status;
    /**
     * Snapshot that cancel restores; check2 sets it equal to status, and confirm stores the
     * pre-confirm status (USED) in it.
     */
    private UserVerificationStatus previousStatus;
    private UserVerificationRequestedStatus requestedStatus;
    private String identifier;
    private final LowLevelServiceImpl context;


    public CodeStorageConfirmation(LowLevelServiceImpl context) {
        this.context = context;
    }

    /**
     * Does nothing in this implementation
     */
    @Override
    public final void start() throws SecureStorageException {
    }

    /**
     * Does nothing in this implementation
     */
    @Override
    public final void cancel2() throws SecureStorageException {
    }

    /**
     * Does nothing in this implementation
     */
    @Override
    public final void logout() throws SecureStorageException {
    }

    /**
     * Like use, this only records a TO_USE request and allowed only when check2 found no
     * initialized storage for the identifier (status UNUSED).
     */
    @Override
    public final void add() {
        if (this.status != UserVerificationStatus.UNUSED) {
            throw new IllegalStateException("Illegal state. The current state is " + this.status + " and it should be " + UserVerificationStatus.UNUSED);
        }
        this.requestedStatus = UserVerificationRequestedStatus.TO_USE;
    }

    @Override
    public final void confirm() {
        // Allowed only from USED; USED is kept in previousStatus, so a later cancel returns to
        // USED.
        if (this.status != UserVerificationStatus.USED) {
            throw new IllegalStateException("Illegal state. The current state is " + this.status + " and it should be " + UserVerificationStatus.USED);
        }
        this.previousStatus = this.status;
        this.status = UserVerificationStatus.VERIFIED;
    }

    @Override
    public final void use() {
        if (this.status != UserVerificationStatus.UNUSED) {
            throw new IllegalStateException("Illegal state. The current state is " + this.status + " and it should be " + UserVerificationStatus.UNUSED);
        }
        this.requestedStatus = UserVerificationRequestedStatus.TO_USE;
    }

    @Override
    public final void cancel() {
        // No state check is made: status reverts to the snapshot and any pending request is
        // dropped. Example: after confirm, VERIFIED goes back to USED and requestedStatus becomes
        // NO_CHANGE.
        this.status = this.previousStatus;
        this.requestedStatus = UserVerificationRequestedStatus.NO_CHANGE;
    }

    @Override
    public final UserVerificationStatus getStatus() {
        return this.status;
    }

    @Override
    public final UserVerificationRequestedStatus getRequestedStatus() {
        return this.requestedStatus;
    }

    @Override
    public final void unuse() {
        // Allowed from any status whose isUsed is true; only the TO_UNUSE request is recorded, and
        // nothing is deleted here.
        if (!this.status.isUsed()) {
            throw new IllegalStateException("Illegal state. The current state is " + this.status + " and it should be " + UserVerificationStatus.USED);
        }
        this.requestedStatus = UserVerificationRequestedStatus.TO_UNUSE;
    }

    @Override
    public final boolean isValueChangeSupported() {
        return false;
    }

    @Override
    public final void verify() throws SecureStorageException {
        throw new UnsupportedOperationException("Operation is not supported for this mode.");
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final Loa getLoa() {
        return Loa.LOA2;
    }

    @Override
    public final void reset() {
        this.status = null;
        this.previousStatus = null;
        this.requestedStatus = null;
        this.identifier = null;
    }

    @Override
    public final void prepare() throws SecureStorageException {
        // Deletes the storage for the identifier last set by check2, which discards any passcode
        // stored under it.
        String key = "STORAGE_UV_PLUGIN_CONFIRMATION_" + this.identifier;
        FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7).delete();
    }

    @Override
    public final String getMethod() {
        return "CONFIRMATION";
    }

    @Override
    public final SecureByteArray getSecret() throws SecureStorageException, SdkException3, UserVerificationException {
        // openStorage has already unlocked the storage with the user key; a missing
        // STORAGE_PASSCODE entry yields null, and the finally block re-locks the storage even if
        // createByteArray throws.
        SecureStorage storage = this.openStorage(this.identifier);
        try {
            final byte[] passcode = storage.getBytes("STORAGE_PASSCODE");

            if (passcode == null) {
                return null;
            } else {
                return this.context.getSecureDataFactory().createByteArray(passcode, true);
            }
        } finally {
            storage.lock();
        }
    }

    @Override
    public final <T extends UserVerification> T getVerification() {
        // Unchecked cast: the caller's T must be a type this class implements, otherwise the
        // ClassCastException surfaces at the caller's assignment.
        return (T) this;
    }

    @Override
    public final UserVerificationKind getKind() {
        return UserVerificationKind.CODE_STORAGE;
    }

    @Override
    public final boolean check2(String identifier) throws SecureStorageException {
        // Null and empty identifiers are rejected before any state changes, so a failed call
        // leaves the previous identifier and statuses in place.
        if (identifier != null && !identifier.isEmpty()) {
            this.identifier = identifier;
            String key = "STORAGE_UV_PLUGIN_CONFIRMATION_" + this.identifier;
            SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
            // An initialized storage means a passcode was stored earlier, so the method returns
            // true exactly in that case; previousStatus is aligned so cancel comes back here.
            this.status = storage.isInitialized() ? UserVerificationStatus.USED : UserVerificationStatus.UNUSED;
            this.previousStatus = this.status;
            this.requestedStatus = UserVerificationRequestedStatus.NO_CHANGE;

            return this.status.isUsed();
        } else {
            throw new IllegalStateException("Invalid or null parameter");
        }
    }

    @Override
    public final void verifyWith(SecureByteArray passcode) throws SecureStorageException, SdkException3, UserVerificationException {
        // Despite the name, nothing is compared: the passcode is encrypted into the storage,
        // overwriting any earlier value, with no status check.
        if (passcode == null) {
            throw new IllegalStateException("Invalid or null parameter");
        } else {
            SecureStorage storage = this.openStorage(this.identifier);
            try {
                storage.setEncrypted("STORAGE_PASSCODE", passcode.toByteArray());
            } finally {
                storage.lock();
            }
        }
    }

    @Override
    public final VoidResult getVerificationResult() {
        return new VoidResult(ResultCode.SUCCESS);
    }

    @Override
    public final boolean isAllowed(String identifier) {
        // Same test as check2, but only for the given identifier; the stored identifier and
        // statuses are left untouched.
        if (identifier != null && !identifier.isEmpty()) {
            String key = "STORAGE_UV_PLUGIN_CONFIRMATION_" + identifier;
            SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
            return storage.isInitialized();
        } else {
            throw new IllegalStateException("Invalid or null parameter");
        }
    }

    /**
     * Unlocks with the login manager's user key and returns the storage still unlocked, so the
     * caller must lock it; if unlock throws, no storage is returned.
     */
    private SecureStorage openStorage(String identifier) throws SecureStorageException, SdkException3, UserVerificationException {
        String key = "STORAGE_UV_PLUGIN_CONFIRMATION_" + identifier;
        SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
        byte[] keyBytes = this.context.obtainLoginManager().getUserKey();

        try {
            storage.unlock(keyBytes);
        } finally {
            // The key copy is zeroed whether or not unlock succeeded.
            if (keyBytes != null) {
                Arrays.fill(keyBytes, (byte) 0);
            }
        }

        return storage;
    }

}
