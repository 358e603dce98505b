/*
 * Creates preference items of the three kinds, each tagged with its item id, the id of the manager
 * that binds it and, through the concrete class, its view type, and assembles the default list of
 * preferences. The getDefaultItem methods pair each item id with the matching manager id, so an
 * item reaches the manager whose onBindViewHolder checks that id.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;

import java.util.ArrayList;
import java.util.List;

public class PreferenceItemFactoryImpl {
    protected static void checkItemIsCreatedBeforeConfiguration() {
        if (false == sPreferencesManagerWasInitialized) {
        }
    }

    protected static PreferenceItem createClickableValue(long itemId, int managerId) {
        checkItemIsCreatedBeforeConfiguration();
        return new PreferenceItemClickableValueImpl(itemId, managerId);
    }

    protected static PreferenceItem createCheckbox(long itemId, int managerId) {
        checkItemIsCreatedBeforeConfiguration();
        return new PreferenceItemCheckboxImpl(itemId, managerId);
    }

    protected static PreferenceItem createSelection(long itemId, int managerId) {
        checkItemIsCreatedBeforeConfiguration();
        return new PreferenceItemSelectionImpl(itemId, managerId);
    }

    /**
     * Public and mutable; each create method reads it through
     * checkItemIsCreatedBeforeConfiguration.
     */
    public static boolean sPreferencesManagerWasInitialized = false;

    /**
     * Returns a new list on each call, in display order: verification method, push notifications,
     * log capacity, preferred pop method; the language item is not in this list.
     */
    protected static List<PreferenceItem> getDefaultPreferences() {
        final List<PreferenceItem> result = new ArrayList<>(20);
        result.add(getDefaultItemChangeVerificationMethod());
        result.add(getDefaultItemPushNotifications());
        result.add(getDefaultItemActivityLogCapacity());
        result.add(getDefaultItemPreferredPopMode());
        return result;
    }

    protected static PreferenceItem getDefaultItemChangeVerificationMethod() {
        return createClickableValue(R.id.gto_mid_high_item_change_verification_method, R.id.gto_mid_high_item_manager_clickable);
    }

    protected static PreferenceItem getDefaultItemLanguage() {
        return createClickableValue(R.id.gto_mid_high_item_language, R.id.gto_mid_high_item_manager_clickable);
    }

    protected static PreferenceItem getDefaultItemPushNotifications() {
        return createCheckbox(R.id.gto_mid_high_item_push_notifications, R.id.gto_mid_high_item_manager_checkbox);
    }

    protected static PreferenceItem getDefaultItemActivityLogCapacity() {
        // Both selection items share one manager, which tells them apart by item id.
        return createSelection(R.id.gto_mid_high_item_activity_log_capacity, R.id.gto_mid_high_item_manager_selection);
    }

    protected static PreferenceItem getDefaultItemPreferredPopMode() {
        return createSelection(R.id.gto_mid_high_item_preferred_pop_method, R.id.gto_mid_high_item_manager_selection);
    }
}
