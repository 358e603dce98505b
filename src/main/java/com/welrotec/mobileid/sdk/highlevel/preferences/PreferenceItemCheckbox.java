package com.welrotec.mobileid.sdk.highlevel.preferences;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;

/**
 * Checkbox kind of preference item whose view holder exposes its CheckBox and label and is set up
 * from a label resource, a checked state and a change listener, optionally with an enabled flag
 * first.
 */
public interface PreferenceItemCheckbox extends PreferenceItem {

    interface ViewHolder extends PreferenceItem.ViewHolder {

        CheckBox getCheckBox();
        MidTextView getLabel();

        void setup(int labelResId, boolean checked, CompoundButton.OnCheckedChangeListener listener);

        void setup(boolean isEnabled, int labelResId, boolean checked,
                   CompoundButton.OnCheckedChangeListener listener);

        void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);

    }
}
