/*
 * Turns off the layout features AbstractFlowSupportFragment reads: onStart hides toolbar and head
 * and skips action bar, title and options menu. No back-press alert or spam choice is requested,
 * and phones follow the sensor. Whole-screen scrolling keeps its default, and unlike the abstract
 * bases this class can be created directly.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment;

/**
 * This fragment has no toolbar, no head, no back arrow button and no option menu
 */
public class BaseBlankFragment extends AbstractFlowSupportFragment {

    ////////////////////////////////////////////////////////////////////////////
    // BaseBlankFragment Overridden Methods
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isBlankScreen() {
        return true;
    }


    @Override
    public boolean hasOptionMenu() {
        return false;
    }


    @Override
    public boolean hasBackArrowButton() {
        return false;
    }


    @Override
    public boolean isHeadExpanded() {
        return false;
    }


    @Override
    public boolean showAlertDialogByBackPress() {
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
