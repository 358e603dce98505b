/*
 * Declares the listener a login client implements, with one method per login event type: login
 * start, requests for user input, progress, terms acceptance, reports of inconsistent data, logout
 * start and completion. Each method receives its own event object.
 */
package com.welrotec.mobileid.sdk.lowlevel.login;

import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptTcs;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginEnter;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLogoutStarts;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgress;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;

public interface LoginCallback
{
    void onLoginStarts(EventLoginStarts event);

    void onUserLoginRequested(EventLoginEnter event);

    void onProgress(EventProgress event);

    void onCompleted(EventCompleted event);

    void onAcceptTcs(EventAcceptTcs event);

    /**
     * Receives an EventShowInfo rather than an error-specific event type, the same type
     * RegistrationCallback.onShowInfo receives.
     */
    void onInconsistentDataError(EventShowInfo event);

    void onLogoutStarts(EventLogoutStarts event);
}
