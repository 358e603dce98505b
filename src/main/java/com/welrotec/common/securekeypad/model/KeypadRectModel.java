/*
 * Holds one Rect reference, which stays null until setRect stores one.
 */
package com.welrotec.common.securekeypad.model;

import android.graphics.Rect;

public class KeypadRectModel {
	private Rect mRect;

	public Rect getRect() {
		return mRect;
	}

	public void setRect(Rect rect) {
		// Keeps the caller's object itself, so later edits to it show here.
		this.mRect = rect;
	}
}
