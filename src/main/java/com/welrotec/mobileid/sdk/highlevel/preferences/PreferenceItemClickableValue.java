package com.welrotec.mobileid.sdk.highlevel.preferences;

import android.view.View;

import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;

/**
 * Preference item showing a label and a value, whose view holder is set up from a label resource,
 * a value string and a click listener, optionally with an enabled flag.
 */
public interface PreferenceItemClickableValue extends PreferenceItem {

    interface ViewHolder extends PreferenceItem.ViewHolder {

        MidTextView getLabel();

        MidTextView getValue();

        void setup(int labelResId, String value, View.OnClickListener listener);

        void setup(boolean isEnabled, int labelResId, String value,
                   View.OnClickListener listener);

        void setOnClickListener(View.OnClickListener listener);

    }
}
