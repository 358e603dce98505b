/*
 * Draws a touch keypad as a grid of equal cells on a Canvas, taking characters, colours, sizes and
 * limits from the shared KeypadModel instance; the bottom-right cell is always backspace and the
 * bottom-left cell is OK unless OK is hidden. The constructor can pad the character array with
 * '\0' blank keys and shuffle key positions through mIndexMap. checkKeypadVisibility must then
 * validate the configuration, fix the grid size and build the paints and arrow bitmaps before
 * startDrawing lets onDraw paint anything. Each draw rebuilds the per-cell list and
 * cell-to-character map that onTouchEvent reads, and each touch event clears that list and
 * requests a redraw. Presses are reported as character indices, -20 for backspace and -10 for OK,
 * while setCurrentlySelectedBoxAndLength feeds back the active field and its length, which decide
 * which keys show as disabled.
 */
package com.welrotec.common.securekeypad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.welrotec.common.securekeypad.listener.ContainerNotificationListener;
import com.welrotec.common.securekeypad.listener.DrawingLifeCycleListener;
import com.welrotec.common.securekeypad.listener.ICommunicationProtocol;
import com.welrotec.common.securekeypad.model.KeypadModel;
import com.welrotec.common.securekeypad.model.KeypadRectModel;
import com.welrotec.common.securekeypad.utils.KeypadStrings;
import com.welrotec.common.securekeypad.utils.PRNGFixes;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * startDrawing and stopDrawing from DrawingLifeCycleListener only toggle shallDrawingStart; the
 * geometry and paints they depend on come from checkKeypadVisibility.
 */
public final class KeypadView extends View implements DrawingLifeCycleListener {

    private static final String TAG = KeypadView.class.getSimpleName();

    /**
     * Floor for getCorrectFont: the size is lowered one unit at a time only while it is above this
     * value.
     */
    private static final int MINIMUM_TEXT_SIZE = 6;

    private static final int ZERO = 0;

    private static final int ONE = 1;

    private static final int TWO = 2;

    private static final int TEN = 10;

    /**
     * Inset in dp around a key's background image; it is multiplied by mDensity before use, so 5
     * dp becomes 10 px at density 2.
     */
    private static final int KEY_BACKGROUND_IMAGE_PADDING = 5;

    /**
     * Set only by startDrawing after a successful validation; while false, onDraw paints nothing.
     */
    private boolean shallDrawingStart;

    private ContainerNotificationListener mContainerNotificationListener;

    private ICommunicationProtocol mCommunicationProtocol;

    private Paint mKeypadPaint, mLinePaint, mTextPaint, mKeypadBackgroundPaint;

    /**
     * mSelectedViewId is 0 for the first entry field and 1 for the second in double password entry
     * mode; mSelectedLength is that field's current length, both supplied through
     * setCurrentlySelectedBoxAndLength.
     */
    private int mViewWidth, mViewHeight, mCellWidth, mCellHeight, mSelectedLength, mSelectedViewId;

    /**
     * mOkRect and mDeleteRect are taken from the grid during drawKeyboard; mFocusedRect is the
     * cell currently shown as pressed.
     */
    private Rect mKeypadRect, mKeyBackgroundImageRect, mCompleteKeypadRect, mFocusedRect, mOkRect, mDeleteRect;

    private Paint mKeyBackgroundPaint;

    /**
     * Rects of cells holding '\0' padding keys, rebuilt on each draw and consulted on ACTION_DOWN
     * so those cells ignore touches.
     */
    private ArrayList<Rect> mKeypadEmptyKeyList;

    /**
     * Character-array indices of the '\0' padding entries the constructor appended.
     */
    private ArrayList<Integer> mEmptyKeysList;

    /**
     * One entry per grid cell in row-major order, rebuilt by drawKeyboard and emptied after every
     * touch event; the touch loop's position in this list is the key into mCharMap.
     */
    private ArrayList<KeypadRectModel> mKeypadModelsList;

    private int mNumberOfRows, mNumberOfColumns;

    /**
     * Cells left over after the characters, OK and backspace are placed, as computed by
     * automaticResizing.
     */
    private int mEmptyKeysCount;

    private Paint mOkTextPaint;

    private Paint mPressedKeyPaint;

    private Paint mPressedKeyTextPaint;

    /**
     * mBackKeyBitmap is whichever arrow drawBackspace chose for the current frame.
     */
    private Bitmap mBackspaceBitmap, mBackspaceBitmapDisable, mBackKeyBitmap;

    private String mErrorMessage;

    private KeypadRectModel mKeypadRectModel;

    private boolean isKeyPressed, mIsOkKeyPressed, mIsDisplayPossible;

    private Paint.FontMetrics mFontMetrics, mOKFontMetrics;

    private float mDensity;

    /**
     * mIndexMap maps a display position to an index in the character array (identity unless the
     * layout is shuffled); mCharMap maps a cell's position in mKeypadModelsList to the display
     * position drawn there.
     */
    private Map<Integer, Integer> mIndexMap, mCharMap;

    /**
     * mCurrentIndex is the display position of the pressed character key, reset to -1 after the
     * key is reported.
     */
    private int mMinimumInputLength, mMaximumInputLength, mCurrentIndex;

    /**
     * mShowOkButton is false only when automatic OK is on and the minimum and maximum lengths are
     * equal, so entry completes on the last key instead.
     */
    private boolean mShowOkButton, mIsAutomaticOKButtonEnabled, mScrambleEmptyKey;

    private Context mContext;

    private KeypadModel mKeypadModel;

    private Bitmap mKeyBitmap;

    private Bitmap mKeyBitmapResized;

    private float mKeyBackgroundImageOpacity;

    private float mKeyDisabledBackgroundImageOpacity;

    private float mKeyHighlightColorOpacity;

    private long mSeed;

    /**
     * Set by adjustKeypad so checkKeypadVisibility keeps the adjusted grid instead of recomputing
     * it from the model's row and column counts.
     */
    private boolean mIsGridAdjusted;

    public KeypadView(Context context, ContainerNotificationListener containerNotificationListener, ICommunicationProtocol communicationProtocol) {
        super(context);
        this.mContext = context;
        mKeypadModel = KeypadModel.getInstance();
        this.mContainerNotificationListener = containerNotificationListener;
        this.mCommunicationProtocol = communicationProtocol;
        this.mKeypadModelsList = new ArrayList<>();
        mFontMetrics = new Paint.FontMetrics();
        mOKFontMetrics = new Paint.FontMetrics();
        mIndexMap = new HashMap<>();

        // The character array belongs to the shared model; later steps append to it and index into
        // it, so it must exist.
        if (mKeypadModel.getCharacterArray() == null) {
            mKeypadModel.setCharacterArray(new ArrayList<Character>());
        }

        // Identity mapping by default: display position n shows character n until
        // checkAndScrambleKeys replaces it.
        for (int i = 0; i < mKeypadModel.getCharacterArray().size(); i++) {
            mIndexMap.put(i, i);
        }
        mCharMap = new HashMap<Integer, Integer>();

        mMinimumInputLength = mKeypadModel.getMinimumInputLength();
        mMaximumInputLength = mKeypadModel.getMaximumInputLength();
        // Example: automatic OK with minimum and maximum both 4 hides the OK key, and the fourth
        // character submits.
        mShowOkButton = !(mKeypadModel.isAutomaticOk() && mMinimumInputLength == mMaximumInputLength);
        mIsAutomaticOKButtonEnabled = mKeypadModel.isAutomaticEnabledOk();

        // Blank-key scrambling is honoured only together with layout randomization.
        if (mKeypadModel.isLayoutRandomization()) {
            mScrambleEmptyKey = mKeypadModel.isEmptyKeyRandomization();
        } else {
            mScrambleEmptyKey = false;
        }
        mKeypadEmptyKeyList = new ArrayList<>();
        mEmptyKeysList = new ArrayList<>();
        mEmptyKeysCount = 0;
        // The grid is sized first to learn how many cells would stay empty; that many '\0' entries
        // are appended to the shared array so the shuffle spreads blanks among the keys. Example:
        // 9 characters on a 3x4 grid with OK needs 11 cells, leaving one blank, so the array grows
        // to 10.
        if (mScrambleEmptyKey) {
            mEmptyKeysList.clear();
            automaticResizing(mKeypadModel.getNumberOfRows(), mKeypadModel.getNumberOfColumns());
            for (int i = 0; i < mEmptyKeysCount; i++) {
                int tempSize = mKeypadModel.getCharacterArray().size();
                mKeypadModel.getCharacterArray().add('\0');
                mEmptyKeysList.add(tempSize);
                mIndexMap.put(tempSize, tempSize);
            }

        }

        // Runs after padding so the '\0' entries are shuffled together with the real characters.
        checkAndScrambleKeys();
        mKeyBitmap = mKeypadModel.getKeyBackgroundImage();
        mKeyBackgroundImageOpacity = mKeypadModel.getKeyBackgroundImageOpacity();
        mKeyDisabledBackgroundImageOpacity = mKeypadModel.getKeyDisabledBackgroundImageOpacity();
        mKeyHighlightColorOpacity = mKeypadModel.getKeyHighlightColorOpacity();

    }

    /**
     * This method is used to set the resize key background image
     * to fit the key correctly without stretching
     */
    private Bitmap getKeyBitmapWithAspectRatio(int reqWidth, int reqHeight) {

        // The scaled image is cached; later calls return the cache whatever size they ask for,
        // until drawKeyboard drops it at the start of the next frame. All cells share one size, so
        // one scale fits every key.
        if (mKeyBitmapResized == null) {

            float bitmapAspectRatio = (float) mKeyBitmap.getWidth()
                    / mKeyBitmap.getHeight();
            int dstWidth;
            int dstHeight;

            // An image smaller than the target in both directions is used as-is, never enlarged.
            if (reqWidth > mKeyBitmap.getWidth()
                    && reqHeight > mKeyBitmap.getHeight()) {

                mKeyBitmapResized = mKeyBitmap;

            } else {

                // Fits the image inside the target keeping its ratio. Example: a 200x100 image
                // (ratio 2) into 80x60 gives 80x40; into 80x30, 80/2=40 exceeds 30, so height is
                // 30 and width 60.
                if ((reqWidth / bitmapAspectRatio) <= reqHeight) {
                    dstWidth = reqWidth;
                    dstHeight = (int) (dstWidth / bitmapAspectRatio);
                } else {
                    dstHeight = reqHeight;
                    dstWidth = (int) (dstHeight * bitmapAspectRatio);
                }

                try {
                    mKeyBitmapResized = Bitmap.createScaledBitmap(mKeyBitmap,
                            dstWidth, dstHeight, true);
                } catch (Exception generalException) {

                    // On failure the error message is passed to the protocol and the host Activity
                    // is finished; the unscaled image is returned so the current draw can
                    // complete.
                    mCommunicationProtocol.onError(generalException.getMessage());
                    if (mContext != null) {
                        ((Activity) mContext).finish();
                    }
                    return mKeyBitmap;
                }
            }
        }

        return mKeyBitmapResized;
    }

    /**
     * This method is to check for characters and other values given by customers
     * if everything is proper then it will display the keypad else report the
     * error message and finish the activity
     */
    public boolean checkKeypadVisibility(int viewWidth, int viewHeight) {

        // Clears any pressed state left from an earlier layout.
        isKeyPressed = false;
        mIsOkKeyPressed = false;

        this.mViewWidth = viewWidth;
        this.mViewHeight = viewHeight;
        // Density must be known before validation, since shouldDisplayKeypad and adjustKeypad
        // measure cells against 30 dp.
        getDeviceDensity();
        // Reset before validation because adjustKeypad may set it during shouldDisplayKeypad.
        mIsGridAdjusted = false;
        mIsDisplayPossible = shouldDisplayKeypad();
        // On invalid configuration the error is reported and the context is cast to Activity and
        // finished, so this view expects an Activity context.
        if (!mIsDisplayPossible) {
            shallDrawingStart = false;
            mCommunicationProtocol.onError(mErrorMessage);
            if (mContext != null) {
                ((Activity) mContext).finish();
            }
            return false;
        }
        // shouldDisplayKeypad may already have resized the grid through adjustKeypad. Otherwise
        // this call computes rows and columns from the model's configured values.
        if (!mIsGridAdjusted) {
            automaticResizing(mKeypadModel.getNumberOfRows(),
                    mKeypadModel.getNumberOfColumns());
        }
        // Integer division: a 1000 px wide view with 3 columns gives 333 px cells, leaving 1 px
        // unused at the right edge.
        mCellWidth = mViewWidth / mNumberOfColumns;
        mCellHeight = mViewHeight / mNumberOfRows;

        /**
         initialize all the paint objects with respective properties
         */
        mKeypadRect = new Rect(ZERO, ZERO, viewWidth, viewHeight);
        mKeypadPaint = new Paint();
        mKeypadPaint.setTextAlign(Paint.Align.LEFT);
        mKeypadPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mKeypadPaint.setColor(Color.BLACK);

        mKeypadBackgroundPaint = new Paint();
        mKeypadBackgroundPaint.setTextAlign(Paint.Align.LEFT);
        mKeypadBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mKeypadPaint.setColor(Color.BLACK);

        mLinePaint = new Paint();
        mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Line width is the configured spacing in dp scaled to pixels; validation caps the spacing
        // at 10.
        mLinePaint.setStrokeWidth(mKeypadModel.getButtonSpacing() * mDensity);
        mLinePaint.setColor(mKeypadModel.getKeypadBorderSpaceColor());

        mTextPaint = new Paint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Metrics read here reflect the paint's default size; drawKeyboard reads them again after
        // the size is set and before placing text.
        mTextPaint.getFontMetrics(mFontMetrics);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mKeypadModel.getButtonCharacterColorNormal());

        // The size is fitted to the cell using "0" as the sample glyph.
        float textFontSize = getCorrectFont(mCellHeight, mCellWidth, mKeypadModel.getKeyTextSize() * mDensity, "0");
        mTextPaint.setTextSize(textFontSize);

        mKeyBackgroundPaint = new Paint();

        mOkTextPaint = new Paint();
        mOkTextPaint.setTextAlign(Paint.Align.CENTER);
        mOkTextPaint.getFontMetrics(mOKFontMetrics);
        mOkTextPaint.setAntiAlias(true);
        mOkTextPaint.setStyle(Paint.Style.FILL);
        mOkTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mOkTextPaint.setColor(mKeypadModel.getButtonCharacterColorNormal());

        // The OK label is fitted on its own because it is wider than a single character.
        float textFontSizeok = getCorrectFont(mCellHeight, mCellWidth, mKeypadModel.getKeyTextSize() * mDensity, KeypadStrings.OK_BUTTON_LABEL);
        mOkTextPaint.setTextSize(textFontSizeok);

        mPressedKeyPaint = new Paint();

        mPressedKeyTextPaint = new Paint();
        mPressedKeyTextPaint.setTextAlign(Paint.Align.CENTER);
        mPressedKeyTextPaint.getFontMetrics(mFontMetrics);
        mPressedKeyTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPressedKeyTextPaint.setColor(mKeypadModel.getButtonCharacterColorSelected());
        // Uses the normal key size so the pressed text lands exactly over the normal text.
        mPressedKeyTextPaint.setTextSize(textFontSize);

        int backspaceDefaultcolor = mKeypadModel.getButtonCharacterColorNormal();
        // The arrow is sized from the cell, so it must be built after the cell size is computed.
        mBackspaceBitmap = createArrowBitmap(backspaceDefaultcolor);

        int deleteToBeColor = mKeypadModel.getButtonCharacterColorDisabled();
        // A normal colour of 0 equals the arrow's transparent background, and changeColor swaps
        // every pixel of the old colour, so recolouring would fill the whole square; a new arrow
        // is drawn instead.
        if (backspaceDefaultcolor == 0) {
            mBackspaceBitmapDisable = createArrowBitmap(deleteToBeColor);
        } else {
            mBackspaceBitmapDisable = changeColor(mBackspaceBitmap, backspaceDefaultcolor, deleteToBeColor);

        }
        return true;

    }

    @Override
    public void startDrawing() {
        // Drawing is enabled only if the last validation passed.
        if (mIsDisplayPossible) {
            shallDrawingStart = true;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shallDrawingStart) {

            // Fills the whole view before the keys are painted over it.
            canvas.drawRect(mKeypadRect, mKeypadBackgroundPaint);
            drawKeyboard(canvas);
        }
    }

    /**
     * Paints in layers: the first pass lays out cells row by row with the enabled gradient and key
     * image; the second overlays disabled states for OK, backspace and empty keys; then the
     * pressed highlight, the labels and finally the grid lines.
     */
    private void drawKeyboard(Canvas canvas) {

        // Both lists are rebuilt from scratch each frame, since touch handling reads them.
        this.mKeypadModelsList.clear();
        mKeypadEmptyKeyList.clear();
        // Dropping the cached scale makes the first image request of this frame rescale to the
        // current cell size; only a scaled copy is recycled, never the model's original image.
        if (mKeyBitmapResized != null) {

            if (mKeyBitmapResized != mKeyBitmap && !mKeyBitmapResized.isRecycled()) {
                mKeyBitmapResized.recycle();
            }
            mKeyBitmapResized = null;
        }

        if (mCharMap != null) {
            mCharMap.clear();
        }
        // Counts character cells, skipping OK and backspace, to look up each cell's display
        // position.
        int indexToUpdate = 0;

        int size = mKeypadModel.getCharacterArray().size();
        for (int row = 0; row < mNumberOfRows; row++) {

            for (int column = 0; column < mNumberOfColumns; column++) {

                mKeypadRectModel = new KeypadRectModel();

                mCompleteKeypadRect = new Rect(mCellWidth * column, mCellHeight
                        * row, mCellWidth * column + mCellWidth, mCellHeight
                        + mCellHeight * row);

                mKeypadRectModel.setRect(mCompleteKeypadRect);
                this.mKeypadModelsList.add(mKeypadRectModel);

                // A cell whose display position maps to a padding index is marked empty; the two
                // bottom corners are excluded because they hold backspace and OK.
                if (mScrambleEmptyKey) {
                    if (mEmptyKeysList.contains(mIndexMap.get(indexToUpdate))) {

                        if (!(((row == mNumberOfRows - 1)
                                && (column == mNumberOfColumns - 1) || ((row == mNumberOfRows - 1) && (column == ZERO))))) {
                            mKeypadEmptyKeyList.add(mCompleteKeypadRect);

                        }

                    }
                }

                // The bottom-right cell is always backspace and the bottom-left cell is OK.
                if (row == mNumberOfRows - ONE
                        && column == mNumberOfColumns - ONE) {

                    mDeleteRect = mCompleteKeypadRect;

                } else if (row == mNumberOfRows - ONE && column == ZERO) {

                    // With OK hidden mOkRect stays null, so the later passes treat this cell as an
                    // ordinary key.
                    if (mShowOkButton) {
                        mOkRect = mCompleteKeypadRect;
                    }

                } else {

                    indexToUpdate++;
                }

                // The gradient runs from this cell's top to its bottom, so a new shader is made
                // for each cell.
                mKeypadPaint.setShader(getButtonEnabledShader(mCompleteKeypadRect));
                canvas.drawRect(mCompleteKeypadRect, mKeypadPaint);

                if (mKeyBitmap != null) {

                    // Example: a 100x80 cell at density 2 gets a 10 px inset, giving an 80x60
                    // image area.
                    mKeyBackgroundImageRect = getResizeKeyBackgroundRect(
                            mCompleteKeypadRect, (int) (mDensity * KEY_BACKGROUND_IMAGE_PADDING));

                    canvas.drawRect(mKeyBackgroundImageRect, mKeypadPaint);

                    // Opacity 0..1 becomes alpha 0..255; 0.5 gives Math.round(127.5) = 128.
                    mKeyBackgroundPaint.setAlpha(Math.round(mKeyBackgroundImageOpacity * 255f));

                    canvas.drawBitmap(getKeyBitmapWithAspectRatio(mKeyBackgroundImageRect.width(), mKeyBackgroundImageRect.height()), null, mKeyBackgroundImageRect, mKeyBackgroundPaint);

                }

            }
        }

        // Separate paint so disabled overlays don't change mKeypadPaint's shader.
        Paint paint = new Paint();

        // charactersIndex and keyIndex count non-OK, non-backspace cells in the unshuffled and
        // shuffled paths; actualSize is the array length including padding.
        int actualSize = size, charactersIndex = 0, keyIndex = 0;

        for (KeypadRectModel kb : mKeypadModelsList) {

            Rect rect = kb.getRect();
            // OK is greyed when, in double entry on the second field, the two fields' lengths
            // differ; with automatic enabling it is also greyed while the length is below the
            // minimum. Example: minimum 4 and a field holding 3 greys it.
            if (rect.equals(mOkRect)) {

                if (!mIsAutomaticOKButtonEnabled) {

                    if (mKeypadModel.isDoublePasswordEntryMode()) {

                        if (mSelectedViewId == ONE) {

                            int fromSize = mContainerNotificationListener
                                    .getEditTextLength(ZERO);

                            int toSize = mContainerNotificationListener
                                    .getEditTextLength(ONE);

                            if (fromSize != toSize) {

                                paint.setShader(getButtonDisabledShader(rect));
                                canvas.drawRect(rect, paint);

                            }
                        }
                    }
                } else {

                    if (mKeypadModel.isDoublePasswordEntryMode()) {
                        if (mSelectedViewId == ONE) {

                            int fromSize = mContainerNotificationListener
                                    .getEditTextLength(ZERO);

                            int toSize = mContainerNotificationListener
                                    .getEditTextLength(ONE);

                            if (mSelectedLength < mMinimumInputLength) {

                                paint.setShader(getButtonDisabledShader(rect));
                                canvas.drawRect(rect, paint);

                            }

                            if (fromSize != toSize) {

                                paint.setShader(getButtonDisabledShader(rect));
                                canvas.drawRect(rect, paint);
                            }

                        } else {

                            if (mSelectedLength < mMinimumInputLength) {

                                paint.setShader(getButtonDisabledShader(rect));
                                canvas.drawRect(rect, paint);

                            }
                        }
                    } else {

                        if (mSelectedLength < mMinimumInputLength) {
                            paint.setShader(getButtonDisabledShader(rect));
                            canvas.drawRect(rect, paint);

                        }
                    }
                }

            } else if (rect.equals(mDeleteRect)) {

                // Backspace is greyed while the field is empty.
                if (mSelectedLength <= ZERO) {
                    paint.setShader(getButtonDisabledShader(rect));
                    canvas.drawRect(rect, paint);
                }

            } else {

                if (mScrambleEmptyKey) {

                    // The cell's character is found through the shuffle map; a '\0' padding entry
                    // is drawn disabled with the dimmer image opacity.
                    int charFromMap = mKeypadModel.getCharacterArray().get(mIndexMap.get(keyIndex));
                    if (charFromMap == '\0') {
                        paint.setShader(getButtonDisabledShader(rect));
                        canvas.drawRect(rect, paint);

                        if (mKeyBitmap != null) {

                            Rect cKeyBackgroundImageRect = getResizeKeyBackgroundRect(
                                    rect, (int) (mDensity * KEY_BACKGROUND_IMAGE_PADDING));

                            canvas.drawRect(cKeyBackgroundImageRect, paint);
                            mKeyBackgroundPaint.setAlpha(Math.round(mKeyDisabledBackgroundImageOpacity * 255f));
                            // Scales using the first pass's inset rect, which has the same size as
                            // this cell's.
                            canvas.drawBitmap(getKeyBitmapWithAspectRatio(mKeyBackgroundImageRect.width(), mKeyBackgroundImageRect.height()), null,
                                    cKeyBackgroundImageRect, mKeyBackgroundPaint);

                        }

                        if (!mKeypadEmptyKeyList.contains(rect)) {
                            mKeypadEmptyKeyList.add(rect);

                        }

                    } else {

                        paint.setShader(getButtonEnabledShader(rect));
                        canvas.drawRect(rect, paint);

                        if (mKeyBitmap != null) {

                            Rect cKeyBackgroundImageRect = getResizeKeyBackgroundRect(
                                    rect, (int) (mDensity * KEY_BACKGROUND_IMAGE_PADDING));

                            canvas.drawRect(cKeyBackgroundImageRect, paint);

                            mKeyBackgroundPaint.setAlpha(Math.round(mKeyBackgroundImageOpacity * 255f));

                            canvas.drawBitmap(getKeyBitmapWithAspectRatio(mKeyBackgroundImageRect.width(), mKeyBackgroundImageRect.height()), null,
                                    cKeyBackgroundImageRect, mKeyBackgroundPaint);

                        }

                    }
                    keyIndex++;

                } else {

                    // Without scrambling, cells beyond the end of the array are drawn disabled.
                    // Example: 9 characters on a 3x4 grid with OK leave 10 character cells, so the
                    // tenth (index 9 >= 9) is disabled.
                    if (charactersIndex >= actualSize) {

                        paint.setShader(getButtonDisabledShader(rect));
                        canvas.drawRect(rect, paint);

                        if (mKeyBitmap != null) {

                            Rect cKeyBackgroundImageRect = getResizeKeyBackgroundRect(
                                    rect, (int) (mDensity * KEY_BACKGROUND_IMAGE_PADDING));

                            canvas.drawRect(cKeyBackgroundImageRect, paint);

                            mKeyBackgroundPaint.setAlpha(Math.round(mKeyDisabledBackgroundImageOpacity * 255f));

                            canvas.drawBitmap(getKeyBitmapWithAspectRatio(mKeyBackgroundImageRect.width(), mKeyBackgroundImageRect.height()),
                                    null, cKeyBackgroundImageRect, mKeyBackgroundPaint);

                        }

                    }

                    charactersIndex++;
                }
            }
        }

        // With a key image, the highlight takes the configured opacity so the image shows through.
        if (isKeyPressed && mKeypadModel.isVisibleButtonPress()) {
            mPressedKeyPaint.setShader(getButtonFocusedShader(mFocusedRect));

            if (mKeyBitmap != null) {
                mPressedKeyPaint.setAlpha(Math.round(mKeyHighlightColorOpacity * 255f));
            }

            canvas.drawRect(mFocusedRect, mPressedKeyPaint);
        }

        int index = 0;
        // Re-read now that the text size is set, so the vertical centring below uses real metrics.
        mTextPaint.getFontMetrics(mFontMetrics);

        for (int i = 0; i < mKeypadModelsList.size(); i++) {

            Rect rect = this.mKeypadModelsList.get(i).getRect();

            if (mShowOkButton && mOkRect.equals(rect)) {
                drawOkButtonText(canvas);

            } else if (rect.equals(mDeleteRect)) {

                drawBackspace(canvas);

            } else {

                float pointX = rect.exactCenterX();

                // Ascent is negative and descent positive, so this offsets the baseline to centre
                // the glyph; ascent -28 and descent 8 give +10 px from the cell centre.
                float pointY = -((mFontMetrics.ascent + mFontMetrics.descent) / TWO)
                        + rect.exactCenterY();

                // Cells past the array length get no text and no mCharMap entry, so onTouchEvent
                // rejects them.
                if (index < size) {

                    canvas.drawText(mKeypadModel.getCharacterArray().get(mIndexMap.get(index)).toString(), pointX, pointY, mTextPaint);

                    mCharMap.put(i, index);

                    index++;
                }
            }
        }

        if (isKeyPressed && mFocusedRect != null
                && mKeypadModel.isVisibleButtonPress()) {

            if (!mFocusedRect.equals(mOkRect)
                    && !mFocusedRect.equals(mDeleteRect)) {

                mPressedKeyTextPaint.setColor(mKeypadModel.getButtonCharacterColorSelected());

                float pointX = mFocusedRect.exactCenterX();

                float pointY = -((mFontMetrics.ascent + mFontMetrics.descent) / TWO)
                        + mFocusedRect.exactCenterY();
                // mCurrentIndex is -1 after a release, so no pressed text is drawn then.
                if (mCurrentIndex >= 0) {
                    canvas.drawText("" + String.valueOf(mKeypadModel.getCharacterArray().get(mIndexMap.get(mCurrentIndex))), pointX,
                            pointY, mPressedKeyTextPaint);

                }
            }
        }

        // Vertical lines stop at rows × cell height, which can fall short of the view bottom by
        // the division remainder; horizontal lines span the full view width.
        for (int column = 0; column <= mNumberOfColumns; column++) {
            canvas.drawLine(column * mCellWidth, ZERO, column * mCellWidth,
                    mCellHeight * mNumberOfRows, mLinePaint);
        }

        for (int row = 0; row <= mNumberOfRows; row++) {
            canvas.drawLine(0, mCellHeight * row, mViewWidth, mCellHeight * row,
                    mLinePaint);
        }

    }

    private void drawBackspace(Canvas canvas) {

        // The greyed arrow is used while the field is empty.
        if (mSelectedLength <= ZERO) {
            mBackKeyBitmap = mBackspaceBitmapDisable;
        } else {
            mBackKeyBitmap = mBackspaceBitmap;
        }

        // Integer arithmetic centres the arrow in the backspace cell.
        float left = mDeleteRect.left + (mDeleteRect
                .width() - mBackKeyBitmap.getWidth()) / 2;
        float top = mDeleteRect.top + (mDeleteRect.height() - mBackKeyBitmap
                .getHeight()) / 2;

        if (isKeyPressed && mFocusedRect != null
                && mFocusedRect.equals(mDeleteRect)
                && mKeypadModel.isVisibleButtonPress()) {

            // A new arrow in the selected colour is built for each frame in which backspace shows
            // as pressed.
            mBackKeyBitmap = createArrowBitmap(mKeypadModel.getButtonCharacterColorSelected());

        }

        // mKeyBackgroundImageRect still holds the last cell of the first pass, which is the
        // bottom-right backspace cell, so the dimmed image lands on that key.
        if ((mKeyBitmap != null) && (mSelectedLength <= ZERO)) {

            mKeyBackgroundPaint.setAlpha(Math.round(mKeyDisabledBackgroundImageOpacity * 255f));

            canvas.drawBitmap(getKeyBitmapWithAspectRatio(mKeyBackgroundImageRect.width(), mKeyBackgroundImageRect.height()), null,
                    mKeyBackgroundImageRect, mKeyBackgroundPaint);

        }

        canvas.drawBitmap(mBackKeyBitmap, left, top, mKeypadPaint);

    }

    private void drawOkButtonText(Canvas canvas) {

        // Without automatic enabling the label stays normal; with it, the label is greyed while
        // the length is below a non-zero minimum. In double entry on the second field, unequal
        // field lengths also grey it.
        int color;
        if (mKeypadModel.isDoublePasswordEntryMode()) {
            if (!mIsAutomaticOKButtonEnabled) {
                color = mKeypadModel.getButtonCharacterColorNormal();
            } else {
                if (mMinimumInputLength > ZERO
                        && mSelectedLength < mMinimumInputLength) {
                    color = mKeypadModel.getButtonCharacterColorDisabled();
                } else {
                    color = mKeypadModel.getButtonCharacterColorNormal();
                }
            }
            if (mSelectedViewId == ONE) {
                int fromSize = mContainerNotificationListener
                        .getEditTextLength(ZERO);
                int toSize = mContainerNotificationListener
                        .getEditTextLength(ONE);
                if (fromSize != toSize) {

                    color = mKeypadModel.getButtonCharacterColorDisabled();

                }
            }

        } else {

            if (!mIsAutomaticOKButtonEnabled) {
                color = mKeypadModel.getButtonCharacterColorNormal();
            } else {
                if (mMinimumInputLength > ZERO
                        && mSelectedLength < mMinimumInputLength) {
                    color = mKeypadModel.getButtonCharacterColorDisabled();
                } else {
                    color = mKeypadModel.getButtonCharacterColorNormal();
                }
            }

        }

        // Metrics come from the OK paint, whose size differs from the key text size.
        mOkTextPaint.getFontMetrics(mOKFontMetrics);
        mOkTextPaint.setColor(color);

        float pointX = mOkRect.exactCenterX();

        float pointY = -((mOKFontMetrics.ascent + mOKFontMetrics.descent) / TWO)
                + mOkRect.exactCenterY();

        canvas.drawText(KeypadStrings.OK_BUTTON_LABEL, pointX, pointY, mOkTextPaint);

        if (isKeyPressed && mFocusedRect != null
                && mFocusedRect.equals(mOkRect)
                && mKeypadModel.isVisibleButtonPress()) {

            // Draws the pressed colour over the normal label, then restores the normal colour.
            mOkTextPaint.setColor(mKeypadModel.getButtonCharacterColorSelected());
            canvas.drawText(KeypadStrings.OK_BUTTON_LABEL, pointX, pointY,
                    mOkTextPaint);
            mOkTextPaint.setColor(mKeypadModel.getButtonCharacterColorNormal());

        }

        // When greyed and a key image exists, the image is redrawn dimmed and the label drawn
        // again on top so the image doesn't hide it.
        if ((color == mKeypadModel.getButtonCharacterColorDisabled()) && (mKeyBitmap != null)) {

            mKeyBackgroundPaint.setAlpha(Math.round(mKeyDisabledBackgroundImageOpacity * 255f));
            Rect okKeyBackgroundImageRect = getResizeKeyBackgroundRect(
                    mOkRect, (int) (mDensity * KEY_BACKGROUND_IMAGE_PADDING));
            canvas.drawRect(okKeyBackgroundImageRect, mKeyBackgroundPaint);
            canvas.drawBitmap(getKeyBitmapWithAspectRatio(mKeyBackgroundImageRect.width(), mKeyBackgroundImageRect.height()), null, okKeyBackgroundImageRect, mKeyBackgroundPaint);

            canvas.drawText(KeypadStrings.OK_BUTTON_LABEL, pointX, pointY, mOkTextPaint);

        }
    }

    /**
     * Returns a new rect inset by spaceGap on every side, leaving the given rect unchanged.
     */
    private Rect getResizeKeyBackgroundRect(Rect keypadRect, int spaceGap) {

        Rect destRect = new Rect(keypadRect);

        destRect.left += spaceGap;
        destRect.top += spaceGap;

        destRect.right -= spaceGap;
        destRect.bottom -= spaceGap;
        return destRect;
    }

    @Override
    public void stopDrawing() {
        // Only stops painting; layout and paints stay for the next startDrawing.
        shallDrawingStart = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Down picks and marks the key under the finger; up commits it only if the finger is still
        // inside the same key, so sliding off cancels the press.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                boolean checkKeys = true;
                int i = ZERO;
                for (; i < this.mKeypadModelsList.size(); i++) {

                    Rect rect = this.mKeypadModelsList.get(i).getRect();
                    // Rect.contains excludes the right and bottom edges, so neighbouring cells
                    // never both match one point.
                    if (rect != null
                            && rect.contains((int) event.getX(),
                            (int) event.getY())) {
                        checkKeys = true;
                    } else {
                        checkKeys = false;
                    }
                    if (checkKeys) {
                        if (mShowOkButton && rect.equals(mOkRect)) {

                            // Marks OK as pressed only if it is currently allowed; the OK action
                            // itself runs on release.
                            handleOkButtonPressed(ZERO);

                        } else {
                            if (rect.equals(mDeleteRect)) {

                                // Backspace is reported right away on down, with code -20 to both
                                // listeners, and only if there is something to delete.
                                if (mSelectedLength > ZERO) {
                                    mFocusedRect = mDeleteRect;
                                    isKeyPressed = true;
                                    mContainerNotificationListener.keyPressWithIndex(mSelectedViewId, -20);
                                    mCommunicationProtocol.keyPressWithIndexForTextField(-20, mSelectedViewId);
                                }
                                break;

                            } else {

                                // A full field ignores further character keys.
                                if (mSelectedLength == mMaximumInputLength) {
                                    isKeyPressed = false;
                                    return true;
                                }
                                if (i < this.mKeypadModelsList.size()) {
                                    mFocusedRect = this.mKeypadModelsList.get(i).getRect();
                                    isKeyPressed = true;
                                    // Cells without a drawn character or holding a blank key
                                    // return false, which per Android's touch dispatch means no
                                    // later events of this gesture are delivered.
                                    if (mCharMap == null) {
                                        break;
                                    } else if (mCharMap.containsKey(i)) {

                                        if (mScrambleEmptyKey) {
                                            if (mKeypadEmptyKeyList
                                                    .contains(rect)) {
                                                isKeyPressed = false;
                                                return false;
                                            }

                                        }

                                        // Remembers the display position; the character is
                                        // reported on release.
                                        mCurrentIndex = mCharMap.get(i);
                                        break;
                                    } else {
                                        isKeyPressed = false;
                                        return false;

                                    }

                                }
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                if (isKeyPressed) {

                    // OK commits only if its down press was accepted, the release is inside OK and
                    // OK is the focused cell.
                    if (mIsOkKeyPressed && mShowOkButton
                            && mOkRect.contains((int) event.getX(),
                            (int) event.getY())
                            && mFocusedRect.equals(mOkRect)) {

                        handleOkButtonPressed(ONE);

                    } else if (mDeleteRect.contains((int) event.getX(),
                            (int) event.getY())
                            && mFocusedRect.equals(mDeleteRect)) {
                        // backspace is already reported on ACTION_DOWN
                    } else if ((mFocusedRect != null)
                            && (mFocusedRect.contains((int) event.getX(),
                            (int) event.getY()))) {

                        if (mSelectedLength == mMaximumInputLength) {

                            return true;

                        }

                        // The report carries the character-array index from mIndexMap, not the
                        // display position, so the receiver sees the same index whatever the
                        // shuffle.
                        mContainerNotificationListener.keyPressWithIndex(mSelectedViewId, mIndexMap.get(mCurrentIndex));
                        mCommunicationProtocol.keyPressWithIndexForTextField(mIndexMap.get(mCurrentIndex), mSelectedViewId);

                        // With OK hidden, entry completes automatically once mSelectedLength, as
                        // last set through setCurrentlySelectedBoxAndLength, equals the fixed
                        // length.
                        if (!mShowOkButton) {
                            if ((mSelectedLength == mMinimumInputLength)
                                    && (mMaximumInputLength == mMinimumInputLength)) {
                                handleOkButtonPressed(ONE);
                            }
                        }

                        mCurrentIndex = -1;
                    }

                    // Press state is cleared on every release, including ones outside the key.
                    setKeypressedOff();
                }

                break;

        }

        // The cell list is refilled by the redraw that invalidate requests.
        mKeypadModelsList.clear();
        mKeypadEmptyKeyList.clear();

        invalidate();

        return true;
    }

    /**
     * @param actionType (0 for ACTION_DOWN, 1 for ACTION_UP)
     * To handle OK Button Press operation
     */
    private void handleOkButtonPressed(int actionType) {
        // Action 0 only decides whether OK shows as pressed: it needs the minimum length (when
        // automatic enabling is on) and, on the second field in double entry, equal field lengths.
        // Action 1 performs the OK behaviour.
        switch (actionType) {
            case ZERO:

                if (mKeypadModel.isDoublePasswordEntryMode()) {

                    int fromSize = mContainerNotificationListener
                            .getEditTextLength(ZERO);
                    int toSize = mContainerNotificationListener
                            .getEditTextLength(ONE);

                    if (mIsAutomaticOKButtonEnabled) {

                        if (mSelectedViewId == ZERO) {
                            if (mMinimumInputLength == ZERO) {
                                mFocusedRect = mOkRect;
                                setKeypressedOn();

                            } else {

                                if (mSelectedLength >= mMinimumInputLength) {
                                    mFocusedRect = mOkRect;
                                    setKeypressedOn();
                                } else {
                                    setKeypressedOff();
                                }

                            }

                        } else {

                            if (mMinimumInputLength == ZERO) {
                                mFocusedRect = mOkRect;
                                setKeypressedOn();
                            } else if (mSelectedLength >= mMinimumInputLength) {
                                mFocusedRect = mOkRect;
                                setKeypressedOn();
                            } else {
                                setKeypressedOff();
                            }
                            // Example: minimum 4, first field 4 and second field 4 leaves OK
                            // pressed; a second field of 3 clears it.
                            if (fromSize != toSize) {
                                setKeypressedOff();
                            }
                        }
                    } else {

                        if (mSelectedViewId == ZERO) {
                            mFocusedRect = mOkRect;
                            setKeypressedOn();
                        } else {
                            if (fromSize != toSize) {
                                setKeypressedOff();
                            } else {
                                mFocusedRect = mOkRect;
                                setKeypressedOn();
                            }
                        }
                    }
                } else {

                    if (mIsAutomaticOKButtonEnabled) {
                        if (mMinimumInputLength == ZERO) {
                            mFocusedRect = mOkRect;
                            setKeypressedOn();
                        } else {
                            if (mSelectedLength >= mMinimumInputLength) {
                                mFocusedRect = mOkRect;
                                setKeypressedOn();
                            } else {
                                setKeypressedOff();
                            }
                        }
                    } else {
                        mFocusedRect = mOkRect;
                        setKeypressedOn();
                    }
                }

                break;
            case ONE:

                int fromSize = mContainerNotificationListener
                        .getEditTextLength(ZERO);
                int toSize = mContainerNotificationListener
                        .getEditTextLength(ONE);
                if (mKeypadModel.isDoublePasswordEntryMode()) {

                    // On the first field OK moves focus to the second field rather than
                    // submitting.
                    if (mSelectedViewId == ZERO) {
                        mContainerNotificationListener
                                .moveFocusToNextTextbox();
                        if (!mShowOkButton) {

                            if ((mSelectedLength == mMinimumInputLength)
                                    && (mMaximumInputLength == mMinimumInputLength)) {
                                onOKClick();
                            }
                        }
                        setKeypressedOff();
                    } else {
                        // On the second field with a fixed length, OK is sent only if both fields
                        // match in length; otherwise OK is always sent.
                        if ((mSelectedLength == mMinimumInputLength)
                                && (mMaximumInputLength == mMinimumInputLength)) {
                            if (fromSize == toSize) {

                                onOKClick();

                            }

                            setKeypressedOff();
                        } else {

                            onOKClick();
                            setKeypressedOff();

                        }
                    }
                } else {

                    onOKClick();
                    setKeypressedOff();

                }
                break;
        }

    }

    private void setKeypressedOn() {
        isKeyPressed = true;
        mIsOkKeyPressed = true;
    }

    private void setKeypressedOff() {
        isKeyPressed = false;
        mIsOkKeyPressed = false;
    }

    /**
     * Reports OK as code -10 for the active field and gives keyboard-tap haptic feedback.
     */
    private void onOKClick() {
        if (this.mCommunicationProtocol != null) {
            this.mCommunicationProtocol.keyPressWithIndexForTextField(-10, mSelectedViewId);
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }

    }

    /**
     * The active field and its length drive which keys draw disabled, so a redraw is requested.
     */
    public void setCurrentlySelectedBoxAndLength(int viewId, int length) {
        mSelectedViewId = viewId;
        mSelectedLength = length;
        invalidate();
    }

    /**
     * This method is used to clean all the resources held by this view.
     */
    public void clean() {


        // Paints and lists are set to null here, so the view cannot be drawn or touched again
        // afterwards.
        mKeypadRect = null;
        mKeypadPaint = null;
        mKeypadBackgroundPaint = null;
        mFontMetrics = null;
        mOKFontMetrics = null;
        mLinePaint = null;
        mKeyBackgroundImageRect = null;
        mCompleteKeypadRect = null;
        mKeypadRectModel = null;
        mDeleteRect = null;
        mOkRect = null;
        mOkTextPaint = null;
        mTextPaint = null;
        mPressedKeyPaint = null;
        mFocusedRect = null;
        mPressedKeyTextPaint = null;
        mKeyBackgroundPaint = null;
        mKeypadEmptyKeyList = null;
        mEmptyKeysList = null;
        if (mKeypadModelsList != null) {
            mKeypadModelsList.clear();
            mKeypadModelsList.trimToSize();
            mKeypadModelsList = null;
        }

        if (mCharMap != null && mCharMap.size() > 0) {

            mCharMap.clear();
        }

        if (mIndexMap != null && mIndexMap.size() > 0) {

            mIndexMap.clear();
        }

        // These arrows were created by this view, so they are recycled here.
        if (mBackspaceBitmap != null && !mBackspaceBitmap.isRecycled()) {
            mBackspaceBitmap.recycle();
            mBackspaceBitmap = null;
        }

        if (mBackspaceBitmapDisable != null && !mBackspaceBitmapDisable.isRecycled()) {
            mBackspaceBitmapDisable.recycle();
            mBackspaceBitmapDisable = null;
        }

        // mBackKeyBitmap usually points at one of the arrows just recycled and is skipped by the
        // isRecycled check; a pressed-state arrow built by drawBackspace is recycled here.
        if (mBackKeyBitmap != null && !mBackKeyBitmap.isRecycled()) {
            mBackKeyBitmap.recycle();
            mBackKeyBitmap = null;
        }

        // The key background is the shared model's bitmap, so only the reference is dropped.
        mKeyBitmap = null;

        // A scaled copy is recycled, but not when it is the model's own image.
        if (mKeyBitmapResized != null && mKeyBitmapResized != mKeypadModel.getKeyBackgroundImage() && !mKeyBitmapResized.isRecycled()) {
            mKeyBitmapResized.recycle();
            mKeyBitmapResized = null;
        }

        if (mKeypadEmptyKeyList != null) {
            mKeypadEmptyKeyList.clear();
            mKeypadEmptyKeyList = null;

        }

        if (mEmptyKeysList != null) {
            mEmptyKeysList.clear();
            mEmptyKeysList = null;
        }

    }

    private void getDeviceDensity() {

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Scale from dp to pixels, for example 2.0 on an xhdpi screen.
        mDensity = dm.density;

    }

    /**
     * This method is to adjust the Number of Rows and Columns of keypad
     */
    private void automaticResizing(int row, int col) {

        // Shrinks the grid to what the keys need: every character plus OK and backspace, or plus
        // backspace only when OK is hidden. Whole rows are removed while the spare cells cover a
        // row, then whole columns, and the same is repeated with columns first.
        int rows = row, cols = col;

        // Counts every array entry, including '\0' padding the constructor appended.
        int sizeOfCharacters = mKeypadModel.getCharacterArray().size();
        sizeOfCharacters = mKeypadModel.isAutomaticOk()
                && mKeypadModel.getMinimumInputLength() == mKeypadModel
                .getMaximumInputLength() ? sizeOfCharacters + ONE
                : sizeOfCharacters + TWO;

        int emptycell = 0;
        int cellset = 0;

        // Example: 10 characters with OK need 12 cells; a 5x5 grid has 13 spare, so two rows go
        // (13-5-5=3), then one column of 3 (3-3=0), giving 3x4 with no blanks.
        if (((rows * cols) - sizeOfCharacters) >= rows) {
            emptycell = (rows * cols) - sizeOfCharacters;
            cellset = cols;
            while ((emptycell - cellset) >= 0) {
                emptycell = emptycell - cellset;
                rows--;
            }
            cellset = rows;
            while ((emptycell - cellset) >= 0) {
                emptycell = emptycell - cellset;
                cols--;
            }
        }

        if (((rows * cols) - sizeOfCharacters) >= cols) {
            emptycell = (rows * cols) - sizeOfCharacters;
            cellset = rows;
            while ((emptycell - cellset) >= 0) {
                emptycell = emptycell - cellset;
                cols--;
            }
            cellset = cols;
            while ((emptycell - cellset) >= 0) {
                emptycell = emptycell - cellset;
                rows--;
            }
        }

        this.mNumberOfRows = rows;
        this.mNumberOfColumns = cols;

        // Cells still spare after shrinking, the number of blank keys the constructor may add.
        this.mEmptyKeysCount = (this.mNumberOfRows * this.mNumberOfColumns) - sizeOfCharacters;

    }

    private void checkAndScrambleKeys() {
        if (mKeypadModel.isLayoutRandomization()) {
            PRNGFixes.apply();

            SecureRandom secureRandom = new SecureRandom();
            long generatedSeedValue = secureRandom.nextLong();
            // The model's seed plus a SecureRandom value (long addition wraps on overflow) seeds
            // java.util.Random, so the layout changes on each construction.
            mSeed = mKeypadModel.getSeed() + generatedSeedValue;
            Random random = new Random();
            random.setSeed(mSeed);
            ArrayList<Integer> newMap = new ArrayList<>();
            for (int i = 0; i < mKeypadModel.getCharacterArray().size(); i++) {
                newMap.add(i, i);

            }

            // Fisher–Yates shuffle of the positions. Example: [0,1,2] with i=2 drawing 0 gives
            // [2,1,0]; i=1 drawing 1 leaves it, so display position 0 shows character 2.
            for (int i = newMap.size() - 1; i > 0; i--) {
                int index = random.nextInt(i + 1);

                Integer temp = newMap.get(index);
                newMap.set(index, newMap.get(i));
                newMap.set(i, temp);
            }

            for (int i = 0; i < mKeypadModel.getCharacterArray().size(); i++) {
                // The permutation becomes display position → character index, covering padding
                // entries too.
                mIndexMap.put(i, newMap.get(i));
            }

        }
    }

    /**
     * Check all the entered values and if everything is proper then return true else return false
     */
    private boolean shouldDisplayKeypad() {
        boolean isEverythingValid;
        // Checks run in a fixed order and the first failure sets the message that is reported.
        mErrorMessage = KeypadStrings.ERROR_GENERIC;

        int numberOfCharacters = 0;
        int numberOfCells = 0;
        if (mKeypadModel.getCharacterArray() == null) {
            mErrorMessage = KeypadStrings.ERROR_CHARACTER_LIST_EMPTY;
            isEverythingValid = false;

        } else {
            if (!mScrambleEmptyKey) {
                if (mKeypadModel.getCharacterArray().size() > 36) {
                    mErrorMessage = KeypadStrings.ERROR_MORE_THAN_36KEYS;
                    isEverythingValid = false;

                } else {
                    isEverythingValid = true;
                }

            } else {
                if (mEmptyKeysCount > ZERO) {

                    // Taking away the padding count leaves the configured characters, which are
                    // held to the same 36 limit.
                    if ((mKeypadModel.getCharacterArray().size() - mEmptyKeysCount) > 36) {
                        mErrorMessage = KeypadStrings.ERROR_MORE_THAN_36KEYS;
                        isEverythingValid = false;

                    } else {
                        isEverythingValid = true;

                    }
                } else {

                    isEverythingValid = true;

                }

            }

            if (!isEverythingValid) {

            } else {

                if (mKeypadModel.getNumberOfColumns() == 0) {
                    mErrorMessage = KeypadStrings.ERROR_ZERO_COLUMNS;
                    isEverythingValid = false;
                } else {
                    isEverythingValid = true;
                }

                if (!isEverythingValid) {

                } else {

                    if (mKeypadModel.getNumberOfRows() == 0) {
                        mErrorMessage = KeypadStrings.ERROR_ZERO_ROWS;
                        isEverythingValid = false;
                    } else {
                        isEverythingValid = true;
                    }

                    if (!isEverythingValid) {

                    } else {

                        if (mKeypadModel.getNumberOfColumns() <= ONE) {
                            mErrorMessage = KeypadStrings.ERROR_COLUMN_SHOULD_BE_GREATER;
                            isEverythingValid = false;
                        } else {
                            isEverythingValid = true;
                        }

                        if (!isEverythingValid) {

                        } else {

                            // Spacing is in dp and becomes the grid line width.
                            if (mKeypadModel.getButtonSpacing() > TEN) {
                                mErrorMessage = KeypadStrings.ERROR_BUTTON_SPACING;
                                isEverythingValid = false;
                            } else {
                                isEverythingValid = true;
                            }

                            if (!isEverythingValid) {

                            } else {

                                if (mKeypadModel.getMaximumInputLength() < ONE) {
                                    mErrorMessage = KeypadStrings.ERROR_LOWER_LIMIT_MAXIMUM_INPUT_LENGTH;
                                    isEverythingValid = false;
                                } else {
                                    isEverythingValid = true;
                                }

                                if (!isEverythingValid) {

                                } else {

                                    if (mKeypadModel.getMaximumInputLength() > 16) {
                                        mErrorMessage = KeypadStrings.ERROR_MAXIMUM_INPUT_LENGTH;
                                        isEverythingValid = false;
                                    } else {
                                        isEverythingValid = true;
                                    }

                                    if (!isEverythingValid) {

                                    } else {

                                        numberOfCells = mKeypadModel
                                                .getNumberOfRows()
                                                * mKeypadModel
                                                .getNumberOfColumns();
                                        // Includes padding entries. Example: a 3x4 grid with OK
                                        // has room for 10, because two cells go to OK and
                                        // backspace.
                                        numberOfCharacters = mKeypadModel
                                                .getCharacterArray().size();
                                        if (mShowOkButton) {

                                            if (numberOfCharacters <= (numberOfCells - 2)) {
                                                if (mKeypadModel
                                                        .getMinimumInputLength() > mKeypadModel
                                                        .getMaximumInputLength()) {

                                                    mErrorMessage = KeypadStrings.ERROR_MAX_MIN;
                                                    isEverythingValid = false;
                                                } else {
                                                    isEverythingValid = true;
                                                }

                                            } else {
                                                mErrorMessage = KeypadStrings.ERROR_KEYS;
                                                isEverythingValid = false;
                                            }
                                        } else {

                                            if (numberOfCharacters <= (numberOfCells - 1)) {
                                                if (mKeypadModel
                                                        .getMinimumInputLength() > mKeypadModel
                                                        .getMaximumInputLength()) {
                                                    mErrorMessage = KeypadStrings.ERROR_MAX_MIN;
                                                    isEverythingValid = false;
                                                } else {
                                                    isEverythingValid = true;
                                                }
                                            } else {
                                                mErrorMessage = KeypadStrings.ERROR_KEYS;
                                                isEverythingValid = false;
                                            }

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        if (!isEverythingValid) {

        } else {
            if (mKeypadModel.getNumberOfColumns() == 0
                    || mKeypadModel.getNumberOfRows() == 0) {

            } else {

                int columns = mKeypadModel.getNumberOfColumns();
                int rows = mKeypadModel.getNumberOfRows();
                // The landscape figures swap the view's width and height, so cells must also be at
                // least 30 dp if the view were rotated.
                int widthPortrait = mViewWidth / columns;
                int heightPortrait = mViewHeight / rows;
                int widthLandscape = mViewHeight / columns;
                int heightLandscape = mViewWidth / rows;

                // Example: a 1080x600 view at density 3 with 4 columns and 5 rows gives cells of
                // 270x120, or 150x216 rotated, all at least 90 px, so no adjustment is needed.
                if (heightPortrait < (30 * mDensity)
                        || widthPortrait < (30 * mDensity)
                        || heightLandscape < (30 * mDensity)
                        || widthLandscape < (30 * mDensity)) {
                    // Too-small cells fall back to a grid recomputed from the display size, and
                    // fail only if that cannot hold the keys.
                    if (!adjustKeypad()) {
                        isEverythingValid = false;
                        mErrorMessage = KeypadStrings.ERROR_BUTTON_SIZE;
                    } else {
                        isEverythingValid = true;
                    }
                }
            }
        }
        return isEverythingValid;

    }

    private boolean adjustKeypad() {

        // Uses the whole display, not the view, so the same grid fits both orientations.
        Display display = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // The row and column limits both come from the shorter display side. Example: 1080x1920 at
        // density 3 gives 90 px cells, 12 columns and min(21, 12) = 12 rows.
        int supportedNoColumnsInPortraitMode = (int) (width / (30 * mDensity));
        int supportedNoColumnsInLandscapeMode = (int) (height / (30 * mDensity));
        int newColumnSize = Math.min(supportedNoColumnsInPortraitMode,
                supportedNoColumnsInLandscapeMode);
        int supportedNoRowsInPortraitMode = (int) (height / (30 * mDensity));
        int supportedNoRowsInLandscapeMode = (int) (width / (30 * mDensity));
        int charactersTotal = mKeypadModel.getCharacterArray().size();
        int newRowSize = Math.min(supportedNoRowsInPortraitMode,
                supportedNoRowsInLandscapeMode);

        // Example: 30 characters plus OK and backspace make 32; over 12 rows that rounds up to 3
        // columns, and automaticResizing turns 12x3 into 11x3 with one blank.
        charactersTotal = mShowOkButton ? charactersTotal + 2
                : charactersTotal + 1;
        int col = charactersTotal % newRowSize == 0 ? (charactersTotal / newRowSize)
                : (charactersTotal / newRowSize) + 1;
        if (col <= newColumnSize) {
            automaticResizing(newRowSize, col);
            mIsGridAdjusted = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return Disabled shader on key
     */
    private Shader getButtonDisabledShader(Rect rect) {
        // The gradient varies only vertically, from the cell's top to its bottom, and CLAMP
        // repeats the end colours beyond it; the two shaders below work the same way.
        return new LinearGradient(0, rect.top, 0, rect.bottom,
                mKeypadModel.getButtonGradientDisabledStart(),
                mKeypadModel.getButtonGradientDisabledEnd(),
                Shader.TileMode.CLAMP);
    }

    /**
     * Return Enabled shader on key
     */
    private Shader getButtonEnabledShader(Rect rect) {
        return new LinearGradient(0, rect.top, 0, rect.bottom,
                mKeypadModel.getButtonGradientStart(),
                mKeypadModel.getButtonGradientEnd(), Shader.TileMode.CLAMP);
    }

    /**
     * Return focus shader on key
     */
    private Shader getButtonFocusedShader(Rect rect) {
        return new LinearGradient(0, rect.top, 0, rect.bottom,
                mKeypadModel.getButtonGradientSelectedStart(),
                mKeypadModel.getButtonGradientSelectedEnd(), Shader.TileMode.CLAMP);
    }

    /**
     * To create arrow bitmap dynamically with color passed
     */
    private Bitmap createArrowBitmap(int colorToValue) {

        // The arrow's square side is half the smaller cell dimension; a zero cell size, before the
        // grid is measured, returns null.
        int rectWidth = mCellWidth;
        int rectHeight = mCellHeight;

        int width = rectWidth;
        int height = rectHeight;
        int length = Math.min(width, height);
        if (length != 0) {

            length = length / TWO;
            int[] pixelMap = new int[length * length];
            // Color.TRANSPARENT fills the background, so only arrow pixels are opaque.
            for (int i = 0; i < length * length; i++)
                pixelMap[i] = Color.TRANSPARENT;
            int center = 0;
            int right = 0;
            int end = 0;
            boolean even = false;
            // For an even side the tip starts one column left of the middle so both halves are
            // equal.
            if (length % 2 == 0) {
                center = length / 2 - 1;
                end = center;
                even = true;
                right = center;
            } else {
                center = length / 2;
                end = center;
                even = false;
                right = end;
            }

            boolean crossedMid = false;
            boolean leftZeroReached = false;
            // Draws the left-pointing head, widening leftwards one column per row until column 0,
            // then narrowing. Example side 8: rows span columns 3, 2-3, 1-3, 0-3, 0-3, 1-3, 2-3,
            // 3; the even-side flag holds the widest row twice.
            for (int row = 0; row < length; row++) {
                for (int col = center; col <= end; col++) {
                    pixelMap[row * length + col] = colorToValue;

                }

                if (center == 0) {
                    crossedMid = true;
                }
                if (!crossedMid) {

                    center--;
                } else {
                    if (even) {
                        if (center == 0) {
                            if (!leftZeroReached)
                                leftZeroReached = true;
                            else
                                center++;
                        } else
                            center++;
                    } else
                        center++;

                }

            }

            // Draws the shaft right of the head over the middle half of the rows; for side 8 that
            // is rows 2-6, columns 4-7.
            for (int row = length / 4; row <= length / 4 + length / 2; row++) {
                for (int col = right + 1; col < length; col++) {
                    pixelMap[row * length + col] = colorToValue;
                }
            }

            Bitmap resulBitmap = Bitmap.createBitmap(length, length,
                    Bitmap.Config.ARGB_8888);
            resulBitmap.setPixels(pixelMap, ZERO, length, ZERO, ZERO, length,
                    length);
            return resulBitmap;
        } else

            return null;
    }

    /**
     * Returns a copy of the bitmap with every pixel of oldColor replaced by newColor
     */
    private Bitmap changeColor(Bitmap src, int oldColor, int newColor) {
        // Only exact ARGB matches are replaced, which suits the arrow's unblended pixels; the
        // source is left unchanged and a new bitmap is returned.
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];

        src.getPixels(pixels, ZERO, width, ZERO, ZERO, width, height);

        Bitmap.Config actualConfig = src.getConfig();

        Bitmap toBeColorBitmap;
        // Keeps the source's config, using ARGB_8888 when the config is null.
        if (actualConfig != null)
            toBeColorBitmap = Bitmap.createBitmap(width, height, actualConfig);
        else
            toBeColorBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

        for (int i = 0; i < width * height; i++)
            if (pixels[i] == oldColor)
                pixels[i] = newColor;

        toBeColorBitmap.setPixels(pixels, ZERO, width, ZERO, ZERO, width, height);
        return toBeColorBitmap;

    }

    /**
     * check the height and width of key and accordingly adjust the text size.
     */
    private float getCorrectFont(int height, int width, float intialTextSize, String testString) {

        // The size steps down one unit at a time until the sample text's bounds are under half the
        // cell height, then under half the width. Example: a 101 px cell needs text under 51 px
        // tall. A bound exactly at the limit passes the first test, so no shrinking happens then.
        Paint paint = new Paint();
        Rect bounds = new Rect();

        int desiredWidth = width;

        paint.setTextSize(intialTextSize);
        paint.getTextBounds(testString, 0, testString.length(), bounds);

        float textFontSize = intialTextSize;

        if (bounds.height() > (height - (height / TWO))) {

            while (!(bounds.height() < (height - (height / TWO)))) {
                // The size never goes below MINIMUM_TEXT_SIZE; the text is still measured again at
                // that size.
                if (textFontSize > MINIMUM_TEXT_SIZE) {

                    textFontSize = textFontSize - 1;

                }
                paint.setTextSize(textFontSize);
                paint.getTextBounds(testString, 0, testString.length(), bounds);
            }

        }
        if (bounds.width() > (desiredWidth - (desiredWidth / TWO))) {

            while (!(bounds.width() < (desiredWidth - (desiredWidth / TWO)))) {
                if (textFontSize > MINIMUM_TEXT_SIZE) {
                    textFontSize = textFontSize - 1;
                }
                paint.setTextSize(textFontSize);
                paint.getTextBounds(testString, 0, testString.length(), bounds);

            }

        }

        return textFontSize;
    }

}
