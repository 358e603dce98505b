package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

/**
 * A width and height in pixels (zxing-android-embedded's Size).
 */
public class Size extends com.journeyapps.barcodescanner.Size {

    /**
     * Only delegates to the library's Size.
     */
    public Size(int width, int height) {
        super(width, height);
    }
}
