/*
 * Lifecycle states, including transitional ones such as logging in, suspending, resuming and
 * unregistering.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum Status {
    LOGGED_OUT,
    LOGGING_IN,
    LOGGING_OUT,
    INACTIVE,
    ASSOCIATING,
    READY,
    OPERATING,
    SUSPENDING,
    SUSPENDED,
    RESUMING,
    UNREGISTERING;

    /**
     * True only for INACTIVE, READY and SUSPENDED. LOGGED_OUT and every state in progress, such as
     * OPERATING, give false.
     */
    public final boolean isReadyForInteraction() {
        return INACTIVE == this || READY == this || SUSPENDED == this;
    }
}
