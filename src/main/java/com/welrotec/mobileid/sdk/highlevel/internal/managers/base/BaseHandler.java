/*
 * Common base for handlers that keeps the presenter, forwards aborts to the static
 * PresenterImpl.abortEvent, and wraps bus registration. It registers nothing itself, so subclasses
 * must call subscribeEventBus.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.managers.base;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAbortable;

public class BaseHandler {

    protected final PresenterImpl mPresenter;

    public BaseHandler(final PresenterImpl presenter) {
        mPresenter = presenter;
    }

    protected void abortHandler(final EventAbortable event) {
        PresenterImpl.abortEvent(event);
    }

    protected void subscribeEventBus() {
        UiEventBus.register(this);
    }

    protected void unsubscribeEventBus() {
        UiEventBus.unregister(this);
    }
}
