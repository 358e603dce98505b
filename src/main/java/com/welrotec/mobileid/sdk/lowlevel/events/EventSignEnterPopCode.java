package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * Event on which a pop code is needed during signing.
 *
 */

public interface EventSignEnterPopCode extends EventAbortable {
    /**
     * Sends the pop code entered by the user.
     *
     * @param popCode
     * 				pop code as String
     */
    void proceed(String popCode);

}
