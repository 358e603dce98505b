package com.welrotec.mobileid.sdk.highlevel.internal.scanner.camera;

import android.graphics.Rect;

import com.welrotec.mobileid.sdk.highlevel.internal.scanner.Size;

/**
 * Chooses a camera preview size and scales it into the view (zxing-android-embedded's
 * PreviewScalingStrategy).
 */
public abstract class AbstractPreviewScalingStrategy {

    /**
     * @return how well a preview size fits the viewfinder; higher is better.
     */
    protected abstract float getScore(Size size, Size desired);

    /**
     * Returns where a preview of previewSize is drawn within a viewfinder of viewfinderSize.
     */
    public abstract Rect scalePreview(Size previewSize, Size viewfinderSize);
}
