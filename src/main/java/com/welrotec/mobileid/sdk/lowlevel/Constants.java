package com.welrotec.mobileid.sdk.lowlevel;

/**
 * 
 * <h1>Constants</h1>
 * 
 * Constants used in the SDK
 * 
 *
 */
public final class Constants {

    /** value when the user didn't specified a value */
    public static final int UNKNOWN = -1;

    /**
     * Constructor
     */
    private Constants() {

    }

}
