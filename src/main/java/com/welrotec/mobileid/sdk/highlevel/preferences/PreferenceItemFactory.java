package com.welrotec.mobileid.sdk.highlevel.preferences;

import com.welrotec.mobileid.sdk.highlevel.internal.preferences.PreferenceItemFactoryImpl;

import java.util.List;

/**
 * Public entry point that extends PreferenceItemFactoryImpl and forwards each static call to it
 * unchanged. Items are made from an item id and a manager id, while getDefaultPreferences and the
 * getDefaultItem methods return the built-in entries.
 */
public class PreferenceItemFactory extends PreferenceItemFactoryImpl{

    /**
     * The kind of item depends only on which create method is called; itemId and manager pass
     * through as given.
     */
    public static PreferenceItem createClickableValue(long itemId, int manager) {
        return PreferenceItemFactoryImpl.createClickableValue(itemId, manager);
    }

    public static PreferenceItem createCheckbox(long itemId, int manager) {
        return PreferenceItemFactoryImpl.createCheckbox(itemId, manager);
    }

    public static PreferenceItem createSelection(long itemId, int manager) {
        return PreferenceItemFactoryImpl.createSelection(itemId, manager);
    }

    /**
     * The list comes straight from PreferenceItemFactoryImpl; this class adds no copying or
     * filtering.
     */
    public static List<PreferenceItem> getDefaultPreferences() {
        return PreferenceItemFactoryImpl.getDefaultPreferences();
    }

    public static PreferenceItem getDefaultItemChangeVerificationMethod() {
        return PreferenceItemFactoryImpl.getDefaultItemChangeVerificationMethod();
    }

    public static PreferenceItem getDefaultItemLanguage() {
        return PreferenceItemFactoryImpl.getDefaultItemLanguage();
    }

    public static PreferenceItem getDefaultItemPushNotifications() {
        return PreferenceItemFactoryImpl.getDefaultItemPushNotifications();
    }

    public static PreferenceItem getDefaultItemActivityLogCapacity() {
        return PreferenceItemFactoryImpl.getDefaultItemActivityLogCapacity();
    }

    public static PreferenceItem getDefaultItemPreferredPopMode() {
        return PreferenceItemFactoryImpl.getDefaultItemPreferredPopMode();
    }
}
