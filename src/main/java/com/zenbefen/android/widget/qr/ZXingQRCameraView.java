/*
 * A camera scanner view limited to QR codes that hands each decoded text to a QrCameraListener and
 * reports failures during preview-frame handling as camera errors. It replaces the library's
 * viewfinder with its own overlay: a square framing rectangle centred in the view, a mask over
 * everything outside it, and green corner brackets. startScanner opens the camera with autofocus
 * on and flash off, and stopScanner stops it. The listener can be set at any time, because both
 * callbacks check it when they fire.
 */
package com.zenbefen.android.widget.qr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.AppResources;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ZXingQRCameraView extends ZXingScannerView {

    private static class ViewFinderView extends View implements IViewFinder {

        private Paint redPaint;
        private Paint framePaint;
        private Paint maskPaint;

        private Rect framingRect;
        /**
         * One eighth of the square's side, recomputed together with the rectangle.
         */
        private int cornerLength;

        public ViewFinderView(Context context) {
            super(context);

            initPaints();
        }

        /**
         * Each corner gets a vertical and a horizontal line that start 6 px outside the corner and
         * run cornerLength inward, so the thick strokes meet at the tip. With rect
         * (100,400,900,1200) and cornerLength 100, the top-left vertical line runs at x 100 from y
         * 394 to 500.
         */
        private void drawCorners(Canvas canvas) {
            //Top Left
            canvas.drawLine(framingRect.left, framingRect.top - 6, framingRect.left, framingRect.top + cornerLength, framePaint);
            canvas.drawLine(framingRect.left - 6, framingRect.top, framingRect.left + cornerLength, framingRect.top, framePaint);

            //Bottom Left
            canvas.drawLine(framingRect.left, framingRect.bottom + 6, framingRect.left, framingRect.bottom - cornerLength, framePaint);
            canvas.drawLine(framingRect.left - 6, framingRect.bottom, framingRect.left + cornerLength, framingRect.bottom, framePaint);

            //Top Right
            canvas.drawLine(framingRect.right, framingRect.top - 6, framingRect.right, framingRect.top + cornerLength, framePaint);
            canvas.drawLine(framingRect.right + 6, framingRect.top, framingRect.right - cornerLength, framingRect.top, framePaint);

            //Bottom Right
            canvas.drawLine(framingRect.right, framingRect.bottom + 6, framingRect.right, framingRect.bottom - cornerLength, framePaint);
            canvas.drawLine(framingRect.right + 6, framingRect.bottom, framingRect.right - cornerLength, framingRect.bottom, framePaint);
        }

        private void initPaints() {
            setBackgroundColor(Color.TRANSPARENT);

            redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            redPaint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.zenbefen_red));
            redPaint.setStrokeWidth(6);

            framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            framePaint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.zenbefen_green));
            // The stroke is centred on the line, so 6 px falls on each side; drawMask leaves a 6
            // px clear band around the rectangle for it.
            framePaint.setStrokeWidth(12);
            framePaint.setStyle(Paint.Style.STROKE);

            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorIds.qrcode_mask));
            maskPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void setupViewFinder() {
            updateFramingRect();
            invalidate();
        }

        /**
         * Four rectangles cover the area outside the framing rect grown by 6 px on each side. For
         * a 1000x1600 canvas and rect (100,400,900,1200), the top covers y 0 to 394, the left x 0
         * to 94 and the right x 906 to 1000 between y 394 and 1206, and the bottom y 1206 to 1600.
         */
        public void drawMask(Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            //Top
            canvas.drawRect(0, 0, width, framingRect.top - 6, maskPaint);
            //Left staying space for top-bottom green lines
            canvas.drawRect(0, framingRect.top - 6, framingRect.left - 6, framingRect.bottom + 6, maskPaint);
            //Right staying space for top-bottom green lines
            canvas.drawRect(framingRect.right + 6, framingRect.top - 6, width, framingRect.bottom + 6, maskPaint);
            //Bottom
            canvas.drawRect(0, framingRect.bottom + 6, width, height, maskPaint);
        }

        /**
         * The square's side is 80% of the height when the screen is not in portrait and 80% of the
         * width in portrait, and it is then centred. Portrait 1000x1600 gives side 800, offsets
         * 100 and 400, rect (100,400,900,1200) and cornerLength 100; a landscape 1600x1000 view
         * gives side 800 with offsets 400 and 100.
         */
        public synchronized void updateFramingRect() {
            int width;
            if (DisplayUtils.getScreenOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
                width = (int) (getHeight() * .80f);
            } else {
                width = (int) (getWidth() * .80f);
            }
            cornerLength = width / 8;
            int leftOffset = (getWidth() - width) / 2;
            int topOffset = (getHeight() - width) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + width);
        }

        /**
         * These library styling hooks are accepted but change nothing; the overlay's look comes
         * only from initPaints and updateFramingRect.
         */
        @Override
        public void setLaserEnabled(boolean b) {
        }

        @Override
        public void setLaserColor(int i) {
        }

        @Override
        public void setMaskColor(int i) {
        }

        @Override
        public void setBorderColor(int i) {
        }

        @Override
        public void setBorderStrokeWidth(int i) {
        }

        @Override
        public void setBorderLineLength(int i) {
        }

        @Override
        public void setBorderCornerRadius(int i) {
        }

        @Override
        public void setBorderAlpha(float v) {
        }

        @Override
        public void setBorderCornerRounded(boolean b) {
        }

        @Override
        public void setViewFinderOffset(int i) {
        }

        @Override
        public void setSquareViewFinder(boolean b) {
        }

        /**
         * Null until the first size change or setupViewFinder call.
         */
        @Override
        public Rect getFramingRect() {
            return framingRect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // framingRect is null before the first size change, so nothing is drawn until then.
            if (framingRect != null) {
                drawMask(canvas);
                drawCorners(canvas);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The rectangle follows every size change, such as after a rotation.
            updateFramingRect();
        }

    }

    private QrCameraListener listener;

    public ZXingQRCameraView(Context context) {
        super(context);
        setupScanner();
    }

    public ZXingQRCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScanner();
    }

    private void setupScanner() {
        // The library is told to decode only the QR_CODE format.
        List<BarcodeFormat> formats = Collections.singletonList(BarcodeFormat.QR_CODE);
        setFormats(formats);
        setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                // The result text goes straight to the listener; with no listener set, the result
                // is dropped.
                if (listener != null) {
                    listener.onQrDecoded(result.getText());
                }
            }
        });
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void startScanner() {
        startCamera();
        setAutoFocus(true);
        try {
            // A RuntimeException from setFlash is logged and not rethrown, so startScanner still
            // returns normally after the camera has been started.
            setFlash(false);
        } catch (RuntimeException e) {
            AppLog.logError(getClass().getSimpleName(), "setFlash", e);
        }
    }

    public void stopScanner() {
        stopCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Any exception from the library's frame handling is logged and reported through
        // onCameraError instead of propagating. This runs once per frame, so the listener can
        // receive the error repeatedly.
        try {
            super.onPreviewFrame(data, camera);
        } catch (Exception e) {
            AppLog.logError(getClass().getSimpleName(), "onPreviewFrame", e);

            if (listener != null) {
                listener.onCameraError();
            }
        }
    }

    public void setQrCameraViewListener(QrCameraListener listener) {
        this.listener = listener;
    }
}
