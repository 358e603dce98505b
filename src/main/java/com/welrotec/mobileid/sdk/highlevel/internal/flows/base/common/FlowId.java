package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common;

/**
 * Identifies a flow of screens; its names are the keys of the "FLOWID|Title" title arrays.
 */
public enum FlowId {
    /**
     * Names must match the keys of the title arrays, so renaming a constant breaks its title
     * lookup.
     */
    UNKNOWN,
    ABOUT,
    ABOUT_LEGAL_INFO,
    ABOUT_PRIVACY_POLICY,
    ABOUT_SYSTEM_INFO,
    CHANGE_METHOD,
    CHANGE_METHOD_NEW_DEFINE,
    CHANGE_METHOD_OLD_VERIFY,
    KEY_GENERATION,
    PREFERENCES,
    RECENT_ACTIVITY,
    REGISTRATION,
    SERVICE_STATUS,
    SERVICE_STATUS_UNREGISTER,
    SIGN,
    SIGN_MULTI_STEP,
    SIGN_ONE_STEP,
    TERMS_AND_COND,
    TERMS_AND_COND_POLICY
}
