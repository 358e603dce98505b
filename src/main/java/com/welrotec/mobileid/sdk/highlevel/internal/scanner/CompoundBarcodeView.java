/*
 * Subclasses zxing-android-embedded's DecoratedBarcodeView and adds no behaviour, so
 * CaptureManager and the scanner screen can use a type from this package.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scanner view: camera preview, viewfinder and status text (zxing-android-embedded's view).
 */
public class CompoundBarcodeView extends com.journeyapps.barcodescanner.DecoratedBarcodeView {

    public CompoundBarcodeView(Context context) {
        super(context);
    }

    public CompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used when the view is inflated with a default style attribute.
     */
    public CompoundBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
