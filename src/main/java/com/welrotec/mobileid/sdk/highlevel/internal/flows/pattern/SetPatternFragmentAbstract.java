/*
 * Fragment for choosing a new pattern in two passes: draw it, press Continue, then draw it again
 * and press Confirm. Stages run from Draw to DrawValid or DrawTooShort, then to Confirm, then to
 * ConfirmCorrect or ConfirmWrong, and finally to onSetPattern. Redraw drops the stored pattern and
 * returns to Draw. The first pattern is kept in a field and compared with the second by list
 * equality. The stage and the pattern are saved to the instance-state bundle and restored when the
 * fragment is recreated.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the Set Pattern part of the pattern flow.
 */
public class SetPatternFragmentAbstract extends AbstractBasePattern implements
        CustomPatternView.OnPatternListener
{

    private List<CustomPatternView.Cell> pattern;
    /**
     * Cached from getMinPatternSize once the activity exists, before any pattern can be detected.
     */
    private int minPatternSize;
    private static final String KEY_STAGE = "stage";
    private static final String KEY_PATTERN = "pattern";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        minPatternSize = getMinPatternSize();
        mCustomPatternView.setOnPatternListener(this);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClicked();
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClicked();
            }
        });
        // A fresh start begins at Draw. A restore rebuilds the pattern from its PatternUtils
        // string and the stage from its saved ordinal, so reordering the Stage constants changes
        // the meaning of saved bundles. If the key is missing, Bundle.getInt returns 0, which is
        // StartPattern.
        if (savedInstanceState == null) {
            updateStage(Stage.Draw);
        } else {
            String patternstr = savedInstanceState.getString(KEY_PATTERN);
            if (patternstr != null) {
                pattern = PatternUtils.stringToPattern(patternstr);
            }
            updateStage(Stage.values()[savedInstanceState.getInt(KEY_STAGE)]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stage is saved by ordinal to match the lookup by Stage.values() on restore.
        outState.putInt(KEY_STAGE, stage.ordinal());
        if (pattern != null) {
            outState.putString(KEY_PATTERN, PatternUtils.patternToString(pattern));
        }
    }
    
    @Override
    public void onPatternStart() {
        removeClearPatternRunnable();
        mMessageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gto_mid_high_color_black));
        mMessageText.setText(R.string.pl_recording_pattern);
        mCustomPatternView.setDisplayMode(CustomPatternView.DisplayMode.Correct);
        mLeftButton.setEnabled(false);
        mRightButton.setEnabled(false);        
    }    


    @Override
    public void onPatternCellAdded(List<CustomPatternView.Cell> pattern) {
        
    }

    @Override
    public void onPatternDetected(List<CustomPatternView.Cell> newPattern) {
        // In the drawing stages, a short pattern gives DrawTooShort and a long one is copied and
        // gives DrawValid. In the confirm stages, List.equals compares the cells element by
        // element in order, so the same cells drawn in another order give ConfirmWrong.
        switch (stage) {
            case Draw:
            case DrawValid:
            case DrawTooShort:
                if (newPattern.size() < minPatternSize) {
                    updateStage(Stage.DrawTooShort);
                } else {
                    pattern = new ArrayList<>(newPattern);
                    updateStage(Stage.DrawValid);
                }
                break;
            case Confirm:
            case ConfirmWrong:
                if (newPattern.equals(pattern)) {
                    updateStage(Stage.ConfirmCorrect);
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
                break;
            default:
                // Any other stage throws, including ConfirmCorrect, where input is already
                // disabled, and StartPattern, DrawConfirm and ReadyToVerify, which this fragment
                // never enters itself.
                throw new IllegalStateException("Unexpected stage "+stage+" when entering the pattern.");
        }
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable(); 
        
    }    
    
    /**
     * Allowed only in stages whose left button is the enabled Redraw; it discards the first
     * pattern and starts over at Draw.
     */
    private void onLeftButtonClicked() {
        //redraw button press
        if (stage.leftButtonState != LeftButtonState.Redraw) {
            throw new IllegalStateException("left footer button pressed, but stage of "+
                    stage+" doesn't make sense");
        }
        pattern = null;
        updateStage(Stage.Draw);
    }
    
    private void onRightButtonClicked() {
        //continue or confirm button press
        
        if (stage.rightButtonState == RightButtonState.Continue) {
            //Continue
            if (stage != Stage.DrawValid) {
                throw new IllegalStateException("expected ui stage " + Stage.DrawValid +
                        " when button is " + RightButtonState.Continue);
            }
            updateStage(Stage.Confirm);
            // The parent is notified after the stage has switched to Confirm.
            mOnPatternResultListener.onConfirmMode(true);
        } else if (stage.rightButtonState == RightButtonState.Confirm) {
            //Confirm
            if (stage != Stage.ConfirmCorrect) {
                throw new IllegalStateException("expected ui stage " + Stage.ConfirmCorrect +
                        " when button is " + RightButtonState.Confirm);
            }
            onSetPattern(pattern);
        }
    }    
    
    /**
     * Hook that subclasses can override to change how the confirmed pattern is delivered.
     */
    protected void onSetPattern(List<CustomPatternView.Cell> pattern) {
        mOnPatternResultListener.onSetPattern(pattern);
    }


    /* (non-Javadoc)
     * @see com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern.AbstractBasePattern#resetToInitialState()
     */
    @Override
    public void resetToInitialState() {
        // Clears the drawn cells and returns to Draw; the stored first pattern stays until the
        // next valid draw replaces it.
        mCustomPatternView.clearPattern();
        updateStage(Stage.Draw);        
    }
    
}
