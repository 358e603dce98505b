/*
 * Opens the progress screen and stores its callback in the inherited field. Because the class
 * extends DefaultComponent as a raw type, getCallback is typed as BaseCallback, and callers must
 * cast the result to ProgressScreenCallback.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ProgressScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.ProgressScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public class DefaultProgressScreenComponent extends DefaultComponent implements ProgressScreenComponent {
    //----------------------------------------------------------------------------------------------
    //
    // Public methods
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Show the progress screen.
     *
     * @param defaultProgressScreenCallback callback of the progress screen.
     */
    @Override
    public void show(final ProgressScreenCallback defaultProgressScreenCallback) {
        // No extras are sent, so the screen receives only the UI id.
        mCallback = defaultProgressScreenCallback;
        startUiFromService(UiId.PROGRESS, null);
    }

}
