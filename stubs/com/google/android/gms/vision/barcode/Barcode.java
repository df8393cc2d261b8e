// Stand-in for Google Mobile Vision (play-services-vision, which no registry serves): one decoded
// barcode, as BarcodeDetector reports it.
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {

    /** Format flags for BarcodeDetector.Builder.setBarcodeFormats. */
    public static final int CODE_128 = 1;
    public static final int QR_CODE = 256;

    /** The decoded text. */
    public final String rawValue;
    private final Rect boundingBox;

    Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    /** The code's bounds in frame pixels. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
