/*
 * A ScrollView whose scrolling can be switched off: while mIsScrolling is false, both touch
 * handling and interception return false, so the view neither scrolls nor takes touches away from
 * its children.
 */
package com.welrotec.mobileid.sdk.highlevel.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MidOptionalScrollView extends ScrollView {

	/**
	 * Starts true, so the view scrolls normally until setScrollingEnabled(false) is called.
	 */
	private boolean mIsScrolling = true;

	public MidOptionalScrollView(Context context) {
		super(context);
	}

	public MidOptionalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MidOptionalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public MidOptionalScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// When scrolling is disabled, the superclass never sees the event.
		return mIsScrolling && super.onTouchEvent(motionEvent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		return mIsScrolling && super.onInterceptTouchEvent(motionEvent);
	}

	public void setScrollingEnabled(boolean enabled) {
		mIsScrolling = enabled;
	}

	public boolean isScrollingEnabled() {
		return mIsScrolling;
	}

}
