/*
 * Creates a Decoder configured by a map of ZXing decode hints.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public interface DecoderFactory {
    Decoder createDecoder(Map<DecodeHintType, ?> hints);
}
