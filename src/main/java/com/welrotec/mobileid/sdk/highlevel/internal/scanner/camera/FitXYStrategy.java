package com.welrotec.mobileid.sdk.highlevel.internal.scanner.camera;

import android.graphics.Rect;

import com.welrotec.mobileid.sdk.highlevel.internal.scanner.Size;

/**
 * Stretches the preview over the whole viewfinder, so picking a size close in shape matters.
 */
public class FitXYStrategy extends AbstractPreviewScalingStrategy {
    private static float absRatio(float ratio) {
        if (ratio < 1.0f) {
            // Folds ratios below 1 into their inverse, e.g. 0.5 becomes 2, so shrinking and
            // growing score alike.
            return 1.0f / ratio;
        }
        return ratio;
    }

    /**
     * A score for how close the existing size is to the other.
     * 1 is best, decreasing towards 0.
     */
    @Override
    protected float getScore(Size existing, Size other) {
        float score = 0.0f;
        // A zero-sized existing size scores 0 and is never preferred.
        if (existing.width > 0 && existing.height > 0) {
            // distortion of each dimension, e.g. 2 = twice the size, e.g. size/2 = half the size
            float w = absRatio(1.0f * existing.width / other.width);
            float h = absRatio(1.0f * existing.height / other.height);
            // 1/x and x will have the same score
            score = 1.0f / w / h;

            // aspect ratio distortion
            float existingAratio = 1.0f * existing.width / existing.height;
            float otherAratio = 1.0f * other.width / other.height;
            // E.g. 4:3 against 16:9 gives 1.333, cubed about 2.37, dividing the score by that.
            float ratio = absRatio(existingAratio / otherAratio);
            // cubic penalty on aspect ratio distortion
            ratio *= ratio * ratio;
            score *= 1.0f / ratio;
        }
        return score;
    }

    /**
     * Create a rect from the camera preview in the coordinate system of the viewfinder.
     */
    @Override
    public Rect scalePreview(Size previewSize, Size viewfinderSize) {
        // The whole viewfinder is covered whatever the preview size, which can distort the image.
        return new Rect(0, 0, viewfinderSize.width, viewfinderSize.height);
    }
}
