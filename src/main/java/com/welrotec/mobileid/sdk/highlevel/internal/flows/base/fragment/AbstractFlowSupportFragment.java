/*
 * Base for flow screens hosted by a MainFlowActivity: subclasses answer boolean layout questions,
 * and the lifecycle callbacks here apply the answers to the host activity. onAttach stores the
 * activity, onCreate sets the phone orientation and reads the UiId, onViewCreated passes the
 * back-press alert settings, and onStart configures toolbar, head, action bar, title and options
 * menu. onResume attaches the toolbar navigation listener and onPause removes it. Toolbar titles
 * come from a string array resource, parsed once into a FlowId map per fragment. Options menu
 * items are routed to the SDK presenter.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.PresenterImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogId;
import com.welrotec.mobileid.sdk.highlevel.internal.dialogs.DialogListeners;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.BaseFlowCompatActivity;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.MainFlowActivity;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.TypefaceFactory;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFlowSupportFragment extends Fragment implements DialogListeners.UiCallback {

    ////////////////////////////////////////////////////////////////////////////
    // Properties
    ////////////////////////////////////////////////////////////////////////////
    protected MainFlowActivity mActivity;
    /**
     * Reset in onAttach and looked up again in setFlowTitle and onResume; until then onPause finds
     * null and skips clearing the listener.
     */
    protected Toolbar mToolbar;
    protected UiId uiId;
    /**
     * True only until the first onResume of this instance, so onFragmentResume can tell the first
     * start from later ones.
     */
    boolean mIsFirstStarted = true;

    ////////////////////////////////////////////////////////////////////////////
    private Map<FlowId, String> mFlowTitlesMap;


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mToolbar = null;
        // mActivity is set only when the host context is a BaseFlowCompatActivity.
        if (context instanceof BaseFlowCompatActivity) {
            mActivity = (MainFlowActivity) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, callbacks that reach mActivity see null.
        mActivity = null;
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on mActivity from onAttach, which Android calls before onCreate.
        setPortraitOrientationFixed();
        Bundle args = getArguments();
        // uiId is derived from the fragment's argument bundle by UiId.valueOf.
        uiId = UiId.valueOf(args);
    }


    // Tablets keep their orientation; phones are either locked to portrait or follow the sensor
    private void setPortraitOrientationFixed() {
        boolean isTablet = getResources().getBoolean(R.bool.gto_mid_high_bool_is_tablet);
        if (!isTablet) {
            if (isPortraitOrientationFixed()) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent on each view creation, so the activity's back-press settings follow the fragment
        // that most recently created its view.
        mActivity.setShowAlertDialog(showAlertDialogByBackPress());
        mActivity.setShowSpamReportingCheckButton(showSpamChoiceOnAlertDialog());
    }


    @Override
    public void onDestroy() {
        // Clears the view reference that subclasses may store; with nothing stored this does
        // nothing.
        if (mRootView != null) {
            mRootView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();

        // A blank screen hides toolbar and head and skips action bar, title and options-menu
        // setup, leaving setHasOptionsMenu untouched.
        if (isBlankScreen()) {
            mActivity.setToolbarVisibility(false);
            mActivity.setHeadVisibility(false);
        } else {
            mActivity.setToolbarVisibility(true);
            // The head shows only for an expanded head; the same flag later makes the toolbar
            // background transparent.
            mActivity.setHeadVisibility(isHeadExpanded());

            final ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                // Up, home icon and home button all follow hasBackArrowButton, so the three
                // settings stay in step.
                actionBar.setDisplayHomeAsUpEnabled(hasBackArrowButton());
                actionBar.setDisplayShowHomeEnabled(hasBackArrowButton());
                actionBar.setHomeButtonEnabled(hasBackArrowButton());
                actionBar.setDisplayShowTitleEnabled(true);

                setFlowTitle();
            }
            mActivity.setIsToolbarBackgroundTransparent(isHeadExpanded());

            //handle option menu
            setHasOptionsMenu(hasOptionMenu());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume passes true and every later one false, because the flag is cleared
        // right after this call.
        mActivity.onFragmentResume(mIsFirstStarted, isWholeScreenScrollingEnabled());
        mIsFirstStarted = false;

        // Looked up on each resume; navigation clicks go to onToolbarHomeButtonClick until onPause
        // removes the listener.
        mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarHomeButtonClick(v);
            }
        });
    }


    @Override
    public void onPause() {
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(null);
        }
        super.onPause();
    }


    /**
     * Asks PresenterImpl for the current flow's title from the parsed map, then applies the
     * regular SDK font to the toolbar's title text.
     */
    private void setFlowTitle() {
        final Integer arrayId = getToolbarTitlesArrayId();
        String t = PresenterImpl.getFlowTitle(getFlowTitlesMap(arrayId));
        if (t == null) {
            // A missing title becomes a single space, so the action bar always receives a non-null
            // title.
            t = " ";
        }
        final ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(t);
            mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);

            Typeface toolbarFont = TypefaceFactory.getTypeface(R.string.gto_mid_high_font_regular);
            // The font is applied only when both toolbar and typeface are found, and only to
            // TextViews that are direct children of the toolbar.
            if (mToolbar != null && toolbarFont != null) {
                for (int i = 0; i < mToolbar.getChildCount(); i++) {
                    final View child = mToolbar.getChildAt(i);
                    if (child instanceof TextView) {
                        ((TextView) child).setTypeface(toolbarFont);
                    }
                }

            }
        }
    }


    /**
     * Cached per fragment: once built, the same map is returned even if a different arrayId is
     * passed later.
     */
    private Map<FlowId, String> getFlowTitlesMap(final Integer arrayId) {
        if (mFlowTitlesMap != null) {
            return mFlowTitlesMap;
        }

        // Stored before reading the resource, so a null id or a missing array both leave an empty
        // map cached.
        mFlowTitlesMap = new HashMap<>(1);
        if (arrayId == null) {
            return mFlowTitlesMap;
        }

        try {
            final String[] flowTitles = getResources().getStringArray(arrayId);
            mFlowTitlesMap = new HashMap<>(flowTitles.length * 2);
            for (String t : flowTitles) {
                if (t == null || t.isEmpty()) {
                    continue;
                }
                // Limit 2 splits at the first '|' only: "ABOUT|About" gives key ABOUT and title
                // "About", while "ABOUT|a|b" gives title "a|b".
                final String[] splitResult = t.split("\\|", 2);
                // A name that is not a FlowId makes valueOf throw, and that entry, like one
                // without '|', is stored whole under UNKNOWN; put overwrites, so for UNKNOWN or a
                // repeated FlowId the last entry wins.
                if (2 == splitResult.length) {
                    try {
                        mFlowTitlesMap.put(FlowId.valueOf(splitResult[0]), splitResult[1]);
                        continue;
                    } catch (IllegalArgumentException ignored) {}
                }
                //No flow id provider
                mFlowTitlesMap.put(FlowId.UNKNOWN, t);
            }

        } catch (Resources.NotFoundException e) {
            // nothing to do here, the empty map is already in mFlowTitlesMap
        }
        return mFlowTitlesMap;
    }


    /**
     * Get all flow titles
     *
     * @return The resource identifier of the string array containing the titles of all flows,
     * may return null; the first part of each string (before '|')
     * may be a {@link FlowId} or not: it is used to set the title of each flow.
     */
    @Nullable
    protected Integer getToolbarTitlesArrayId() {
        // Override to supply another array, or return null for an empty title map; only the first
        // setFlowTitle call reads it because of the cache.
        return R.array.gto_mid_high_flow_base;
    }

    ////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////
    // Toolbar Home Button
    ////////////////////////////////////////////////////////////////////////////


    protected void onToolbarHomeButtonClick(View v) {
        // By default the toolbar home button calls the activity's onBackPressed, the method the
        // back key calls too.
        mActivity.onBackPressed();
    }


    ////////////////////////////////////////////////////////////////////////////
    // Options Menu
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem recentActivityMenuItem = menu.findItem(R.id.menu_recent_activity);
        // Recent activity is enabled only while the low-level SDK service reports Status.READY;
        // this is checked each time the menu is prepared.
        recentActivityMenuItem.setEnabled(Status.READY.equals(MidLowLevelSdkContext.getService().getStatus()));
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // True for the four SDK menu ids; any other id goes to the default Fragment handling.
        boolean isMenuHandled = true;
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_service_status) {
            // Show service status alert dialog
            MidHighLevelSdkContext.getPresenter().showServiceStatus();

        } else if (itemId == R.id.menu_preferences) {
            MidHighLevelSdkContext.getPresenter().showPreferences();

        } else if (itemId == R.id.menu_recent_activity) {
            MidHighLevelSdkContext.getPresenter().showActivityLog();

        } else if (itemId == R.id.menu_about) {
            PresenterImpl.newFlow(FlowId.ABOUT);
            DefaultComponent.startUiFromService(UiId.ABOUT, null);

        } else {
            isMenuHandled = super.onOptionsItemSelected(item);
        }
        return isMenuHandled;
    }


    ////////////////////////////////////////////////////////////////////////////
    protected View mRootView;


    /**
     * Read by the lifecycle callbacks: isPortraitOrientationFixed in onCreate on phones, the two
     * alert flags in onViewCreated, and the rest in onStart.
     */
    public abstract boolean isBlankScreen();

    public abstract boolean hasOptionMenu();

    public abstract boolean hasBackArrowButton();

    public abstract boolean isHeadExpanded();

    public abstract boolean showAlertDialogByBackPress();

    public abstract boolean showSpamChoiceOnAlertDialog();

    public abstract boolean isPortraitOrientationFixed();

    /**
     * Defaults to true and is passed to the activity on every resume; override to turn
     * whole-screen scrolling off.
     */
    public boolean isWholeScreenScrollingEnabled() {
        return true;
    }



    /**
     * Default DialogListeners.UiCallback answer: false for every DialogId unless a subclass
     * overrides it.
     */
    @Override
    public boolean showDialog(DialogId dialogId) {
        return false;
    }
}
