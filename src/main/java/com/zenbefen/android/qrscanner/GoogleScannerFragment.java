package com.zenbefen.android.qrscanner;

import android.content.Context;

import com.zenbefen.android.model.protocol.ServerResponse;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class GoogleScannerFragment extends BaseGoogleScannerFragment {

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
        //do nothing
    }

    @Override
    public void onConnectionChanged(boolean isOnline) {

    }

    /**
     * Checks whether or not the barcode detector is operational on this device.
     *
     * @return true if the detector is operational, false otherwise.
     */
    static boolean isDetectorOperational(Context context, boolean qrCodeOn, boolean barCodeOn) {
        BarcodeDetector.Builder builder = new BarcodeDetector.Builder(context);
        int formats = barcodeFormats(qrCodeOn, barCodeOn);
        if (formats != 0) {
            builder.setBarcodeFormats(formats);
        }

        MultiProcessor.Factory<Barcode> factory =
                new MultiProcessor.Factory<Barcode>() {
            @Override
            public com.google.android.gms.vision.Tracker<Barcode> create(Barcode qr) {
                // Trackers that do nothing are enough, since no frames are processed here.
                return new com.google.android.gms.vision.Tracker<>();
            }
        };

        // A multi-processor makes it possible for multiple QR codes to be detected at a time.
        BarcodeDetector detector = builder.build();
        MultiProcessor<Barcode> multiProcessor =
                new MultiProcessor.Builder<>(factory).build();
        detector.setProcessor(multiProcessor);

        return detector.isOperational();
    }
}
