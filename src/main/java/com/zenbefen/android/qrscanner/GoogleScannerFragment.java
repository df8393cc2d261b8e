package com.zenbefen.android.qrscanner;

import android.content.Context;

import com.zenbefen.android.model.protocol.ServerResponse;

public class GoogleScannerFragment extends BaseGoogleScannerFragment {

    @Override
    public void onServerResponse(ServerResponse serverResponse) {
        //do nothing
    }

    @Override
    public void onConnectionStateChanged(boolean isOnline) {

    }

    /**
     * Checks whether or not the barcode detector is operational on this device.
     *
     * @return true if the detector is operational, false otherwise.
     */
    static boolean isDetectorOperational(Context context, boolean qrCodeOn, boolean barCodeOn) {
        com.google.android.gms.e.a.b_2.a_2 builder = new com.google.android.gms.e.a.b_2.a_2(context);
        if (qrCodeOn) {
            builder.a(256);
        }
        if (barCodeOn) {
            builder.a(256);
        }

        com.google.android.gms.e.c_2.b_2<com.google.android.gms.e.a.a_2> factory =
                new com.google.android.gms.e.c_2.b_2<com.google.android.gms.e.a.a_2>() {
            @Override
            public com.google.android.gms.e.d_2<com.google.android.gms.e.a.a_2> a(com.google.android.gms.e.a.a_2 qr) {
                // Trackers that do nothing are enough, since no frames are processed here.
                return new com.google.android.gms.e.d_2<>();
            }
        };

        // A multi-processor makes it possible for multiple QR codes to be detected at a time.
        com.google.android.gms.e.a.b_2 detector = builder.a();
        com.google.android.gms.e.c_2<com.google.android.gms.e.a.a_2> multiProcessor =
                new com.google.android.gms.e.c_2.a_2<>(factory).a();
        detector.a(multiProcessor);

        return detector.b();
    }
}
