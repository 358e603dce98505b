/*
 * Nested listener interfaces form a chain, Pos, then PosNeg, then PosNegNeu or PosNegCan, so that
 * one object can answer every button a DialogBuilder adds. Listener is the empty common base that
 * the builder stores, and UiCallback lets a screen show a dialog by its DialogId.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.dialogs;

import android.content.DialogInterface;

public interface DialogListeners {

    interface Listener {
    }

    interface Pos extends Listener {
        void onPositiveClick(DialogInterface dialog, int which);
    }

    interface PosNeg extends Pos {
        void onNegativeClick(DialogInterface dialog, int which);
    }

    interface PosNegNeu extends PosNeg {
        void onNeutralClick(DialogInterface dialog, int which);
    }

    interface PosNegCan extends PosNeg {
        void onCancel(DialogInterface dialog);
    }

    interface UiCallback {
        boolean showDialog(DialogId dialogId);
    }
}
