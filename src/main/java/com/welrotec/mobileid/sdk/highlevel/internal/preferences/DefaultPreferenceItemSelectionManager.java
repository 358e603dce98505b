/*
 * Drives the two choose-one-of-many preference rows, activity log capacity and preferred pop
 * method. The constructor builds, for each row, a value array and a list of display strings that
 * share indexes. Binding maps the stored setting to an index in the value array and passes the
 * strings and that index to the holder. The selection listeners map a chosen index back to a
 * value, store it and save.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.content.Context;

import com.welrotec.mobileid.sdk.highlevel.Customization;
import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.preferences.AbstractPreferenceItemSelectionManager;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItemSelection;
import com.welrotec.mobileid.sdk.highlevel.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

class DefaultPreferenceItemSelectionManager extends AbstractPreferenceItemSelectionManager {
    private final static SettingsManager SETTINGS = MidHighLevelSdkContext.getPresenter().getSettingsManager();

    DefaultPreferenceItemSelectionManager(Context context) {
        super(context);

        // The capacity options come from the customization, so their count and order are whatever
        // it lists; an empty list leaves both capacity arrays empty.
        final List<Customization.ActivitiesLogCapacityItem> logCapacities = ContextImpl.getInstance().getCustomization().getActivitiesLogCapacityItems();
        final int capacitiesCount = logCapacities.size();
        mLogCapacitiesStrings = new ArrayList<>(capacitiesCount);
        mLogCapacities = new int[capacitiesCount];

        // Index idx of mLogCapacities and of mLogCapacitiesStrings describes the same option; an
        // item with capacity 100 at position 1 puts 100 in mLogCapacities[1] and its label at
        // string index 1.
        for (int idx = 0; idx < capacitiesCount; idx++) {
            final Customization.ActivitiesLogCapacityItem capacityItem = logCapacities.get(idx);
            mLogCapacities[idx] = capacityItem.mLogCapacity;
            mLogCapacitiesStrings.add(idx, context.getString(capacityItem.mStringId));
        }

        // The method choices are fixed to two, QR scan then text code, in the order the holder
        // will list them.
        mPopMethods = new PopCodeScreenComponent.METHOD[2];
        mPopMethodsStrings = new ArrayList<>(2);

        mPopMethods[0] = PopCodeScreenComponent.METHOD.QR_SCAN;
        mPopMethodsStrings.add(context.getString(R.string.gto_mid_high_value_pop_method_qr));

        mPopMethods[1] = PopCodeScreenComponent.METHOD.TEXT_CODE;
        mPopMethodsStrings.add(context.getString(R.string.gto_mid_high_value_pop_method_code));
    }

    @Override
    public int getManagerId() {
        return R.id.gto_mid_high_item_manager_selection;
    }

    @Override
    public void onBindViewHolder(PreferenceItem.ViewHolder holder, PreferenceItem item) {
        // A null item or holder is ignored; an unknown item id falls through both branches and
        // binds nothing.
        if (null == item || null == holder)
            return;

        final PreferenceItemSelection.ViewHolder casted = (PreferenceItemSelection.ViewHolder) holder;
        final long itemId = item.getItemId();

        if (R.id.gto_mid_high_item_activity_log_capacity == itemId)
            setupActivityLogCapacity(casted);
        else if (R.id.gto_mid_high_item_preferred_pop_method == itemId)
            setupPreferredPopMode(casted);
    }

    /**
     * Returns the position of the stored method, or 0 (QR scan) when it matches neither entry,
     * including when the setting is null.
     */
    private int getPreferredMethodIndex(PopCodeScreenComponent.METHOD preferred) {
        for (int idx = 0; idx < mPopMethods.length; idx++)
            if (mPopMethods[idx].equals(preferred))
                return idx;
        return 0;
    }

    private void setupPreferredPopMode(PreferenceItemSelection.ViewHolder holder) {
        final PopCodeScreenComponent.METHOD setting = SETTINGS.getPreferredPopMethod();
        final int methodIndex = getPreferredMethodIndex(setting);
        holder.setup(R.string.gto_mid_high_lbl_pop_mode, mPopMethodsStrings, methodIndex, R.id.gto_mid_high_item_preferred_pop_method, mPopListener);
    }

    private void setupActivityLogCapacity(PreferenceItemSelection.ViewHolder holder) {
        final int currentCapacity = SETTINGS.getActivityLogCapacity();
        final int currentIndex = getCapacityIndex(currentCapacity);
        holder.setup(R.string.gto_mid_high_lbl_log_capacity, mLogCapacitiesStrings, currentIndex, R.id.gto_mid_high_item_activity_log_capacity, mLogCapacityListener);
    }

    /**
     * Linear search for the stored capacity; a value not in the list maps to the first option.
     * With capacities 50, 100, 200 a stored 100 gives 1 and a stored 75 gives 0, so the row shows
     * 50 while the stored setting stays 75 until the user picks.
     */
    private int getCapacityIndex(int current) {
        for (int idx = 0; idx < mLogCapacities.length; idx++)
            if (current == mLogCapacities[idx])
                return idx;
        return 0;
    }

    private final PreferenceItemSelection.OnItemSelectedListener mPopListener = new PreferenceItemSelection.OnItemSelectedListener() {
        @Override
        public void onOptionSelected(PreferenceItemSelection.ViewHolder holder, int optionIndex) {
            // The bounds check keeps an out-of-range index from throwing; such an index stores and
            // saves nothing.
            if (0 <= optionIndex && mPopMethods.length > optionIndex) {
                SETTINGS.setPreferredPopMethod(mPopMethods[optionIndex]);
                SETTINGS.save();
            }
        }
    };

    private final PreferenceItemSelection.OnItemSelectedListener mLogCapacityListener = new PreferenceItemSelection.OnItemSelectedListener() {
        @Override
        public void onOptionSelected(PreferenceItemSelection.ViewHolder holder, int optionIndex) {
            if (0 <= optionIndex && mLogCapacities.length > optionIndex) {
                SETTINGS.setActivityLogCapacity(mLogCapacities[optionIndex]);
                SETTINGS.save();
            }
        }
    };

    /**
     * Parallel to mLogCapacities: same length and order, one label per capacity.
     */
    private final List<String> mLogCapacitiesStrings;
    private final int[] mLogCapacities;

    /**
     * Parallel to mPopMethodsStrings, index 0 QR scan and index 1 text code.
     */
    private final PopCodeScreenComponent.METHOD[] mPopMethods;
    private final List<String> mPopMethodsStrings;
}
