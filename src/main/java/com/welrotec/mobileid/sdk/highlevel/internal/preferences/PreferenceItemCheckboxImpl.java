/*
 * Defines the checkbox preference item and its view holder, which inflates a label-plus-checkbox
 * row. The holder toggles the checkbox when the whole row is clicked and then reports the new
 * state to the listener stored by setup. That listener is kept in a field and not registered on
 * the CheckBox, so setChecked during binding does not call it.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItemCheckbox;
import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;

public class PreferenceItemCheckboxImpl extends PreferenceItemImpl implements PreferenceItemCheckbox {
    public PreferenceItemCheckboxImpl(long itemId, int managerId) {
        super(itemId, managerId, R.id.gto_mid_high_item_type_checkbox);
    }

    public static class ViewHolderImpl implements PreferenceItemCheckbox.ViewHolder {
        public ViewHolderImpl(Context context, ViewGroup parent) {
            // Inflated without attaching to parent; the row layout must contain views with ids
            // label and radio.
            mRoot = LayoutInflater.from(context).inflate(R.layout.gto_mid_high_preference_item_radio, parent, false);
            mLabel = (MidTextView) mRoot.findViewById(R.id.label);
            mCheckBox = (CheckBox) mRoot.findViewById(R.id.radio);

            // The click handler is set once here; setup only swaps the listener it forwards to, so
            // rebinding a recycled holder needs no new handler.
            mRoot.setOnClickListener(mOnClickListener);
        }

        @Override
        public View getRootView() {
            return mRoot;
        }

        @Override
        public MidTextView getLabel() {
            return mLabel;
        }

        @Override
        public CheckBox getCheckBox() {
            return mCheckBox;
        }

        @Override
        public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            mCheckedChangeListener = listener;
        }

        @Override
        public void setup(int labelTextId, boolean isChecked, CompoundButton.OnCheckedChangeListener checkedListener) {
            setup(true, labelTextId, isChecked, checkedListener);
        }

        @Override
        public void setup(boolean enabled, int labelTextId, boolean isChecked, CompoundButton.OnCheckedChangeListener checkedListener) {
            getLabel().setText(labelTextId);
            getCheckBox().setChecked(isChecked);
            setCheckedChangeListener(checkedListener);
            // A disabled root view does not deliver taps to its click handler, so a disabled row
            // cannot toggle.
            getRootView().setEnabled(enabled);
        }

        private final View mRoot;
        private final MidTextView mLabel;
        private final CheckBox mCheckBox;
        private CheckBox.OnCheckedChangeListener mCheckedChangeListener = null;

        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and sets the state first, so the listener receives the value now shown;
                // from unchecked this passes true.
                final boolean newChecked = !mCheckBox.isChecked();
                mCheckBox.setChecked(newChecked);
                if (null != mCheckedChangeListener)
                    mCheckedChangeListener.onCheckedChanged(mCheckBox, newChecked);
            }
        };
    }
}
