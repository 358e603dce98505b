/*
 * Gson data holder for the settings manager's state, with a short JSON key on each field. The
 * manager fills one through the setters before saving and reads one back after loading. Byte
 * arrays are copied in both directions, so setter and getter callers never share the held buffer.
 * The custom maps are copied only on the way in.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SettingsData {
	@SerializedName("tms")
	private long pollTimeoutMs;

	@SerializedName("all")
	private int activityLogCapacity;

	@SerializedName("pid")
	private String profileId;

	@SerializedName("uid")
	private String userId;

	/**
	 * Gson writes byte arrays as JSON arrays of numbers, one number per byte.
	 */
	@SerializedName("cid")
	private byte[] certificateId;

	@SerializedName("fpp")
	private byte[] fingerprint;

	/**
	 * Initialized here so that a JSON blob without "us" still loads as INACTIVE, because Gson runs
	 * the implicit no-arg constructor.
	 */
	@SerializedName("us")
	private Status status = Status.INACTIVE;

	@SerializedName("tacv")
	private int activationCheckValue;

	/**
	 * Boxed so that an absent timestamp stays null, which the manager treats as no activation
	 * date.
	 */
	@SerializedName("tacts")
	private Long tokenActivationTimestamp;
	
	@SerializedName("ci")
	private Map<String, Integer> customInts;

	@SerializedName("cs")
	private Map<String, String> customStrings;

	public final long getPollTimeoutMs() {
		return this.pollTimeoutMs;
	}

	public final void setPollTimeoutMs(long pollTimeoutMs) {
		this.pollTimeoutMs = pollTimeoutMs;
	}

	public final int getActivityLogCapacity() {
		return this.activityLogCapacity;
	}

	public final void setActivityLogCapacity(int activityLogCapacity) {
		this.activityLogCapacity = activityLogCapacity;
	}

	public final String getProfileId() {
		return this.profileId;
	}

	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns a fresh copy, or null when the field is unset.
	 */
	public final byte[] getCertificateId() {
		return this.certificateId != null ? Arrays.copyOf(this.certificateId, this.certificateId.length) : null;
	}

	/**
	 * Copies the input so later changes by the caller do not reach this object. Passing null
	 * clears the field.
	 */
	public final void setCertificateId(byte[] certificateId) {
		if (certificateId != null) {
			this.certificateId = Arrays.copyOf(certificateId, certificateId.length);
		} else {
			this.certificateId = null;
		}

	}

	public final byte[] getFingerprint() {
		return this.fingerprint != null ? Arrays.copyOf(this.fingerprint, this.fingerprint.length) : null;
	}

	public final void setFingerprint(byte[] fingerprint) {
		if (fingerprint != null) {
			this.fingerprint = Arrays.copyOf(fingerprint, fingerprint.length);
		} else {
			this.fingerprint = null;
		}

	}

	public final Status getStatus() {
		return this.status;
	}

	public final void setStatus(Status status) {
		this.status = status;
	}

	public final int getActivationCheckValue() {
		return this.activationCheckValue;
	}

	public final void setActivationCheckValue(int activationCheckValue) {
		this.activationCheckValue = activationCheckValue;
	}

	public final Long getTokenActivationTimestamp() {
		return this.tokenActivationTimestamp;
	}

	public final void setTokenActivationTimestamp(Long tokenActivationTimestamp) {
		this.tokenActivationTimestamp = tokenActivationTimestamp;
	}

	/**
	 * Returns the held map itself, unlike the byte-array getters.
	 */
	public final Map<String, Integer> getCustomInts() {
		return this.customInts;
	}

	/**
	 * Copies into a new HashMap sized at twice the source size. The argument must not be null,
	 * because size() is called on it.
	 */
	public final void setCustomInts(Map<String, Integer> customIntsMap) {
		customInts = new HashMap<>(customIntsMap.size() << 1);
		customInts.putAll(customIntsMap);
	}

	public final Map<String, String> getCustomStrings() {
		return this.customStrings;
	}

	public final void setCustomStrings(Map<String, String> customStrMap) {
		customStrings = new HashMap<>(customStrMap.size() << 1);
		customStrings.putAll(customStrMap);
	}
}
