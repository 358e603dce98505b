/*
 * Subclasses zxing-android-embedded's SourceData unchanged; the frame bytes, size, format and
 * rotation pass straight through.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

/**
 * A camera preview frame (zxing-android-embedded's SourceData).
 */
public class SourceData extends com.journeyapps.barcodescanner.SourceData {

    public SourceData(byte[] data, int dataWidth, int dataHeight, int imageFormat, int rotation) {
        super(data, dataWidth, dataHeight, imageFormat, rotation);
    }
}
