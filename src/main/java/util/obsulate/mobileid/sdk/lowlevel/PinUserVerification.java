/*
 * Implements PIN-based user verification with the same request-then-consume session as the pattern
 * variant. use, check, change and unuse check the current status and record a requested status
 * plus pending PINs, with use and change first validating PINs against the policy from
 * getContext().obtainPinPolicy(). getSecret, verifyWith, verify and getVerificationResult then
 * decode the pending PINs as ScrambledPin, protect the bytes and pass them to the inherited
 * passcode operations, zeroing the arrays afterwards. Attempt counters go only through inherited
 * helpers, and reset and cancel wipe any pending PINs.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;

import java.util.Arrays;

/**
 * A device level PIN based user verification. It is persisted;
 */
public final class PinUserVerification extends PinVerification implements
        UserVerificationPin, UserVerificationSession {

  private SecurePin pendingPin;
  private SecurePin pendingNewPin;

  public PinUserVerification(final LowLevelServiceImpl context) {
    // The PIN-named storage prefix and try-counter key keep this verification's data under
    // different keys from the pattern verification.
    super(context, "STORAGE_UV_PLUGIN_PIN_", "STORAGE_UV_PLUGIN_PIN_TRY_COUNTERS");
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
    return "PIN";
  }

  @Override
  public UserVerificationKind getKind() {
    return UserVerificationKind.CODE_STORAGE;
  }

  /**
   * cancel2 loads the attempt counters, start saves them and logout clears them, each through an
   * inherited helper.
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
    if (identifier == null || identifier.isEmpty()) {
      // Unlike the pattern variant, a null or empty identifier here throws
      // IllegalArgumentException. Otherwise the result is whether a value is stored for it.
      throw new IllegalArgumentException("Invalid or null parameter");
    }

    return hasStoredValue(identifier);
  }

  @Override
  public boolean check2(final String identifier) {
    return super.setIdentifier(identifier);
  }

  @Override
  public void reset() {
    // Persists remaining attempts before wiping and nulling both pending PINs, then runs the
    // inherited reset.
    persistRemainingAttempts();

    // Cleanups
    if (pendingPin != null) {
      pendingPin.wipe();
      pendingPin = null;
    }
    if (pendingNewPin != null) {
      pendingNewPin.wipe();
      pendingNewPin = null;
    }

    super.reset();
  }

  @Override
  public void prepare() throws SecureStorageException {
    // Deletes the stored secret first and then its attempt counter. Storage errors propagate as
    // SecureStorageException.
    deleteSecret();
    removeAttemptCounter();
  }

  @Override
  public SecureByteArray getSecret() throws SdkException3, SecureStorageException, UserVerificationException {
    // The pending PIN must be a ScrambledPin; any other SecurePin fails this cast with
    // ClassCastException. Its decoded bytes are protected and used to retrieve the stored
    // passcode.
    byte[] pinHash = ((ScrambledPin) pendingPin).decode().toByteArray();

    try {
      pinHash = protectData(pinHash);

      return super.retrievePasscode(pinHash);
    } finally {
      // If protectData threw, pinHash still holds the decoded PIN bytes, and these are zeroed
      // here.
      if (pinHash != null) {
        Arrays.fill(pinHash, (byte) 0);
      }
    }
  }

  @Override
  public void verifyWith(final SecureByteArray value) throws SdkException3, SecureStorageException, UserVerificationException {
    // Same decode-and-protect steps as getSecret, but the protected PIN is passed to storePasscode
    // with the given value.
    byte[] pinHash = ((ScrambledPin) pendingPin).decode().toByteArray();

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
  public void verify() throws SdkException3, SecureStorageException, UserVerificationException {
    // Both pending PINs are decoded before the try, so this needs the pair that change records.
    // Each is protected on its own and handed to changeSecret, current PIN first.
    byte[] pinHash = ((ScrambledPin) pendingPin).decode().toByteArray();
    byte[] newPinHash = ((ScrambledPin) pendingNewPin).decode().toByteArray();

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
    // Decodes and protects the pending PIN, then returns the result of verifySecret.
    byte[] pinHash = ((ScrambledPin) pendingPin).decode().toByteArray();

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
    // A negative configured maximum always reports -1. For example, -1 gives -1, while a maximum
    // of 5 returns the inherited remaining count.
    return getContext().getConfiguration().getMaxPinAttemptsCount() < 0 ?
            -1 : super.getRemainingAttemptsCount();
  }

  @Override
  public void use(final SecurePin pin) throws PinRuleException {
    // The status must be UNUSED. The PIN is then validated against the policy, so a
    // PinRuleException leaves the requested status and pendingPin untouched.
    checkStatus("Illegal state. The current state is " + getStatus() + " and it should be " + UserVerificationStatus.UNUSED, UserVerificationStatus.UNUSED);

    validatePinAgainstRules(pin);
    setRequestedStatus(UserVerificationRequestedStatus.TO_USE);
    // Stored by reference; reset or cancel will wipe the caller's SecurePin too.
    pendingPin = pin;
  }

  @Override
  public void check(final SecurePin pin) {
    // Checking accepts only USED and applies no policy rules, because it concerns a PIN already in
    // place.
    checkStatus("Illegal state. The current state is " + getStatus() + " and it should be " + UserVerificationStatus.USED, UserVerificationStatus.USED);

    setRequestedStatus(UserVerificationRequestedStatus.TO_CHECK_USED);
    pendingPin = pin;
  }

  @Override
  public void change(final SecurePin pin, final SecurePin newPin) throws PinRuleException {
    // Both PINs are required, since verify decodes both.
    if (pin == null || newPin == null) {
      throw new IllegalArgumentException();
    }

    checkStatus("Illegal state. The current state is " + getStatus() + " and it should be " + UserVerificationStatus.USED, UserVerificationStatus.USED, UserVerificationStatus.VERIFIED);

    // After the status check, the new PIN must pass the general rules and then validateChangePin,
    // which sees both the current and new PIN. Only then is TO_CHANGE recorded.
    final PinPolicy pinPolicy = getContext().obtainPinPolicy();

    pinPolicy.validatePin(newPin);
    pinPolicy.validateChangePin(pin, newPin);

    setRequestedStatus(UserVerificationRequestedStatus.TO_CHANGE);
    pendingPin = pin;
    pendingNewPin = newPin;
  }

  @Override
  public void cancel() {
    // Runs no status check. It restores the previous status, resets the request to NO_CHANGE and
    // wipes any pending PINs.
    restorePreviousStatus();
    setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);

    // Wipe the PIN in memory if it was previously used
    if (pendingPin != null) {
      pendingPin.wipe();
      pendingPin = null;
    }
    if (pendingNewPin != null) {
      pendingNewPin.wipe();
      pendingNewPin = null;
    }
  }

  @Override
  public void unuse() {
    // Unuse accepts USED or VERIFIED and records only TO_UNUSE, leaving pending PINs as they are.
    checkStatus("Illegal state. The current state is " + getStatus() + " and it should be " + UserVerificationStatus.USED, UserVerificationStatus.USED, UserVerificationStatus.VERIFIED);

    setRequestedStatus(UserVerificationRequestedStatus.TO_UNUSE);
  }

  @Override
  public boolean isValueChangeSupported() {
    return true;
  }

  @Override
  public void validatePinAgainstRules(final SecurePin pin) throws PinRuleException {
    // Fetches the policy from the context on each call and throws PinRuleException when a rule
    // fails. use relies on this before recording anything.
    getContext().obtainPinPolicy().validatePin(pin);
  }

  @Override
  public UserVerificationStatus getStatus() {
    return super.getStatus2();
  }

  @Override
  public UserVerificationRequestedStatus getRequestedStatus() {
    return super.getRequestedStatus2();
  }
}
