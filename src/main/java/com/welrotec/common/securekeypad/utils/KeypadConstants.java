package com.welrotec.common.securekeypad.utils;

import android.graphics.Color;

/** Class used to store the default values for the keypad customization methods */
public class KeypadConstants {
	/** Default value of seed */
	public static final int DEFAULT_VALUE_OF_SEED = 1;
	/** Default Value for label text */
	public static final String DEFAULT_TEXT_LABEL = "";
	/** Default Value for second label text */
	public static final String DEFAULT_SECOND_TEXT_LABEL = "";
	/** Default Value for logo position */
	public static final int DEFAULT_LOGO_POSITION = 0;
	/** Default Value for number of rows */
	public static final int DEFAULT_NO_OF_ROWS = 4;
	/** Default Value for number of columns */
	public static final int DEFAULT_NO_OF_COLUMNS = 4;
	/** Default Value for ALL characters */
	public static final String DEFAULT_CHARACTERS_KEYPAD = "";
	/** Maximum number of keys */
	public static final int MAXIMUM_KEYS = 36;
	/** Default minimum input length */
	public static final int DEFAULT_MINIMUM_INPUT_LENGTH = 0;
	/** Default maximum input length */
	public static final int DEFAULT_MAXIMUM_INPUT_LENGTH = 8;
	/** Default Value for spacing between the buttons */
	public static final int DEFAULT_BUTTON_SPACING = 3;
	/** Maximum value of seed */
	public static final long MAXIMUM_SEED_VALUE = 9999;
	/** Default Value for visible button press */
	public static final boolean DEFAULT_VISIBLE_BUTTON_PRESS = true;
	/**
	 * This differs from DEFAULT_VISIBLE_BUTTON_PRESS; the two flags are separate settings.
	 */
	public static final boolean IS_VISIBLE_BUTTON_PRESS = false;
	/** Default Value if image is selected or not */
	public static final int DEFAULT_IMAGE = 0;
	/** Default Value for character color */
	public static final int DEFAULT_CHARACTER_COLOR = Color.BLACK;
	/**
	 * Negative codes cannot collide with key indexes, so they mark the delete and OK presses.
	 */
	public static final int DELETE_BUTTON_PRESSED_VALUE = -20;
	public static final int OK_BUTTON_PRESSED_VALUE = -10;
	public static final int DEFAULT_SCREEN_BACKGROUND = Color.BLACK;
	/** Default Value for button gradient start */
	public static final int DEFAULT_BUTTON_GRADIENT_START = Color.rgb(214, 214, 217);
	/** Default Value for button gradient end */
	public static final int DEFAULT_BUTTON_GRADIENT_END = Color.rgb(198, 199, 202);
	/** Default Value for button gradient selected start */
	public static final int DEFAULT_BUTTON_GRADIENT_SELECTED_START = Color.rgb(248, 143, 18);
	/** Default Value for button gradient selected end */
	public static final int DEFAULT_BUTTON_GRADIENT_SELECTED_END = Color.rgb(248, 143, 18);
	/** Default Value for button gradient disabled start */
	public static final int DEFAULT_BUTTON_GRADIENT_DISABLED_START = Color.DKGRAY;
	/** Default Value for button gradient disabled end */
	public static final int DEFAULT_BUTTON_GRADIENT_DISABLED_END = Color.DKGRAY;
	/** Default Value for character selected color */
	public static final int DEFAULT_CHARACTER_COLOR_SELECTED = Color.WHITE;
	/** Default Value for character color disabled */
	public static final int DEFAULT_CHARACTER_COLOR_DISABLED = Color.LTGRAY;
	/** Dummy character value */
	public static final char DUMMY_CHARACTER = '\0';
	/** Maximum Value which the input length can be */
	public static final int MAXIMUM_INPUT_LENGTH = 16;
	/** Float value for maximum value for alpha */
	public static final float MAXIMUM_ALPHA_VALUE = 255f;
	/**
	 * Opacities are fractions from 0 to 1 and are scaled by MAXIMUM_ALPHA_VALUE, e.g. 0.2 gives an
	 * alpha of 51.
	 */
	public static final float DEFAULT_KEY_BACKGROUND_OPACITY = 1.0f;
	public static final float DEFAULT_KEY_DISABLED_BACKGROUND_OPACITY = 0.2f;
	public static final float DEFAULT_KEY_HIGHLIGHT_OPACITY = 0.8f;
	public static final int DEFAULT_TOPBAR_BACKGROUND = Color.CYAN;
	public static final int DEFAULT_LABEL_TEXT_COLOR = Color.WHITE;
	public static final boolean IS_LAYOUT_RANDOMIZATION = false;
	public static final boolean IS_EMPTY_KEY_RANDOMIZATION = false;
	public static final boolean DEFAULT_DOUBLE_PASSWORD_ENTRY_MODE = false;
	public static final int DEFAULT_KEYPAD_BORDER_SPACE_COLOR = Color.BLACK;
	public static final int DEFAULT_TEXT_BORDER_FOCUS_COLOR = Color.rgb(0, 102, 204);
	public static final int DEFAULT_TEXT_FIELD_BACKGROUND_FOCUS_COLOR = Color.rgb(0, 102, 204);
	public static final int DEFAULT_TEXT_BORDER_UNFOCUS_COLOR = Color.rgb(169, 169, 169);
	public static final int DEFAULT_TEXT_FIELD_BACKGROUND_UNFOCUS_COLOR = Color.rgb(169, 169, 169);
	public static final int DEFAULT_INPUT_TEXT_FONT_SIZE = 20;
	/**
	 * The label size is tied to the input text size, so changing one default changes both.
	 */
	public static final int LABEL_FONT_SIZE = DEFAULT_INPUT_TEXT_FONT_SIZE;
	public static final int KEY_TEXT_FONT_SIZE = 20;
	/**
	 * Keys smaller than this size are rejected with ERROR_BUTTON_SIZE.
	 */
	public static final int MINIMUM_BUTTON_SIZE = 30;
	public static final int FIRST_EDIT_TEXT_VALUE = 0;
	public static final int SECOND_EDIT_TEXT_VALUE = 1;
	public static final boolean DEFAULT_IS_DIALOG = false;
	/**
	 * These screen fractions size the dialog when no other ratio is configured; the ratio must
	 * stay above 0.
	 */
	public static final double DEFAULT_DIALOG_WIDTH_TO_SCREEN_RATIO = 0.6;
	public static final double DEFAULT_DIALOG_HEIGHT_TO_SCREEN_RATIO = 0.6;
	public static final boolean DEFAULT_AUTOMATIC_OK = false;
	public static final boolean DEFAULT_AUTOMATIC_ENABLED_OK = true;
}
