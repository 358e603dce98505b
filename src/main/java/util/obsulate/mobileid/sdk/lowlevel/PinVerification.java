/*
 * PIN-protected user verification built on AbstractUserVerification's status fields. Each
 * identifier's secret is kept in a secure storage named keyPrefix plus the identifier and is
 * unlocked with a passphrase the caller supplies. Per-identifier remaining-attempt counters live
 * in an in-memory map and are persisted in a separate storage named storageKey, which is unlocked
 * with the login manager's user key. setIdentifier must run first: it selects the counter and sets
 * USED or UNUSED from whether the PIN storage is initialized. Every passphrase operation consumes
 * an attempt before unlocking and resets the counter on success. A SecureStorageException refunds
 * the attempt, and an SdkException3 that leaves the identifier blocked drops status to UNUSED and
 * deletes the PIN storage.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PinVerification extends AbstractUserVerification {
	/**
	 * Counter for the current identifier; every change to it below is mirrored into
	 * attemptCounters under that identifier.
	 */
	private int remainingAttempts;
	/**
	 * Value before the last consumeAttempt, so restoreAttempts can refund an attempt when a
	 * failure came from storage rather than from the passphrase.
	 */
	private int savedAttempts;
	private final String keyPrefix;
	private final String storageKey;
	/**
	 * Keyed by identifier; saveAttemptCounters writes the key set as one comma-joined entry plus
	 * one entry per identifier, and loadAttemptCounters reads them back.
	 */
	private final Map<String, Integer> attemptCounters;

	public PinVerification(LowLevelServiceImpl context, String keyPrefix, String storageKey) {
		super(context);
		this.keyPrefix = keyPrefix;
		this.storageKey = storageKey;
		this.attemptCounters = new HashMap();
	}

	@Override
	protected final boolean setIdentifier(String identifier) {
		if (identifier != null && !identifier.isEmpty()) {
			super.setIdentifier(identifier);
			if (this.hasIdentifier()) {
				// An identifier already in the map keeps its counter; one seen for the first time
				// is seeded with the configured maximum.
				Integer counter = this.attemptCounters.get(this.getIdentifier());
				if (counter == null) {
					this.remainingAttempts = this.getContext().getConfiguration().getMaxPinAttemptsCount();
					if (this.hasIdentifier()) {
						this.attemptCounters.put(this.getIdentifier(), this.remainingAttempts);
					}
				} else {
					this.remainingAttempts = counter;
				}
			}

			String identifierKey = this.getIdentifier();
			String key = this.keyPrefix + identifierKey;
			SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
			// An initialized PIN storage means a secret exists, so both statuses become USED and
			// the known counter is kept.
			if (storage.isInitialized()) {
				this.setBothStatus(UserVerificationStatus.USED);
				this.setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);
				return true;
			} else {
				// With no stored secret, the counter is reset to the configured maximum, so a new
				// PIN starts with every attempt available.
				this.setBothStatus(UserVerificationStatus.UNUSED);
				this.setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);
				if (this.hasIdentifier()) {
					this.remainingAttempts = this.getContext().getConfiguration().getMaxPinAttemptsCount();
					if (this.hasIdentifier()) {
						this.attemptCounters.put(this.getIdentifier(), this.remainingAttempts);
					}
				}

				return false;
			}
		} else {
			throw new IllegalArgumentException("Invalid or null parameter");
		}
	}

	/**
	 * With false, the storage comes back without unlocking, which is enough for delete. With true,
	 * it is unlocked with the user key. If that unlock fails, the storage is deleted and the
	 * unlock is retried once on the empty storage, and the first exception is rethrown if the
	 * retry also fails. A counter storage that the current user key cannot open is therefore
	 * discarded together with its counters.
	 */
	private SecureStorage openStorage(boolean preFetchKeyIfFailed) throws SecureStorageException, SdkException3, UserVerificationException {
		SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(this.storageKey, DefaultFlags.DEFAULT_FLAG_6);

		if (!preFetchKeyIfFailed) {
			return storage;
		} else {
			byte[] key = this.getContext().obtainLoginManager().getUserKey();
			try {
				storage.unlock(key);
			} catch (SdkException3 ex) {
				storage.delete();
				try {
					storage.unlock(key);
				} catch (SdkException3 ex2) {
					throw ex;
				}
			}
			return storage;
		}
	}

	protected final void loadAttemptCounters() throws SecureStorageException, UserVerificationException {
		try {
			// The map is cleared first, so identifiers that are no longer listed in storage lose
			// their counters.
			this.attemptCounters.clear();
			SecureStorage storage = this.openStorage(true);
			try {
				int initialValue = this.getContext().getConfiguration().getMaxPinAttemptsCount();
				String counterIdString = storage.getStringOrDefault("PIN_TRY_COUNTER_IDS", "");
				// Example: "a, b,,c" yields a, b and c after trimming, and the blank entry is
				// skipped; an empty stored list splits to one blank entry, leaving the map empty.
				// Identifiers with no counter entry get the configured maximum.
				String[] counterIds = counterIdString.split(",");
				String[] counterIdArray = counterIds;
				int counterIdCount = counterIdArray.length;

				for (int i = 0; i < counterIdCount; ++i) {
					String counterId = counterIdArray[i];
					counterId = counterId.trim();
					if (!counterId.isEmpty()) {
						int value = storage.getIntOrDefault("PIN_TRY_COUNTER_" + counterId, initialValue);
						this.attemptCounters.put(counterId, value);
					}
				}
			} finally {
				storage.lock();
			}

		} catch (SdkException3 ex) {
			throw new SecureStorageException("Failure of the storage for the PIN try counter", ex);
		}
	}

	protected final void saveAttemptCounters() throws SecureStorageException, UserVerificationException {
		try {
			SecureStorage storage = this.openStorage(true);
			try {
				Set<String> identifiers = this.attemptCounters.keySet();
				StringBuilder sb = new StringBuilder();

				for (String identifier : identifiers) {
					if (sb.length() > 0) {
						sb.append(',');
					}

					sb.append(identifier);
					String key = "PIN_TRY_COUNTER_" + identifier;
					int value = this.attemptCounters.get(identifier);
					// The int is written big-endian, ByteBuffer's default, into the first four
					// bytes of a 16-byte zeroed buffer: the value 3 becomes 00 00 00 03 followed
					// by twelve zero bytes.
					ByteBuffer buffer = ByteBuffer.allocate(16);
					buffer.putInt(value);
					storage.setEncrypted(key, buffer.array());
				}

				String identifiersString = sb.toString();
				if (identifiersString == null) {
					storage.setString("PIN_TRY_COUNTER_IDS");
				} else {
					try {
						storage.setEncrypted("PIN_TRY_COUNTER_IDS", identifiersString.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException ex) {
						throw new SecureStorageException(ex);
					}
				}
			} finally {
				storage.lock();
			}

		} catch (SdkException3 ex) {
			throw new SecureStorageException("Failure of the storage for the PIN try counter", ex);
		}
	}

	protected final void clearAttemptCounters() throws SecureStorageException, UserVerificationException {
		try {
			this.attemptCounters.clear();
			// Opened without unlocking, since the storage is only deleted.
			SecureStorage storage = this.openStorage(false);
			storage.delete();
		} catch (SdkException3 ex) {
			throw new SecureStorageException("Failure of the storage for the PIN try counter", ex);
		}
	}

	protected final void persistRemainingAttempts() {
		if (this.hasIdentifier()) {
			this.attemptCounters.put(this.getIdentifier(), this.remainingAttempts);
		}
	}

	public int getRemainingAttemptsCount() {
		return this.remainingAttempts;
	}

	/**
	 * The old value is saved before the decrement, and the counter stops at zero. Example: 3
	 * becomes 2 with savedAttempts 3, while 0 stays 0.
	 */
	protected final void consumeAttempt() {
		if (this.hasIdentifier()) {
			this.savedAttempts = this.remainingAttempts;
			if (this.remainingAttempts > 0) {
				--this.remainingAttempts;
				if (this.hasIdentifier()) {
					this.attemptCounters.put(this.getIdentifier(), this.remainingAttempts);
				}

			}
		}
	}

	protected final boolean isBlocked() {
		// Blocking applies only when the configured maximum is above zero; a maximum of zero or
		// less never blocks. With a maximum of 3, a counter of 0 is blocked.
		return this.hasIdentifier() && this.getContext().getConfiguration().getMaxPinAttemptsCount() > 0 && this.remainingAttempts <= 0;
	}

	protected final void restoreAttempts() {
		if (this.hasIdentifier()) {
			this.remainingAttempts = this.savedAttempts;
			if (this.hasIdentifier()) {
				this.attemptCounters.put(this.getIdentifier(), this.remainingAttempts);
			}

		}
	}

	protected final void resetAttempts() {
		if (this.hasIdentifier()) {
			this.remainingAttempts = this.getContext().getConfiguration().getMaxPinAttemptsCount();
			if (this.hasIdentifier()) {
				this.attemptCounters.put(this.getIdentifier(), this.remainingAttempts);
			}

		}
	}

	protected final void removeAttemptCounter() {
		if (this.hasIdentifier()) {
			this.attemptCounters.remove(this.getIdentifier());
		}
	}

	/**
	 * Requires VERIFIED status and takes an attempt before unlocking. On success the counter is
	 * reset even when no PASSCODE entry exists, and null is returned in that case.
	 */
	protected final SecureByteArray retrievePasscode(byte[] passphrase) throws SdkException3, SecureStorageException {
		this.checkStatus("Cannot retrieve passcode now", new UserVerificationStatus[]{UserVerificationStatus.VERIFIED});
		this.consumeAttempt();

		SecureStorage storage;
		try {
			String identifierKey = this.getIdentifier();
			String key = this.keyPrefix + identifierKey;
			storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
			storage.unlock(passphrase);
			try {
				byte[] passcode = storage.getBytes("PASSCODE");
				this.resetAttempts();
				if (passcode == null) {
					return null;
				} else {
					return this.getContext().getSecureDataFactory().createByteArray(passcode, true);
				}
			} finally {
				storage.lock();
			}
		} catch (SdkException3 ex) {
			// A failed unlock keeps the consumed attempt. If that attempt used up the last one,
			// status falls to UNUSED and the PIN storage is deleted; a failing delete is
			// swallowed, so the original exception still propagates.
			if (this.isBlocked()) {
				this.setBothStatus(UserVerificationStatus.UNUSED);

				try {
					String identifierKey = this.getIdentifier();
					String key = this.keyPrefix + identifierKey;
					storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
					storage.delete();
				} catch (SecureStorageException ignored) {
					;
				}
			}

			throw ex;
		} catch (SecureStorageException ex) {
			// A storage failure is not counted as a wrong passphrase, so the attempt is refunded.
			this.restoreAttempts();
			throw ex;
		}
	}

	protected final void storePasscode(byte[] passphrase, SecureByteArray passcode) throws SdkException3, SecureStorageException {
		if (passcode == null) {
			throw new IllegalArgumentException("Invalid or null parameter");
		} else {
			// Requires a pending TO_USE request; the request itself is not cleared here.
			this.checkRequestedStatus("Illegal state. The current state is " + this.getRequestedStatus2() + " and it should be " + UserVerificationRequestedStatus.TO_USE, new UserVerificationRequestedStatus[]{UserVerificationRequestedStatus.TO_USE});
			this.consumeAttempt();

			SecureStorage storage;
			try {
				String identifierKey = this.getIdentifier();
				String key = this.keyPrefix + identifierKey;
				storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
				storage.unlock(passphrase);
				try {
					storage.setEncrypted("PASSCODE", passcode.toByteArray());
					// On success previousStatus is set to USED, so restoring the previous status
					// lands on USED rather than on the status held before.
					this.setStatus(UserVerificationStatus.VERIFIED);
					this.setPreviousStatus(UserVerificationStatus.USED);
					this.resetAttempts();
				} finally {
					storage.lock();
				}
			} catch (SdkException3 ex) {
				if (!this.isBlocked()) {
					throw ex;
				} else {
					this.setBothStatus(UserVerificationStatus.UNUSED);

					try {
						String identifierKey = this.getIdentifier();
						String key = this.keyPrefix + identifierKey;
						storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
						storage.delete();
					} catch (SecureStorageException ignored) {
						;
					}

					throw ex;
				}
			} catch (SecureStorageException ex) {
				this.restoreAttempts();
				throw ex;
			}
		}
	}

	protected final void changeSecret(byte[] passphrase, byte[] newPassphrase) throws SdkException3, SecureStorageException {
		this.checkStatus("Cannot change user secret now", new UserVerificationStatus[]{UserVerificationStatus.VERIFIED});
		this.consumeAttempt();

		SecureStorage storage;
		try {
			String identifierKey = this.getIdentifier();
			String key = this.keyPrefix + identifierKey;
			storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
			storage.unlock(passphrase);
			try {
				// The counter is reset only after check returns and the storage is locked again; a
				// failure inside check still reaches the catch blocks below.
				storage.check(passphrase, newPassphrase);
			} finally {
				storage.lock();
			}

			this.resetAttempts();
		} catch (SdkException3 ex) {
			// Unlike the other methods, a SecureStorageException thrown by delete here is not
			// caught; it propagates instead of ex.
			if (this.isBlocked()) {
				this.setStatus(UserVerificationStatus.UNUSED);
				this.setPreviousStatus(UserVerificationStatus.UNUSED);
				String identifierKey = this.getIdentifier();
				String key = this.keyPrefix + identifierKey;
				storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
				storage.delete();
			}

			throw ex;
		} catch (SecureStorageException ex) {
			this.restoreAttempts();
			throw ex;
		}
	}

	protected final VoidResult verifySecret(byte[] passphrase) {
		// Requires a pending TO_CHECK_USED request, which is cleared before the attempt, so every
		// check, failed or not, needs a new request. Failures come back as result codes instead of
		// exceptions.
		this.checkRequestedStatus("Cannot do the check now", new UserVerificationRequestedStatus[]{UserVerificationRequestedStatus.TO_CHECK_USED});
		this.setRequestedStatus(UserVerificationRequestedStatus.NO_CHANGE);
		this.consumeAttempt();

		VoidResult result;
		try {
			String identifierKey = this.getIdentifier();
			String key = this.keyPrefix + identifierKey;
			SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
			// A successful unlock is the check itself, so the storage is locked again at once; the
			// status is then snapshotted and set to VERIFIED.
			storage.unlock(passphrase);
			storage.lock();
			this.resetAttempts();
			this.savePreviousStatus();
			this.setStatus(UserVerificationStatus.VERIFIED);
			return new VoidResult(ResultCode.SUCCESS);
		} catch (SdkException3 ex) {
			// Example with a maximum of 3: the third wrong passphrase leaves 0, so the storage is
			// deleted and CHECK_FAILED_BLOCKED is returned, or INTERNAL_STORAGE_FAILURE if the
			// delete fails. An earlier wrong passphrase sets both statuses to USED and returns
			// CHECK_FAILED.
			if (this.isBlocked()) {
				this.setBothStatus(UserVerificationStatus.UNUSED);

				try {
					String identifierKey = this.getIdentifier();
					String key = this.keyPrefix + identifierKey;
					FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7).delete();
				} catch (SecureStorageException ex1) {
					return new VoidResult(ResultCode.INTERNAL_STORAGE_FAILURE, ex1);
				}

				result = new VoidResult(ResultCode.CHECK_FAILED_BLOCKED);
			} else {
				this.setBothStatus(UserVerificationStatus.USED);
				result = new VoidResult(ResultCode.CHECK_FAILED);
			}
		} catch (SecureStorageException ex2) {
			this.restoreAttempts();
			result = new VoidResult(ResultCode.INTERNAL_STORAGE_FAILURE, ex2);
		}

		return result;
	}

	/**
	 * Removes only the stored secret; statuses and attempt counters are left as they are.
	 */
	protected final void deleteSecret() throws SecureStorageException {
		String identifierKey = this.getIdentifier();
		String key = this.keyPrefix + identifierKey;
		SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
		storage.delete();
	}

	/**
	 * Takes an explicit identifier and changes no state, unlike setIdentifier.
	 */
	protected final boolean hasStoredValue(String identifier) {
		String key = this.keyPrefix + identifier;
		SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(key, DefaultFlags.DEFAULT_FLAG_7);
		return storage.isInitialized();
	}

	/**
	 * A new PassphraseManager is built from the Android application context on each call, and
	 * whatever deriveKey returns for the data is passed through.
	 */
	protected final byte[] protectData(byte[] data) throws UserVerificationException {
		PassphraseManager passphraseManager = new PassphraseManager(this.context.getConfiguration().getAndroidApplicationContext());
		return passphraseManager.deriveKey(data);
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
