package com.welrotec.mobileid.sdk.highlevel.internal.scanner.camera;

import com.welrotec.mobileid.sdk.highlevel.internal.scanner.SourceData;

/**
 * Receives camera preview frames as SourceData.
 */
public interface PreviewCallback {
    /**
     * Delivered when preview frames are available.
     */
    void onPreview(SourceData data);
}
