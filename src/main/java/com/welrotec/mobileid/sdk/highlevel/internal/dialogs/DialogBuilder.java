/*
 * Extends the support AlertDialog builder so that every created dialog gets the SDK fonts on its
 * title, message and buttons. It also routes all button clicks to one listener object. The
 * setPositiveText, setNegativeText and setNeutralText methods install click handlers that read
 * mListeners only when a button is pressed, so setListeners may come before or after them. Each
 * handler casts the listener to the interface for its button, so the listener must implement the
 * interface of every button that was added. createSimplePosNeg gives a builder already labelled OK
 * and Cancel.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners.Listener;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners.Pos;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners.PosNeg;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners.PosNegNeu;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.TypefaceFactory;

public class DialogBuilder extends AlertDialog.Builder {

    /**
     * One object serves all buttons; it is read at click time, not when the button is added.
     */
    private Listener mListeners;

    public DialogBuilder(Context context) {
        super(context);
    }

    public DialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Views are looked up in onShow, when the dialog content has been built. Each lookup is
        // null-checked because a dialog without a title, message or some button has no such view.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialog.findViewById(R.id.alertTitle) != null) {
                    ((TextView) dialog.findViewById(R.id.alertTitle)).setTypeface(TypefaceFactory.getTypeface(R.string.gto_mid_high_font_medium));
                }
                if (dialog.findViewById(android.R.id.message) != null) {
                    ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(TypefaceFactory.getTypeface(R.string.gto_mid_high_font_medium));
                }
                if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(TypefaceFactory.getTypeface(R.string.gto_mid_high_font_bold));
                }
                if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(TypefaceFactory.getTypeface(R.string.gto_mid_high_font_bold));
                }
                if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(TypefaceFactory.getTypeface(R.string.gto_mid_high_font_bold));
                }
            }
        });

        return dialog;
    }

    /**
     * Set listeners for dialog buttons callbacks
     *
     * @param listeners Listeners for callbacks
     * @return This builder with set listeners
     */
    public DialogBuilder setListeners(Listener listeners) {
        // Replaces any earlier listener; with null, a click does nothing beyond the dialog's own
        // dismissal.
        mListeners = listeners;
        return this;
    }

    /**
     * Labels the buttons OK and Cancel but sets no listener, so clicks do nothing until
     * setListeners is called.
     */
    public static DialogBuilder createSimplePosNeg(Context context) {
        return new DialogBuilder(context)
                .setPositiveText(R.string.gto_mid_high_btn_ok)
                .setNegativeText(R.string.gto_mid_high_btn_cancel);
    }

    public static AlertDialog createSimplePosNeg(Context context, int title, View customView, PosNeg listeners) {
        // The cast is needed because setTitle and setView return the base builder type; the object
        // is still this DialogBuilder, so create applies the fonts.
        DialogBuilder builder = (DialogBuilder) createSimplePosNeg(context)
                .setListeners(listeners)
                .setTitle(title)
                .setView(customView);
        return builder.create();
    }

    public DialogBuilder setPositiveText(@StringRes int positiveText) {
        setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A listener that is not a Pos fails this cast with ClassCastException when the
                // button is clicked.
                Pos listener = (Pos) mListeners;
                if (listener != null) {
                    listener.onPositiveClick(dialog, which);
                }
            }
        });

        return this;
    }

    public DialogBuilder setNegativeText(@StringRes int negativeText) {
        setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requires a PosNeg; a listener implementing only Pos fails the cast on a negative
                // click.
                PosNeg listener = (PosNeg) mListeners;
                if (listener != null) {
                    listener.onNegativeClick(dialog, which);
                }
            }
        });

        return this;
    }

    public DialogBuilder setNeutralText(@StringRes int neutralText) {
        setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requires a PosNegNeu, the only interface here that declares onNeutralClick; a
                // PosNegCan fails the cast.
                PosNegNeu listener = (PosNegNeu) mListeners;
                if (listener != null) {
                    listener.onNeutralClick(dialog, which);
                }
            }
        });

        return this;
    }
}
