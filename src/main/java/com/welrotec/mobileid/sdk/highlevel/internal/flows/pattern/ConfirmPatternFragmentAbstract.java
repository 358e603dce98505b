/*
 * Fragment for the step where the user draws a pattern once and presses Confirm to hand it to the
 * parent listener. Once the activity exists, it registers itself as the pattern listener, wires
 * the Confirm button and enters DrawConfirm, keeping any message the parent already placed. A
 * detected pattern with at least getMinPatternSize cells is copied and moves the stage to
 * ReadyToVerify, which enables Confirm. A shorter one moves it to DrawTooShort.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.AbstractOnOneClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the Confirm Pattern part of the pattern flow.
 */
public class ConfirmPatternFragmentAbstract extends AbstractBasePattern implements
        CustomPatternView.OnPatternListener
{

    private List<CustomPatternView.Cell> mPattern;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return super.onCreateView(inflater,container,savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stealth mode comes from isStealthModeEnabled, which is false here unless a subclass
        // overrides it.
        mCustomPatternView.setInStealthMode(isStealthModeEnabled());
        mCustomPatternView.setOnPatternListener(this);
        mRightButton.setText(R.string.pl_confirm);
        
        // The Confirm click delegates to onConfirmed, which reports the stored pattern only if one
        // exists.
        mRightButton.setOnClickListener(new AbstractOnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ConfirmPatternFragmentAbstract.this.onConfirmed();
            }
        });
        //keep original message text if exists, otherwise the stage gives it a default
        if (mMessageText.getText() == null || mMessageText.getText().length() == 0){
            updateStage(Stage.DrawConfirm);
        } else {
            // Keeps the parent's text, but updateStage with a false flag recolours it with the
            // error colour.
            updateStageWithoutMessageChanged(Stage.DrawConfirm);
        }
        //force screen reader to read out updated message text
        ViewAccessibilityCompat.announceForAccessibility(mMessageText, mMessageText.getText());
    }


    @Override
    public void resetToInitialState() {
        
    }


    @Override
    public void onPatternStart() {
        // Cancels a pending delayed clear so that it cannot wipe the stroke that is just starting.
        removeClearPatternRunnable();
        mMessageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gto_mid_high_color_black));
        mMessageText.setText(R.string.pl_recording_pattern);
        mCustomPatternView.setDisplayMode(CustomPatternView.DisplayMode.Correct);
        // Both buttons stay off while drawing; the next updateStage after detection restores them
        // from the stage table.
        mLeftButton.setEnabled(false);
        mRightButton.setEnabled(false);
        
    }


    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
        
    }


    @Override
    public void onPatternCellAdded(List<CustomPatternView.Cell> pattern) {
        
    }


    @Override
    public void onPatternDetected(List<CustomPatternView.Cell> newPattern) {
        // Only these four stages react to a finished pattern; any other stage ignores it. With a
        // minimum of 6, four cells give DrawTooShort, while six or more are copied and give
        // ReadyToVerify.
        switch (stage) {
            case Draw:
            case DrawConfirm:
            case ReadyToVerify:
            case DrawTooShort:
                if (newPattern.size() < getMinPatternSize()) {
                    // Makes sure the too-short message is visible even if the parent had hidden
                    // the message view.
                    mMessageText.setVisibility(View.VISIBLE);
                    updateStage(Stage.DrawTooShort);
                } else {
                    // Stores a copy rather than keeping the list passed in by the view.
                    mPattern = new ArrayList<>(newPattern);
                    updateStage(Stage.ReadyToVerify);
                }
                break;
            default:
                break;
        }        
    }
    
    @SuppressWarnings("static-method")
    protected boolean isStealthModeEnabled() {
        return false;
    }  

    
    protected void onConfirmed() {
        // With no valid pattern drawn yet, a Confirm click does nothing.
        if (mPattern != null){
            mOnPatternResultListener.onSetPattern(mPattern);
        }
    }    
}
