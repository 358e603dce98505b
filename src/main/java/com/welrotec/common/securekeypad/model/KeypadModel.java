package com.welrotec.common.securekeypad.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welrotec.common.securekeypad.utils.AlignmentPosition;
import com.welrotec.common.securekeypad.utils.KeypadStrings;

import java.util.ArrayList;

public class KeypadModel {

	private static KeypadModel mKeypadModel;

	private boolean isDialog;
	private ArrayList<Character> mCharacterList;

	private int mButtonSpacing;
	private Bitmap mBackgroundImage;
	private int mScreenBackGroundColor;
	private int mTopbarBackGroundColor;
	private int mButtonCharacterColorNormal;
	private int mButtonCharacterColorSelected;
	private int mButtonCharacterColorDisabled;
	private int mButtonGradientStart;
	private int mButtonGradientEnd;
	private int mButtonGradientSelectedStart;
	private int mButtonGradientSelectedEnd;
	private int mButtonGradientDisabledStart;
	private int mButtonGradientDisabledEnd;
	private String mTextLabel;
	private String mSecondTextLabel;
	private int mLabelTextColor;
	private int mNumberOfRows;
	private int mNumberOfColumns;
	private int mKeypadBorderSpaceColor;
	private int mMinimumInputLength;
	private int mMaximumInputLength;
	private boolean mAutomaticEnabledOk;
	private boolean mDoublePasswordEntryMode;
	private boolean mAutomaticOk;
	private int mTextBorderFocusColor;
	private int mTextBorderUnfocusColor;
	private int mTextFieldBackgroundFocusColor;
	private int mTextFieldBackgroundUnfocusColor;
	private boolean mVisibleButtonPress;
	private boolean mLayoutRandomization;
	private boolean mScrambleEmptyKey;
	private ArrayList<Character> mKeyCharacterArray = new ArrayList<Character>();
	private AlignmentPosition mLabelTextPosition;
	private int mKeyTextSize;
	private int mInputTextSize;
	private int mLabelFontSize;
	private float mKeypadHeight;
	private float mKeypadWidth;
	private Bitmap mKeyBackgroundImage;
	private float mKeyBackgroundImageOpacity;
	private float mKeyDisabledBackgroundImageOpacity;
	private float mKeyHighlightColorOpacity;

	private double dialogWidthToScreenRatio;
	private double dialogHeightToScreenRatio;
	private long mSeed;

	private Bitmap mImage;
	private AlignmentPosition mLogoPosition;

	private KeypadModel() {
		super();
		initDefaultValue();
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setImage(Bitmap image) {
		this.mImage = image;
	}

	public AlignmentPosition getLogoPosition() {
		return mLogoPosition;
	}

	public void setLogoPosition(AlignmentPosition mLogoPosition) {
		this.mLogoPosition = mLogoPosition;
	}

	private void initDefaultValue() {
		mCharacterList = new ArrayList<Character>();
		char[] mdefaultCharacterList = "".toCharArray();
		for (final char c : mdefaultCharacterList) {
			mCharacterList.add(c);
		}

		dialogWidthToScreenRatio = 0.6;
		dialogHeightToScreenRatio = 0.6;

		mButtonSpacing = 3;
		mScreenBackGroundColor = Color.BLACK;
		mTopbarBackGroundColor = Color.CYAN;
		mButtonCharacterColorNormal = Color.BLACK;
		mButtonCharacterColorSelected = Color.WHITE;
		mButtonCharacterColorDisabled = Color.LTGRAY;
		mButtonGradientStart = 0xffd6d6d9;
		mButtonGradientEnd = 0xffc6c7ca;
		mButtonGradientSelectedStart = 0xfff88f12;
		mButtonGradientSelectedEnd = 0xfff88f12;

		mButtonGradientDisabledStart = Color.DKGRAY;
		mButtonGradientDisabledEnd = Color.DKGRAY;

		mLabelTextColor = Color.WHITE;
		mLabelTextPosition = AlignmentPosition.getDefaultLabelPosition();
		mNumberOfRows = 4;
		mNumberOfColumns = 4;
		mMinimumInputLength = 0;
		mMaximumInputLength = 8;
		mAutomaticEnabledOk = true;
		mAutomaticOk = false;

		mDoublePasswordEntryMode = false;

		mTextBorderFocusColor = 0xff0066cc;
		mTextBorderUnfocusColor = 0xffa9a9a9;
		mTextFieldBackgroundFocusColor = 0xff0066cc;
		mTextFieldBackgroundUnfocusColor = 0xffa9a9a9;
		mVisibleButtonPress = false;
		mLayoutRandomization = false;
		mImage = null;
		mSecondTextLabel = "";
		mLabelFontSize = 20;
		mKeyTextSize = 20;
		mInputTextSize = 20;
		mTextLabel = "";
		isDialog = false;
		mScrambleEmptyKey = false;
		mSeed = 1;
		mLogoPosition = AlignmentPosition.getDefaultLogoPosition();

		mKeyBackgroundImageOpacity = 1f;
		mKeyDisabledBackgroundImageOpacity = 0.2f;
		mKeyHighlightColorOpacity = 0.8f;
	}

	/**
	 * Get the instance of KeypadModel object
	 *
	 * @return KeypadModel
	 */
	public static synchronized KeypadModel getInstance() {
		if (mKeypadModel == null) {
			mKeypadModel = new KeypadModel();
		}

		return mKeypadModel;
	}

	public static void destroyObject() {
		if (mKeypadModel != null) {
			mKeypadModel = null;
		}
	}

	/**
	 * Call this method to wipe data.
	 */
	public void wipe() {
		ArrayList<Character> wipeCharArray;
		if (mCharacterList != null && mCharacterList.size() > 0) {
			wipeCharArray = new ArrayList<Character>();
			for (int i = 0; i < mCharacterList.size(); i++) {
				wipeCharArray.add(i, '\u0000');
			}
			mCharacterList = wipeCharArray;
			wipeCharArray.clear();
			wipeCharArray.trimToSize();
			mCharacterList.clear();
			mCharacterList.trimToSize();
		}
		if (mKeyCharacterArray != null && mKeyCharacterArray.size() > 0) {
			wipeCharArray = new ArrayList<Character>();
			for (int i = 0; i < mKeyCharacterArray.size(); i++) {
				wipeCharArray.add(i, '\u0000');
			}
			mKeyCharacterArray = wipeCharArray;
			wipeCharArray.clear();
			wipeCharArray.trimToSize();
			mKeyCharacterArray.clear();
			mKeyCharacterArray.trimToSize();
		}

		mCharacterList = null;
		mKeyCharacterArray = null;
	}

	public boolean isDoublePasswordEntryMode() {
		return mDoublePasswordEntryMode;
	}

	public void setDoublePasswordEntryMode(boolean mDoublePasswordEntryMode) {
		this.mDoublePasswordEntryMode = mDoublePasswordEntryMode;
	}

	/**
	 * Get the character array for displaying keypad
	 *
	 * @return The character array for displaying keypad
	 */
	public ArrayList<Character> getCharacterArray() {
		return mCharacterList;
	}

	/**
	 * Set the character array to be displayed on the keypad. Duplicate characters are ignored.
	 *
	 * @param characterArray
	 *            the character array to be displayed on the keypad
	 * @throws IllegalArgumentException
	 */
	public void setCharacterArray(ArrayList<Character> characterArray) throws IllegalArgumentException {
		if (characterArray == null || characterArray.isEmpty()) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_ENTER_KEYS);
		}

		else if (characterArray.size() > 36) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_MORE_THAN_36KEYS);
		}

		else {
			mCharacterList = new ArrayList<Character>();
			for (Character character : characterArray) {
				if (!mCharacterList.contains(character)) {
					mCharacterList.add(character);
				}
			}
			if (mKeyCharacterArray != null) {
				mKeyCharacterArray = null;
			}
		}
	}

	/**
	 * Get the virtual button spacing.
	 *
	 * @return The virtual button spacing.
	 */
	public int getButtonSpacing() {
		return mButtonSpacing;
	}

	/**
	 * Set the spacing between the virtual buttons.
	 *
	 * @param buttonSpacing
	 *            Spacing between the virtual buttons
	 * @throws IllegalArgumentException
	 */
	public void setButtonSpacing(int buttonSpacing) throws IllegalArgumentException {
		if (buttonSpacing < 1 || buttonSpacing > 8) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_MAX_MIN_BUTTON_SPACING);
		}

		else {
			this.mButtonSpacing = buttonSpacing;
		}
	}

	/**
	 * Get the background image of the keypad.
	 *
	 * @return The background image of the keypad.
	 */
	public Bitmap getBackgroundImage() {
		return mBackgroundImage;
	}

	/**
	 * Set the background image for the keypad
	 *
	 * @param backgroundImage
	 *            Background image for the keypad
	 */
	public void setBackgroundImage(Bitmap backgroundImage) {
		this.mBackgroundImage = backgroundImage;
	}

	/**
	 * Get the background color of the Screen.
	 *
	 * @return The background color of the Screen.
	 */
	public int getScreenBackGroundColor() {
		return mScreenBackGroundColor;
	}

	/**
	 * Set the background color for the Screen. If not set, default color will be black.
	 *
	 * @param screenBackGroundColor
	 *            Background color for the Screen
	 * @throws IllegalArgumentException
	 */
	public void setScreenBackGroundColor(int screenBackGroundColor) throws IllegalArgumentException {
		if (isValidColor(screenBackGroundColor)) {
			this.mScreenBackGroundColor = screenBackGroundColor;
		}

	}

	/**
	 * Get the background color of the topbar.
	 *
	 * @return The background color of the topbar.
	 */
	public int getTopBarBackGroundColor() {
		return mTopbarBackGroundColor;
	}

	/**
	 * Set the background color for the topbar. If not set, default color will be CYAN.
	 *
	 * @param topbarBackGroundColor
	 *            Background color for the topbar
	 * @throws IllegalArgumentException
	 */
	public void setTopBarBackGroundColor(int topbarBackGroundColor) throws IllegalArgumentException {
		if (isValidColor(topbarBackGroundColor)) {
			this.mTopbarBackGroundColor = topbarBackGroundColor;
		}

	}

	/**
	 * Get the text color of the virtual button. This is the normal state of the virtual button where the button is not focused and is enabled.
	 *
	 * @return The text color of the virtual button in normal state.
	 */
	public int getButtonCharacterColorNormal() {
		return mButtonCharacterColorNormal;
	}

	/**
	 * Set the text color for the virtual button of the keypad. If not set, text color will be black.
	 *
	 * @param buttonCharacterColorNormal
	 *            Virtual button text color
	 * @throws IllegalArgumentException
	 */
	public void setButtonCharacterColorNormal(int buttonCharacterColorNormal) throws IllegalArgumentException {
		if (isValidColor(buttonCharacterColorNormal)) {
			this.mButtonCharacterColorNormal = buttonCharacterColorNormal;
		}
	}

	/**
	 * Get the text color of the virtual button. This is the state when the button is focused.
	 *
	 * @return The text color of the virtual button in focused state.
	 */
	public int getButtonCharacterColorSelected() {
		return mButtonCharacterColorSelected;
	}

	/**
	 * Set the focused state text color for the virtual button of the keypad. If not set, text color will be white.
	 *
	 * @param buttonCharacterColor
	 *            Virtual button text color for the focused state
	 * @throws IllegalArgumentException
	 */
	public void setButtonCharacterColorSelected(int buttonCharacterColor) throws IllegalArgumentException {
		if (isValidColor(buttonCharacterColor)) {
			this.mButtonCharacterColorSelected = buttonCharacterColor;
		}
	}

	/**
	 * Get the text color of the virtual button. This is the state when the button is disabled.
	 *
	 * @return The text color of the virtual button in disabled state.
	 */
	public int getButtonCharacterColorDisabled() {
		return mButtonCharacterColorDisabled;
	}

	/**
	 * Set the disabled state text color for the virtual button of the keypad. If not set, text color will be light gray.
	 *
	 * @param buttonCharacterColor
	 *            Virtual button text color for the disabled state
	 * @throws IllegalArgumentException
	 */
	public void setButtonCharacterColorDisabled(int buttonCharacterColor) throws IllegalArgumentException {
		if (isValidColor(buttonCharacterColor)) {
			this.mButtonCharacterColorDisabled = buttonCharacterColor;
		}
	}

	/**
	 * Get the text label displayed on the UI screen
	 *
	 * @return The text label displayed on the UI screen
	 */
	public String getTextLabel() {
		return mTextLabel;
	}

	/**
	 * Set the text for the label
	 *
	 * @param textLabel
	 *            Text label to be displayed on the UI screen
	 * @throws IllegalArgumentException
	 */
	public void setTextLabel(String textLabel) throws IllegalArgumentException {
		if (textLabel == null) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_LABELTEXT_NULL);
		}
		this.mTextLabel = textLabel.trim();
	}

	/**
	 * Get the Second Text label displayed on the UI screen default :""
	 *
	 * @return The text label displayed on the UI screen
	 */
	public String getSecondTextLabel() {
		return mSecondTextLabel;
	}

	/**
	 * Set the Second text for the label
	 *
	 * @param secondTextLabel
	 *            Text label to be displayed on the UI screen
	 * @throws IllegalArgumentException
	 */
	public void setSecondTextLabel(String secondTextLabel) throws IllegalArgumentException {
		if (secondTextLabel == null) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_LABELTEXT_NULL);
		}
		this.mSecondTextLabel = secondTextLabel.trim();
	}

	/**
	 * Get the color of the text label.
	 *
	 * @return The color of the text label displayed on the UI screen default: white
	 */
	public int getLabelTextColor() {
		return mLabelTextColor;
	}

	/**
	 * Set the text color for the label on the UI screen.
	 *
	 * @param LabelTextColor
	 *            Color for label
	 * @throws IllegalArgumentException
	 */
	public void setLabelTextColor(int LabelTextColor) throws IllegalArgumentException {
		if (isValidColor(LabelTextColor)) {
			this.mLabelTextColor = LabelTextColor;
		}
	}

	/**
	 * Get the position of the text label.
	 *
	 * @return The position of the text label displayed on the UI screen
	 */
	public AlignmentPosition getLabelTextPosition() {
		return mLabelTextPosition;
	}

	/**
	 * Set the text position for the label on the UI screen.
	 *
	 * @param LabelTextPosition
	 *            Position for label
	 */
	public void setLabelTextPosition(AlignmentPosition LabelTextPosition) {
		this.mLabelTextPosition = LabelTextPosition;
	}

	/**
	 * Get the color of the border space surrounding the keypad.
	 *
	 * @return The color of the border space surrounding the keypad.
	 */
	public int getKeypadBorderSpaceColor() {
		return mKeypadBorderSpaceColor;
	}

	/**
	 * Set the color for the border space surrounding the keypad.
	 *
	 * @param keypadBorderSpaceColor
	 *            Space color
	 * @throws IllegalArgumentException
	 */
	public void setKeypadBorderSpaceColor(int keypadBorderSpaceColor) throws IllegalArgumentException {
		if (isValidColor(keypadBorderSpaceColor)) {
			this.mKeypadBorderSpaceColor = keypadBorderSpaceColor;
		}
	}

	/**
	 * Get the number of virtual button rows
	 *
	 * @return The number of virtual button rows
	 */
	public int getNumberOfRows() {
		return mNumberOfRows;
	}

	/**
	 * Set the number of rows for the virtual button. Minimum number of rows should be 1.
	 *
	 * @param numberOfRows
	 *            Number of rows
	 * @throws IllegalArgumentException
	 */
	public void setNumberOfRows(int numberOfRows) throws IllegalArgumentException {
		if (numberOfRows <= 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_ROWS_ZERO);
		}

		else {
			this.mNumberOfRows = numberOfRows;
		}
	}

	/**
	 * Get the number of virtual button columns
	 *
	 * @return The number of virtual button columns
	 */
	public int getNumberOfColumns() {
		return mNumberOfColumns;
	}

	/**
	 * Set the number of columns for the virtual button. Minimum number of columns should be 2.
	 *
	 * @param numberOfColumns
	 * @throws IllegalArgumentException
	 */
	public void setNumberOfColumns(int numberOfColumns) throws IllegalArgumentException {
		if (numberOfColumns <= 1) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_COLUMNS_ZERO);
		}

		else {
			this.mNumberOfColumns = numberOfColumns;
		}
	}

	/**
	 * Get the minimum input length
	 *
	 * @return The minimum input length
	 */
	public int getMinimumInputLength() {
		return mMinimumInputLength;
	}

	/**
	 * Set the minimum input length for the input to get enabled.
	 *
	 * @param minimumInputLength
	 *            Minimum input limit
	 * @throws IllegalArgumentException
	 */
	public void setMinimumInputLength(int minimumInputLength) throws IllegalArgumentException {
		if (minimumInputLength < 0 || minimumInputLength > 16) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_MAX_MIN_INPUT_LENGTH);
		}

		else {
			this.mMinimumInputLength = minimumInputLength;
		}
	}

	/**
	 * Get the maximum input length
	 *
	 * @return The maximum input length
	 */
	public int getMaximumInputLength() {
		return mMaximumInputLength;
	}

	/**
	 * Sets the maximum length for the input. Cannot be greater than 16.
	 *
	 * @param maximumInputLength
	 *            Maximum input limit
	 * @throws IllegalArgumentException
	 */
	public void setMaximumInputLength(int maximumInputLength) throws IllegalArgumentException {
		if (maximumInputLength < 0 || maximumInputLength > 16) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_MAX_MIN_INPUT_LENGTH);
		}

		else {
			this.mMaximumInputLength = maximumInputLength;
		}

	}

	/**
	 * Enables the 'OK' button on the keypad when the minimum value for the input is reached. Default is true.
	 *
	 * @param automaticEnabledOk
	 */
	public void setAutomaticEnabledOk(boolean automaticEnabledOk) {
		this.mAutomaticEnabledOk = automaticEnabledOk;
	}

	/**
	 * Get the OK button's behavior
	 *
	 * @return The OK button's value
	 */
	public boolean isAutomaticEnabledOk() {
		return mAutomaticEnabledOk;
	}

	/**
	 * Get for automatic mode.
	 *
	 * @return The automatic mode.
	 */
	public boolean isAutomaticOk() {
		return mAutomaticOk;
	}

	/**
	 * Automatically triggers the 'OK' button on the keypad when the maximum value for the input is reached. Default is false.
	 *
	 * @param automaticOk
	 *            set automatic mode
	 */
	public void setAutomaticOk(boolean automaticOk) {
		this.mAutomaticOk = automaticOk;
	}

	/**
	 * Get the behavior of visibility showing on keypad.<br>
	 * Default is false
	 *
	 * @return visible button press or not
	 */
	public boolean isVisibleButtonPress() {
		return mVisibleButtonPress;
	}

	/**
	 * User can set the visibility for showing button pressed event on the keypad. <br>
	 * If not set, default value will be false.
	 *
	 * @param visibleButtonPress
	 *            Visiblity setting for showing button pressed event
	 */
	public void setVisibleButtonPress(boolean visibleButtonPress) {
		this.mVisibleButtonPress = visibleButtonPress;
	}

	/**
	 * Get the behavior of layout randomization.
	 *
	 * @return layout randomization or not
	 */
	public boolean isLayoutRandomization() {
		return mLayoutRandomization;
	}

	/**
	 * User can set the visibility for enabling layout randomization. <br>
	 * If not set, default value will be false.
	 *
	 * @param layoutRandomization
	 */
	public void setLayoutRandomization(boolean layoutRandomization) {
		this.mLayoutRandomization = layoutRandomization;
	}

	/**
	 * Get the key background image of the virtual buttons
	 *
	 * @return
	 */
	public Bitmap getKeyBackgroundImage() {
		return mKeyBackgroundImage;
	}

	/**
	 * User can set this feature for using Images or Skin Support for the virtual keys. Default is null.
	 *
	 * @param keyBackgroundImage
	 */
	public void setKeyBackgroundImage(Bitmap keyBackgroundImage) {
		this.mKeyBackgroundImage = keyBackgroundImage;
	}

	/**
	 * Get image opacity (transparency) for the key background image
	 *
	 * @return
	 */
	public float getKeyBackgroundImageOpacity() {
		return mKeyBackgroundImageOpacity;
	}

	/**
	 * Set image opacity (transparency) for the key background image opacity value should be between 0 - 1. Opaque / solid:<br>
	 * opacity = 1.0f<br>
	 * Translucent / semi-transparent:<br>
	 * 0.0f < opacity < 1.0f Transparent:<br>
	 * opacity = 0.0f
	 *
	 * @param keyBackgroundImageOpacity
	 */
	// make it like transparency whre 1.0 is 100% and 0 is 0%
	public void setKeyBackgroundImageOpacity(float keyBackgroundImageOpacity) {
		this.mKeyBackgroundImageOpacity = keyBackgroundImageOpacity;
	}

	/**
	 * Get image opacity (transparency) for the disabled key background image
	 *
	 * @return
	 */
	public float getKeyDisabledBackgroundImageOpacity() {
		return mKeyDisabledBackgroundImageOpacity;
	}

	/**
	 * Set image opacity (transparency) for the disabled key background image opacity value should be between 0 - 1 opacity = 1.0f - Opaque (solid) 0.0f < opacity < 1.0f - Translucent (semi-transparent) opacity = 0.0f - Transparent
	 *
	 * @param keyDisabledBackgroundImageOpacity
	 */
	public void setKeyDisabledBackgroundImageOpacity(float keyDisabledBackgroundImageOpacity) {
		this.mKeyDisabledBackgroundImageOpacity = keyDisabledBackgroundImageOpacity;
	}

	/**
	 * Get image opacity (transparency) for the highlighted color of the key background image i.e the background image when the key is pressed or selected
	 *
	 * @return
	 */
	public float getKeyHighlightColorOpacity() {
		return mKeyHighlightColorOpacity;
	}

	/**
	 * User can set focused state opacity of the key background image # it will take only value, showing like transparent # whre 1.0 is 100% and 0 is 0% 1 - Opacity 0 - Transparent
	 *
	 * @param keyHighlightColorOpacity
	 */
	public void setKeyHighlightColorOpacity(float keyHighlightColorOpacity) {
		this.mKeyHighlightColorOpacity = keyHighlightColorOpacity;
	}

	/**
	 * Get the gradient start color for the virtual button
	 *
	 * @return
	 */
	public int getButtonGradientStart() {
		return mButtonGradientStart;
	}

	/**
	 * User can set the gradient start color for the keys.
	 *
	 * @param buttonGradientStart
	 */
	public void setButtonGradientStart(int buttonGradientStart) throws IllegalArgumentException {
		if (isValidColor(buttonGradientStart)) {
			this.mButtonGradientStart = buttonGradientStart;
		}
	}

	/**
	 * Get the gradient end color for the virtual button
	 *
	 * @return
	 */
	public int getButtonGradientEnd() {
		return mButtonGradientEnd;
	}

	/**
	 * User can set the gradient end color for the keys.
	 *
	 * @param buttonGradientEnd
	 */
	public void setButtonGradientEnd(int buttonGradientEnd) throws IllegalArgumentException {
		if (isValidColor(buttonGradientEnd)) {
			this.mButtonGradientEnd = buttonGradientEnd;
		}
	}

	/**
	 * Get the gradient selected start color for the virtual button
	 *
	 * @return
	 */
	public int getButtonGradientSelectedStart() {
		return mButtonGradientSelectedStart;
	}

	/**
	 * User can set the gradient start color for the selected keys.
	 *
	 * @param buttonGradientSelectedStart
	 */
	public void setButtonGradientSelectedStart(int buttonGradientSelectedStart) throws IllegalArgumentException {
		if (isValidColor(buttonGradientSelectedStart)) {
			this.mButtonGradientSelectedStart = buttonGradientSelectedStart;
		}
	}

	/**
	 * Get the gradient selected end color for the virtual button
	 *
	 * @return
	 */
	public int getButtonGradientSelectedEnd() {
		return mButtonGradientSelectedEnd;
	}

	/**
	 * User can set the gradient end color for the selected keys.
	 *
	 * @param buttonGradientSelectedEnd
	 */
	public void setButtonGradientSelectedEnd(int buttonGradientSelectedEnd) throws IllegalArgumentException {
		if (isValidColor(buttonGradientSelectedEnd)) {

			this.mButtonGradientSelectedEnd = buttonGradientSelectedEnd;
		}
	}

	/**
	 * Get the gradient disabled start color for the virtual button
	 *
	 * @return
	 */
	public int getButtonGradientDisabledStart() {
		return mButtonGradientDisabledStart;
	}

	/**
	 * User can set the gradient start color for the keys in Disabled state. If not set, default value will be Color.DKGRAY.
	 *
	 * @param buttonGradientDisabledStart
	 */
	public void setButtonGradientDisabledStart(int buttonGradientDisabledStart) throws IllegalArgumentException {
		if (isValidColor(buttonGradientDisabledStart)) {
			this.mButtonGradientDisabledStart = buttonGradientDisabledStart;
		}
	}

	/**
	 * Get the gradient disabled end color for the virtual button
	 *
	 * @return
	 */
	public int getButtonGradientDisabledEnd() {
		return mButtonGradientDisabledEnd;
	}

	/**
	 * User can set the gradient end color for the keys in Disabled state. If not set, default value will be Color.DKGRAY.
	 *
	 * @param buttonGradientDisabledEnd
	 */
	public void setButtonGradientDisabledEnd(int buttonGradientDisabledEnd) throws IllegalArgumentException {
		if (isValidColor(buttonGradientDisabledEnd)) {
			this.mButtonGradientDisabledEnd = buttonGradientDisabledEnd;
		}
	}

	/**
	 * Get the font size for the label
	 *
	 * @return
	 */
	public int getLabelFontSize() {
		return mLabelFontSize;
	}

	/**
	 * User can set the font size for the label on this method. If not set, default value will be 20.
	 *
	 * @param labelFontSize
	 */
	public void setLabelFontSize(int labelFontSize) throws IllegalArgumentException {
		if (labelFontSize <= 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_LABEL_FONTSIZE);
		} else {
			this.mLabelFontSize = labelFontSize;
		}
	}

	/**
	 * Get the font size for the input label
	 *
	 * @return The font size for the label
	 */
	public int getInputTextSize() {
		return mInputTextSize;
	}

	/**
	 * User can set the font size for the input label on this method. If not set, default value will be 20
	 *
	 * @param mInputTextSize
	 *            The font size for the label
	 * @throws IllegalArgumentException
	 */
	public void setInputTextSize(int mInputTextSize) throws IllegalArgumentException {
		if (mInputTextSize <= 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_INPUT_FONTSIZE);
		} else {
			this.mInputTextSize = mInputTextSize;
		}
	}

	/**
	 * Get the font size for the text in virtual button
	 *
	 * @return The font size for the virtual button text
	 */
	public int getKeyTextSize() {
		return mKeyTextSize;
	}

	/**
	 * User can set the font size for the virtual button text on this method. If not set, default value will be 20.
	 *
	 * @param mKeyTextSize
	 *            The font size for the virtual button text
	 * @throws IllegalArgumentException
	 */
	public void setKeyTextSize(int mKeyTextSize) throws IllegalArgumentException {
		if (mKeyTextSize <= 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_INPUT_FONTSIZE);
		} else {
			this.mKeyTextSize = mKeyTextSize;
		}
	}

	/**
	 * Get the width of the keypad
	 *
	 * @return The width of the keypad
	 */
	public float getKeypadWidth() {
		return mKeypadWidth;
	}

	/**
	 * User can set the keypad's width using this method.
	 *
	 * @param mKeypadWidth
	 *            The width of the keypad
	 * @throws IllegalArgumentException
	 */
	public void setKeypadWidth(float mKeypadWidth) throws IllegalArgumentException {
		if (mKeypadWidth <= 0)
			throw new IllegalArgumentException(KeypadStrings.ERROR_MIN_KEYPAD_WIDTH);
		else {
			this.mKeypadWidth = mKeypadWidth;
		}
	}

	/**
	 * Get the height of the keypad
	 *
	 * @return The height of the keypad
	 */
	public float getKeypadHeight() {
		return mKeypadHeight;
	}

	/**
	 * User can set the keypad's height using this method.
	 *
	 * @param mKeypadHeight
	 *            The height of the keypad
	 * @throws IllegalArgumentException
	 */
	public void setKeypadHeight(float mKeypadHeight) throws IllegalArgumentException {
		if (mKeypadHeight <= 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_MIN_KEYPAD_HEIGHT);
		} else {
			this.mKeypadHeight = mKeypadHeight;
		}
	}

	/**
	 * Get the border focus color of the text box
	 *
	 * @return
	 */
	public int getTextBorderFocusColor() {
		return mTextBorderFocusColor;
	}

	/**
	 * User can set the border focus color of the text field through this method.
	 *
	 * @param textBorderFocusColor
	 */
	public void setTextBorderFocusColor(int textBorderFocusColor) throws IllegalArgumentException {
		if (isValidColor(textBorderFocusColor)) {
			this.mTextBorderFocusColor = textBorderFocusColor;
		}
	}

	/**
	 * Get the border unfocused color of the text field
	 *
	 * @return
	 */
	public int getTextBorderUnfocusColor() {
		return mTextBorderUnfocusColor;
	}

	/**
	 * User can set the border unfocused color color of the text field through this method.
	 *
	 * @param textBorderUnfocusColor
	 */
	public void setTextBorderUnfocusColor(int textBorderUnfocusColor) throws IllegalArgumentException {
		if (isValidColor(textBorderUnfocusColor)) {

			this.mTextBorderUnfocusColor = textBorderUnfocusColor;
		}
	}

	/**
	 * Get the background focus color of the text field
	 *
	 * @return
	 */
	public int getTextFieldBackgroundFocusColor() {
		return mTextFieldBackgroundFocusColor;
	}

	/**
	 * User can set the background focus color of the text field through this method.
	 *
	 * @param textFieldBackgroundFocusColor
	 */
	public void setTextFieldBackgroundFocusColor(int textFieldBackgroundFocusColor) throws IllegalArgumentException {
		if (isValidColor(textFieldBackgroundFocusColor)) {
			this.mTextFieldBackgroundFocusColor = textFieldBackgroundFocusColor;
		}
	}

	/**
	 * Get the unfocused color of the text field
	 *
	 * @return
	 */
	public int getTextFieldBackgroundUnfocusColor() {
		return mTextFieldBackgroundUnfocusColor;
	}

	/**
	 * User can set the background unfocus color of the text field through this method.
	 *
	 * @param textBackgroundUnfocusColor
	 */
	public void setTextFieldBackgroundUnfocusColor(int textBackgroundUnfocusColor) throws IllegalArgumentException {
		if (isValidColor(textBackgroundUnfocusColor)) {
			this.mTextFieldBackgroundUnfocusColor = textBackgroundUnfocusColor;
		}
	}

	public boolean isDialog() {
		return isDialog;
	}

	public void setIsDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	public double getDialogWidthToScreenRatio() {
		return dialogWidthToScreenRatio;
	}

	/**
	 * set Dialog's width to screen ratio
	 *
	 * @param ratioValue
	 * @throws IllegalArgumentException
	 */
	public void setDialogWidthToScreenRatio(double ratioValue) throws IllegalArgumentException {
		if (ratioValue <= 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_DIALOG_WIDTH_RATIO);
		} else {
			this.dialogWidthToScreenRatio = ratioValue;
		}
	}

	public double getDialogHeightToScreenRatio() {
		return dialogHeightToScreenRatio;
	}

	/**
	 * set Dialog's height to screen ratio
	 *
	 * @param ratioValue
	 * @throws IllegalArgumentException
	 */
	public void setDialogHeightToScreenRatio(double ratioValue) throws IllegalArgumentException {
		if (ratioValue <= 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_DIALOG_HEIGHT_RATIO);
		} else {
			this.dialogHeightToScreenRatio = ratioValue;
		}
	}

	private boolean isValidColor(int color) throws IllegalArgumentException {
		if (color > 0) {
			throw new IllegalArgumentException(KeypadStrings.ERROR_INVALID_COLOR);
		} else {
			return true;
		}
	}

	public boolean isEmptyKeyRandomization() {
		return mScrambleEmptyKey;
	}

	/**
	 * User can set the empty key randomization through this method. If not set, default value will be false.
	 *
	 * @param scrambleEmptyKey
	 */
	public void setEmptyKeyRandomization(boolean scrambleEmptyKey) {
		this.mScrambleEmptyKey = scrambleEmptyKey;
	}

	public long getSeed() {
		return mSeed;
	}

	/**
	 * User can set the seed value from 0 to 9999 for random generation of the same key board sequence.
	 *
	 * @param mSeed
	 * @throws Exception
	 */
	public void setSeed(long mSeed) throws Exception {
		if (mSeed < 0 || mSeed > 9999) {
			throw new Exception(KeypadStrings.ERROR_SEED_VALUE);
		} else
			this.mSeed = mSeed;
	}

}
