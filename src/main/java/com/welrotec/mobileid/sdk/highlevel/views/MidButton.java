/*
 * A Button whose font can be chosen from layout XML: each constructor that receives an
 * AttributeSet passes it to setAttributes, which reads the font attribute and hands the typeface
 * from TypefaceFactory to the overridden setTypeface.
 */
package com.welrotec.mobileid.sdk.highlevel.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.TypefaceFactory;

public final class MidButton extends Button {

	public MidButton(Context context) {
		super(context);
	}

	public MidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttributes(context, attrs);
	}

	public MidButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
	}

	@TargetApi(21)
	public MidButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setAttributes(context, attrs);
	}

	private void setAttributes(Context context, AttributeSet attrs) {
		// Skipped in the layout editor preview, so the styled attributes are read and
		// TypefaceFactory is called only on a device.
		if (!isInEditMode()) {
			final TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.MidButton);
			final int attributesCount = style.getIndexCount();
			for (int i = 0; i < attributesCount; ++i) {
				final int attr = style.getIndex(i);
				if (R.styleable.MidButton_font == attr) {
					this.setTypeface(TypefaceFactory.getTypeface(style.getString(attr)));
				}
			}
			// Runs only after the loop has read every index, since the TypedArray must not be used
			// once recycled.
			style.recycle();
		}
	}

	@Override
	public void setTypeface(Typeface typeface) {
		// A null typeface is ignored, so the current typeface and paint flags stay as they are.
		if (typeface != null) {
			super.setTypeface(typeface);
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
	}

}
