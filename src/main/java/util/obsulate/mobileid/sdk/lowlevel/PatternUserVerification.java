/*
 * Implements pattern-based user verification as a two-step session. First, use, check, change and
 * unuse compare the current status with the states they accept and record a requested status,
 * keeping the pattern bytes as pending values. Later, getSecret, verifyWith, verify and
 * getVerificationResult read those pending bytes, run them through protectData and pass the result
 * to the inherited passcode operations. Attempt counters are loaded, saved, cleared or persisted
 * only through inherited helpers. Pending patterns are wiped on reset and cancel, and every
 * temporary byte array is zeroed in a finally block.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPattern;

import java.util.Arrays;

/**
 * A device level pattern based user verification. It is persisted;
 */
public final class PatternUserVerification extends PinVerification implements
        UserVerificationPattern, UserVerificationSession {

  private SecureByteArray pendingValue;
  private SecureByteArray pendingNewValue;

  public PatternUserVerification(final LowLevelServiceImpl context) {
    // The storage key prefix and try-counter key passed here are named for patterns, while
    // PinUserVerification passes its own PIN-named keys.
    super(context, "STORAGE_UV_PLUGIN_PATTERN_", "STORAGE_UV_PLUGIN_PATTERN_TRY_COUNTERS");
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public Loa getLoa() {
    return Loa.LOA3;
  }

  @Override
  public String getMethod() {
    return "PATTERN";
  }

  @Override
  public UserVerificationKind getKind() {
    return UserVerificationKind.CODE_STORAGE;
  }

  /**
   * The three lifecycle hooks only touch attempt counters: cancel2 loads them, start saves them
   * and logout clears them.
   */
  @Override
  public void cancel2() throws SecureStorageException, UserVerificationException {
    loadAttemptCounters();
  }

  @Override
  public void start() throws SecureStorageException, UserVerificationException {
    saveAttemptCounters();
  }

  @Override
  public void logout() throws SecureStorageException, UserVerificationException {
    clearAttemptCounters();
  }

  @Override
  public <T extends UserVerification> T getVerification() {
    return (T) this;
  }

  @Override
  public boolean isAllowed(final String identifier) {
    // A null or empty identifier is rejected with IllegalStateException before any lookup.
    // Otherwise the result is whether a value is stored for that identifier.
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
    // Remaining attempts are persisted first. Both pending patterns are then wiped and nulled
    // before the inherited reset runs.
    persistRemainingAttempts();

    // Cleanups
    if (pendingValue != null) {
      pendingValue.wipe();
      pendingValue = null;
    }
    if (pendingNewValue != null) {
      pendingNewValue.wipe();
      pendingNewValue = null;
    }

    super.reset();
  }

  @Override
  public void prepare() throws SecureStorageException {
    // Deletes the stored secret, then its attempt counter. A storage failure surfaces as
    // SecureStorageException.
    deleteSecret();
    removeAttemptCounter();
  }

  @Override
  public SecureByteArray getSecret() throws SecureStorageException, SdkException3, UserVerificationException {
    // Requires pendingValue to have been set by use, check or change. The bytes are passed through
    // protectData, and that result is the argument used to retrieve the stored passcode.
    byte[] pinHash = pendingValue.toByteArray();

    try {
      pinHash = protectData(pinHash);

      return super.retrievePasscode(pinHash);
    } finally {
      // Zeroes whatever array pinHash refers to when the try exits. If protectData threw, that is
      // still the plain copy of the pattern.
      if (pinHash != null) {
        Arrays.fill(pinHash, (byte) 0);
      }
    }
  }

  @Override
  public void verifyWith(final SecureByteArray value) throws SecureStorageException, SdkException3, UserVerificationException {
    // Uses the same protection step as getSecret, but the protected pattern goes to storePasscode
    // together with the supplied value.
    byte[] pinHash = pendingValue.toByteArray();

    try {
      pinHash = protectData(pinHash);

      super.storePasscode(pinHash, value);
    } finally {
      if (pinHash != null) {
        Arrays.fill(pinHash, (byte) 0);
      }
    }
  }

  @Override
  public void verify() throws SecureStorageException, SdkException3, UserVerificationException {
    // Reads both pending patterns, which only change sets. Each is protected separately, and the
    // pair goes to changeSecret with the current pattern first.
    byte[] pinHash = pendingValue.toByteArray();
    byte[] newPinHash = pendingNewValue.toByteArray();

    try {
      pinHash = protectData(pinHash);
      newPinHash = protectData(newPinHash);

      super.changeSecret(pinHash, newPinHash);
    } finally {
      if (pinHash != null) {
        Arrays.fill(pinHash, (byte) 0);
      }
      if (newPinHash != null) {
        Arrays.fill(newPinHash, (byte) 0);
      }
    }
  }

  @Override
  public VoidResult getVerificationResult() throws UserVerificationException {
    // Returns the result of verifySecret for the protected pending pattern. This method declares
    // only UserVerificationException.
    byte[] pinHash = pendingValue.toByteArray();

    try {
      pinHash = protectData(pinHash);

      return super.verifySecret(pinHash);
    } finally {
      if (pinHash != null) {
        Arrays.fill(pinHash, (byte) 0);
      }
    }
  }

  @Override
  public int getRemainingAttemptsCount() {
    // Any negative configured maximum is reported as -1 without consulting the counters. For
    // example, a maximum of -5 gives -1, while a maximum of 3 defers to the inherited count.
    return getContext().getConfiguration().getMaxPinAttemptsCount() < 0 ? -1
            : super.getRemainingAttemptsCount();
  }

  @Override
  public void use(final SecureByteArray pattern) {
    // Only UNUSED is accepted. The message is built from the current status and given to
    // checkStatus before the TO_USE request is recorded.
    checkStatus(
            "Illegal state. The current state is " + getStatus() + " and it should be "
                    + UserVerificationStatus.UNUSED,
            UserVerificationStatus.UNUSED
    );
    setRequestedStatus(UserVerificationRequestedStatus.TO_USE);
    // The pattern is kept by reference, so a later wipe in reset or cancel also clears the
    // caller's object.
    pendingValue = pattern;
  }

  @Override
  public void check(final SecureByteArray pattern) {
    // Checking an existing pattern accepts only USED. It records TO_CHECK_USED and replaces
    // pendingValue.
    checkStatus(
            "Illegal state. The current state is " + getStatus() + " and it should be "
                    + UserVerificationStatus.USED,
            UserVerificationStatus.USED
    );
    setRequestedStatus(UserVerificationRequestedStatus.TO_CHECK_USED);
    pendingValue = pattern;
  }

  @Override
  public void change(final SecureByteArray pattern, final SecureByteArray newPattern) {
    // Both patterns must be non-null because verify reads both. Either one missing throws
    // IllegalArgumentException with no message.
    if (pattern == null || newPattern == null) {
      throw new IllegalArgumentException();
    }

    // Change accepts USED or VERIFIED, unlike check, which accepts USED only.
    checkStatus(
            "Illegal state. The current state is " + getStatus() + " and it should be "
                    + UserVerificationStatus.USED,
            UserVerificationStatus.USED, UserVerificationStatus.VERIFIED
    );

    setRequestedStatus(UserVerificationRequestedStatus.TO_CHANGE);
    pendingValue = pattern;
    pendingNewValue = newPattern;
  }

  @Override
  public void cancel() {
    // Runs no status check. It rolls the status back through restorePreviousStatus, clears the
    // request to NO_CHANGE, then wipes any pending patterns.
    restorePreviousStatus();
    setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);

    // Wipe the pending patterns in memory if they were previously set
    if (pendingValue != null) {
      pendingValue.wipe();
      pendingValue = null;
    }
    if (pendingNewValue != null) {
      pendingNewValue.wipe();
      pendingNewValue = null;
    }
  }

  @Override
  public void unuse() {
    // Accepts USED or VERIFIED and only records TO_UNUSE. No pattern is stored for this request.
    checkStatus(
            "Illegal state. The current state is " + getStatus() + " and it should be "
                    + UserVerificationStatus.USED,
            UserVerificationStatus.USED, UserVerificationStatus.VERIFIED
    );
    setRequestedStatus(UserVerificationRequestedStatus.TO_UNUSE);
  }

  @Override
  public boolean isValueChangeSupported() {
    return true;
  }

  @Override
  public UserVerificationStatus getStatus() {
    // Both status getters delegate to the inherited getStatus2 and getRequestedStatus2.
    return super.getStatus2();
  }

  @Override
  public UserVerificationRequestedStatus getRequestedStatus() {
    return super.getRequestedStatus2();
  }
}
