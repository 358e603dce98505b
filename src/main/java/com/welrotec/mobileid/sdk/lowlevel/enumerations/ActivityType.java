/*
 * Kinds of activity, from association and key handling through signing, suspension and
 * unregistration. Configuration can list some of them to leave out of logs.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum ActivityType {
    ASSOCIATION,
    KEY_GENERATION,
    KEY_REGISTRATION,
    AUTHENTICATION,
    SIGNING,
    RESET_USER_VERIFICATION,
    SUSPEND,
    RESUME,
    UNREGISTRATION,
    CHANGE_USER_VERIFICATION,
    UPDATE_IPMS_PUSH_PROFILE
}
