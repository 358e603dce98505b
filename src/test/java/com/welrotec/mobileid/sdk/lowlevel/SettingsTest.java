/*
 * Checks that values saved through SettingsManager are still there after a logout and a new login,
 * and that a change made after the save is lost.
 */
package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertEquals;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.settings.SettingsManager;

import org.junit.Test;

public class SettingsTest extends LowLevelTestBase {

    @Test
    public void savedValuesAreThereAfterLoggingInAgain() throws Exception {
        login(true);
        SettingsManager settings = service.getSettingsManager();
        assertEquals(50, settings.getActivityLogCapacity());
        settings.setActivityLogCapacity(500);
        // Setting 500 reads back as 200, so the test expects values above the allowed range to be
        // limited rather than stored as given.
        assertEquals(200, settings.getActivityLogCapacity());
        settings.setActivityLogCapacity(25);
        settings.setPollTimeoutMs(60000);
        settings.setCustomStr("theme", "dark");
        settings.setCustomInt("launches", 3);
        settings.save();
        // save() does not finish at once: the test waits for the EventCompleted of the
        // SAVE_SETTINGS flow and calls proceed() on it before going on.
        EventCompleted saved = await(EventCompleted.class);
        assertEquals(Flow.SAVE_SETTINGS, saved.getFlow());
        assertEquals(ResultCode.SUCCESS, saved.getResult().getCode());
        saved.proceed();
        // This change is made after the save and never saved, so after logging in again the test
        // still expects "dark".
        settings.setCustomStr("theme", "light");

        logout();
        login(false);
        // The manager is fetched again after the new login instead of reusing the earlier
        // reference.
        settings = service.getSettingsManager();
        assertEquals(25, settings.getActivityLogCapacity());
        assertEquals(60000, settings.getPollTimeoutMs());
        assertEquals("dark", settings.getCustomStr("theme"));
        assertEquals(Integer.valueOf(3), settings.getCustomInt("launches"));
    }
}
