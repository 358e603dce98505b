/*
 * Shows the secure keypad as a dialog fragment whose content is a ContainerLinearLayout sized from
 * the shared KeypadModel singleton. onCreateView picks a starting size, builds the container and
 * registers a one-shot global layout listener. After the first layout pass, updateViewParams does
 * one of two things: it sizes the dialog window from screen ratios, or it reads back the laid-out
 * size. It then writes the final size into the model, relays out the container and starts drawing.
 * Configuration changes run the same path again, and onDestroy cleans up the container.
 */
package com.welrotec.common.securekeypad.uihandler;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.welrotec.common.securekeypad.listener.ICommunicationProtocol;
import com.welrotec.common.securekeypad.model.KeypadModel;
import com.welrotec.common.securekeypad.view.ContainerLinearLayout;

public class KeypadDialogFragment extends DialogFragment {

	private static final String TAG = KeypadDialogFragment.class.getSimpleName();
	/**
	 * Singleton, so any keypad size written here is seen by every other reader of the model.
	 */
	private KeypadModel mKeypadModel = KeypadModel.getInstance();
	private ContainerLinearLayout mLinearLayout;
	private ICommunicationProtocol mICommunicationProtocol;
	private int mDialogWidth;
	private int mDialogHeight;
	private Context mContext;

	public KeypadDialogFragment(ICommunicationProtocol mICommunicationProtocol) {
		this.mICommunicationProtocol = mICommunicationProtocol;
	}

	/**
	 * With this constructor the protocol field stays null, and null is what the container
	 * receives.
	 */
	public KeypadDialogFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getActivity();

		// In dialog mode the model size is replaced by screen size times the ratios. For example,
		// a 1080x1920 screen with 0.6 ratios gives 648x1152. If a setter throws, the exception is
		// printed and the earlier model size stays.
		if (mKeypadModel.isDialog()) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			try {
				mKeypadModel.setKeypadWidth((int) (width * mKeypadModel.getDialogWidthToScreenRatio()));
				mKeypadModel.setKeypadHeight((int) (height * mKeypadModel.getDialogHeightToScreenRatio()));
			} catch (IllegalArgumentException argument) {
				argument.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// These are only starting sizes; updateViewParams replaces them once the view has been
		// measured.
		mDialogWidth = (int) mKeypadModel.getKeypadWidth();
		mDialogHeight = (int) mKeypadModel.getKeypadHeight();

		mLinearLayout = new ContainerLinearLayout(mContext, mICommunicationProtocol);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.initializeView(mDialogWidth, mDialogHeight);
		Dialog dialog = getDialog();

		if (dialog != null) {
			// The title feature must be requested before the dialog gets its content, which
			// happens after onCreateView returns.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		// Sizing that depends on the measured container is deferred until the first layout pass.
		updateViewLayout();

		return mLinearLayout;
	}

	/**
	 * Updates the layout once the view has been laid out.
	 */
	private void updateViewLayout() {
		ViewTreeObserver vto = mLinearLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateViewParams();
				// The listener removes itself, so each registration resizes only once instead of
				// on every later layout pass.
				mLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Method called to update the layout params and parent layouts.
	 */
	private void updateViewParams() {
		LayoutParams layoutParams = new LayoutParams();
		Dialog dialog = getDialog();

		// Dialog mode with no dialog object also falls to the else branch and is sized from the
		// laid-out view.
		if (mKeypadModel.isDialog() && dialog != null) {
			/** Setting the layout parameters for the dialog */
			Window window = dialog.getWindow();
			// Copying the current attributes keeps every window setting except the size that is
			// overwritten next.
			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
			window.setGravity(Gravity.CENTER);

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displaymetrics);

			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			// Recomputed here because the screen size may have changed, for example after
			// rotation.
			mDialogWidth = (int) (width * mKeypadModel.getDialogWidthToScreenRatio());
			mDialogHeight = (int) (height * mKeypadModel.getDialogHeightToScreenRatio());

			// At density 0.75 in portrait, a fixed 0.7 ratio replaces the model ratios. For
			// example, 240x320 becomes 168x224.
			if (mContext.getResources().getDisplayMetrics().density == 0.75
					&& mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mDialogWidth = (int) (width * 0.7);
				mDialogHeight = (int) (height * 0.7);
			}

			// The container gets an exact pixel size while the window wraps around it.
			ViewGroup.LayoutParams layout = mLinearLayout.getLayoutParams();
			layout.width = mDialogWidth;
			layout.height = mDialogHeight;
			mLinearLayout.setLayoutParams(layout);

			try {
				mKeypadModel.setKeypadHeight(mDialogHeight);
				mKeypadModel.setKeypadWidth(mDialogWidth);
			} catch (IllegalArgumentException argument) {
				argument.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			mLinearLayout.relayoutViews(mDialogWidth, mDialogHeight);

			// Back finishes the whole host activity and consumes the key. Other keys return false
			// and get default handling. Each call installs a new listener.
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean value = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						getActivity().finish();
						value = true;
					}
					return value;
				}
			});
		} else {
			/** Applies the layout parameters for the ContainerLinearLayout */
			try {
				// A zero size (not yet measured) leaves the model unchanged, but relayoutViews
				// still receives the raw width and height.
				if (mLinearLayout.getHeight() > 0)
					mKeypadModel.setKeypadHeight(mLinearLayout.getHeight());
				if (mLinearLayout.getWidth() > 0)
					mKeypadModel.setKeypadWidth(mLinearLayout.getWidth());
				mLinearLayout.relayoutViews(mLinearLayout.getWidth(), mLinearLayout.getHeight());
			} catch (IllegalArgumentException argument) {
				argument.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		mLinearLayout.startDrawing();

		mLinearLayout.invalidate();
	}

	@Override
	public void onDestroy() {
		// Releases the container's resources before the reference is dropped.
		mLinearLayout.clean();
		mLinearLayout = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Dialog sizing depends only on the screen, so it runs at once; otherwise it waits for the
		// next layout pass.
		if (mKeypadModel.isDialog())
			updateViewParams();
		else
			updateViewLayout();
	}
}
