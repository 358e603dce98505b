/*
 * Shows the pop code screen for an EventSignEnterPopCode event, choosing QR scanning or manual
 * entry from the settings manager's preferred pop method, and passes the user's result or abort
 * back to that event.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.handlers;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PopCodeScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseHandler;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignEnterPopCode;

public class EnterPopCodeHandler extends BaseHandler {

    public EnterPopCodeHandler(PresenterImpl presenter) {
        super(presenter);
    }

    public void execute(final EventSignEnterPopCode event) {
        final PopCodeScreenComponent component = mPresenter.getPopCodeScreenComponent();
        // QR_SCAN.equals(...) is false for any other preference, including null, so every non-QR
        // setting falls through to manual entry.
        boolean isQrPreferred = PopCodeScreenComponent.METHOD.QR_SCAN.equals(mPresenter.getSettingsManager()
                .getPreferredPopMethod());
        if (isQrPreferred) {
            component.showQrScan(new PopCodeScreenCallback() {
                @Override
                public void onAbort() {
                    // Aborts through the presenter's static helper, the same route the event
                    // wrappers use.
                    PresenterImpl.abortEvent(event);
                }

                @Override
                public void onResultData(String data) {
                    // The scanned or typed code goes straight to the low-level event; this handler
                    // keeps no copy of it.
                    event.proceed(data);
                }
            });
        } else {
            component.showManualEnter(new PopCodeScreenCallback() {
                @Override
                public void onAbort() {
                    PresenterImpl.abortEvent(event);
                }

                @Override
                public void onResultData(String data) {
                    // Manual entry resolves the event exactly as the QR callback does.
                    event.proceed(data);
                }
            });
        }
    }
}
