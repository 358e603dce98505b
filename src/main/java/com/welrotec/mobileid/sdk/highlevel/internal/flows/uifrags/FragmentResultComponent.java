/*
 * Shows the final result of a flow. The caption, description and error message come from the
 * arguments, the icon is picked from the InfoSeverity name under "result", and there is a dismiss
 * button. A text view whose key is absent is emptied and hidden, and an INFO result also disables
 * and hides the dismiss button. Separately from the severity, a positive "auto_close_delay" makes
 * onStart post a delayed dismiss on the root view, which onStop cancels. The button and the timer
 * both end in DefaultResultScreenComponent.onDismiss.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultResultScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractBaseExpandedHeadFragment;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.InfoSeverity;

public class FragmentResultComponent extends AbstractBaseExpandedHeadFragment {

    public static final String TAG = FragmentResultComponent.class.getName();

    private TextView mCaptionTextView = null;
    private TextView mDescriptionTextView = null;
    private TextView mErrorMessageTextView = null;
    private Button mButtonDismissButton = null;
    private ImageView mIcon = null;
    /**
     * Pending auto-close task; it is non-null only between onStart and onStop when a positive
     * delay was given, which tells onStop whether there is a callback to remove.
     */
    private Runnable autoCloseRunnable;

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_result;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Delay in milliseconds; a missing key reads as 0, and zero or negative values turn
        // auto-close off. Example: 3000 dismisses the screen three seconds after onStart unless
        // onStop runs first.
        int autoCloseDelayMs = getArguments().getInt("auto_close_delay", 0);
        if (autoCloseDelayMs > 0) {
            autoCloseRunnable = new Runnable() {
                @Override
                public void run() {
                    DefaultResultScreenComponent.onDismiss();
                }
            };
            // onStart runs again after each onStop and posts a new task, so the countdown restarts
            // from the full delay each time the screen becomes visible again.
            mRootView.postDelayed(autoCloseRunnable, autoCloseDelayMs);
        }
    }

    @Override
    public void onStop() {
        if (autoCloseRunnable != null) {
            // Removed before super.onStop, so a stopped screen does not dismiss itself later.
            mRootView.removeCallbacks(autoCloseRunnable);
            autoCloseRunnable = null;
        }

        super.onStop();
    }

    public static FragmentResultComponent newInstance(final Bundle bundle) {
        FragmentResultComponent tmp = new FragmentResultComponent();
        tmp.setArguments(bundle);
        return tmp;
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

        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_result, container, false);

        mCaptionTextView = (TextView) mRootView.findViewById(R.id.txt_result_caption);
        mDescriptionTextView = (TextView) mRootView.findViewById(R.id.txt_result_description);
        mErrorMessageTextView = (TextView) mRootView.findViewById(R.id.txt_error_message);
        mButtonDismissButton = (Button) mRootView.findViewById(R.id.btn_result_dismiss);
        mIcon = (ImageView) mRootView.findViewById(R.id.result_icon);

        mButtonDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DefaultResultScreenComponent.onDismiss();
            }
        });

        // Filled from the arguments each time the view is created, so a recreated view shows the
        // same result.
        updateScreen(mRootView.getContext(), getArguments());

        return mRootView;
    }

    @Override
    public boolean showAlertDialogByBackPress() {
        return false;
    }

    private void updateScreen(final Context context, final Bundle arguments) {

        // Each optional field follows the same rule: a missing key clears and hides its view, and
        // a present key shows its text as is. Visibility is only ever set to GONE here, never back
        // to VISIBLE.
        if (arguments.getString("title") == null) {
            mCaptionTextView.setText("");
            mCaptionTextView.setVisibility(View.GONE);
        } else {
            mCaptionTextView.setText(arguments.getString("title"));
        }

        if (arguments.getString("description") == null) {
            mDescriptionTextView.setText("");
            mDescriptionTextView.setVisibility(View.GONE);
        } else {
            mDescriptionTextView.setText(arguments.getString("description"));
        }

        if (arguments.getString("error_message") == null) {
            mErrorMessageTextView.setText("");
            mErrorMessageTextView.setVisibility(View.GONE);
        } else {
            mErrorMessageTextView.setText(arguments.getString("error_message"));
        }

        // "result" must be the exact name of an InfoSeverity constant, or valueOf throws
        // IllegalArgumentException. A constant other than ERROR, WARNING or INFO leaves the
        // layout's icon and the dismiss button as they are.
        InfoSeverity result = InfoSeverity.valueOf(arguments.getString("result"));
        if (InfoSeverity.ERROR.equals(result)) {
            mIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gto_mid_high_icon_failed));
        } else if (InfoSeverity.WARNING.equals(result)) {
            mIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.gto_mid_high_icon_rejected));
        } else if (InfoSeverity.INFO.equals(result)) {
            mIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gto_mid_high_icon_success_blue));

            // With the button gone on an INFO result, the delayed task from onStart is the only
            // path to onDismiss in this class.
            mButtonDismissButton.setEnabled(false);
            mButtonDismissButton.setVisibility(View.GONE);
        }
    }
}
