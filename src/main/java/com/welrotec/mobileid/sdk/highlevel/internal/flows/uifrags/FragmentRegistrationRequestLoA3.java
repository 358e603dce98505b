/*
 * Offers the registration methods named in the arguments as PIN, fingerprint and pattern buttons,
 * and passes the tapped one to the LoA3 component by its string name. onCreate reads the list once
 * from the "user_verifications" key that createArguments writes, so callers build the bundle with
 * createArguments and pass it to newInstance. onCreateView finds the views, and setupViews hides
 * every button, shows the no-method message, then reveals one button for each recognised entry.
 * The message is hidden as soon as any entry matches.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.views.MidTextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentRegistrationRequestLoA3 extends AbstractCollapsedHeadFragment {

    public static final String TAG = FragmentRegistrationRequestLoA3.class.getName();

    private Button mButtonRegistrationPin;
    private Button mButtonRegistrationPattern;
    private Button mButtonRegistrationFingerprint;
    private MidTextView mTextViewNoMethodInfoMessage;
    /**
     * Method names from the arguments, set in onCreate; setupViews iterates it, so it must be
     * assigned before any view is built.
     */
    private List<String> mList;

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_loa3;
    }

    /**
     * Pairs with createArguments, whose bundle carries the method list under the key that
     * getDataFromArguments reads.
     */
    public static FragmentRegistrationRequestLoA3 newInstance(final Bundle extras) {
        FragmentRegistrationRequestLoA3 fragmentRegistrationRequestLoA3 = new FragmentRegistrationRequestLoA3();
        fragmentRegistrationRequestLoA3.setArguments(extras);
        return fragmentRegistrationRequestLoA3;
    }

    /**
     * {@inheritDoc}
     *
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate rather than onCreateView, so the list exists before the first view is
        // built and stays the same when only the view is recreated.
        mList = getDataFromArguments(getArguments());
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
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

        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_registration_request, container, false);

        mButtonRegistrationPin = (Button) mRootView.findViewById(R.id.btnRegistrationPin);
        mButtonRegistrationPattern = (Button) mRootView.findViewById(R.id.btnRegistrationPattern);
        mButtonRegistrationFingerprint = (Button) mRootView.findViewById(R.id.btnRegistrationFingerprint);
        mTextViewNoMethodInfoMessage = (MidTextView) mRootView.findViewById(R.id.txtNoMethodInfoText);

        setupViews();
        return mRootView;
    }

    /**
     * Starts from the empty state, so a list with no known method leaves every button hidden and
     * the info message visible.
     */
    private void setupViews() {

        // making all buttons invisible
        mButtonRegistrationPin.setVisibility(View.GONE);
        mButtonRegistrationFingerprint.setVisibility(View.GONE);
        mButtonRegistrationPattern.setVisibility(View.GONE);

        mTextViewNoMethodInfoMessage.setVisibility(View.VISIBLE);

        // making line(s) visible depending on the available methods
        for (String string : mList) {
            // Matching is exact and case-sensitive; "pin" or unknown names fall to default and
            // change nothing, and duplicates only repeat the same visibility change. Example:
            // ["PIN","FACE"] shows the PIN button and hides the message, while ["FACE"] keeps all
            // buttons hidden and the message shown.
            switch (string) {
                case "PIN":
                    mButtonRegistrationPin.setVisibility(View.VISIBLE);
                    mTextViewNoMethodInfoMessage.setVisibility(View.GONE);
                    break;
                case "FINGERPRINT":
                    mButtonRegistrationFingerprint.setVisibility(View.VISIBLE);
                    mTextViewNoMethodInfoMessage.setVisibility(View.GONE);
                    break;
                case "PATTERN":
                    mButtonRegistrationPattern.setVisibility(View.VISIBLE);
                    mTextViewNoMethodInfoMessage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        // Listeners are attached to all three buttons, hidden or not; each passes the same string
        // as the case label that reveals its button.
        mButtonRegistrationPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DefaultRegistrationRequestLoA3Component.onSelected("PIN");
            }
        });

        mButtonRegistrationFingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DefaultRegistrationRequestLoA3Component.onSelected("FINGERPRINT");
            }
        });

        mButtonRegistrationPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DefaultRegistrationRequestLoA3Component.onSelected("PATTERN");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Button references are dropped with the view; onCreateView assigns them again when a new
        // view is built.
        mButtonRegistrationFingerprint = null;
        mButtonRegistrationPattern = null;
        mButtonRegistrationPin = null;
    }

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList; any other List
     * implementation throws ClassCastException here.
     */
    public static Bundle createArguments(final List<String> data) {
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("gto.mobileid.sdk.user_verifications",
                (ArrayList<String>) data);
        return bundle;
    }

    /**
     * Reads the key that createArguments writes; the result feeds mList.
     */
    private static List<String> getDataFromArguments(final Bundle bundle) {
        return bundle.getStringArrayList("gto.mobileid.sdk.user_verifications");
    }

}
