// Stand-in for Google Mobile Vision (play-services-vision, which no registry serves): a barcode detector
// that decodes frames with ZXing core.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes every barcode of the chosen formats in a frame (all formats when none was chosen). Each
 * distinct value keeps the id it got when first seen, so a code stays one tracked item from frame
 * to frame.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private final GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final Map<String, Integer> idsByValue = new HashMap<>();

    private BarcodeDetector(int formats) {
        EnumSet<BarcodeFormat> possibleFormats = EnumSet.noneOf(BarcodeFormat.class);
        if ((formats & Barcode.QR_CODE) != 0) {
            possibleFormats.add(BarcodeFormat.QR_CODE);
        }
        if ((formats & Barcode.CODE_128) != 0) {
            possibleFormats.add(BarcodeFormat.CODE_128);
        }
        if (!possibleFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
        }
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Result[] results;
        try {
            results = reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(luminance(frame))), hints);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            String value = result.getText();
            Integer id = idsByValue.get(value);
            if (id == null) {
                id = idsByValue.size();
                idsByValue.put(value, id);
            }
            barcodes.put(id, new Barcode(value, bounds(result.getResultPoints())));
        }
        return barcodes;
    }

    private static LuminanceSource luminance(Frame frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] data;
        if (buffer.hasArray() && buffer.arrayOffset() == 0) {
            data = buffer.array();
        } else {
            data = new byte[buffer.remaining()];
            buffer.duplicate().get(data);
        }
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private static Rect bounds(ResultPoint[] points) {
        Rect rect = new Rect();
        if (points == null || points.length == 0) {
            return rect;
        }
        rect.set((int) points[0].getX(), (int) points[0].getY(), (int) points[0].getX(), (int) points[0].getY());
        for (ResultPoint point : points) {
            if (point != null) {
                rect.union((int) point.getX(), (int) point.getY());
            }
        }
        return rect;
    }

    public static class Builder {
        private int formats;

        /**
         * The context is ignored in this stub, unlike the Mobile Vision builder, which keeps it to
         * create the detector.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
