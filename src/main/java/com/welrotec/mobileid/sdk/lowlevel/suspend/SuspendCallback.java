package com.welrotec.mobileid.sdk.lowlevel.suspend;

import com.welrotec.mobileid.sdk.lowlevel.events.EventAttachNfcToken;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;

/**
 * Callback for suspend operation.
 */
public interface SuspendCallback {

    /**
     * Called when progress of the suspend operation changes.
     * @param event object carrying progress information
     * @see EventProgress
     */
    public void onProgress(EventProgress event);
    /**
     * Called when suspend operation completed.
     * @param event object carrying suspend operation result
     * @see SuspendManager
     */
    public void onCompleted(EventCompleted event);
    /**
     * Called when user should verify own identity during suspend operation.
     * @param event object used to asynchronously supply requested information
     */
    public void onVerifyUser(EventVerifyUser event);
    /**
     * Called when some information should be shown to user.
     * @param event object carrying information to be shown to user
     */
    public void onShowInfo(EventShowInfo event);
    /**
     * Called when client is requested to hand the NFC token to the SDK.
     * @param event object used to asynchronously supply requested information
     */
    public void onAttachNfcToken(EventAttachNfcToken event);

}
