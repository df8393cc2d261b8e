/*
 * The camera starts only after two events, in either order. start stores the source and overlay
 * and marks the start as requested; the surface callback marks the surface as available. Whichever
 * of the two comes second makes startIfReady open the camera. Errors thrown while start is running
 * go back to its caller, while errors raised from the surface callback are logged and reported to
 * the listener. onLayout sizes the children from the source's preview size, which is why a layout
 * is requested once the camera is running.
 */
package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.widget.qr.QrCameraListener;

import java.io.IOException;

/**
 * Shows the preview of a camera source. The camera starts once both start was called and the
 * preview surface exists. Every child (the preview surface and a graphic overlay placed inside
 * this view) is laid out over the same area, scaled to cover the view at the preview's aspect
 * ratio.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;

    private boolean startRequested;
    private boolean surfaceAvailable;
    private GoogleCameraSource cameraSource;
    private GraphicOverlay<?> overlay;
    private QrCameraListener listener;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Told when the camera cannot be started after the surface appears.
     */
    public void setQrViewListener(QrCameraListener listener) {
        this.listener = listener;
    }

    public void start(GoogleCameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        // When the surface already exists, the camera starts inside this call and any IOException
        // comes straight out of it.
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                // For example, with a 1024x768 preview in portrait, the overlay is told the frames
                // are 768 wide and 1024 tall.
                int longSide = Math.max(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
                int shortSide = Math.min(cameraSource.getPreviewWidth(), cameraSource.getPreviewHeight());
                // Detections come in upright frames, which are tall in portrait.
                if (isPortraitMode()) {
                    overlay.setCameraInfo(shortSide, longSide, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(longSide, shortSide, cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            // This flag is cleared only after the camera starts without throwing. After a failure
            // it stays set, so the next surfaceCreated tries again.
            startRequested = false;
            // onLayout must run again to use the preview size that the camera has just chosen.
            requestLayout();
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // These defaults apply until the source has a preview size, since getPreviewWidth is 0
        // before the first start.
        int previewWidth = 320;
        int previewHeight = 240;
        if (cameraSource != null && cameraSource.getPreviewWidth() > 0) {
            previewWidth = cameraSource.getPreviewWidth();
            previewHeight = cameraSource.getPreviewHeight();
        }
        // Preview sizes come in camera orientation, so in portrait they are swapped to match the
        // view.
        if (isPortraitMode()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        // Scales the preview until it covers the view; the overflow is cut evenly on both sides.
        float scale = Math.max((float) width / previewWidth, (float) height / previewHeight);
        // For example, a 1080x1920 view with a 768x1024 portrait preview gives a scale of
        // max(1.406, 1.875) = 1.875. The child is then 1440x1920, placed at left -180 and top 0.
        int childWidth = Math.round(previewWidth * scale);
        int childHeight = Math.round(previewHeight * scale);
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The child is measured at the scaled size before layout, so its measured and laid-out
            // sizes agree.
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                AppLog.logError("CameraSourcePreview", "startIfReady", e);
                if (listener != null) {
                    listener.onCameraError();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera itself is left running here; only a later start can request a new start.
            surfaceAvailable = false;
        }
    }
}
