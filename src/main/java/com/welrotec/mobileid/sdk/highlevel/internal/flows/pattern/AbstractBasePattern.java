/*
 * Base fragment for drawing a pattern, which drives a message line, two footer buttons and a
 * CustomPatternView from a table of stages. onCreateView inflates only the pattern view.
 * onViewCreated then finds the message text and the buttons in the parent fragment's view and
 * casts the parent to OnPatternResultListener, so this fragment must be nested inside a parent
 * that has those ids and implements that interface. Subclasses move between stages with
 * updateStage. Each stage sets the message, the button labels and enabled flags, and whether input
 * is allowed; the wrong and too-short stages show the pattern as wrong and clear it after a delay.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;

public abstract class AbstractBasePattern extends Fragment {

    /** This defines how long the "incorrect pattern" is displayed on screen */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 1000;

    protected CustomPatternView mCustomPatternView;
    protected Button mLeftButton;
    protected Button mRightButton;
    protected TextView mMessageText;
    protected OnPatternResultListener mOnPatternResultListener;
    /**
     * Current stage; null until a subclass first calls updateStage, which reads the old value to
     * decide whether to make an accessibility announcement.
     */
    protected Stage stage;

    /**
     * Kept as one field instance so that removeCallbacks on the pattern view can cancel exactly
     * the clear that postDelayed queued earlier.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mCustomPatternView.clearPattern();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pl_base_pattern_activity, container, false);
        mCustomPatternView = (CustomPatternView) rootView.findViewById(R.id.pl_pattern);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes a parent fragment whose view holds the message and button ids; without one, the
        // lookups and the listener cast below throw.
        Fragment parentFragment = getParentFragment();
        View parentRootView = parentFragment.getView();
        mMessageText = (TextView) parentRootView.findViewById(R.id.pl_message_text);
        mRightButton = (Button) parentRootView.findViewById(R.id.pl_right_button);
        mLeftButton = (Button) parentRootView.findViewById(R.id.pl_left_button);
        mOnPatternResultListener = (OnPatternResultListener) parentFragment;
    }

    protected void removeClearPatternRunnable() {
        mCustomPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * Cancels any pending clear first, so repeated wrong attempts restart the full one-second
     * delay instead of queuing several clears.
     */
    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mCustomPatternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    /**
     * Subclasses can override this; the value is also the number formatted into the too-short
     * message.
     */
    protected int getMinPatternSize() {
        return 6;
    }

    protected void updateStage(Stage newStage) {
        updateStage(newStage, true);
    }

    protected void updateStageWithoutMessageChanged(Stage newStage) {
        updateStage(newStage, false);
    }

    /**
     * Records the old stage, applies the message and the new stage's button and input settings,
     * then runs a stage-specific pattern action, and finally announces the message if the stage
     * changed. For example, going from Draw to DrawTooShort leaves both buttons disabled, shows
     * the pattern in the Wrong mode and clears it 1000 ms later. Calling DrawTooShort again does
     * not announce, because the previous and new stages are equal.
     */
    private void updateStage(Stage newStage, boolean isMessageTextOverridden){
        Stage previousStage = stage;
        stage = newStage;
        setMessageText(isMessageTextOverridden);
        mLeftButton.setText(stage.leftButtonState.textId);
        mLeftButton.setEnabled(stage.leftButtonState.enabled);
        mRightButton.setText(stage.rightButtonState.textId);
        mRightButton.setEnabled(stage.rightButtonState.enabled);
        mCustomPatternView.setInputEnabled(stage.patternEnabled);
        // ReadyToVerify has no case here, so the pattern stays on screen as drawn.
        switch(stage){
            case StartPattern:
                //"start pattern" nothing needed, just display message when starting pattern, it's already set above
                break;
            case Draw:
                mCustomPatternView.clearPattern();
                break;
            case DrawTooShort:
                mCustomPatternView.setDisplayMode(CustomPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            case ConfirmCorrect:
            case DrawValid:
                //do nothing
                break;
            case DrawConfirm:
                mCustomPatternView.clearPattern();
                break;
            case Confirm:
                mCustomPatternView.clearPattern();
                break;
            case ConfirmWrong:
                mCustomPatternView.setDisplayMode(CustomPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
        }

        if( previousStage != stage ){
            ViewAccessibilityCompat.announceForAccessibility(mMessageText,mMessageText.getText());
        }

    }

    /**
     * When false, the current text is kept but is always recoloured with the error colour,
     * whatever the stage's own colour is. When true, the stage's message and colour replace it.
     */
    private void setMessageText(boolean isMessageTextOverridden) {
        if (!isMessageTextOverridden) {
            mMessageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gto_mid_high_color_error));
        } else {
            if (stage == Stage.DrawTooShort) {
                // The too-short message takes the minimum size as a format argument, so with the
                // default it reads with 6.
                mMessageText.setText(getString(stage.messageId, getMinPatternSize()));
            } else {
                mMessageText.setText(stage.messageId);
            }
            mMessageText.setTextColor(getResources().getColor(stage.messageColor));
        }

    }
    
    public abstract void resetToInitialState();

    /**
     * Helpful enum to help manage the stages of the pattern activity.
     * Each time through, we need to set the messages on the screen and the state of the controls.
     */
    @SuppressWarnings("unused")
    protected enum Stage {
        StartPattern(R.string.pl_recording_pattern, LeftButtonState.RedrawDisabled, RightButtonState.ContinueDisabled,
                true, R.color.gto_mid_high_color_black),
        Draw(R.string.pl_draw_pattern, LeftButtonState.RedrawDisabled, RightButtonState.ContinueDisabled, true, R.color.gto_mid_high_color_black),
        DrawConfirm(R.string.pl_draw_pattern, LeftButtonState.RedrawDisabled, RightButtonState.ConfirmDisabled, true,  R.color.gto_mid_high_color_black),
        DrawTooShort(R.string.pl_pattern_too_short, LeftButtonState.RedrawDisabled, RightButtonState.ContinueDisabled, true,  R.color.gto_mid_high_color_error),
        DrawValid(R.string.pl_pattern_recorded, LeftButtonState.Redraw, RightButtonState.Continue, true, R.color.gto_mid_high_color_black),
        Confirm(R.string.pl_confirm_pattern, LeftButtonState.Redraw, RightButtonState.ConfirmDisabled, true, R.color.gto_mid_high_color_black),
        ConfirmWrong(R.string.pl_wrong_pattern, LeftButtonState.Redraw, RightButtonState.ConfirmDisabled, true,  R.color.gto_mid_high_color_error),
        /**
         * The only stage with pattern input disabled, so no drawing is accepted once confirmation
         * has succeeded.
         */
        ConfirmCorrect(R.string.pl_pattern_confirmed, LeftButtonState.Redraw, RightButtonState.Confirm, false, R.color.gto_mid_high_color_black),
        /**
         * Used by the confirm-only fragment once a long-enough pattern is drawn; Confirm is
         * enabled here.
         */
        ReadyToVerify(R.string.pl_pattern_recorded,LeftButtonState.Redraw,RightButtonState.Confirm,true, R.color.gto_mid_high_color_black);

        Stage(int messageId, LeftButtonState leftButtonState, RightButtonState rightButtonState,
              boolean patternEnabled, int messageColor){
            this.messageId = messageId;
            this.leftButtonState = leftButtonState;
            this.rightButtonState = rightButtonState;
            this.patternEnabled = patternEnabled;
            this.messageColor = messageColor;
        }

        public final int messageId;
        public final LeftButtonState leftButtonState;
        public final RightButtonState rightButtonState;
        public final boolean patternEnabled;
        public final int messageColor;
    }

    /**
     * Each constant pairs a label resource with an enabled flag; there are two labels, each in an
     * enabled and a disabled form.
     */
    protected enum RightButtonState {
        Continue(R.string.pl_continue,true),
        ContinueDisabled(R.string.pl_continue,false),
        Confirm(R.string.pl_confirm,true),
        ConfirmDisabled(R.string.pl_confirm,false);

        RightButtonState(int textId, boolean enabled){
            this.textId = textId;
            this.enabled = enabled;
        }
        public final int textId;
        public final boolean enabled;
    }
    
    protected enum LeftButtonState {
        Redraw(R.string.pl_redraw,true),
        RedrawDisabled(R.string.pl_redraw,false);

        LeftButtonState(int textId, boolean enabled){
            this.textId = textId;
            this.enabled = enabled;
        }
        public final int textId;
        public final boolean enabled;
    }

}
