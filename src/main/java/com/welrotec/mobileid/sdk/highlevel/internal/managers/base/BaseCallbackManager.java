/*
 * Base for managers that subscribe to the UI event bus and can show a result screen; dismissing
 * that screen ends the request and returns to the root screen.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.base;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.highlevel.callbacks.ResultScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.ResultScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

public class BaseCallbackManager {

    protected final PresenterImpl mPresenter;

    protected BaseCallbackManager(final PresenterImpl presenter) {
        mPresenter = presenter;
        // Registering here means subclass subscriber methods are live as soon as construction
        // finishes, and they stay live until cleanUp unregisters.
        UiEventBus.register(this);
    }

    protected void cleanUp() {
        UiEventBus.unregister(this);
    }

    protected <T> void showResultScreen(final Result<T> result) {
        final ResultScreenComponent resultComponent = mPresenter.getResultScreenComponent();
        resultComponent.showResult(result, new ResultScreenCallback() {
            @Override
            public void onDismiss() {
                // The request is marked completed before the root screen is shown.
                mPresenter.requestCompleted();
                mPresenter.showRootScreen();
            }
        });
    }
}
