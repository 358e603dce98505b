/*
 * Interface for receiving the events of a user-verification change. There is one method each for
 * progress, a request to attach an NFC token, the change step itself and completion, and each
 * method gets its own event object.
 */
package com.welrotec.mobileid.sdk.lowlevel.changeuserverification;

import com.welrotec.mobileid.sdk.lowlevel.events.EventAttachNfcToken;
import com.welrotec.mobileid.sdk.lowlevel.events.EventChangeUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;

public interface ChangeUserVerificationCallback {

    void onProgress(EventProgress event);

    void onAttachNfcToken(EventAttachNfcToken event);

    void onChangeUserVerification(EventChangeUserVerification event);

    void onCompleted(EventCompleted event);

}
