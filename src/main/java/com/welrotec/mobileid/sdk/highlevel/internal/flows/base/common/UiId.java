package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common;

import android.os.Bundle;

/**
 * Identifies a screen. It travels in a Bundle under "gto.mobileid.sdk.ui_id".
 */
public enum UiId {
    UNKNOWN,
    ABOUT,
    EXIT_APPLICATION,
    FINGERPRINT,
    LEGAL,
    LOA2_VERIFICATION,
    LOA3_VERIFICATION,
    MAIN_READY,
    MAIN_UNREGISTERED,
    MULTI_SIGN,
    PATTERN,
    PIN,
    POP_ENTER,
    PREFERENCES,
    PRIVACY,
    PROGRESS,
    RESULT,
    SCANNER,
    SERVICE_STATUS,
    SPLASH_SCREEN,
    SYSTEM_INFO,
    TERMS,
    USER_ACTIVITIES_LOG,
    USER_ACTIVITIES_LOG_DETAILS;

    /**
     * @return the screen named in the arguments, or {@link #UNKNOWN} when they name none.
     */
    public static UiId valueOf(Bundle args) {
        // A null Bundle or a missing key gives null here, which ends up as UNKNOWN.
        Object uiId = args == null ? null : args.getSerializable("gto.mobileid.sdk.ui_id");
        // A value of another type under the key also maps to UNKNOWN rather than failing the cast.
        return uiId instanceof UiId ? (UiId) uiId : UNKNOWN;
    }
}
