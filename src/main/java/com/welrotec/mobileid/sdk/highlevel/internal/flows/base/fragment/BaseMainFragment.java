package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment;

/**
 * This is a base fragment for the main screens of SDK.
 * They have an expanded head, an option menu, whole screen scrolling
 * and no back arrow button
 */
public class BaseMainFragment extends AbstractFlowSupportFragment {
    ////////////////////////////////////////////////////////////////////////////
    // BaseMainFragment Overridden Methods
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isBlankScreen() {
        return false;
    }


    @Override
    public boolean hasOptionMenu() {
        // The only base shown that enables the options menu, so onPrepareOptionsMenu and
        // onOptionsItemSelected only act here.
        return true;
    }


    @Override
    public boolean hasBackArrowButton() {
        return false;
    }


    @Override
    public boolean isHeadExpanded() {
        // The head is expanded and the toolbar is drawn transparent over it.
        return true;
    }


    @Override
    public boolean showAlertDialogByBackPress() {
        // Main screens leave on back press without a confirmation dialog.
        return false;
    }


    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }


    @Override
    public boolean isPortraitOrientationFixed() {
        return false;
    }
    ////////////////////////////////////////////////////////////////////////////
}
