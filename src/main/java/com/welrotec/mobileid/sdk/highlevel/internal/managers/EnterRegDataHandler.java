/*
 * Supplies registration data to a proceedable event. The data comes from a pending deep link for
 * the configured host when there is one, and otherwise from a QR code scan; all of this work
 * happens in the constructor. An abort from the scanner aborts the event.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.callbacks.QrCodeScannerScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.QrCodeScannerScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.BaseHandler;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.base.EventFactory;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.ContextUtils;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAbortable;

/**
 * Handles the loading of registration data before starting the registration process
 */
public class EnterRegDataHandler extends BaseHandler {

    public EnterRegDataHandler(EventFactory.AbstractProceedableEventWithArg event, PresenterImpl presenterImpl) {
        super(presenterImpl);

        // findInDeepLinkAndConsume is given the host from a string resource. A non-null result
        // proceeds the event at once, and no scanner is shown.
        String host = ContextUtils.getString(R.string.gto_mid_url_host);
        String result = presenterImpl.findInDeepLinkAndConsume(host);
        if (result != null) {
            event.proceed(result);
        } else {
            showQrCodeScanner(presenterImpl, new AbstractQrCodeCallback(event) {
                @Override
                public void onResultData(final String regData) {
                    event.proceed(regData);
                }
            });
        }
    }

    private void showQrCodeScanner(final PresenterImpl presenterImpl, final QrCodeScannerScreenCallback qrCodeScannerScreenCallback) {
        final QrCodeScannerScreenComponent qrCodeScannerScreenComponent = presenterImpl.getQrCodeScannerScreenComponent();
        qrCodeScannerScreenComponent.show(qrCodeScannerScreenCallback);
    }



    /**
     * Shared abort handling for scanner callbacks; subclasses supply only onResultData.
     */
    private abstract static class AbstractQrCodeCallback implements QrCodeScannerScreenCallback {
        final EventAbortable mEventAbortable;

        AbstractQrCodeCallback(EventAbortable eventAbortable) {
            mEventAbortable = eventAbortable;
        }

        @Override
        public void onAbort() {
            PresenterImpl.abortEvent(mEventAbortable);
        }
    }
}
