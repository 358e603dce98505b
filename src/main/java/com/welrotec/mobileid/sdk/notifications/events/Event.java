package com.welrotec.mobileid.sdk.notifications.events;

/**
 * All events should extend this interface
 */

public interface Event
{
}
