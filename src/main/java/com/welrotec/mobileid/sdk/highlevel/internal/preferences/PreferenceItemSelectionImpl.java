/*
 * Defines the selection preference item and its view holder, a row showing a label and the text of
 * the current option. Setup copies the options, picks the current one and installs a click handler
 * that opens a selection dialog for the item id. While that dialog is open the row is not
 * clickable, onSelectionDialogDismissed makes it clickable again, and doOptionSelected updates the
 * shown option and reports it to the listener.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPreferences;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItemSelection;
import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;

import java.util.ArrayList;
import java.util.List;

public class PreferenceItemSelectionImpl extends PreferenceItemImpl implements PreferenceItemSelection {
    public PreferenceItemSelectionImpl(long itemId, int managerId) {
        super(itemId, managerId, R.id.gto_mid_high_item_type_selection);
    }

    public static class ViewHolderImpl implements PreferenceItemSelection.ViewHolder {

        public ViewHolderImpl(Context context, ViewGroup parent) {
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
        public void setOnItemSelectedListener(long itemId, OnItemSelectedListener listener) {
            mOnItemSelectedListener = listener;
            // A new click listener is created per call so it captures the item id the dialog is
            // built for.
            getRootView().setOnClickListener(createOnClickListener(itemId));
        }

        public void onSelectionDialogDismissed() {
            getRootView().setClickable(true);
        }

        public void doOptionSelected(int optionIndex) {
            // The index is validated before the listener sees it, so an out-of-range index is
            // reported as 0.
            setCurrentOption(optionIndex);

            if (null != mOnItemSelectedListener)
                mOnItemSelectedListener.onOptionSelected(this, getCurrentOption());
        }

        private void setCurrentOption(int optionIndex) {
            // Out-of-range indexes, including any index into an empty list, fall back to option 0
            // but clear the shown text; with options QR and Code, index 5 stores 0 and shows
            // nothing.
            final boolean isIdxValid = 0 <= optionIndex && optionIndex < mOptions.size();
            mCurrentOption = isIdxValid ? optionIndex : 0;
            getValue().setText(isIdxValid ? mOptions.get(optionIndex) : null);
        }

        @Override
        public void setCurrentOptions(List<String> options, int currentOption) {
            mOptions.clear();
            // The options are copied into the holder's own list, so later changes to the caller's
            // list do not affect it.
            mOptions.addAll(options);
            setCurrentOption(currentOption);
            // A row with no options is disabled so no dialog can be opened for it.
            getRootView().setEnabled(false == mOptions.isEmpty());
        }

        @Override
        public int getCurrentOption() {
            return mCurrentOption;
        }

        @Override
        public List<String> getCurrentOptions() {
            // Returns the holder's own list, not a copy, so callers see and can change the live
            // options.
            return mOptions;
        }

        @Override
        public void setup(int labelTextId, List<String> options, int currentOptionIdx, long itemId, OnItemSelectedListener listener) {
            getLabel().setText(labelTextId);
            // Options are set before the listener is installed, so setting the current option here
            // never calls the listener.
            setCurrentOptions(options, currentOptionIdx);
            setOnItemSelectedListener(itemId, listener);
        }

        private final View mRoot;
        private final MidTextView mLabel;
        private final MidTextView mValue;

        private int mCurrentOption = 0;
        private final List<String> mOptions = new ArrayList<>(50);
        private OnItemSelectedListener mOnItemSelectedListener = null;

        private View.OnClickListener createOnClickListener(final long itemId) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog needs the activity of the preferences screen held in
                    // FragmentPreferences.sCurrentPreferences, so that screen must be set when the
                    // row is tapped.
                    final Context context = FragmentPreferences.sCurrentPreferences.getActivity();
                    final Dialog dialog = PreferencesSelectionDialog.createSelectionDialog(context, itemId);

                    if (null != dialog) {
                        // Turning off clicks while the dialog is shown stops repeat taps from
                        // opening a second dialog; if no dialog is created the row stays
                        // clickable.
                        getRootView().setClickable(false);
                        dialog.show();
                    }
                }
            };
        }
    }
}
