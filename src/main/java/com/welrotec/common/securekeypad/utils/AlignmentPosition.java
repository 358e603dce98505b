/*
 * Names left, center and right alignments with codes 0 to 2, and holds process-wide default logo
 * and label positions in static fields. A getter returns LEFT or CENTER while its field is null;
 * setting null restores that built-in default.
 */
package com.welrotec.common.securekeypad.utils;

/**
 * Enum of Alignments/Position for Logo and Label Text
 */
public enum AlignmentPosition {

	LEFT(0), CENTER(1), RIGHT(2);
	private static AlignmentPosition defaultLogoPosition, defaultLabelPosition;

	private int value;

	AlignmentPosition(int pos) {
		this.value = pos;
	}

	public int getValue() {
		return value;
	}

	public static AlignmentPosition getDefaultLogoPosition() {
		if (null == defaultLogoPosition) {
			defaultLogoPosition = LEFT;
		}
		return defaultLogoPosition;
	}

	public static void setDefaultLogoPosition(AlignmentPosition defaultPos) {
		defaultLogoPosition = defaultPos;
	}

	public static AlignmentPosition getDefaultLabelPosition() {
		if (null == defaultLabelPosition) {
			defaultLabelPosition = CENTER;
		}
		return defaultLabelPosition;
	}

	public static void setDefaultLabelPosition(AlignmentPosition defaultPos) {
		defaultLabelPosition = defaultPos;
	}
}
