/*
 * Builds a secure keypad screen and routes input through it: an optional logo bar on top, a scroll
 * area with one or two label/edit-text views, and a keypad view below. initializeView creates
 * every child view, so it must run before the other methods that touch them; relayoutViews later
 * resizes those same children for new dimensions. The keypad and text views call back into this
 * container, which passes key indices to the chosen text box and reports the selected index and
 * its length to the keypad. A flag set by startDrawing and cleared by stopDrawing controls whether
 * the background is painted, and clean releases the children and the scaled bitmaps.
 */
package com.welrotec.common.securekeypad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welrotec.common.securekeypad.listener.ContainerNotificationListener;
import com.welrotec.common.securekeypad.listener.DrawingLifeCycleListener;
import com.welrotec.common.securekeypad.listener.ICommunicationProtocol;
import com.welrotec.common.securekeypad.model.KeypadModel;

public class ContainerLinearLayout extends LinearLayout implements DrawingLifeCycleListener, ContainerNotificationListener{
	private static final double TEN_PERCENT = 0.1;
	/**
	 * Share of the full height given to the logo bar, e.g. a 720 px tall landscape view gets a 122
	 * px bar.
	 */
	private static final double LOGOBAR_LANDSCAPE_PERCENT = 0.17;
	private static final double LOGOBAR_PORTRAIT_PERCENT = 0.10;
	/**
	 * Subtracted from the bar height in raw pixels, not scaled by density.
	 */
	private static final int LOGO_TOP_BOTTOM_GAP = 10;
	/**
	 * VIEW_MARGIN and VIEW_GAP are density-independent amounts that are multiplied by mDensity
	 * before use.
	 */
	private static final int VIEW_MARGIN = 15;
	private static final int VIEW_GAP = 5;

	private Context mContext;
	private int mViewWidth;
	private int mViewHeight;
	/**
	 * Holds the display density rounded up to a whole number, so a density of 1.5 gives 2.0 and
	 * margins grow in whole steps.
	 */
	private float mDensity;
	private ImageView imageView;
	private LinearLayout mLinearLogoLayout;
	private LinearLayout mLinearHolderLayout;
	private LabelEditTextView mLabelEditTextView1;
	private LabelEditTextView mLabelEditTextView2;
	private KeypadView mKeypadView;
	private ScrollView mScrollView;

	private KeypadModel mKeypadModel;
	private ICommunicationProtocol mICommunicationProtocol;

	private boolean shallDrawingStart;
	private Rect mScreenBackGroundRectangle;
	private Paint mScreenBackgroundPaint;
	/**
	 * Set to true by calculateViewPosition when the labels do not fit the scroll height;
	 * notifySelectedView reads it to decide whether to scroll.
	 */
	private boolean isScrollingRequired;
	private Bitmap mResizedBackgroundBitmap;
	private Bitmap mResizedLogoBitmap;
	/**
	 * Stays 0 when there is no logo image, so subtracting it from the height changes nothing.
	 */
	private int mTopBarHeight;
	private boolean isTopBarNeeded;

	@SuppressWarnings("deprecation")
	public ContainerLinearLayout(Context context, ICommunicationProtocol secureKeypadController) {
		super(context);
		init(context, secureKeypadController);
	}

	private void init(Context context, ICommunicationProtocol secureKeypadController) {
		mContext = context;
		mICommunicationProtocol = secureKeypadController;
		mKeypadModel = KeypadModel.getInstance();
		mDensity = (int) Math.ceil(mContext.getResources().getDisplayMetrics().density);
		mScreenBackgroundPaint = new Paint();
		mScreenBackgroundPaint.setColor(mKeypadModel.getScreenBackGroundColor());
		// LinearLayout skips onDraw by default; without this the background rectangle would never
		// be painted.
		setWillNotDraw(false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initializeView(int mNewWidth, int mNewHeight) {
		int widthSpace = (int) (VIEW_MARGIN * mDensity);
		int heightSpace = (int) (VIEW_GAP * mDensity);
		mViewWidth = mNewWidth;
		mViewHeight = mNewHeight;

		mLinearLogoLayout = new LinearLayout(mContext);
		imageView = new ImageView(mContext);
		// Without a logo the empty logo layout is still added at index 0, with no explicit layout
		// params.
		if (mKeypadModel.getImage() == null) {
			isTopBarNeeded = false;
		}else{
			isTopBarNeeded = true;
			if (mViewWidth > mViewHeight) {
				mTopBarHeight = (int) (mViewHeight * LOGOBAR_LANDSCAPE_PERCENT);
			} else {
				mTopBarHeight = (int) (mViewHeight * LOGOBAR_PORTRAIT_PERCENT);
			}
			mLinearLogoLayout.setBackgroundColor(mKeypadModel.getTopBarBackGroundColor());
			switch (mKeypadModel.getLogoPosition()) {
			case CENTER:
				mLinearLogoLayout.setGravity(Gravity.CENTER);
				break;
			case LEFT:
				mLinearLogoLayout.setGravity(Gravity.LEFT);
				break;
			case RIGHT:
				mLinearLogoLayout.setGravity(Gravity.RIGHT);
				break;
			default:
				mLinearLogoLayout.setGravity(Gravity.LEFT);
				break;
			}
			LinearLayout.LayoutParams layoutParamsLogLayout = new LayoutParams(LayoutParams.MATCH_PARENT, mTopBarHeight);
			layoutParamsLogLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mLinearLogoLayout.setLayoutParams(layoutParamsLogLayout);
			
			if (mKeypadModel.getImage() != null) {
				LinearLayout.LayoutParams layoutParamsImage = new LayoutParams(LayoutParams.WRAP_CONTENT, mTopBarHeight - LOGO_TOP_BOTTOM_GAP);
				// Fits the logo inside the full width by the bar height while keeping its aspect
				// ratio.
				mResizedLogoBitmap = getBitmapWithAspectRatio(mKeypadModel.getImage(), mViewWidth, mTopBarHeight);
				imageView.setImageBitmap(mResizedLogoBitmap);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				switch (mKeypadModel.getLogoPosition()) {
				case CENTER:
					layoutParamsImage.gravity = Gravity.CENTER;
					break;
				case LEFT:
					layoutParamsImage.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					break;
				case RIGHT:
					layoutParamsImage.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					break;
				default:
					layoutParamsImage.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					break;
				}

				// Reserves 10% of the width on each side of the logo, e.g. 108 px each for a 1080
				// px width.
				layoutParamsImage.leftMargin = (int) (mNewWidth * TEN_PERCENT);
				layoutParamsImage.rightMargin = (int) (mNewWidth * TEN_PERCENT);
				imageView.setLayoutParams(layoutParamsImage);
				mLinearLogoLayout.setLayoutParams(layoutParamsLogLayout);
			}
			mLinearLogoLayout.addView(imageView);
		}

		// From here on mViewHeight is the height below the logo bar, and all later sizes use it.
		mViewHeight -= mTopBarHeight;
		int labelWidth = mViewWidth - (widthSpace * 2);

		mLabelEditTextView1 = new LabelEditTextView(mContext, this, 0);
		int label1ViewHeight = mLabelEditTextView1.calculateHeightRequired(labelWidth);
		LinearLayout.LayoutParams layoutParamLabel1 = new LinearLayout.LayoutParams(labelWidth, label1ViewHeight);
		// An unmatched position leaves the label's gravity unset.
		switch (mKeypadModel.getLabelTextPosition()) {
		case LEFT:
			layoutParamLabel1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case CENTER:
			layoutParamLabel1.gravity = Gravity.CENTER;
			break;
		case RIGHT:
			layoutParamLabel1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		default:
			break;
		}

		mLabelEditTextView2 = new LabelEditTextView(mContext, this, 1);
		int label2ViewHeight = mLabelEditTextView2.calculateHeightRequired(labelWidth);
		LinearLayout.LayoutParams layoutParamLabel2 = new LinearLayout.LayoutParams(labelWidth, label2ViewHeight);
		switch (mKeypadModel.getLabelTextPosition()) {
		case LEFT:
			layoutParamLabel2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case CENTER:
			layoutParamLabel2.gravity = Gravity.CENTER;
			break;
		case RIGHT:
			layoutParamLabel2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		default:
			break;
		}

		calculateViewPosition(layoutParamLabel1, layoutParamLabel2, label1ViewHeight, label2ViewHeight, widthSpace, heightSpace);

		mLinearHolderLayout = new LinearLayout(mContext);
		mLinearHolderLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearHolderLayout.addView(mLabelEditTextView1, 0);
		mLinearHolderLayout.addView(mLabelEditTextView2, 1);

		mScrollView = new ScrollView(mContext);
		// The scroll area gets half of the remaining height; the keypad's fit is checked against
		// the same half.
		LinearLayout.LayoutParams layoutScroll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mViewHeight / 2);
		mScrollView.setLayoutParams(layoutScroll);

		if (mKeypadModel.getBackgroundImage() != null) {
			// The background is scaled to the area below the logo bar and shown only behind the
			// scroll view.
			mResizedBackgroundBitmap = getBitmapWithAspectRatio(mKeypadModel.getBackgroundImage(), mViewWidth, mViewHeight);
			Drawable ob = new BitmapDrawable(mContext.getResources(), mResizedBackgroundBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mScrollView.setBackground(ob);
			} else {
				mScrollView.setBackgroundDrawable(ob);
			}
		}

		mScrollView.addView(mLinearHolderLayout);
		mKeypadView = new KeypadView(mContext, this, mICommunicationProtocol);
		// The result decides whether drawing starts right away at the end of this method.
		boolean canKeypadVisibile = mKeypadView.checkKeypadVisibility(mViewWidth, (mViewHeight / 2));

		this.addView(mLinearLogoLayout, 0);
		this.addView(mScrollView, 1);
		this.addView(mKeypadView, 2);
		// Selecting box 0 before drawing tells the keypad which box is active and how long its
		// text is.
		notifySelectedView(0);

		if (canKeypadVisibile) {
			startDrawing();
		}
	}

	/**
	 * Returns the same bitmap when it is strictly smaller than the target in both dimensions, so
	 * it is never enlarged; otherwise it scales it to fit inside the box at the same aspect ratio.
	 * Example: 2000x1000 into 1080x192 gives ar 2; 1080/2 = 540 exceeds 192, so h = 192 and w =
	 * 384.
	 */
	private Bitmap getBitmapWithAspectRatio(Bitmap bitmap, int targetWidth, int targetHeight) {
		int w, h;
		Bitmap result;
		float ar = (float) bitmap.getWidth() / bitmap.getHeight();

		if ((targetWidth > bitmap.getWidth()) && (targetHeight > bitmap.getHeight())) {
			// The returned bitmap may be the caller's own instance, which is why clean compares it
			// against the model images before recycling.
			result = bitmap;
		} else {
			if ((targetWidth / ar) <= targetHeight) {
				w = targetWidth;
				h = (int) (w / ar);
			} else {
				h = targetHeight;
				w = (int) (h * ar);
			}

			result = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		return result;
	}

	/**
	 * Stops drawing and resizes the existing children for new dimensions; it does not restart
	 * drawing and ignores the keypad visibility result.
	 */
	public void relayoutViews(int newWidth, int newHeight) {
		stopDrawing();
		mViewWidth = newWidth;
		mViewHeight = newHeight;
		// Reset so the no-logo case subtracts nothing from the new height.
		mTopBarHeight = 0;

		if (isTopBarNeeded) {
			if (mViewWidth > mViewHeight) {
				mTopBarHeight = (int) (mViewHeight * LOGOBAR_LANDSCAPE_PERCENT);
			} else {
				mTopBarHeight = (int) (mViewHeight * LOGOBAR_PORTRAIT_PERCENT);
			}

			LinearLayout.LayoutParams layoutParamLogoLayout = new LayoutParams(LayoutParams.MATCH_PARENT, mTopBarHeight);
			// The bar and the logo are centred here, whatever logo position the model holds.
			layoutParamLogoLayout.gravity = Gravity.CENTER;
			mLinearLogoLayout.setLayoutParams(layoutParamLogoLayout);

			if (mKeypadModel.getImage() != null) {
				LinearLayout.LayoutParams layoutParamImage = new LayoutParams(LayoutParams.WRAP_CONTENT, mTopBarHeight - LOGO_TOP_BOTTOM_GAP);
				mResizedLogoBitmap = getBitmapWithAspectRatio(mKeypadModel.getImage(), mViewWidth, mTopBarHeight);
				imageView.setImageBitmap(mResizedLogoBitmap);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				layoutParamImage.gravity = Gravity.CENTER;
				layoutParamImage.leftMargin = (int) (newWidth * TEN_PERCENT);
				layoutParamImage.rightMargin = (int) (newWidth * TEN_PERCENT);
				imageView.setLayoutParams(layoutParamImage);
			}
		}

		mViewHeight -= mTopBarHeight;
		int widthSpace = (int) (VIEW_MARGIN * mDensity);
		int heightSpace = (int) (VIEW_GAP * mDensity);
		int labelWidth = mViewWidth - (widthSpace * 2);

		int label1ViewHeight = mLabelEditTextView1.calculateHeightRequired(labelWidth);
		// The existing params objects are changed in place and applied again in
		// calculateViewPosition.
		LinearLayout.LayoutParams layoutParamLabel1 = (LayoutParams) mLabelEditTextView1.getLayoutParams();
		layoutParamLabel1.width = labelWidth;
		layoutParamLabel1.height = label1ViewHeight;
		layoutParamLabel1.gravity = Gravity.CENTER_HORIZONTAL;

		int label2ViewHeight = mLabelEditTextView2.calculateHeightRequired(labelWidth);
		LinearLayout.LayoutParams layoutParamLabel2 = (LayoutParams) mLabelEditTextView2.getLayoutParams();
		layoutParamLabel2.width = labelWidth;
		layoutParamLabel2.height = label2ViewHeight;
		layoutParamLabel2.gravity = Gravity.CENTER_HORIZONTAL;

		calculateViewPosition(layoutParamLabel1, layoutParamLabel2, label1ViewHeight, label2ViewHeight, widthSpace, heightSpace);

		LinearLayout.LayoutParams layoutParamScroll = (LayoutParams) mScrollView.getLayoutParams();
		layoutParamScroll.width = mViewWidth;
		layoutParamScroll.height = mViewHeight / 2;
		mScrollView.setLayoutParams(layoutParamScroll);

		// Uses the full new width and half of the height below the bar, as initializeView does.
		mKeypadView.checkKeypadVisibility(newWidth, (mViewHeight / 2));
	}

	/**
	 * Spreads the scroll height left over after the labels as vertical margins. In double mode the
	 * spare is cut into thirds s, and the labels get s top, s/2 between each, and s bottom: scroll
	 * height 864 with two 200 px labels leaves 464, so s = 154 and the margins total 462. In
	 * single mode half goes above and half below. A spare no larger than widthSpace gives zero
	 * vertical margins. When the labels do not fit, a fixed 2×heightSpace margin is used and
	 * scrolling is flagged.
	 */
	private void calculateViewPosition(LayoutParams layoutParamLabel1, LayoutParams layoutParamLabel2, int label1ViewHeight, int label2ViewHeight, int widthSpace,
			int heightSpace) {
		int spaceLeftForheightSpace = 0;
		int scrollHeight = (mViewHeight / 2);
		if (mKeypadModel.isDoublePasswordEntryMode()) {
			if (scrollHeight > (label1ViewHeight + label2ViewHeight)) {
				spaceLeftForheightSpace = scrollHeight - (label1ViewHeight + label2ViewHeight);
				if (spaceLeftForheightSpace > widthSpace) {
					spaceLeftForheightSpace = spaceLeftForheightSpace / 3;
				} else {
					spaceLeftForheightSpace = 0;
				}
			} else {
				isScrollingRequired = true;
				spaceLeftForheightSpace = heightSpace * 2;
			}
			layoutParamLabel1.setMargins(widthSpace, spaceLeftForheightSpace, widthSpace, spaceLeftForheightSpace / 2);
			layoutParamLabel2.setMargins(widthSpace, spaceLeftForheightSpace / 2, widthSpace, spaceLeftForheightSpace);
		} else {
			if (scrollHeight > label1ViewHeight) {
				spaceLeftForheightSpace = scrollHeight - label1ViewHeight;
				if (spaceLeftForheightSpace > widthSpace) {
					spaceLeftForheightSpace = spaceLeftForheightSpace / 2;
				} else {
					spaceLeftForheightSpace = 0;
				}
			} else {
				isScrollingRequired = true;
				spaceLeftForheightSpace = heightSpace * 2;
			}
			layoutParamLabel1.setMargins(widthSpace, spaceLeftForheightSpace, widthSpace, spaceLeftForheightSpace);
		}
		// The second label's params are applied in both modes, but GONE keeps it from taking space
		// in single mode.
		mLabelEditTextView1.setLayoutParams(layoutParamLabel1);
		mLabelEditTextView2.setLayoutParams(layoutParamLabel2);
		if (!mKeypadModel.isDoublePasswordEntryMode()) {
			mLabelEditTextView2.setVisibility(GONE);
		} else {
			mLabelEditTextView2.setVisibility(VISIBLE);
		}
	}

	@Override
	public void startDrawing() {
		shallDrawingStart = true;
		mScreenBackGroundRectangle = new Rect(0, 0, mViewWidth, mViewHeight);
		// Re-selecting box 1 when it is already selected sends its index and length to the keypad
		// again and scrolls to it if needed.
		if (mLabelEditTextView2.isSelected()) {
			notifySelectedView(1);
		}
		mLabelEditTextView1.startDrawing();
		mLabelEditTextView2.startDrawing();
		mKeypadView.startDrawing();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shallDrawingStart) {
			canvas.drawRect(mScreenBackGroundRectangle, mScreenBackgroundPaint);
		}
	}

	@Override
	public void stopDrawing() {
		shallDrawingStart = false;
		// Only text views that have been laid out with a nonzero size are stopped; the keypad is
		// not stopped here.
		if (mLabelEditTextView1.getWidth() > 0 && mLabelEditTextView1.getHeight() > 0) {
			mLabelEditTextView1.stopDrawing();
		}
		if (mLabelEditTextView2.getWidth() > 0 && mLabelEditTextView2.getHeight() > 0) {
			mLabelEditTextView2.stopDrawing();
		}
	}

	@Override
	public void notifySelectedView(int idx) {
		int currentTextBoxLength = 0;
		switch (idx) {
		case 0:
			mLabelEditTextView1.setState(true);
			mLabelEditTextView2.setState(false);
			if (isScrollingRequired) {
				mScrollView.getFocusedChild();
			}
			currentTextBoxLength = mLabelEditTextView1.getLength();
			break;
		case 1:
			mLabelEditTextView1.setState(false);
			mLabelEditTextView2.setState(true);
			if (isScrollingRequired) {
				// Posting defers the scroll until pending layout has run, so fullScroll sees the
				// final child sizes.
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
			currentTextBoxLength = mLabelEditTextView2.getLength();
			break;
		}
		mKeypadView.setCurrentlySelectedBoxAndLength(idx, currentTextBoxLength);
		invalidate();
	}

	@Override
	public void keyPressWithIndex(int viewID, int keyIndex) {
		int length = 0;
		switch (viewID) {
		case 0:
			mLabelEditTextView1.selectedKeyIndex(keyIndex);
			length = mLabelEditTextView1.getLength();
			break;
		case 1:
			mLabelEditTextView2.selectedKeyIndex(keyIndex);
			length = mLabelEditTextView2.getLength();
			break;
		}
		mKeypadView.setCurrentlySelectedBoxAndLength(viewID, length);
	}

	@Override
	public void moveFocusToNextTextbox() {
		notifySelectedView(1);
	}

	@Override
	public int getEditTextLength(int viewID) {
		int length = 0;
		switch (viewID) {
		case 0:
			length = mLabelEditTextView1.getLength();
			break;
		case 1:
			length = mLabelEditTextView2.getLength();
			break;
		}
		return length;
	}

	/**
	 * Children are cleaned before they are removed. Scaled bitmaps are recycled only when they
	 * differ from the model's own images, which getBitmapWithAspectRatio may have returned
	 * unchanged.
	 */
	public void clean() {

		mLabelEditTextView1.clean();
		mLabelEditTextView2.clean();
		mKeypadView.clean();

		mScreenBackgroundPaint = null;
		mScreenBackGroundRectangle = null;
		removeAllViews();
		imageView = null;

		if (mResizedLogoBitmap != null) {
			if (mResizedLogoBitmap != mKeypadModel.getImage() && !mResizedLogoBitmap.isRecycled()) {
				mResizedLogoBitmap.recycle();
			}
			mResizedLogoBitmap = null;
		}

		if (mResizedBackgroundBitmap != null) {
			if (mResizedBackgroundBitmap != mKeypadModel.getBackgroundImage() && !mResizedBackgroundBitmap.isRecycled()) {
				mResizedBackgroundBitmap.recycle();
			}
			mResizedBackgroundBitmap = null;
		}
	}
}
