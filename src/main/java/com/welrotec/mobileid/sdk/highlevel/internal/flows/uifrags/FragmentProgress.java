/*
 * Shows a progress screen with one caption. The caption comes from the "progress_title" argument
 * or, when that is absent, from a default processing string. onCreateView looks up the caption
 * view, so either setProgressTitle overload can change the text later, but only once onCreateView
 * has run.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractBaseExpandedHeadFragment;

public class FragmentProgress extends AbstractBaseExpandedHeadFragment {

    /**
     * Fully qualified class name, so it differs from the TAG of every other fragment class in this
     * package.
     */
    public static final String TAG = FragmentProgress.class.getName();

    private TextView mTxtCaption;

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_progress;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }

    public static FragmentProgress newInstance() {
        return new FragmentProgress();
    }

    /**
     * {@inheritDoc}
     *
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_progress, container, false);

        mTxtCaption = (TextView) mRootView.findViewById(R.id.progressTitle);

        // A missing arguments bundle and a missing title key both give null, which selects the
        // default caption below.
        String progressTitle = (getArguments() == null) ?
                null : getArguments().getString("gto.mobileid.sdk.progress_title");

        if (progressTitle == null) {
            setProgressTitle(R.string.gto_mid_high_txt_processing);
        } else {
            setProgressTitle(progressTitle);
        }

        return mRootView;
    }

    /**
     * Both overloads write straight to the caption view found in onCreateView, so calling either
     * one before the view exists finds no view to update.
     */
    public void setProgressTitle(String progressTitle) {
        mTxtCaption.setText(progressTitle);
    }

    public void setProgressTitle(int progressTitleId) {
        mTxtCaption.setText(progressTitleId);
    }
}
