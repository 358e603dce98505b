/*
 * Static UI helpers with no shared state: they list a credential's verification methods, shuffle
 * the ten digits, read the theme background colour, build Bundles carrying an add-to-back-stack
 * flag, format dates, turn an HTML raw resource into text whose styled runs open a UI, and cut a
 * TextView's last line to fit an ellipsis and an optional clickable label. createLinkableText
 * reads through readTextFile, and its spans call getBundleWithAddToBackStack.
 * setLabelAfterEllipsis measures with getTextWidth and does nothing until the TextView has a
 * layout, so it must run after layout.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerifications;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * Collects getMethod() of each UserVerification in iteration order; a null credential, a null
     * verification set or a count of zero or less gives an empty list, never null.
     */
    public static List<String> getUserVerificationsMethods(Credential i_credential) {
        List<String> ll = new ArrayList<>(10);

        if(i_credential == null)
            return ll;

        UserVerifications lUVs = i_credential.getUserVerifications();
        if(lUVs == null || lUVs.getCount() <= 0)
            return ll;

        for(UserVerification iUV : lUVs) {
            ll.add(iUV.getMethod());
        }

        return ll;
    }

    /**
     * Builds a random permutation of the ten digits by drawing slots at random, keeping a digit
     * the first time its slot is picked and zeroing that slot.
     */
    public static ArrayList<Character> getCharacterArray() {
        ArrayList<Character> temp = new ArrayList<>(20);
        char[] charArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        SecureRandom rand = new SecureRandom();

        do {
            int rand_int = rand.nextInt(charArray.length);
            // A zeroed slot holds char 0, which is below '0', so a repeat draw is skipped;
            // charArray.length stays 10, so the loop ends only when all ten digits are taken.
            if (charArray[rand_int] > 0) {
                temp.add(charArray[rand_int]);
                charArray[rand_int] = 0;
            }
        } while (temp.size() < charArray.length);
        return temp;
    }

    public static int getSystemBackgroundColor(Context i_context) {
        TypedArray typedArray = i_context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground,android.R.attr.textColorPrimary});
        // Index 0 is colorBackground, the first requested attribute; 0xFF00FF is returned if the
        // theme doesn't resolve it.
        int rc = typedArray.getColor(0, 0xFF00FF);
        typedArray.recycle();

        return rc;
    }

    public static Bundle addAddToBackStackToBundle(Bundle i_bundle, boolean i_add)
    {
        // Writes the flag into the given Bundle and returns that same Bundle so calls can chain; a
        // null Bundle throws NullPointerException.
        i_bundle.putBoolean("gto.mobileid.sdk.add_to_back_stack", i_add);
        return i_bundle;
    }

    public static Bundle getBundleWithAddToBackStack(boolean i_add) {
        return addAddToBackStackToBundle(new Bundle(), i_add);
    }

    public static Bundle getBundleWithAddToBackStack() {
        return getBundleWithAddToBackStack(true);
    }

    /**
     * For each StyleSpan left by bold or italic markup, adds a ClickableSpan over the same range
     * with the same flags, and the StyleSpan stays in place. Tapping it starts uiId through
     * DefaultComponent with a back-stack Bundle, and the run is drawn in color without underline.
     */
    public static SpannableStringBuilder createLinkableText(Context i_context, int resId, final int color, final UiId uiId) {
        Spanned spannedRawText =  Html.fromHtml(readTextFile(i_context, resId));
        SpannableStringBuilder strb = new SpannableStringBuilder(spannedRawText);
        for(StyleSpan s : strb.getSpans(0, spannedRawText.length(), StyleSpan.class)) {
            int start = strb.getSpanStart(s);
            int end = strb.getSpanEnd(s);
            int flags = strb.getSpanFlags(s);
            ClickableSpan myActivityLauncher = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    DefaultComponent.startUiFromService(uiId, getBundleWithAddToBackStack());
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(color);
                    textPaint.setUnderlineText(false);
                }
            };
            strb.setSpan(myActivityLauncher, start, end, flags);
        }
        return strb;
    }

    /**
     * Joins the context's date format and time format for the same Date with one space.
     */
    public static String formatDateTime(Date i_date, Context i_context) {
        DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(i_context);
        DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(i_context);
        return dateFormatter.format(i_date) + " " + timeFormatter.format(i_date);
    }

    /**
     * Returns true only when the text was cut, and then rewrites the view. A null target, a
     * missing layout or no ellipsis leaves the view unchanged and returns false.
     */
    public static boolean setLabelAfterEllipsis(final Context context, final TextView target, final int textId,
                                         final OnMoreClickListener listener, boolean i_addMoreMenu) {
        boolean needMoreLabelClick = false;

        if(target != null && target.getLayout() != null) {
            Layout layout = target.getLayout();
            int fullLength = target.getText().length();
            int lastCharShown;
            int ellipsisCut;

            // From API 16 the ellipsis count of line maxLines - 1 shows whether text was cut;
            // before that, the cut is the number of characters after the end of the last laid out
            // line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int lineCount = target.getMaxLines();
                ellipsisCut = layout.getEllipsisCount(lineCount - 1);
            } else {
                int lineCount = target.getLineCount();
                lastCharShown = layout.getLineEnd(lineCount - 1);
                ellipsisCut = fullLength - lastCharShown;
            }

            if(ellipsisCut > 0) { // Shall we add a link to display more text ?
                needMoreLabelClick = true;
                // From here lastCharShown is the start offset of the last laid out line, where
                // measuring begins.
                lastCharShown = layout.getLineStart(target.getLineCount() - 1);
                int lastCharToAllowEllipsisToBeAdded;

                // On API 17 to 22 the cut point is the line start plus the ellipsis start within
                // that line; otherwise it is the total length minus the ellipsized count.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    lastCharToAllowEllipsisToBeAdded = layout.getEllipsisStart(target.getLineCount() - 1) + layout.getLineStart(target.getLineCount() - 1);
                else
                    lastCharToAllowEllipsisToBeAdded = fullLength - ellipsisCut;

                int targetWidth =  layout.getEllipsizedWidth();
                String elips = "";

                if(i_addMoreMenu)
                    // add spaces before the label
                    elips = "  " + target.getContext().getResources().getString(textId);

                String ellipsis = "\u2026" + elips; // Create ellipsis text.

                String str =  target.getText().toString().substring(lastCharShown, lastCharToAllowEllipsisToBeAdded);
                String titleTemp = str + ellipsis;
                // Measured with a plain Paint at the view's text size in pixels, so the view's
                // typeface isn't applied.
                float titlewidth = getTextWidth(titleTemp, target.getTextSize());

                // Shorten the last line until it fits together with the ellipsis
                while (targetWidth < titlewidth && lastCharShown < lastCharToAllowEllipsisToBeAdded && str.length() > 0) {
                    // Each pass drops the last character, trims whitespace, re-measures and moves
                    // the cut point back by one. It stops once the text fits, the cut reaches the
                    // line start or the line is empty; for example, a 120 px line with a 100 px
                    // limit keeps shrinking until it measures 100 px or less.
                    --lastCharToAllowEllipsisToBeAdded;

                    titleTemp = str.substring(0, str.length()-1).trim();
                    str = titleTemp;
                    titleTemp += ellipsis;
                    titlewidth = getTextWidth(titleTemp, target.getTextSize());
                }

                // Keeps everything before the cut point, earlier lines included, then appends the
                // ellipsis and label.
                String finalText = target.getText().toString()
                        .substring(0, lastCharToAllowEllipsisToBeAdded) + ellipsis;

                if (i_addMoreMenu) {
                    SpannableString spannableString = new SpannableString(finalText);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            listener.onMoreClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            super.updateDrawState(textPaint);

                            if(textPaint != null) {
                                textPaint.setUnderlineText(false);
                                textPaint.setColor(context.getResources().getColor(R.color.gto_mid_high_color_main_link));
                            }
                        }
                    };

                    // Set ClickableSpan after ellipsis
                    int startPosition = finalText.indexOf(elips);
                    // The span covers the first occurrence of the label together with its two
                    // leading spaces.
                    spannableString.setSpan(clickableSpan, startPosition, startPosition + elips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    target.setText(spannableString);
                } else
                    target.setText(finalText);

                // LinkMovementMethod routes taps to the ClickableSpan, and a transparent highlight
                // stops the pressed span from being tinted.
                target.setMovementMethod(LinkMovementMethod.getInstance());
                target.setHighlightColor(Color.TRANSPARENT);
                target.setEnabled(true);
            }
        }

        return needMoreLabelClick;
    }

    private static int getTextWidth(String text, float fontSize) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(fontSize);
        String sampleText = text;
        textPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);

        return bounds.width();
    }

    /**
     * Reads the resource line by line with the default charset and ends every line, the last
     * included, with '\n'. Any exception is swallowed and the text read so far is returned, so a
     * missing resource yields an empty string.
     */
    public static String readTextFile(Context context, int resId)
    {
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            InputStream inputStream = context.getResources().openRawResource(resId);
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = inputReader.readLine()) != null)
            {
                stringBuilder.append(line).append('\n');
            }
            inputReader.close();
            inputStream.close();
        }
        catch (Exception ignored) { }

        return stringBuilder.toString();
    }

    //---------------- INTERFACES ---------------------------------------------

    public interface OnMoreClickListener {
        /**
         * Receives the tapped view when the label added by setLabelAfterEllipsis is clicked.
         */
        void onMoreClick(View v);
    }

}
