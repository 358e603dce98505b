/*
 * Shows the privacy policy text read from the raw resource gto_mid_high_privacy in a single
 * TextView. Back-press alerts and the spam choice are disabled for this screen.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;

public class FragmentPrivacy extends AbstractCollapsedHeadFragment
{
    /**
     * Stores the given bundle as the fragment's arguments.
     */
    public static FragmentPrivacy newInstance(final Bundle bundle)
    {
        FragmentPrivacy fragment = new FragmentPrivacy();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_privacy, container, false);

        TextView content = mRootView.findViewById(R.id.txt_privacy_content);

        // The text from Utils.readTextFile is set as returned, with no further conversion in this
        // method.
        CharSequence html = Utils.readTextFile(this.getContext(), R.raw.gto_mid_high_privacy);
        content.setText(html);

        return mRootView;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }

    @Override
    public boolean showAlertDialogByBackPress() {
        return false;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_privacy_policy;
    }
}
