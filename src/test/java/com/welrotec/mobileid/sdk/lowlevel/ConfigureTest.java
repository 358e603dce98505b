/*
 * Checks that configuring the SDK makes the base's service the context's service and reports
 * version 1.1. The first status event is LOGGED_OUT, and a login with accepted terms then posts
 * LOGGING_IN followed by INACTIVE.
 */
package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventStatusChanged;

import org.junit.Test;

public class ConfigureTest extends LowLevelTestBase {

    @Test
    public void configuredServiceStartsLoggedOutAndReportsStatusChanges() throws Exception {
        assertSame(service, MidLowLevelSdkContext.getService());
        assertEquals("1.1", MidLowLevelSdkContext.getVersion());
        // The base subscribes before configuring, so this status event is already in the list when
        // the test starts waiting.
        assertEquals(Status.LOGGED_OUT, await(EventStatusChanged.class).getStatus());
        assertTrue(service.isStatus(Status.LOGGED_OUT));

        login(true);
        // await takes the first matching event in arrival order, so the status events come back in
        // the order they were posted.
        assertEquals(Status.LOGGING_IN, await(EventStatusChanged.class).getStatus());
        assertEquals(Status.INACTIVE, await(EventStatusChanged.class).getStatus());
        assertEquals(Status.INACTIVE, service.getStatus());
    }
}
