/*
 * Fills the SDK's human-readable dictionaries with default string resource ids: one dictionary for
 * raw verification-type strings and one each for ActivityType, ActivityStatus and ResultCode
 * values. Every method only calls dictionary.add, so running it again on the same dictionary just
 * overwrites the same entries. A caller can afterwards replace an entry by adding the same key
 * with another id, or drop it by adding it with id 0. Keys not listed here stay untranslated, and
 * HumanDictionaryImpl returns id 0 and null text for them.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import com.welrotec.mobileid.sdk.highlevel.HumanDictionary;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;

public final class HumanDictionaryDefaults {

    /**
     * Keys must match the incoming strings exactly, including case, because lookup is a plain map
     * get with no normalizing.
     */
    public static void setupDefaultStringValues(HumanDictionary<String> dictionary) {
        // The null key gives a text for a missing value. This needs a map that accepts null keys,
        // such as the HashMap used by HumanDictionaryImpl's public constructor; an EnumMap-backed
        // dictionary would throw NullPointerException.
        dictionary.add(null, R.string.gto_mid_high_value_null);
        dictionary.add("CONFIRMATION", R.string.gto_mid_high_value_confirmation);
        dictionary.add("FINGERPRINT", R.string.gto_mid_high_value_fingerprint);
        dictionary.add("PATTERN", R.string.gto_mid_high_value_pattern);
        dictionary.add("PIN", R.string.gto_mid_high_value_pin);
    }

    /**
     * Covers eleven ActivityType constants; any other constant of that enum translates to id 0 and
     * null text.
     */
    public static void setupDefaultActivityTypeValues(HumanDictionary<ActivityType> dictionary) {
        dictionary.add(ActivityType.ASSOCIATION, R.string.gto_mid_high_activity_type_association);
        dictionary.add(ActivityType.KEY_GENERATION, R.string.gto_mid_high_activity_type_key_generation);
        dictionary.add(ActivityType.KEY_REGISTRATION, R.string.gto_mid_high_activity_type_key_registration);
        dictionary.add(ActivityType.AUTHENTICATION, R.string.gto_mid_high_activity_type_authentication);
        dictionary.add(ActivityType.SIGNING, R.string.gto_mid_high_activity_type_signing);
        dictionary.add(ActivityType.RESET_USER_VERIFICATION, R.string.gto_mid_high_activity_type_reset_user_verification);
        dictionary.add(ActivityType.SUSPEND, R.string.gto_mid_high_activity_type_suspend);
        dictionary.add(ActivityType.RESUME, R.string.gto_mid_high_activity_type_resume);
        dictionary.add(ActivityType.UNREGISTRATION, R.string.gto_mid_high_activity_type_unregistration);
        dictionary.add(ActivityType.CHANGE_USER_VERIFICATION, R.string.gto_mid_high_activity_type_change_user_verification);
        dictionary.add(ActivityType.UPDATE_IPMS_PUSH_PROFILE, R.string.gto_mid_high_activity_type_update_ipms_push_profile);
    }

    /**
     * Only SUCCESS, REJECTED and FAIL get texts here, so callers that display other statuses must
     * handle a null translation.
     */
    public static void setupDefaultActivityStatusValues(HumanDictionary<ActivityStatus> dictionary) {
        dictionary.add(ActivityStatus.SUCCESS, R.string.gto_mid_high_activity_status_success);
        dictionary.add(ActivityStatus.REJECTED, R.string.gto_mid_high_activity_status_rejected);
        dictionary.add(ActivityStatus.FAIL, R.string.gto_mid_high_activity_status_fail);
    }

    /**
     * Each listed ResultCode gets its own message id. Codes not in this list fall back to id 0 and
     * null text, so code that shows result messages must expect null.
     */
    public static void setupDefaultResultCodeValues(HumanDictionary<ResultCode> dictionary) {
        dictionary.add(ResultCode.SUCCESS, R.string.gto_mid_high_result_code_success);
        dictionary.add(ResultCode.ABORTED, R.string.gto_mid_high_result_code_aborted);
        dictionary.add(ResultCode.LOGIN_FAILED, R.string.gto_mid_high_result_code_login_failed);
        // This entry uses the shorter no_internet resource name rather than one built from the
        // constant name.
        dictionary.add(ResultCode.NO_INTERNET_CONNECTION, R.string.gto_mid_high_result_code_no_internet);
        dictionary.add(ResultCode.WEAK_PIN, R.string.gto_mid_high_result_code_weak_pin);
        dictionary.add(ResultCode.INVALID_USER_SECRET, R.string.gto_mid_high_result_code_invalid_user_secret);
        dictionary.add(ResultCode.USER_VERIFICATION_FAILURE, R.string.gto_mid_high_result_code_user_verification_failed);
        dictionary.add(ResultCode.USER_VERIFICATION_CHANGE_FAILED, R.string.gto_mid_high_result_code_change_verification_failed);
        dictionary.add(ResultCode.ASSOCIATION_FAILED, R.string.gto_mid_high_result_code_association_failed);
        dictionary.add(ResultCode.KEY_GENERATION_FAILED, R.string.gto_mid_high_result_code_key_generation_failed);
        dictionary.add(ResultCode.KEY_REGISTRATION_FAILED, R.string.gto_mid_high_result_code_key_registration_failed);
        dictionary.add(ResultCode.POLL_FAILED, R.string.gto_mid_high_result_code_poll_failed);
        dictionary.add(ResultCode.POLL_NO_REQUEST, R.string.gto_mid_high_result_code_poll_no_request);
        dictionary.add(ResultCode.SIGNATURE_FAILED, R.string.gto_mid_high_result_code_signature_failed);
        dictionary.add(ResultCode.PUSH_PROFILE_UPDATE_FAILED, R.string.gto_mid_high_result_code_push_profile_update_failed);
        dictionary.add(ResultCode.FINGERPRINT_SCANNING_FAILED, R.string.gto_mid_high_result_code_fingerprint_scanning_failed);
        dictionary.add(ResultCode.CHECK_FAILED, R.string.gto_mid_high_result_code_check_failed);
        dictionary.add(ResultCode.CHECK_FAILED_BLOCKED, R.string.gto_mid_high_result_code_check_failed_blocked);
        dictionary.add(ResultCode.DEVICE_ROOTED, R.string.gto_mid_high_result_code_device_rooted);
        dictionary.add(ResultCode.INTERNAL_STORAGE_FAILURE, R.string.gto_mid_high_result_code_internal_storage_failure);
        dictionary.add(ResultCode.CRYPTO_ENGINE_FAILURE, R.string.gto_mid_high_result_code_crypto_engine_failure);
        dictionary.add(ResultCode.TIMEOUT, R.string.gto_mid_high_result_code_timeout);
        dictionary.add(ResultCode.TERMS_DECLINED, R.string.gto_mid_high_result_code_terms_declined);
        dictionary.add(ResultCode.SPASS_NOT_AVAILABLE, R.string.gto_mid_high_result_code_spass_not_available);
        dictionary.add(ResultCode.UNREGISTER_FAILED, R.string.gto_mid_high_result_code_unregister_failed);
    }

}
