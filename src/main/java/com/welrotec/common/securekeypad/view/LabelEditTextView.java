package com.welrotec.common.securekeypad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welrotec.common.securekeypad.listener.ContainerNotificationListener;
import com.welrotec.common.securekeypad.listener.DrawingLifeCycleListener;
import com.welrotec.common.securekeypad.model.KeypadModel;
import com.welrotec.common.securekeypad.utils.AlignmentPosition;

import java.util.ArrayList;

/**
 * 
 * This class Implements the user interface for keypad UI Label and Edit
 * textfield.
 * 
 */
public class LabelEditTextView extends View implements
		DrawingLifeCycleListener {

	/**
	 * The constant VIEW_GAP defines the length to accommodate half character
	 * space in label's top and bottom margin.
	 */
	private static final int VIEW_GAP = 5;

	/**
	 * The constant TAG defined for class name.
	 */
	private static final String TAG = LabelEditTextView.class.getSimpleName();

	/** Padding around the input text. */
	public static final int INPUT_TEXT_PADDING = 4;

	// Maximum number of lines to be drawn if label is splitted into
	// multiple lines to fit inside the given width.
	private static final int MAXIMUM_LABEL_LINES = 3;

	/** The constant STROKE_WIDTH used to set stroke width of 2. */
	private static final int STROKE_WIDTH = 2;

	/** The constant EDIT_BOX_HEIGHT used to set height of 60. */
	private static final int EDIT_BOX_HEIGHT = 60;

	/**
	 * The constant ZERO used as the first label line index.
	 */
	private static final int ZERO = 0;

	/**
	 * The constant as the length of ellipsize character, this length will be
	 * subtracted from last line of labeltext
	 */
	private static final String ELLIPSIZE_CHARACTERS = "...";

	/** Used to calculate maximum number of characters accommodated */
	private static final String CONSTANT_FOR_WIDTH = "w";

	private static final String ASTERISK = "*";

	/**
	 * The mIsSelected defines the field is current selected or not.
	 */
	private boolean mIsSelected;

	/**
	 * The mContext is used to get resources.
	 */
	private Context mContext;

	/**
	 * The mViewId identifies which label is shown and is reported on
	 * selection.
	 */
	private int mViewId;

	/**
	 * The mViewWidth defines the available width for view.
	 */
	private int mViewWidth;

	/**
	 * The mKeypadModel defines the keypad configuration so as to show view to
	 * be drawn.
	 */
	private KeypadModel mKeypadModel;

	/**
	 * The mViewGap defines the height to accommodate half character space in
	 * labels top and bottom margin.
	 */
	private int mViewGap;

	/**
	 * The mViewHeight defines the total height required for view.
	 */
	private int mViewHeight;

	/**
	 * The mLabelPaint is used to draw label.
	 */
	private Paint mLabelPaint;

	/**
	 * The mLabelPostion defines the alignment for label.
	 */
	private AlignmentPosition mLabelPostion;

	/**
	 * The mEditTextPaint used to draw edit text field border.
	 */
	private Paint mEditTextPaint;

	/**
	 * The EditTextRect used to get rectangle bounds for which edittext rect is
	 * drawn.
	 */
	private Rect mEditTextRect;

	/**
	 * The mEditTextCharacterLength defines the number of characters entered in
	 * edittext field.
	 */
	private int mEditTextCharacterLength;

	/**
	 * The mEditTextBackgroundPaint used to draw edit text field background.
	 */
	private Paint mEditTextBackgroundPaint;

	/** The mCurrentSize defines label text size. */
	private float mCurrentSize;

	/** The mPassowrdTextSize defines password char size. */
	private float mPassowrdTextSize;

	/**
	 * The mEditTextHeight defines height to be used for edittext view drawn for
	 * input.
	 */
	private int mEditTextHeight;

	/**
	 * The mTextPaint defines paint instance to be used to calculate required
	 * width & height to draw label.
	 */
	private Paint mTextPaint;

	/**
	 * The mPasswordCharPaint used to draw password character.
	 */
	private Paint mPasswordCharPaint;

	/**
	 * The mTextPaintPassword is used to draw the masked input inside the
	 * EditText field.
	 */
	private TextPaint mTextPaintPassword;

	/**
	 * The mLabelLines defines the array list of lines to be drawn for label
	 * (calculated in case label is greater than given width).
	 */
	private ArrayList<String> mLabelLines;

	/**
	 * The mContainerListener defines the callback to be used once some event
	 * occurs on selected FIELD.
	 */
	private ContainerNotificationListener mContainerListener;

	/**
	 * The mFontMetrics used to calculate the metrics for label to be drawn
	 */
	private Paint.FontMetrics mFontMetrics;

	/**
	 * The mPasswordFontMetrics used to calculate the metrics for password char
	 * to be drawn
	 */
	private Paint.FontMetrics mPasswordFontMetrics;

	/**
	 * The mDensity is used to calculate pixels as per density.
	 */
	private float mDensity;

	/**
	 * The mLineHeight defines single line height.
	 */
	private int mLineHeight;

	/** The mYPosition used to define the current Y postion while drawing */
	private int mYPosition;

	/** The mTextRect used to get rectangle bound for text(used for label). */
	private Rect mTextRect;

	/** The shall drawing start defines to start the drawing of keypad. */
	private boolean shallDrawingStart;

	private boolean isEllipsizeRequired;

	@SuppressWarnings("deprecation")
	public LabelEditTextView(final Context context,
			final ContainerNotificationListener containerListener,
			final int viewId) {
		super(context);

		mContext = context;
		mContainerListener = containerListener;
		mViewId = viewId;
		init();
	}

	/**
	 * The method performs the initialization of labeledittext field.
	 */
	private void init() {
		// The model is read as a single shared instance, so label text, sizes and colours come
		// from the one configuration held there.
		mKeypadModel = KeypadModel.getInstance();
		setWillNotDraw(false);
		mLabelLines = new ArrayList<String>();
		mTextRect = new Rect();
		mTextPaint = new Paint();
		mEditTextRect = new Rect();
		mFontMetrics = new Paint.FontMetrics();
		mPasswordFontMetrics = new Paint.FontMetrics();
		// Density must be read before any size below, since font sizes, stroke width, gaps and box
		// height are all the model values multiplied by it.
		getDeviceDensity();
		mCurrentSize = mKeypadModel.getLabelFontSize() * mDensity;
		mPassowrdTextSize = mKeypadModel.getInputTextSize() * mDensity;
		mTextPaint.setTextSize(mCurrentSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		mLabelPostion = mKeypadModel.getLabelTextPosition();

		// Configure Paint for label
		mLabelPaint = new Paint();
		// Label alignment is set on the paint here, and getLabelStartPostion chooses the matching
		// x anchor from the same position value.
		setLabelPostion();

		mLabelPaint.getFontMetrics(mFontMetrics); // calculate metrics for
													// label.
		mLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setColor(mKeypadModel.getLabelTextColor());
		mLabelPaint.setTextSize(mCurrentSize);

		// Configure Paint for Edit Text View
		mEditTextPaint = new Paint();
		mEditTextPaint.setColor(mKeypadModel.getTextBorderUnfocusColor());
		mEditTextPaint.setStrokeWidth(mDensity * STROKE_WIDTH);
		mEditTextPaint.setStyle(Paint.Style.STROKE);
		mEditTextPaint.setTextAlign(Paint.Align.CENTER);
		mEditTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mEditTextPaint.setTextSize(mPassowrdTextSize);

		// Configure Paint for Password Character
		mPasswordCharPaint = new Paint();
		mPasswordCharPaint.setColor(mKeypadModel.getLabelTextColor());
		mPasswordCharPaint.setTextSize(mCurrentSize);
		mPasswordCharPaint.setTextSize(mPassowrdTextSize);
		mPasswordCharPaint.setStrokeWidth(mDensity * STROKE_WIDTH);
		mPasswordCharPaint.setTextAlign(Paint.Align.CENTER);
		mPasswordCharPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPasswordCharPaint.getFontMetrics(mPasswordFontMetrics);

		// This paint is built from mPasswordCharPaint, so it starts with that paint's size, colour
		// and centred alignment.
		mTextPaintPassword = new TextPaint(mPasswordCharPaint);

		mEditTextBackgroundPaint = new Paint();
		mEditTextBackgroundPaint.setStyle(Paint.Style.FILL);
		mEditTextBackgroundPaint.setColor(mKeypadModel
				.getTextFieldBackgroundFocusColor());
	}

	/**
	 * This method sets the label postion as per specified in model.
	 */
	private void setLabelPostion() {
		mLabelPostion = mKeypadModel.getLabelTextPosition();
		switch (mLabelPostion) {
		case LEFT:
			mLabelPaint.setTextAlign(Paint.Align.LEFT);
			break;
		case CENTER:
			mLabelPaint.setTextAlign(Paint.Align.CENTER);
			break;
		case RIGHT:
			mLabelPaint.setTextAlign(Paint.Align.RIGHT);
			break;
		}
	}

	/**
	 * This method is used to calculate the required width to draw the label.
	 * Then, requiredWidth is calculated and returned
	 * 
	 * @param newString
	 *            the new string
	 * @return the width required for text
	 */
	private int getWidthRequiredForText(final String newString) {
		// Empty or null text measures as 0. Callers read mLineHeight 0 as "no label".
		int requiredWidth = 0;
		if (!TextUtils.isEmpty(newString)) {
			// This overwrites the shared mTextRect, which getLabelStartPostion later reads for the
			// LEFT position.
			mTextPaint.getTextBounds(newString, 0, newString.length(),
					mTextRect);
			requiredWidth = mTextRect.width();
		}
		return requiredWidth;
	}

	/**
	 * This method is used to find the required height to draw the label.
	 * 
	 * Then, requiredHeight is calculated and returned
	 * 
	 * @param newString
	 *            the new string
	 * @return the height required for text
	 */
	private int getHeightRequiredForText(final String newString) {
		int requiredHeight = 0;
		if (!TextUtils.isEmpty(newString)) {
			mTextPaint.getTextBounds(newString, 0, newString.length(),
					mTextRect);
			requiredHeight = mTextRect.height();
		}
		return requiredHeight;
	}

	/**
	 * This method calculates the height required to show the view. All views of
	 * keypad Label, editText and Button text calls this method to retrieve The
	 * total height required.
	 * 
	 * Important:This function needs to be invoked from main thread else view
	 * may not render properly in all screen resolution.
	 * 
	 * @param width
	 *            the width
	 * @return the int
	 */
	public int calculateHeightRequired(final int width) {
		// Assign the width
		mViewGap = Math.round(VIEW_GAP * mDensity);
		// This must run before the first draw. It sets mViewWidth, mViewGap, mLineHeight,
		// mEditTextHeight and the label lines that onDraw uses.
		mViewWidth = width;
		mViewHeight = 0;
		String labelText = "";
		// Only ids 0 and 1 have a label. Any other id gets only the edit box.
		if (mViewId == 0) {
			labelText = mKeypadModel.getTextLabel();
		}
		if (mViewId == 1) {
			labelText = mKeypadModel.getSecondTextLabel();
		}

		// The line height comes from the bounds of the whole label, so a label with a newline
		// measures as one text run.
		mLineHeight = getHeightRequiredForText(labelText);
		if (mLineHeight > 0) {
			calculateLabelHeight();
		}
		mEditTextHeight = Math.round(EDIT_BOX_HEIGHT * mDensity);

		// Example at density 2 with a one-line label 20 px high: gap 10, box 120, total 20 + 10 +
		// 120 + 30 = 180.
		mViewHeight = mViewHeight + mEditTextHeight + (mViewGap * 3);

		return mViewHeight;
	}

	/**
	 * This method is used to calculate height required to show number of lines
	 * of label.
	 */
	private void calculateLabelHeight() {
		// Without this early return, the previous label's lines would stay in mLabelLines, so the
		// label is re-split on every height calculation.
		calculateLabelLines();
		if (mLabelLines.size() > 1) {
			// Any label of two or more lines reserves three line slots, the most drawLabel will
			// draw. Example: line 20, gap 10 gives (20 + 10) * 3 = 90.
			mViewHeight = (mLineHeight + mViewGap) * 3;
		} else {
			mViewHeight = mLineHeight + mViewGap;
		}

	}

	/**
	 * This method is used to calculate label lines.
	 */
	private void calculateLabelLines() {
		mLabelLines.clear();
		String labelText = "";
		if (mViewId == 0) {
			labelText = mKeypadModel.getTextLabel();
		} else if (mViewId == 1) {
			labelText = mKeypadModel.getSecondTextLabel();
		}

		if (!TextUtils.isEmpty(labelText)) {
			int textLength = labelText.length();
			String tempString = "";
			int requiredWidth = 0;
			for (int i = 0; i < textLength; i++) {
				// A newline ends the current line. Consecutive newlines add empty lines, which
				// count toward the three drawn.
				if (labelText.charAt(i) == '\n') {
					mLabelLines.add(tempString);
					tempString = "";

				} else {
					tempString = tempString + labelText.charAt(i);
					requiredWidth = getWidthRequiredForText(tempString);
					// Wrapping is per character, against the width less four gaps. The character
					// that crosses the limit stays on the line just closed, so a wrapped line can
					// be slightly wider than the limit.
					if (requiredWidth > mViewWidth - (mViewGap * 4)) {
						mLabelLines.add(tempString);
						tempString = "";
					}

				}
			}
			// Keeps the trailing text that neither a newline nor the width limit closed.
			if (tempString.length() > 0) {
				mLabelLines.add(tempString);
			}
			// Cleared here on every re-split, and set only by drawLabel when there are more than
			// three lines.
			isEllipsizeRequired = false;
		}
	}

	/**
	 * This method is used to get device density.
	 */
	private void getDeviceDensity() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mDensity = dm.density;
	}

	/**
	 * This method is used to start drawing Keypad.
	 */
	public void startDrawing() {
		shallDrawingStart = true;
		invalidate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (shallDrawingStart) {

			drawLabel(canvas);
			drawEditField(canvas);
		}

	}

	/**
	 * This method is used to draw label as per number of lines calculated. It
	 * performs the drawing and calculates one line and then draws other line
	 * below if label is splitted into multiple lines
	 * 
	 * @param canvas
	 *            the canvas
	 */
	private void drawLabel(final Canvas canvas) {
		int startIndex = ZERO;
		int endIndex = ZERO;
		String labelText = "";
		// The first baseline sits one line height from the top, so the first line's glyphs fit
		// above it.
		mYPosition = mLineHeight;

		// label lines calculated during height calculation
		int totalLines = mLabelLines.size();
		if (mLabelLines != null && totalLines > 0) {
			// Only the first three lines are drawn. The rest are dropped and the third line gets
			// the ellipsis.
			if (totalLines > 3) {
				isEllipsizeRequired = true;
				endIndex = MAXIMUM_LABEL_LINES;
			} else if (totalLines == 3) {
				endIndex = MAXIMUM_LABEL_LINES;
			} else {
				endIndex = totalLines;
			}
			for (int index = startIndex; index < endIndex; index++) {
				if (isEllipsizeRequired && index == endIndex - 1) {
					labelText = mLabelLines.get(index);
					// The last three characters give way to "...", so the line keeps its length.
					// Math.max guards lines shorter than three characters.
					labelText = labelText.substring(0, Math.max(0,
							labelText.length() - ELLIPSIZE_CHARACTERS.length()));
					labelText = labelText + ELLIPSIZE_CHARACTERS;
					canvas.drawText(labelText,
							getLabelStartPostion(labelText), mYPosition,
							mLabelPaint);
				} else {
					canvas.drawText(mLabelLines.get(index),
							getLabelStartPostion(mLabelLines.get(index)),
							mYPosition, mLabelPaint);
				}
				// After the last line only one gap is added. drawEditField adds two more gaps
				// before the box.
				if (index == endIndex - 1) {
					mYPosition = mYPosition + mViewGap;
				} else {
					mYPosition = mYPosition + mLineHeight + mViewGap;
				}
			}
		}
	}

	/**
	 * This method gets the start postion to draw the label as per screen width.
	 * 
	 * @param labelText
	 *            to be drawn.
	 * @return the start position for label
	 */
	private int getLabelStartPostion(String labelText) {
		int startPostionX = 0;
		switch (mLabelPostion) {
		case LEFT:
			// LEFT uses the left bound of the most recently measured string, not a fixed margin.
			startPostionX = mTextRect.left;
			break;
		case CENTER:
			startPostionX = mViewWidth / 2;
			break;
		case RIGHT:
			startPostionX = mViewWidth;
			break;
		}

		// Keeps the anchor from falling left of the measured text bound.
		if (startPostionX < mTextRect.left) {
			startPostionX = mTextRect.left + mViewGap;
		}
		return startPostionX;

	}

	/**
	 * This method is used to draw the editField where user enters the input
	 * string.
	 * 
	 * @param canvas
	 *            the canvas
	 */
	private void drawEditField(final Canvas canvas) {
		int left;
		int requiredWidth = 0;
		// Code for drawing box to display number of characters entered.
		String strForSize = "";
		// The box width is sized for 16 wide "w" glyphs at the input text size, not for the
		// characters actually entered.
		for (int i = 0; i < 16; i++) {
			strForSize = strForSize + CONSTANT_FOR_WIDTH;
		}
		Rect rect = new Rect();
		mPasswordCharPaint.getTextBounds(strForSize, 0, strForSize.length(),
				rect);
		// Adds one gap on each side of the measured run.
		requiredWidth = rect.width() + (mViewGap * 2);

		// The box is centred when it fits. Otherwise it spans the view less one gap on each side.
		if (mViewWidth > requiredWidth) {
			left = (mViewWidth - requiredWidth) / 2;
		} else {
			requiredWidth = mViewWidth - (mViewGap * 2);
			left = mViewGap;
		}

		mYPosition = mYPosition + (2 * mViewGap);
		canvas.drawRect(left, mYPosition, left + requiredWidth, mYPosition
				+ mEditTextHeight, mEditTextPaint);

		// The fill is drawn after the border with the same bounds, so it paints over the inner
		// part of the stroke.
		canvas.drawRect(left, mYPosition, left + requiredWidth, mYPosition
				+ mEditTextHeight, mEditTextBackgroundPaint);

		// The touch hit area is refreshed on every draw. Until the first draw it stays empty, so
		// no touch selects the field.
		mEditTextRect.set(left, mYPosition, left + requiredWidth, mYPosition
				+ mEditTextHeight);

		String inputField = "";
		// Only a count of entered characters is kept, so the field always shows one asterisk per
		// key press.
		for (int i = 0; i < mEditTextCharacterLength; i++) {
			inputField = inputField + ASTERISK;
		}
		StaticLayout text = new StaticLayout(inputField, mTextPaintPassword,
				mEditTextRect.width(), Layout.Alignment.ALIGN_NORMAL,
				mEditTextRect.height(), mEditTextRect.height(),
				false);
		canvas.save();
		// To move the canvas to start drawing the text exactly in center.
		canvas.translate(mEditTextRect.exactCenterX(), mEditTextRect
				.exactCenterY() - (mTextPaintPassword.getTextSize() / 2));
		text.draw(canvas);
		canvas.restore();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welrotec.common.securekeypad.listener.DrawingLifeCycleListener#
	 * stopDrawing()
	 */
	public void stopDrawing() {
		// This does not invalidate. The view keeps its last frame until something else triggers a
		// redraw, which then draws nothing.
		shallDrawingStart = false;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent(final MotionEvent event) {
		int eventAction = event.getAction();

		switch (eventAction) {

		// Only a press inside the edit box is consumed and reported with this view's id. Every
		// other event returns false.
		case MotionEvent.ACTION_DOWN: // Invoked when the user touches the view.
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			// Check if touched point falls in editFieldBox rect.
			if (mEditTextRect.contains(eventX, eventY)) {
				mContainerListener.notifySelectedView(mViewId);
				invalidate();
				// Inform that selection is made.
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:

			break;
		}
		// Inform that selection is not made.
		return false;
	}

	/**
	 * This method is used to set the view state.
	 * 
	 * @param selectState
	 *            the selectState
	 */
	public void setState(final boolean selectState) {

		mIsSelected = selectState;
		// Selection only swaps the border and fill colours. Text and layout stay unchanged.
		if (selectState) {
			mEditTextPaint.setColor(mKeypadModel.getTextBorderFocusColor());
			mEditTextBackgroundPaint.setColor(mKeypadModel
					.getTextFieldBackgroundFocusColor());
		} else {
			mEditTextPaint
					.setColor(mKeypadModel.getTextBorderUnfocusColor());
			mEditTextBackgroundPaint.setColor(mKeypadModel
					.getTextFieldBackgroundUnfocusColor());
		}
		invalidate();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welrotec.common.securekeypad.listener.DrawingLifeCycleListener#isSelected
	 * ()
	 */
	public boolean isSelected() {
		return mIsSelected;
	}

	/**
	 * Gets the length.
	 * 
	 * @return the length
	 */
	public int getLength() {
		return mEditTextCharacterLength;
	}

	public void selectedKeyIndex(int index) {
		switch (index) {
		// Backspace never takes the count below zero.
		case -20: // backspace key
			if (mEditTextCharacterLength > 0) {
				mEditTextCharacterLength--;
			}
			break;
		// The close key leaves the count unchanged.
		case -10: // close key
			break;
		default:
			// Every other index counts as one more entered character, with no upper bound here.
			mEditTextCharacterLength++;
			break;
		}
		invalidate();

	}

	/**
	 * This method is used to clean/null the members.
	 */
	public void clean() {
		// After this the paints and rects are null, so the view must not be drawn, touched or
		// re-measured again.
		mFontMetrics = null;
		mPasswordFontMetrics = null;
		mLabelPaint = null;
		mEditTextPaint = null;
		mPasswordCharPaint = null;
		mEditTextRect = null;
		mTextRect = null;
		mTextPaint = null;
		mEditTextBackgroundPaint = null;

		if (mLabelLines != null && mLabelLines.size() > 0) {
			mLabelLines.clear();
		}
	}

}
