/*
 * Debug helpers for the high-level SDK. The e and s methods have empty bodies. dd, flowd and
 * eventd put a visible alert on screen: flowd reports an unexpected status and eventd reports an
 * unhandled low-level event. Each of the last two shows an AlertDialog when given an Activity and
 * a long toast on the application context otherwise.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.Toast;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;

public class HighLog {

    private static final String MIDSDK_HIGH = "MIDSDK-HIGH: ";

    public static void e(String msg) {
    }

    public static void s(Object page, String message) {
    }

    public static void e(Object page, Event event) {
    }

    public static void e(Object page, Event event, String message) {
    }

    public static void e(Object page, String message, Throwable t) {
    }

    private static String getEventName(Event event) {
        // Formats an event as flow:step for eventd's message, or returns EVENT:NULL when the event
        // is null.
        return event == null ? "EVENT:NULL" : event.getFlow() + ":" + event.getStep();
    }

    /**
     * Showing the dialog does not block the caller; only okListener runs, and only after the user
     * presses OK.
     */
    public static void dd(Context context, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("DEBUG DIALOG")
                .setMessage("PLEASE ACTIVATE DEBUGGING AND THEN PRESS OK")
                .setPositiveButton(R.string.gto_mid_high_btn_ok, okListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void flowd(Context context, Status status) {
        // A dialog needs an Activity window, so a null or non-Activity context falls back to a
        // toast on the application context, which in turn needs ContextUtils to work.
        if (context==null||!(context instanceof Activity)) {
            Toast.makeText(ContextUtils.getAndroidContext(),
                    Html.fromHtml("<h2>You are in wrong status! <br><br> This exception probably haven't been caught yet. You are now in status: <br><br></h2>" +
                            "<h1><b>"+ status.toString() +"</b></h1>"), Toast.LENGTH_LONG).show();

            return;
        }


        // The positive button has no listener, so pressing OK only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("You are in wrong status!")
                .setMessage(Html.fromHtml("This exception probably haven't been caught yet. You are now in status: <b>"+ status.toString() +"<b>"))
                .setPositiveButton(R.string.gto_mid_high_btn_ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void eventd(Context context, Event event) {

        // Computed before the context check so the toast and the dialog show the same event name.
        String eventName = getEventName(event);
        if (context==null||!(context instanceof Activity)) {
            Toast.makeText(ContextUtils.getAndroidContext(),
                    Html.fromHtml("<h2>LowLevel SDK sent event which is not handled yet! <br><br>  The event is: <br><br></h2>" +
                            "<h1><b>"+ eventName +"</b></h1>"), Toast.LENGTH_LONG).show();
                return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("LowLevel SDK sent event which is not handled yet!!")
                .setMessage(Html.fromHtml("The event is: <b>"+ eventName +"<b>"))
                .setPositiveButton(R.string.gto_mid_high_btn_ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
