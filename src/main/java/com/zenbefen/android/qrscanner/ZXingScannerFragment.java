/*
 * ZXing scanner that ignores server and connection callbacks and restarts scanning after each
 * decoded code.
 */
package com.zenbefen.android.qrscanner;

import com.zenbefen.android.model.protocol.ServerResponse;

public class ZXingScannerFragment extends BaseZXingScannerFragment {
    @Override
    public void onServerResponse(ServerResponse serverResponse) {

    }

    @Override
    public void onConnectionChanged(boolean isOnline) {

    }

    @Override
    public void onQrDecoded(String code) {
        super.onQrDecoded(code);
        cameraView.startScanner();
    }

}
