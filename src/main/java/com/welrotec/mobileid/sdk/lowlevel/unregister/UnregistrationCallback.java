package com.welrotec.mobileid.sdk.lowlevel.unregister;

import com.welrotec.mobileid.sdk.lowlevel.events.EventAttachNfcToken;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;

/**
 * Callback for unregistration operation.
 */
public interface UnregistrationCallback {

    /**
     * Called when progress of the unregistration operation changes.
     * @param event object carrying progress information
     * @see EventProgress
     */
    public void onProgress(EventProgress event);
    /**
     * Called when unregistration operation completed.
     * @param event object carrying unregistration operation result
     * @see UnregisterManager
     */
    public void onCompleted(EventCompleted event);
    /**
     * Called when user should verify own identity during unregistration operation.
     * @param event object used to asynchronously supply requested information
     */
    public void onVerifyUser(EventVerifyUser event);
    /**
     * Called when some information should be shown to user.
     * @param event object carrying information to be shown to user
     */
    public void onShowInfo(EventShowInfo event);
    /**
     * Called when client should hand the NFC token to the SDK as a part of unregistration
     * operation.
     * @param event object used to asynchronously supply requested information
     */
    public void onAttachNfcToken(EventAttachNfcToken event);
    /**
     * Called when online user verification check operation completed.
     * @param event object carrying information about operation result
     */
    public void onUserVerificationCheckCompleted(EventUserVerificationCheckCompleted event);

}
