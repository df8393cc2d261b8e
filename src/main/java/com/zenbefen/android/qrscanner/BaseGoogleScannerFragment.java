package com.zenbefen.android.qrscanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.widget.qr.google.CameraSourcePreview;
import com.zenbefen.android.widget.qr.google.GoogleCameraSource;
import com.zenbefen.android.widget.qr.google.GraphicOverlay;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.HashSet;

/**
 * Scanner built on the Play Services detector. Each value is reported once per fragment through
 * seenBarcodes, and the camera source is dropped for good after a start failure.
 */
public abstract class BaseGoogleScannerFragment extends BaseQrScannerFragment {

    private CameraSourcePreview cameraPreview;
    private GoogleCameraSource cameraSource;
    private GraphicOverlay<QrGraphic> graphicOverlay;
    protected CoordinatorLayout coordinatorLayout;
    private GestureDetector tapDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Values already passed on by detection or tap; a value here is never sent to onQrDecoded
     * again.
     */
    protected final HashSet<String> seenBarcodes = new HashSet<>();

    /**
     * The detector's format flags for the enabled kinds of code; 0, for neither, leaves the
     * detector's default.
     */
    static int barcodeFormats(boolean qrCode, boolean barCode) {
        int formats = 0;
        if (qrCode) {
            formats |= Barcode.QR_CODE;
        }
        if (barCode) {
            formats |= Barcode.CODE_128;
        }
        return formats;
    }

    /**
     * Creates the barcode detector and the camera source.
     *
     * @param autoFocus Whether or not focus will be adjusted automatically
     * @param useFlash  Whether or not flash will be enabled
     */
    @SuppressLint("InlinedApi")
    private void startCamera(boolean autoFocus, boolean useFlash) {
        // The detector is built from the same format flags as isDetectorOperational, so the
        // factory's check matches what runs here.
        Context context = getContext();

        BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(context);
        int formats = barcodeFormats(qrCodeEnabled, barCodeEnabled);
        if (formats != 0) {
            detectorBuilder.setBarcodeFormats(formats);
        }

        TrackerFactory trackerFactory = new TrackerFactory(graphicOverlay, new BarcodeListener() {
            @Override
            public void onBarcodeDetected(Barcode barcode) {
                // Check first and record after onQrDecoded returns. A repeated detection of the
                // same value is dropped before it reaches the base class.
                if (!seenBarcodes.contains(barcode.rawValue)) {
                    onQrDecoded(barcode.rawValue);
                    seenBarcodes.add(barcode.rawValue);
                }
            }
        });
        // A multi-processor makes it possible for multiple QR codes to be detected at a time.
        BarcodeDetector detector = detectorBuilder.build();
        MultiProcessor<Barcode> multiProcessor =
                new MultiProcessor.Builder<>(trackerFactory).build();
        detector.setProcessor(multiProcessor);

        if (!detector.isOperational()) {
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // A null receiver only returns the current sticky low-storage broadcast. A non-null
            // result means storage is low right now, and the prompt is shown only when the
            // detector is also not operational.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowstorageFilter) != null;
            if (hasLowStorage) {
                Snackbar.make(coordinatorLayout,
                        AppResources.StringIds.prompt_low_storage_gs,
                        0)
                        .show();
            }
        }

        // A camera source is the camera device connection for the detector
        GoogleCameraSource.CameraSourceBuilder builder = new GoogleCameraSource.CameraSourceBuilder(getContext(), detector)
                .setFacing(0)
                .setRequestedPreviewSize(1080, 1920)
                .setRequestedFps(30.0f);

        // A null focus or flash mode is passed when the option is off. onViewCreated always passes
        // useFlash as false.
        cameraSource = builder
                .setFocusMode(autoFocus ? android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? android.hardware.Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Picks the code under the tap, or the one whose center is nearest. Returns false only when
     * the overlay holds no graphics.
     */
    private boolean handleTap(float x, float y) {
        boolean found = false;

        int[] location = new int[2];
        graphicOverlay.getLocationOnScreen(location);
        // Find tap point in preview frame coordinates.
        x = (x - location[0]) / graphicOverlay.getWidthScaleFactor();
        y = (y - location[1]) / graphicOverlay.getHeightScaleFactor();

        // Find the barcode whose center is closest to the tapped point.
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        for (QrGraphic graphic : graphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // Bounds are in preview-frame coordinates, the same space as x and y after scaling.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                // Exact hit, no need to keep looking.
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            float distance = (dx * dx) + (dy * dy);  // actually squared distance
            if (distance < bestDistance) {
                best = barcode;
                bestDistance = distance;
            }
        }
        if (best != null) {
            // Shares the seenBarcodes check with detection, so tapping a code that was already
            // detected reports nothing new but still counts as handled.
            if (!seenBarcodes.contains(best.rawValue)) {
                onQrDecoded(best.rawValue);
                seenBarcodes.add(best.rawValue);
            }

            found = true;
        }
        return found;

    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getContext());
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001).show();
        }

        // After a failed start the source is released and set to null, so later onResume, onPause
        // and applyAutoFocus calls skip it and the camera stays off for this view.
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException | RuntimeException e) {
                cameraSource.release();
                cameraSource = null;
                onCameraError();
            }
        }
    }

    @Override
    protected void showSnackbar(int messageId, int duration) {
        Snackbar.make(coordinatorLayout, messageId, duration).show();
    }

    @Override
    protected void applyAutoFocus(boolean autoFocus) {
        // Turning auto focus off switches to single auto focus rather than clearing the mode.
        if (cameraSource != null) {
            if (autoFocus) {
                cameraSource.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else {
                cameraSource.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources.LayoutIds.fr_google_qr_scanner, container, false);
        cameraPreview = (CameraSourcePreview) contentView.findViewById(AppResources.ViewIds.preview);
        cameraPreview.setQrViewListener(this);
        coordinatorLayout = (CoordinatorLayout) contentView.findViewById(AppResources.ViewIds.layout_top);
        graphicOverlay = (GraphicOverlay<QrGraphic>) contentView.findViewById(AppResources.ViewIds.graphicOverlay);

        tapDetector = new GestureDetector(getContext(), new TapListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        // Both detectors are called before the results are combined, so each sees every event.
        // Writing scale || tap inline would skip the tap detector whenever scaling consumed the
        // event.
        coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean scaled = scaleDetector.onTouchEvent(event);
                boolean tapped = tapDetector.onTouchEvent(event);
                return scaled || tapped;
            }
        });

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraSource();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so autoFocus is already restored. The camera source must
        // exist before onResume starts the preview.
        startCamera(autoFocus, false);
    }

    /**
     * A listener for touch events on the ScaleGestureDetector.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Never reporting the event as handled makes the detector keep accumulating, so the
            // factor read in onScaleEnd spans the whole gesture.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p>
         * Once a scale has ended, { ScaleGestureDetector#getFocusX()}
         * and { ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is applied once per gesture, when it ends, not continuously while pinching.
            if (cameraSource != null) {
                cameraSource.zoom(detector.getScaleFactor());
            }
        }
    }

    /**
     * Handles single taps by selecting the tapped barcode.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Notified when a single tap occurs that is not followed by a second tap.
         *
         * @param e The up motion event that completed the first tap
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return handleTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Creates one graphic and one tracker per call, and reports the item to the listener at the
     * same time.
     */
    private static class TrackerFactory implements MultiProcessor.Factory<Barcode> {

        private BarcodeListener listener;
        private GraphicOverlay<QrGraphic> overlay;

        TrackerFactory(GraphicOverlay<QrGraphic> overlay, BarcodeListener listener) {
            this.overlay = overlay;
            this.listener = listener;
        }

        @Override
        public com.google.android.gms.vision.Tracker<Barcode> create(Barcode qr) {
            QrGraphic graphic = new QrGraphic(overlay);
            if (listener != null) {
                listener.onBarcodeDetected(qr);
            }
            return new Tracker(overlay, graphic);
        }
    }

    /**
     * Tracker that keeps a code's graphic on the overlay in sync with detections. Each barcode is
     * associated with a graphic that is responsible for drawing the code on the graphic overlay.
     */
    private static class Tracker extends com.google.android.gms.vision.Tracker<Barcode> {
        private GraphicOverlay<QrGraphic> overlay;
        private QrGraphic graphic;

        Tracker(GraphicOverlay<QrGraphic> overlay, QrGraphic graphic) {
            this.overlay = overlay;
            this.graphic = graphic;
        }

        /**
         * Starts tracking a newly detected code.
         */
        @Override
        public void onNewItem(int detectionId, Barcode item) {
            graphic.setId(detectionId);
        }

        /**
         * Update the position/characteristics of the code within the overlay.
         */
        @Override
        public void onUpdate(Detector.Detections<Barcode> detectionResults,
                Barcode item) {
            // The graphic is added on every update, because a missed frame removes it from the
            // overlay.
            overlay.add(graphic);
            graphic.updateBarcode(item);
        }

        /**
         * Hide the graphic when the corresponding object was not detected.  This can happen for
         * intermediate frames temporarily, for example if the object was momentarily blocked from
         * view.
         */
        @Override
        public void onMissing(Detector.Detections<Barcode> detectionResults) {
            overlay.remove(graphic);
        }

        /**
         * Removes the graphic when the code is no longer tracked.
         */
        @Override
        public void onDone() {
            overlay.remove(graphic);
        }
    }

    /**
     * Draws corner brackets for one tracked code. The barcode is written by updateBarcode and read
     * by draw.
     */
    private static class QrGraphic extends GraphicOverlay.Graphic {

        private Paint paint;
        private int id;
        /**
         * Volatile because updateBarcode and draw may run on different threads.
         */
        private volatile Barcode barcode;
        private final RectF bounds;

        private Barcode getBarcode() {
            return barcode;
        }

        public void setId(int id) {
            this.id = id;
        }

        QrGraphic(GraphicOverlay overlay) {
            super(overlay);

            Context context = overlay.getContext();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ContextCompat.getColor(context, AppResources.ColorIds.zenbefen_green));
            // The stroke is 12 px wide; halfPadding in draw is half of that, so the two arms of
            // each corner overlap fully.
            paint.setStrokeWidth(6 * 2);
            paint.setStyle(Paint.Style.STROKE);
            bounds = new RectF();
        }

        /**
         * Draws corner brackets around the barcode's bounds on the supplied canvas.
         */
        @Override
        public void draw(Canvas canvas) {
            // Read the field once, so the null check and the drawing use the same value.
            Barcode currentQr = barcode;
            if (currentQr == null) {
                return;
            }
            bounds.set(currentQr.getBoundingBox());
            bounds.left = translateX(bounds.left);
            bounds.top = translateY(bounds.top);
            bounds.right = translateX(bounds.right);
            bounds.bottom = translateY(bounds.bottom);

            float halfPadding = 6;
            // The bracket arm length is one eighth of the width. A 160 px wide box gives 20 px
            // arms, each extended 6 px past the corner.
            float editedWidth = bounds.width() / 8;
            //left top border
            canvas.drawLine(bounds.left, bounds.top - halfPadding, bounds.left, bounds.top + editedWidth, paint);
            canvas.drawLine(bounds.left - halfPadding, bounds.top, bounds.left + editedWidth, bounds.top, paint);

            //left bottom border
            canvas.drawLine(bounds.left, bounds.bottom + halfPadding, bounds.left, bounds.bottom - editedWidth, paint);
            canvas.drawLine(bounds.left - halfPadding, bounds.bottom, bounds.left + editedWidth, bounds.bottom, paint);

            //right top border
            canvas.drawLine(bounds.right, bounds.top - halfPadding, bounds.right, bounds.top + editedWidth, paint);
            canvas.drawLine(bounds.right + halfPadding, bounds.top, bounds.right - editedWidth, bounds.top, paint);

            //right bottom border
            canvas.drawLine(bounds.right, bounds.bottom + halfPadding, bounds.right, bounds.bottom - editedWidth, paint);
            canvas.drawLine(bounds.right + halfPadding, bounds.bottom, bounds.right - editedWidth, bounds.bottom, paint);
        }

        void updateBarcode(Barcode barcode) {
            this.barcode = barcode;
            // postInvalidate can be called from any thread, unlike invalidate.
            postInvalidate();
        }
    }

    private interface BarcodeListener {
        void onBarcodeDetected(Barcode barcode);
    }
}
