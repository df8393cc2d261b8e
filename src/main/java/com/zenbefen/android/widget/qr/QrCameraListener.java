/*
 * Callbacks for a decoded QR text and for a camera failure.
 */
package com.zenbefen.android.widget.qr;

public interface QrCameraListener {

    void onQrDecoded(String qrCode);

    void onCameraError();

}
