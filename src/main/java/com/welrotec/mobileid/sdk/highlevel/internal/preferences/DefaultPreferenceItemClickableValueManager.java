/*
 * Fills the tap-to-act preference rows: one shows the current user verification method and starts
 * a change of it, the other shows the device display language and opens the system locale
 * settings. Binding picks the setup by item id and supplies label, value text and a click
 * listener; the listeners hand the work to the presenter or to the system settings screen.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.preferences.AbstractPreferenceItemClickableValueManager;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItemClickableValue;

import java.util.Locale;

class DefaultPreferenceItemClickableValueManager extends AbstractPreferenceItemClickableValueManager {
    DefaultPreferenceItemClickableValueManager(Context context) {
        super(context);
    }

    @Override
    public int getManagerId() {
        return R.id.gto_mid_high_item_manager_clickable;
    }

    @Override
    public void onBindViewHolder(PreferenceItem.ViewHolder holder, PreferenceItem item) {
        if (null != item && null != holder) {
            final PreferenceItemClickableValue.ViewHolder casted = (PreferenceItemClickableValue.ViewHolder) holder;
            final long itemId = item.getItemId();

            // Items with any other id are left unbound; the holder is cast before the id is
            // checked, so every item routed here must use the clickable view type.
            if (R.id.gto_mid_high_item_change_verification_method == itemId)
                setupChangeVerificationItem(casted);
            else if (R.id.gto_mid_high_item_language == itemId)
                casted.setup(R.string.gto_mid_high_lbl_language, getTextForLanguage(), mLanguageListener);
        }
    }

    private void setupChangeVerificationItem(PreferenceItemClickableValue.ViewHolder holder) {
        final PresenterImpl presenter = ContextImpl.getInstance().getPresenterImpl();

        boolean itemIsEnableable = true;
        // Prefers a method reported for the true state; if there is none, the row still shows the
        // method found for the false state but is bound disabled, so it cannot be tapped.
        String method = presenter.getFirstUserVerificationMethodInUsedState(true);

        if (null == method) {
            method = presenter.getFirstUserVerificationMethodInUsedState(false);
            itemIsEnableable = false;
        }

        // The raw method string is turned into display text through the presenter's dictionary.
        final String methodText = presenter.getAndInitHumanDictionaryForStrings().translate(method);
        holder.setup(itemIsEnableable, R.string.gto_mid_high_lbl_verification_method, methodText, mChangeMethodListener);
    }

    private final View.OnClickListener mChangeMethodListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContextImpl.getInstance().getPresenterImpl().changeUserVerification();
        }
    };

    private String getTextForLanguage() {
        // Uses the default locale's language name, upper-cased with the default locale; for an
        // English default locale this gives ENGLISH.
        return Locale.getDefault().getDisplayLanguage().toUpperCase();
    }

    private final View.OnClickListener mLanguageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
            // NEW_TASK is needed because the inherited context may not be an Activity, and
            // starting an activity from a non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };
}
