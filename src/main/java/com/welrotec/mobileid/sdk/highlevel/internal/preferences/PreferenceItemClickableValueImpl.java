/*
 * Defines the clickable-value preference item and its view holder, a row with a label and a value
 * text. Managers bind it through setup, which sets both texts, installs the row's click listener
 * and sets whether the row is enabled.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItemClickableValue;
import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;

public class PreferenceItemClickableValueImpl extends PreferenceItemImpl implements PreferenceItemClickableValue {
    public PreferenceItemClickableValueImpl(long itemId, int managerId) {
        super(itemId, managerId, R.id.gto_mid_high_item_type_clickable);
    }

    public static class ViewHolderImpl implements PreferenceItemClickableValue.ViewHolder {
        private final View mRoot;
        private final MidTextView mLabel;
        private final MidTextView mValue;

        public ViewHolderImpl(Context context, ViewGroup parent) {
            // The same layout is used by the selection item; it must contain views with ids label
            // and attribute.
            mRoot = LayoutInflater.from(context).inflate(R.layout.gto_mid_high_preference_item_arrow, parent, false);
            mLabel = (MidTextView)mRoot.findViewById(R.id.label);
            mValue = (MidTextView)mRoot.findViewById(R.id.attribute);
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
        public MidTextView getValue() {
            return mValue;
        }

        @Override
        public void setOnClickListener(View.OnClickListener listener) {
            // The listener goes on the whole row and replaces any earlier one, so a recycled
            // holder does not keep a stale handler.
            getRootView().setOnClickListener(listener);
        }

        @Override
        public void setup(int labelTextId, String valueText, View.OnClickListener listener) {
            // The short form always binds an enabled row.
            setup(true, labelTextId, valueText, listener);
        }

        @Override
        public void setup(boolean enabled, int labelTextId, String valueText, View.OnClickListener listener) {
            getLabel().setText(labelTextId);
            getValue().setText(valueText);
            setOnClickListener(listener);
            // Set after the listener; a disabled row keeps its listener but does not receive taps.
            getRootView().setEnabled(enabled);
        }
    }
}
