/*
 * Registers the app with a PIN, then works the menu of the registered app. It opens the activity
 * log entry that registration wrote and checks its details. It changes three preferences and
 * checks each against the settings stores. Last, it reopens the log to see that a capacity of zero
 * leaves it empty.
 */
package com.welrotec.mobileid.sdk.highlevel;

import android.widget.ListView;

import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainReady;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPreferences;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentUserActivitiesLog;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentUserActivitiesLogDetails;
import com.welrotec.mobileid.sdk.highlevel.settings.SettingsManager;
import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu of a registered app: the activity log with an entry's details, and the preferences.
 */
@RunWith(Screens.Runner.class)
@Config(shadows = Screens.ToastWithView.class)
public class RegisteredMenuTest {

    @Test
    public void activityLogThenPreferences() throws Exception {
        // Registration writes a key generation entry to the activity log, and the first half of
        // the test depends on that entry.
        Screens s = Screens.registered("7294");
        // The localized activity type label is how clickRow finds that entry in the list.
        String keyGeneration = s.activity().getString(R.string.gto_mid_high_activity_type_key_generation);

        shadowOf(s.activity()).clickMenuItem(R.id.menu_recent_activity);
        s.await(FragmentUserActivitiesLog.class);
        // clickRow looks for the AdapterView or RecyclerView child whose texts include the label.
        // For an AdapterView it fires the item listener with the row's position.
        s.clickRow(keyGeneration);
        s.await(FragmentUserActivitiesLogDetails.class);
        // The details screen formats the activity type and the success status into a single result
        // line.
        assertTrue(s.texts().toString(), s.texts().contains(s.activity().getString(R.string.gto_mid_high_activity_log_result_field,
                keyGeneration, s.activity().getString(R.string.gto_mid_high_activity_status_success))));
        s.back();
        s.await(FragmentUserActivitiesLog.class);
        s.back();
        s.await(FragmentMainReady.class);

        SettingsManager settings = MidHighLevelSdkContext.getPresenter().getSettingsManager();
        // Records the current value, so the check after one toggle holds whatever the default is.
        boolean push = settings.arePushNotificationsEnabled();
        shadowOf(s.activity()).clickMenuItem(R.id.menu_preferences);
        s.await(FragmentPreferences.class);
        s.clickRow(s.activity().getString(R.string.gto_mid_high_lbl_push_notif));
        // settle returns only after 100 pumps in a row do no work, at least two seconds, which
        // lets the change be saved.
        s.settle();
        assertEquals(!push, settings.arePushNotificationsEnabled());
        // Re-awaits the screen so it is resumed and idle again before the next row is clicked.
        s.await(FragmentPreferences.class);
        s.clickRow(s.activity().getString(R.string.gto_mid_high_lbl_pop_mode));
        // select taps the option row in the latest dialog, then its positive button.
        s.select(s.activity().getString(R.string.gto_mid_high_value_pop_method_code));
        s.settle();
        assertEquals(PopCodeScreenComponent.METHOD.TEXT_CODE, settings.getPreferredPopMethod());
        s.await(FragmentPreferences.class);
        s.clickRow(s.activity().getString(R.string.gto_mid_high_lbl_log_capacity));
        s.select(s.activity().getString(R.string.gto_mid_high_value_log_capacity_0));
        s.settle();
        // Log capacity is read back from the low level SDK's settings, not from the high level
        // SettingsManager.
        assertEquals(0, MidLowLevelSdkContext.getService().getSettingsManager().getActivityLogCapacity());
        s.back();
        s.await(FragmentMainReady.class);

        shadowOf(s.activity()).clickMenuItem(R.id.menu_recent_activity);
        s.await(FragmentUserActivitiesLog.class);
        // After capacity is set to zero, the key generation entry opened earlier is no longer
        // listed.
        assertEquals(0, ((ListView) s.activity().findViewById(R.id.actionLogView)).getCount());
    }
}
