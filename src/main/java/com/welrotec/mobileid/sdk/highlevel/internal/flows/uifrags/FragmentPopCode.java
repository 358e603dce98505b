/*
 * Shows a screen where the user types a pop code or opens a QR scan. Both click handlers forward
 * directly to static methods of DefaultPopCodeScreenComponent, and the fragment keeps no state of
 * its own.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;

public class FragmentPopCode extends AbstractCollapsedHeadFragment
{
    public static final String TAG = FragmentPopCode.class.getName();

    public static FragmentPopCode newInstance()
    {
        return new FragmentPopCode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_pop_code, container, false);

        // Declared final so the click listener below can read the field's text at click time.
        final EditText txtPopCode = mRootView.findViewById(R.id.txtRegistrationPopCode);
        // On confirmation of the pop code
        mRootView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when OK is tapped, so an empty field forwards an empty string.
                DefaultPopCodeScreenComponent.onResultData(txtPopCode.getText().toString());
            }
        });
        // On pop code QR Code clicked
        mRootView.findViewById( R.id.lay_pop_code ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultPopCodeScreenComponent.showQrScan();
            }
        });
        return mRootView;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        // No spam choice is offered for this screen.
        return false;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_pop_code;
    }
}
