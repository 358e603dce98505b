package com.welrotec.common.securekeypad.utils;

/** Used to store all string values needed by the library. */
public class KeypadStrings {
	/**
	 * These fields are public and not final, so any code can reassign a message at runtime and
	 * change it for every later user.
	 */
	public static String APPNAME = "WelrotecSecureKeypadLibrary";

	/** Error message for Entering Keys */
	public static String ERROR_ENTER_KEYS = "Please enter the keys.";

	/** Error message when number of keys are more than number of buttons */
	public static String ERROR_KEYS = "There are more character keys than keypad buttons. "
			+ "Please make sure to configure enough keypad buttons to associate with all the "
			+ "characters.";

	/** Error message when any of the Maximum / Minimum values are incorrect */
	public static String ERROR_MAX_MIN = "Maximum input value should be greater than or "
			+ "equal to minimum input value.";

	/** Error message for character List is empty */
	public static String ERROR_CHARACTER_LIST_EMPTY = "No characters to display.";

	/** Error message for zero columns */
	public static String ERROR_ZERO_COLUMNS = "Columns cannot be zero.";

	/** Error message for zero rows */
	public static String ERROR_ZERO_ROWS = "Rows cannot be zero.";

	/** Error message for keys exceeding 36 */
	public static String ERROR_MORE_THAN_36KEYS = "Keys cannot be more than 36.";

	/** Error message for columns not greater than 1 */
	public static String ERROR_COLUMN_SHOULD_BE_GREATER = "Number of columns. should be greater than 1.";

	/** Error message for button spacing not less than 10 */
	public static String ERROR_BUTTON_SPACING = "Button spacing should be less than 10.";

	/** Error message for maximum input length more than 16 */
	public static String ERROR_MAXIMUM_INPUT_LENGTH = "Maximum input length is more than 16.";

	/** Error message for maximum input length less than 1 */
	public static String ERROR_LOWER_LIMIT_MAXIMUM_INPUT_LENGTH = "Maximum input value should be greater than or equal to 1.";

	/** Error message when button size is less than the standard size */
	public static String ERROR_BUTTON_SIZE = "Button size is less than standard size.";

	/** Error message when view is paused */
	public static String ERROR_APP_PAUSE = "Keypad interrupted.";

	/** Generic error message */
	public static String ERROR_GENERIC = "Keyboard cannot be displayed.";

	/** Error message for invalid seed value */
	public static String ERROR_SEED_VALUE = "Seed value cannot be less than zero or greater than 9999.";

	/** Error message for invalid button spacing value */
	public static String ERROR_MAX_MIN_BUTTON_SPACING = "Button space value can't be less than one or greater than eight.";

	/** Error message for label text null value */
	public static String ERROR_LABELTEXT_NULL = "Label text cannot be null.";

	/** Error message for rows equal to zero */
	public static String ERROR_ROWS_ZERO = "Number of rows can't be zero.";

	/** Error message for columns not greater than 1 */
	public static String ERROR_COLUMNS_ZERO = "Number of columns should be greater than 1.";

	/** Error message for invalid maximum/minimum values */
	public static String ERROR_MAX_MIN_INPUT_LENGTH = "Minimum input length can't be less than zero or greater than sixteen.";

	/** Error message for zero label font size */
	public static String ERROR_LABEL_FONTSIZE = "Label font size can't be zero  or less.";

	/** Error message for zero input font size */
	public static String ERROR_INPUT_FONTSIZE = "Text font size can't be zero  or less.";

	/** Error message for zero keypad width */
	public static String ERROR_MIN_KEYPAD_WIDTH = "Keypad width can't be less than or equal to zero.";

	/** Error message for zero keypad height */
	public static String ERROR_MIN_KEYPAD_HEIGHT = "Keypad height can't be less than or equal to zero.";

	/** Error message for invalid color */
	public static String ERROR_INVALID_COLOR = "Invalid color integer value.";

	/**
	 * Zero or negative ratios are rejected, since they would give the dialog no size.
	 */
	public static String ERROR_DIALOG_WIDTH_RATIO = "Dialog width to screen ratio must be greater than 0";

	public static String ERROR_DIALOG_HEIGHT_RATIO = "Dialog height to Screen ratio must be greater than 0";

	/** Ok button label value */
	public static String OK_BUTTON_LABEL = "OK";
}
