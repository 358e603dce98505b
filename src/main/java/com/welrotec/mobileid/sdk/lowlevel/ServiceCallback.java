package com.welrotec.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.EventStatusChanged;

/**
 * <p>
 * The Client Service listening.
 * </p>
 *
 */
public interface ServiceCallback {

    /** This method is called when the service status changes. */
    void onStatusChanged(EventStatusChanged event);

}
