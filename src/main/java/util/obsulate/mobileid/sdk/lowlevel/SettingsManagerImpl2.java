/*
 * Holds the SDK's persistent settings in memory and stores them as one encrypted JSON entry in
 * secure storage. Synchronized setters change fields. persist() snapshots them into a
 * SettingsData, serializes it with Gson and writes it. load() resets to defaults and then copies
 * any stored blob back in. resetStorage() and wipeSecrets() clear state and write the result back.
 * Events go either to the UI event bus or, depending on the configuration, to registered callbacks
 * on their own handlers.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.settings.SettingsCallback;
import com.welrotec.mobileid.sdk.lowlevel.settings.SettingsManager;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SettingsManagerImpl2 extends ContextHolder implements SettingsManager {
	/**
	 * Insertion-ordered, so callbacks are notified in registration order. Adding the same callback
	 * again only replaces its handler.
	 */
	private final Map<SettingsCallback, Handler> callbacks = new LinkedHashMap<>();
	private long pollTimeoutMs;
	private int activityLogCapacity;
	private String profileId;
	private String userId;
	private byte[] certificateId;
	private byte[] fingerprint;
	private Status status = Status.INACTIVE;
	private int activationCheckValue;
	private Long tokenActivationTimestamp;
	private Map<String, Integer> customInts;
	private Map<String, String> customStrings;

	public SettingsManagerImpl2(LowLevelServiceImpl context) {
		super(context);
		this.reset();
	}

	@Override
	public final synchronized void addCallback(SettingsCallback callback, Handler handler) {
		this.callbacks.put(callback, handler);
	}

	@Override
	public final synchronized void removeCallback(SettingsCallback callback) {
		this.callbacks.remove(callback);
	}

	@Override
	public final synchronized long getPollTimeoutMs() {
		return this.pollTimeoutMs;
	}

	@Override
	public final synchronized void setPollTimeoutMs(long pollTimeoutMs) {
		// Zero is accepted; only negative values are rejected.
		if (pollTimeoutMs < 0L) {
			throw new IllegalArgumentException("Poll timeout cannot be negative");
		} else {
			this.pollTimeoutMs = pollTimeoutMs;
		}
	}

	/**
	 * Clamps the value into 0..200; for example, -5 becomes 0 and 500 becomes 200.
	 */
	@Override
	public final synchronized void setActivityLogCapacity(int activityLogCapacity) {
		activityLogCapacity = Math.max(0, activityLogCapacity);
		activityLogCapacity = Math.min(activityLogCapacity, 200);
		this.activityLogCapacity = activityLogCapacity;
	}

	@Override
	public final synchronized int getActivityLogCapacity() {
		return this.activityLogCapacity;
	}

	/**
	 * Clearing the timestamp makes getTokenActivationDate return null until a new date is set.
	 */
	@Override
	public final synchronized void revokeTcs() {
		this.tokenActivationTimestamp = null;
	}

	@Override
	public final void save() {
		this.context.getStatusHolder().persist();
	}

	@Override
	public final String getUserId() {
		return this.userId;
	}

	@Override
	public final synchronized Integer getCustomInt(String key) {
		if (key == null) {
			throw new IllegalArgumentException();
		} else {
			return this.customInts.get(key);
		}
	}

	/**
	 * A null key is rejected, a null value removes the key, and any other value replaces the
	 * previous one.
	 */
	@Override
	public final synchronized void setCustomInt(String key, Integer val) {
		if (key == null) {
			throw new IllegalArgumentException();
		} else if (val == null) {
			this.customInts.remove(key);
		} else {
			this.customInts.put(key, val);
		}
	}

	@Override
	public final synchronized String getCustomStr(String key) {
		if (key == null) {
			throw new IllegalArgumentException();
		} else {
			return this.customStrings.get(key);
		}
	}

	@Override
	public final synchronized void setCustomStr(String key, String val) {
		if (key == null) {
			throw new IllegalArgumentException();
		} else if (val == null) {
			this.customStrings.remove(key);
		} else {
			this.customStrings.put(key, val);
		}
	}

	/**
	 * When the event bus is enabled, the event is posted only there. Otherwise each callback
	 * receives it on its own handler. The map is copied under the lock so that adding or removing
	 * callbacks during delivery cannot disturb the loop, and posting happens outside the lock.
	 */
	public final void dispatchEvent(final Event event) {
		Configuration configuration = this.context.getConfiguration();
		if (configuration.isEventBusUsed()) {
			UiEventBus.post(event);
		} else {
			Iterator<Map.Entry<SettingsCallback, Handler>> iterator;
			synchronized (this) {
				iterator = new LinkedHashMap<>(this.callbacks).entrySet().iterator();
			}

			while (iterator.hasNext()) {
				Map.Entry<SettingsCallback, Handler> entry = iterator.next();
				final SettingsCallback callback = entry.getKey();
				entry.getValue().post(new Runnable() {
					@Override
					public final void run() {
						// Only completion events reach callbacks; events of any other type are
						// posted but ignored inside the runnable.
						if (event instanceof EventCompleted) {
							callback.onCompleted((EventCompleted) event);
						}

					}
				});
			}
		}

	}

	public final synchronized void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public final synchronized void setUserId(String userId) {
		this.userId = userId;
	}

	public final synchronized byte[] getCertificateId() {
		return this.certificateId == null ? null : this.certificateId.clone();
	}

	public final synchronized void setCertificateId(byte[] certificateId) {
		this.certificateId = certificateId == null ? null : certificateId.clone();
	}

	public final synchronized Status getStatus() {
		return this.status;
	}

	/**
	 * Accepts only statuses whose isReadyForInteraction() is true; any other status throws.
	 */
	public final synchronized void setStatus(Status status) {
		if (status.isReadyForInteraction()) {
			this.status = status;
		} else {
			throw new IllegalArgumentException("Illegal argument when setting the state");
		}
	}

	public final synchronized byte[] getFingerprint() {
		return this.fingerprint == null ? null : this.fingerprint.clone();
	}

	public final synchronized void setFingerprint(byte[] fingerprint) {
		this.fingerprint = fingerprint == null ? null : fingerprint.clone();
	}

	/**
	 * Restores the defaults: a 30 s poll timeout, INACTIVE status, the configured log capacity
	 * passed through the 0..200 clamp, no identifiers, no activation date and a check value of -1.
	 * Custom maps that already exist are cleared in place.
	 */
	private synchronized void reset() {
		this.profileId = null;
		this.userId = null;
		this.certificateId = null;
		this.pollTimeoutMs = 30000L;
		this.status = Status.INACTIVE;
		this.setActivityLogCapacity(this.context.getConfiguration().getDefaultActivityLogCapacity());
		if (this.customInts != null && this.customStrings != null) {
			this.customInts.clear();
			this.customStrings.clear();
		} else {
			// Both maps are created together the first time this runs, which happens in the
			// constructor.
			this.customInts = new HashMap<>(50);
			this.customStrings = new HashMap<>(50);
		}

		this.fingerprint = null;
		this.tokenActivationTimestamp = null;
		this.activationCheckValue = -1;
	}

	/**
	 * Resets memory and deletes the stored settings. The storage is locked even if deletion
	 * throws, and then persist() writes the fresh defaults back.
	 */
	public final synchronized void resetStorage() throws SecureStorageException, UserVerificationException {
		this.reset();
		SecureStorage storage = this.context.obtainLoginManager().openStorage("STORAGE_SETTINGS_", DefaultFlags.DEFAULT_FLAG_2);

		try {
			storage.delete();
		} finally {
			storage.lock();
		}

		this.persist();
	}

	/**
	 * Sets the ids to empty strings and zero-fills the byte arrays in place before saving. Custom
	 * values, the poll timeout, the check value and the activation date are kept.
	 */
	public final synchronized void wipeSecrets() throws SecureStorageException, UserVerificationException {
		this.profileId = "";
		this.userId = "";
		if (this.certificateId != null) {
			Arrays.fill(this.certificateId, (byte) 0);
		}

		if (this.fingerprint != null) {
			Arrays.fill(this.fingerprint, (byte) 0);
		}

		this.status = Status.INACTIVE;
		this.persist();
	}

	/**
	 * Resets first, so when nothing is stored the defaults stand. The storage is locked again
	 * whether or not reading or parsing throws.
	 */
	public final synchronized void load() throws SecureStorageException, UserVerificationException {
		this.reset();
		SecureStorage storage = this.context.obtainLoginManager().openStorage("STORAGE_SETTINGS_", DefaultFlags.DEFAULT_FLAG_2);

		try {
			Gson gson = new Gson();
			String json = storage.getStringOrDefault("KEY_SETTINGS_DATA", (String) null);
			if (json != null) {
				SettingsData settingsData = gson.fromJson(json, SettingsData.class);
				// Each scalar replaces its reset default exactly as decoded; activityLogCapacity
				// does not pass through the clamp.
				this.pollTimeoutMs = settingsData.getPollTimeoutMs();
				this.activityLogCapacity = settingsData.getActivityLogCapacity();
				this.profileId = settingsData.getProfileId();
				this.userId = settingsData.getUserId();
				this.certificateId = settingsData.getCertificateId();
				this.fingerprint = settingsData.getFingerprint();
				this.status = settingsData.getStatus();
				this.activationCheckValue = settingsData.getActivationCheckValue();
				this.tokenActivationTimestamp = settingsData.getTokenActivationTimestamp();
				// Merges into the just-cleared maps and skips any map the blob lacks.
				if (settingsData.getCustomInts() != null) {
					this.customInts.putAll(settingsData.getCustomInts());
				}

				if (settingsData.getCustomStrings() != null) {
					this.customStrings.putAll(settingsData.getCustomStrings());
				}
			}
		} finally {
			storage.lock();
		}

	}

	/**
	 * Builds the object that Gson serializes. SettingsData copies the byte arrays and custom maps,
	 * so later changes here do not alter it.
	 */
	private synchronized SettingsData snapshot() {
		SettingsData data = new SettingsData();
		data.setPollTimeoutMs(this.pollTimeoutMs);
		data.setActivityLogCapacity(this.activityLogCapacity);
		data.setFingerprint(this.fingerprint);
		data.setStatus(this.status);
		data.setProfileId(this.profileId);
		data.setUserId(this.userId);
		data.setCertificateId(this.certificateId);
		data.setActivationCheckValue(this.activationCheckValue);
		data.setTokenActivationTimestamp(this.tokenActivationTimestamp);
		data.setCustomInts(this.customInts);
		data.setCustomStrings(this.customStrings);
		return data;
	}

	/**
	 * This method is not synchronized, but snapshot() is, so the JSON reflects one consistent
	 * state. load, persist and resetStorage all open "STORAGE_SETTINGS_" with DEFAULT_FLAG_2, so
	 * those arguments must change together.
	 */
	public final void persist() throws SecureStorageException, UserVerificationException {
		SecureStorage storage = this.context.obtainLoginManager().openStorage("STORAGE_SETTINGS_", DefaultFlags.DEFAULT_FLAG_2);

		try {
			Gson gson = new Gson();
			String json = gson.toJson(this.snapshot(), SettingsData.class);
			if (json == null) {
				storage.setString("KEY_SETTINGS_DATA");
			} else {
				try {
					// The JSON is stored as UTF-8 bytes; an encoding failure is rethrown as
					// SecureStorageException.
					storage.setEncrypted("KEY_SETTINGS_DATA", json.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new SecureStorageException(e);
				}
			}
		} finally {
			storage.lock();
		}

	}

	public final synchronized int getActivationCheckValue() {
		return this.activationCheckValue;
	}

	public final synchronized void setActivationCheckValue(int activationCheckValue) {
		this.activationCheckValue = activationCheckValue;
	}

	/**
	 * The date is kept as epoch milliseconds. Null means no date, and each call returns a new
	 * Date.
	 */
	public final synchronized Date getTokenActivationDate() {
		return this.tokenActivationTimestamp == null ? null : new Date(this.tokenActivationTimestamp);
	}

	public final synchronized void setTokenActivationDate(Date date) {
		if (date == null) {
			this.tokenActivationTimestamp = null;
		} else {
			this.tokenActivationTimestamp = date.getTime();
		}

	}
}
