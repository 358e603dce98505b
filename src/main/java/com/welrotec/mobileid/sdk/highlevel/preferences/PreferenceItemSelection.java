package com.welrotec.mobileid.sdk.highlevel.preferences;

import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;

import java.util.List;

/**
 * Preference item that lets the user choose one of a list of option strings; its view holder
 * tracks the options and the current index and reports a choice through OnItemSelectedListener.
 */
public interface PreferenceItemSelection extends PreferenceItem {

    interface OnItemSelectedListener {

        /**
         * Receives the holder that raised the choice and the index of the chosen option within its
         * options list.
         */
        void onOptionSelected(PreferenceItemSelection.ViewHolder holder, int index);
    }

    interface ViewHolder extends PreferenceItem.ViewHolder {

        MidTextView getLabel();
        MidTextView getValue();
        int getCurrentOption();
        List<String> getCurrentOptions();

        void setup(int labelResId, List<String> options,
                   int currentOption, long itemId,
                   OnItemSelectedListener listener);

        void setCurrentOptions(List<String> options, int currentOption);

        void setOnItemSelectedListener(long itemId, OnItemSelectedListener listener);
    }
}
