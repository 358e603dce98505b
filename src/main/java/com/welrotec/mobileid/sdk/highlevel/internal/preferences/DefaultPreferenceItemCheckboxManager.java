/*
 * Binds the push-notification preference row to its checkbox view and writes the user's choice
 * back to the shared settings store. Binding reads the current setting into the holder and hands
 * it a listener, and each toggle then stores the new value and saves it at once.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.content.Context;
import android.widget.CompoundButton;

import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.preferences.AbstractPreferenceItemCheckboxManager;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItemCheckbox;
import com.welrotec.mobileid.sdk.highlevel.settings.SettingsManager;

class DefaultPreferenceItemCheckboxManager extends AbstractPreferenceItemCheckboxManager {
    /**
     * Read once when the class is initialized, so the presenter must already be available by the
     * first use of this class; every instance shares this one settings manager.
     */
    private final static SettingsManager SETTINGS = MidHighLevelSdkContext.getPresenter().getSettingsManager();

    DefaultPreferenceItemCheckboxManager(Context context) {
        super(context);
    }

    @Override
    public int getManagerId() {
        return R.id.gto_mid_high_item_manager_checkbox;
    }

    @Override
    public void onBindViewHolder(PreferenceItem.ViewHolder holder, PreferenceItem item) {
        // Only the push-notification item is handled; any other item id, or a null item or holder,
        // leaves the holder untouched. The cast relies on that item being bound with the checkbox
        // view type.
        if (null != item && null != holder && R.id.gto_mid_high_item_push_notifications == item.getItemId()) { // Add more if-blocks if this manager handles other items
            final PreferenceItemCheckbox.ViewHolder casted = (PreferenceItemCheckbox.ViewHolder) holder;
            casted.setup(R.string.gto_mid_high_lbl_push_notif, arePushNotificationsEnabled(), mPushNotificationsListener);
        }
    }

    private final CompoundButton.OnCheckedChangeListener mPushNotificationsListener = new CompoundButton.OnCheckedChangeListener() {
        // Called when the checked state of a compound button has changed.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saving right after the set persists each toggle immediately instead of leaving it to
            // a later save.
            SETTINGS.setPushNotificationsSetting(isChecked);
            SETTINGS.save();
        }
    };

    private boolean arePushNotificationsEnabled() {
        return SETTINGS.arePushNotificationsEnabled();
    }
}
