package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment;

/**
 * Abstract class for all pages with a collapsed head and a back arrow.
 */
public abstract class AbstractCollapsedHeadFragment extends AbstractFlowSupportFragment {
	////////////////////////////////////////////////////////////////////////////
	// Base Layout Overridden Methods
	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isBlankScreen() {
		// Collapsed head with a back arrow; showSpamChoiceOnAlertDialog is left to subclasses.
		return false;
	}


	@Override
	public boolean hasOptionMenu() {
		return false;
	}


	@Override
	public boolean hasBackArrowButton() {
		// Enables the home-as-up arrow, whose click goes to onToolbarHomeButtonClick and by
		// default to onBackPressed.
		return true;
	}


	@Override
	public boolean isHeadExpanded() {
		return false;
	}


	@Override
	public boolean showAlertDialogByBackPress() {
		return true;
	}


	@Override
	public boolean isPortraitOrientationFixed() {
		return false;
	}
}
