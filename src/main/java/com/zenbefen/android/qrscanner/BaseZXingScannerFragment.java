/*
 * Uses a ZXingQRCameraView as the scanner: the fragment inflates the layout, registers itself as
 * the view's listener, and starts or stops scanning on resume and pause. After the base class has
 * set autofocus in onViewCreated, it pushes that mode and the enabled code formats to the view.
 * Snackbars attach to the layout's coordinator view.
 */
package com.zenbefen.android.qrscanner;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.widget.qr.ZXingQRCameraView;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseZXingScannerFragment extends BaseQrScannerFragment {

    protected ZXingQRCameraView cameraView;
    protected CoordinatorLayout coordinatorLayout;

    @Override
    protected void showSnackbar(int messageId, int duration) {
        Snackbar.make(coordinatorLayout, messageId, duration).show();
    }

    @Override
    protected void applyAutoFocus(boolean autoFocus) {
        if (cameraView != null) {
            cameraView.setAutoFocus(autoFocus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources.LayoutIds.fr_qr_scanner, container, false);
        cameraView = (ZXingQRCameraView) contentView.findViewById(AppResources.ViewIds.qrdecoderview);
        coordinatorLayout = (CoordinatorLayout) contentView.findViewById(AppResources.ViewIds.layout_top);

        cameraView.setQrCameraViewListener(this);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the listener registration made in onCreateView once the view is torn down.
        cameraView.setQrCameraViewListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.stopScanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.startScanner();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super must run first, because it sets autoFocus from saved state or preferences and the
        // next line reads it.
        super.onViewCreated(view, savedInstanceState);
        cameraView.setAutoFocus(autoFocus);

        // With the defaults (QR on, barcode off) this passes [QR_CODE]; with both off it passes an
        // empty list.
        List<BarcodeFormat> formats = new LinkedList<>();
        if (qrCodeEnabled) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (barCodeEnabled) {
            formats.add(BarcodeFormat.CODE_128);
        }

        cameraView.setFormats(formats);
    }

}
