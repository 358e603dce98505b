package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common;

/**
 * Constants shared by the screens.
 */
public final class Constants {
    /**
     * The mode a screen is shown in.
     */
    public enum ScreenMode {
        DEFAULT, DEFINE, VERIFY, ONE_STEP_SIGN, MULTI_STEP_SIGN, ACTIVE, UNREGISTERED
    }

    /**
     * Holds only nested types and is never instantiated.
     */
    private Constants() {
    }
}
