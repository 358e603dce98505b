/*
 * A TextView whose font can be set from layout XML through the MidTextView font attribute;
 * attributes pass from the constructors to setAttributes, and the resulting typeface goes to
 * setTypeface, which accepts only non-null values.
 */
package com.welrotec.mobileid.sdk.highlevel.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.TypefaceFactory;

public final class MidTextView extends TextView {

	public MidTextView(Context context) {
		super(context);
	}

	public MidTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The single-argument constructor has no attributes to read, so only these constructors
		// apply a font.
		setAttributes(context, attrs);
	}

	public MidTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttributes(context, attrs);
	}

	@TargetApi(21)
	public MidTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setAttributes(context, attrs);
	}

	private void setAttributes(Context context, AttributeSet attrs) {
		// The layout editor preview skips the font lookup and keeps the default typeface.
		if (!isInEditMode()) {
			final TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.MidTextView);
			final int attributesCount = style.getIndexCount();
			for (int i = 0; i < attributesCount; ++i) {
				final int attr = style.getIndex(i);
				if (R.styleable.MidTextView_font == attr) {
					this.setTypeface(TypefaceFactory.getTypeface(style.getString(attr)));
				}
			}
			// Called after every index has been read; the array must not be touched once recycled.
			style.recycle();
		}
	}

	@Override
	public void setTypeface(Typeface typeface) {
		if (typeface != null) {
			super.setTypeface(typeface);
			// The flags are ORed into the existing ones, so flags already set on the paint are
			// kept.
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
	}

}
