/*
 * Base class for user-verification method screens. These screens show an operation title, the text
 * to be signed and an optional text to be displayed, and shorten long texts with a tappable "More"
 * label that opens a dialog holding the full texts. Subclasses must assign the protected text
 * views before calling setUpTextViewsWithMoreDialog with their argument bundle. That call fills
 * the views, builds the full-texts dialog, wires the deny view to back navigation and registers a
 * layout listener that shortens the texts after layout. The shared More listener shows whatever
 * dialog mMoreDialog holds at the moment of the click.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;

/**
 * The type Abstract method user verification fragment.
 */
public abstract class AbstractMethodFragment extends AbstractCollapsedHeadFragment {
    /**
     * Subclasses look these views up in their own layouts. setUpTextViewsWithMoreDialog uses
     * mTitle, mTextDescription, mTextToBeDisplayed and mDeny without null checks, so they must be
     * assigned before it runs.
     */
    protected TextView mTitle = null;
    protected TextView mSubTitle = null;
    protected TextView mTextDescription = null;
    protected TextView mTextToBeDisplayed = null;
    /**
     * Only showErrorMessage guards this view against null.
     */
    protected TextView mMessageText;
    protected TextView mDeny = null;
    /**
     * Screen mode name, which subclasses read from their arguments and compare with the
     * Constants.ScreenMode names.
     */
    protected String mScreenMode = null;
    /* dialog with full texts */
    protected AlertDialog mMoreDialog = null;
    /**
     * Shared by both shortened text views, so tapping More on either one opens the same dialog
     * with all texts. Clicks do nothing until setUpTextViewsWithMoreDialog has created the dialog.
     */
    final Utils.OnMoreClickListener mOnMoreClickListener = new Utils.OnMoreClickListener() {
        @Override
        public void onMoreClick(View v) {
            if (mMoreDialog != null)
                mMoreDialog.show();
        }
    };
    // ======================================
    // Callbacks for common UI controls
    // ======================================

    /**
     * Show error message.
     *
     * @param message the message
     */
    protected void showErrorMessage(String message) {
        // If the view is not set, for example after a subclass cleared it in onDestroyView, the
        // message is silently dropped.
        if (mMessageText != null) {
            mMessageText.setText(message);
        }
    }

    /**
     * Method screens are portrait-only unless a subclass overrides this, as the fingerprint screen
     * does.
     */
    @Override
    public boolean isPortraitOrientationFixed() {
        return true;
    }

    /**
     * Create the dialog with full texts
     *
     * @param operationName
     * @param textToBeSigned
     * @param textToBeDisplayed
     * @return
     */
    protected AlertDialog createFullTextsDialog(final String operationName, final String textToBeSigned, String textToBeDisplayed) {
        // The full texts go into a separately inflated layout, not into the shortened views, so
        // the dialog shows them uncut. The null parent means the layout's root parameters are not
        // applied.
        final View dialogLayout = getLayoutInflater(null).inflate(R.layout.gto_mid_high_show_more_dialog_layout, null);
        ((TextView) dialogLayout.findViewById(R.id.operation_name)).setText(operationName);
        ((TextView) dialogLayout.findViewById(R.id.text_to_be_signed)).setText(textToBeSigned);
        ((TextView) dialogLayout.findViewById(R.id.text_to_be_displayed)).setText(textToBeDisplayed);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // OK has no listener, because an AlertDialog button dismisses the dialog on its own.
        builder.setView(dialogLayout)
                .setPositiveButton(R.string.gto_mid_high_btn_ok, null);
        return builder.create();
    }

    /**
     * Fill the operation name & the text to be displayed & the text to be signed.
     * Set more dialog.
     *
     * @param savedArg
     */
    protected void setUpTextViewsWithMoreDialog(Bundle savedArg) {
        // The operation name falls back to the generic one-step-sign title when its key is absent.
        // The displayed text defaults to "", while the text to be signed may be null.
        String operationNameDefault = getString(R.string.gto_mid_high_title_verify_one_step_sign);
        String operationName = savedArg.getString("gto.mobileid.sdk.operation_name", operationNameDefault);
        String textToBeDisplayed = savedArg.getString("gto.mobileid.sdk.to_be_displayed", "");
        String textToBeSigned = savedArg.getString("gto.mobileid.sdk.to_be_signed");
        mTitle.setText(operationName);
        mTextDescription.setText(textToBeSigned);
        mTextDescription.setVisibility(View.VISIBLE);
        // An absent or empty displayed text gives "", and its view becomes GONE so no blank line
        // is left in the layout.
        if ("".equals(textToBeDisplayed)) {
            mTextToBeDisplayed.setVisibility(View.GONE);
        } else {
            mTextToBeDisplayed.setText(textToBeDisplayed);
            mTextToBeDisplayed.setVisibility(View.VISIBLE);
        }

        /* dialog with full texts */
        mMoreDialog = createFullTextsDialog(operationName, textToBeSigned, textToBeDisplayed);
        /* Deny button goes back */
        mDeny.setVisibility(View.VISIBLE);
        // Deny reuses the activity's back handling instead of a dedicated cancel call.
        mDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        // Whether a text is ellipsized can only be measured after layout, so shortening runs from
        // a global layout listener. That listener fires again on every later layout pass.
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cutLongTextsWithLabelMore();
            }
        });
    }

    /* Cut a long text with "More" label and "..." */
    protected void cutLongTextsWithLabelMore() {
        // The description's label flag is the negation of the result for the displayed text, so
        // the description is labelled differently when the displayed text was already cut.
        boolean isTextToBeDisplayedCut = Utils.setLabelAfterEllipsis(getContext(), mTextToBeDisplayed, R.string.gto_mid_high_more, mOnMoreClickListener, true);
        Utils.setLabelAfterEllipsis(getContext(), mTextDescription, R.string.gto_mid_high_more, mOnMoreClickListener, !isTextToBeDisplayedCut);
    }

}
