package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

import com.google.zxing.Reader;

/**
 * Decodes barcodes from preview frames (zxing-android-embedded's Decoder).
 */
public class Decoder extends com.journeyapps.barcodescanner.Decoder {

    /**
     * Only delegates; the given reader does all the decoding.
     */
    public Decoder(Reader reader) {
        super(reader);
    }
}
