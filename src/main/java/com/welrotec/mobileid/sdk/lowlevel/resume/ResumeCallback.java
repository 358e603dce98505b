package com.welrotec.mobileid.sdk.lowlevel.resume;

import com.welrotec.mobileid.sdk.lowlevel.events.EventAttachNfcToken;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;

/**
 * Callback for resume operation.
 */
public interface ResumeCallback {

    /**
     * Called when progress of the resume operation changes.
     * @param event object carrying progress information
     * @see EventProgress
     */
    public void onProgress(EventProgress event);
    /**
     * Called when resume operation completed.
     * @param event object carrying resume operation result
     * @see ResumeManager
     */
    public void onCompleted(EventCompleted event);
    /**
     * Called when user should verify own identity during resume operation.
     * @param event object used to asynchronously supply requested information
     */
    public void onVerifyUser(EventVerifyUser event);
    /**
     * Called when some information should be shown to user.
     * @param event object carrying information to be shown to user
     */
    public void onShowInfo(EventShowInfo event);
    /**
     * Called when client should hand the NFC token to the SDK as a part of resume operation.
     * @param event object used to asynchronously supply requested information
     */
    public void onAttachNfcToken(EventAttachNfcToken event);

}
