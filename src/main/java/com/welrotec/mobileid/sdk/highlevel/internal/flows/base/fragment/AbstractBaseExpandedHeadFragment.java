/*
 * Supplies the layout flags that AbstractFlowSupportFragment reads for expanded-head pages:
 * visible toolbar with a transparent background, no back arrow or options menu, back-press alert
 * requested, and free orientation on phones. showSpamChoiceOnAlertDialog stays abstract for
 * subclasses.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment;

/**
 * Abstract class for all pages with an expanded head and without back arrow.
 */
public abstract class AbstractBaseExpandedHeadFragment extends AbstractFlowSupportFragment {
	////////////////////////////////////////////////////////////////////////////
	// Base Layout Overridden Methods
	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isBlankScreen() {
		return false;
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
		return true;
	}


	@Override
	public boolean showAlertDialogByBackPress() {
		return true;
	}


	@Override
	public boolean isPortraitOrientationFixed() {
		return false;
	}
	////////////////////////////////////////////////////////////////////////////
}
