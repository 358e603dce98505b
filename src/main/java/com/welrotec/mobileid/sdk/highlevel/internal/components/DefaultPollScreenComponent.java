/*
 * Singleton component for the ready main screen. show stores the callback and opens that screen,
 * and startPollServer, called from the UI side, asks the callback to poll the server. Unlike the
 * PIN and signing components, the static handler reads the callback from this class's own
 * singleton rather than through the presenter. It therefore only reaches callbacks set on the
 * instance from getInstance.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PollScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.PollScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public final class DefaultPollScreenComponent extends DefaultComponent<PollScreenCallback> implements PollScreenComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Static fields
    //
    //----------------------------------------------------------------------------------------------

    private static DefaultPollScreenComponent sInstance;

    //----------------------------------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Singleton constructor.
     */
    private DefaultPollScreenComponent() {
    }

    //----------------------------------------------------------------------------------------------
    //
    // Public methods
    //
    //----------------------------------------------------------------------------------------------

    public synchronized static DefaultPollScreenComponent getInstance() {
        // Synchronized lazy creation keeps one instance per process; the private constructor
        // leaves getInstance as the only way to get one.
        if (sInstance == null) {
            sInstance = new DefaultPollScreenComponent();
        }
        return sInstance;
    }

    //----------------------------------------------------------------------------------------------
    //
    // Applicative callbacks
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Callback when the server has to be polled.
     *
     */
    public static void startPollServer() {
        // If getInstance was never called, or show never set a callback, the poll request is
        // ignored rather than failing.
        final PollScreenCallback callback =
                sInstance == null ? null : sInstance.getCallback();
        if (callback != null) {
            callback.onPollServer();
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // PollScreenComponent implementation
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void show(final PollScreenCallback callback) {
        mCallback = callback;
        // The ready screen needs no extras, so a null bundle is passed.
        startUiFromService(UiId.MAIN_READY, null);
    }

}
