/*
 * Builds a single-choice dialog for a selection preference from the holder that the preferences
 * manager cached for the item id. It returns null when no holder is cached, meaning the item was
 * never bound or its holder was collected. The holder supplies the options and the current choice,
 * and each row shows a radio button that mirrors a pending choice kept only inside the dialog. The
 * choice is handed to the holder only on the positive button, and the holder is told whenever the
 * dialog is dismissed.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogBuilder;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferencesManager;

import java.util.List;

public final class PreferencesSelectionDialog {
    private PreferencesSelectionDialog(){}

    public static Dialog createSelectionDialog(Context context, long itemId){
        final PreferencesManager manager = ContextImpl.getInstance().getPresenterImpl().getPreferencesManager();

        // The cast requires that the holder cached under itemId be a
        // PreferenceItemSelectionImpl.ViewHolderImpl.
        final PreferenceItemSelectionImpl.ViewHolderImpl holder = (PreferenceItemSelectionImpl.ViewHolderImpl) manager.getCachedViewHolder(itemId);
        if(holder == null){
            return null;
        }

        final List<String> options = holder.getCurrentOptions();
        // A one-element array lets the anonymous row and button listeners change the pending
        // choice that they capture.
        final int[] selectedOption = new int[] { holder.getCurrentOption() };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.gto_mid_high_preference_selection_item, R.id.txt_item, options){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                RadioButton rb = (RadioButton) v.findViewById(R.id.button);
                // Rows can be reused for other positions, so every getView resets the radio state,
                // which keeps only one row checked.
                rb.setChecked(position == selectedOption[0]);
                // The tag carries this position to the click listener, since a reused view may now
                // show a different row.
                v.setTag(position);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int idx = (Integer)v.getTag();
                        selectedOption[0] = idx;
                        // Redrawing all rows clears the old radio: if option 1 was chosen and row
                        // 3 is tapped, only row 3 shows checked afterwards.
                        notifyDataSetChanged();
                    }
                });
                return v;
            }
        };
        ListView listView = (ListView)LayoutInflater.from(context).inflate(R.layout.gto_mid_high_preference_selection_list, null);
        listView.setAdapter(adapter);

        Dialog dialog = DialogBuilder.createSimplePosNeg(context,R.string.gto_mid_high_title_selection_dialog, listView, new DialogListeners.PosNeg() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                // Only the positive button commits the choice; the negative button drops it.
                holder.doOptionSelected(selectedOption[0]);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after the positive button, the negative button or a cancel.
                holder.onSelectionDialogDismissed();
            }
        });

        return dialog;
    }
}
