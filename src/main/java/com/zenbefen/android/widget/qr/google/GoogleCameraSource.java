package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.zenbefen.android.AppLog;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera preview and hands its frames to a detector on a background thread. Only the
 * newest frame waits for the detector; an older one that was not taken yet is dropped, so slow
 * detection never builds a queue.
 */
@SuppressWarnings("deprecation")
public class GoogleCameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Preview buffers handed to the camera: one being filled, one waiting and one being detected.
     */
    private static final int BUFFER_COUNT = 3;

    /**
     * Collects the settings and builds the source; the camera opens only on start.
     */
    public static class CameraSourceBuilder {

        /**
         * The setters write straight into this source, and build hands back this same object.
         */
        private final GoogleCameraSource cameraSource;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            cameraSource = new GoogleCameraSource(context, detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        /**
         * The supported size nearest to this one is used, whichever way round it is given.
         */
        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        /**
         * Null keeps the camera's default focus mode.
         */
        public CameraSourceBuilder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        /**
         * Null keeps the camera's default flash mode.
         */
        public CameraSourceBuilder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        public GoogleCameraSource build() {
            return cameraSource;
        }
    }

    private final Context context;
    private final Detector<?> detector;
    private final Object cameraLock = new Object();

    private int facing = CAMERA_FACING_BACK;
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * Quarter turns that bring a camera frame upright on the display.
     */
    private int rotation;

    private FrameProcessor frameProcessor;
    private Thread processingThread;

    private GoogleCameraSource(Context context, Detector<?> detector) {
        // The application context is kept so that the source holds no activity.
        this.context = context.getApplicationContext();
        this.detector = detector;
    }

    /**
     * Opens the camera and starts the preview on the given surface. Does nothing when already
     * started.
     */
    public void start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            // A second start is ignored, including its surface holder.
            if (camera != null) {
                return;
            }

            Camera newCamera = openCamera();
            try {
                newCamera.setPreviewDisplay(surfaceHolder);

                // NV21 uses 12 bits per pixel; for example, 1024x768 gives 1024 * 768 * 12 / 8 + 1
                // = 1179649 bytes per buffer.
                int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
                for (int i = 0; i < BUFFER_COUNT; i++) {
                    newCamera.addCallbackBuffer(new byte[bufferSize]);
                }

                // Each start gets its own processor, holding the size and rotation that this start
                // chose.
                final FrameProcessor processor = new FrameProcessor(newCamera, previewWidth, previewHeight, rotation);
                newCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        processor.setNextFrame(data);
                    }
                });
                newCamera.startPreview();

                // The fields are set only after the preview has started. On failure the camera is
                // released and stays null, so start can be tried again.
                processingThread = new Thread(processor, "GoogleCameraSource");
                frameProcessor = processor;
                camera = newCamera;
                processingThread.start();
            } catch (IOException | RuntimeException e) {
                newCamera.release();
                throw e;
            }
        }
    }

    /**
     * Stops the preview and the detection thread and frees the camera. The source can be
     * started again.
     */
    public void stop() {
        Camera oldCamera;
        FrameProcessor oldProcessor;
        Thread oldThread;
        // Only the fields are swapped under the lock. The join and the release happen outside it,
        // so zoom and setFocusMode do not wait on them and see a null camera.
        synchronized (cameraLock) {
            oldCamera = camera;
            oldProcessor = frameProcessor;
            oldThread = processingThread;
            camera = null;
            frameProcessor = null;
            processingThread = null;
        }

        if (oldProcessor != null) {
            oldProcessor.stop();
        }
        if (oldThread != null) {
            // The thread gives its buffer back to the camera, so it must end before the release.
            try {
                oldThread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the camera is still released.
                Thread.currentThread().interrupt();
            }
        }
        if (oldCamera != null) {
            oldCamera.setPreviewCallbackWithBuffer(null);
            oldCamera.stopPreview();
            oldCamera.release();
        }
    }

    /**
     * Stops the source and frees the detector; the source cannot be used afterwards.
     */
    public void release() {
        stop();
        detector.release();
    }

    /**
     * Preview size in camera orientation, 0 before the first start.
     */
    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Applies the focus mode now if the camera is open and supports it, and on later starts.
     */
    public void setFocusMode(String focusMode) {
        // Stored even while the camera is closed, so that the next openCamera applies it.
        this.focusMode = focusMode;
        synchronized (cameraLock) {
            if (camera != null && focusMode != null) {
                Camera.Parameters parameters = camera.getParameters();
                // A mode missing from the supported list is skipped without an error.
                if (parameters.getSupportedFocusModes() != null
                        && parameters.getSupportedFocusModes().contains(focusMode)) {
                    parameters.setFocusMode(focusMode);
                    camera.setParameters(parameters);
                }
            }
        }
    }

    /**
     * Changes the zoom by a pinch factor: 2 adds the whole zoom range, 0.5 takes half of it away.
     */
    public void zoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            int maxZoom = parameters.getMaxZoom();
            // Example: with a max zoom of 30, a current zoom of 10 and a scale of 1.2, the result
            // is 10 + 0.2 * 30 = 16, clamped to 0..30.
            int zoom = Math.round(parameters.getZoom() + (scale - 1f) * maxZoom);
            parameters.setZoom(Math.max(0, Math.min(maxZoom, zoom)));
            camera.setParameters(parameters);
        }
    }

    private Camera openCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The first camera with the wanted facing is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + facing);
        }

        Camera newCamera = Camera.open(cameraId);
        try {
            Camera.Parameters parameters = newCamera.getParameters();

            Camera.Size size = selectPreviewSize(parameters.getSupportedPreviewSizes());
            if (size == null) {
                throw new IOException("No preview size");
            }
            previewWidth = size.width;
            previewHeight = size.height;
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);

            int[] fpsRange = selectFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }

            if (focusMode != null && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            if (flashMode != null && parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            }

            // The preview is turned for the display, and the detector is told the same turn.
            int degrees = 0;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
                degrees = windowManager.getDefaultDisplay().getRotation() * 90;
            }
            int angle;
            int displayAngle;
            if (cameraInfo.facing == CAMERA_FACING_FRONT) {
                // Example: a front camera with orientation 270 on an unrotated display gives angle
                // 270 and display angle 90. A back camera with orientation 90 gives 90 for both.
                angle = (cameraInfo.orientation + degrees) % 360;
                // The front preview is mirrored, so it is turned the other way.
                displayAngle = (360 - angle) % 360;
            } else {
                angle = (cameraInfo.orientation - degrees + 360) % 360;
                displayAngle = angle;
            }
            // The angle is always a multiple of 90, so this is 0 to 3 quarter turns, the unit the
            // detector's frames use.
            rotation = angle / 90;
            newCamera.setDisplayOrientation(displayAngle);
            parameters.setRotation(angle);

            newCamera.setParameters(parameters);
        } catch (IOException | RuntimeException e) {
            newCamera.release();
            throw e;
        }
        return newCamera;
    }

    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        // Camera sizes are landscape, so both sides are compared longer side to longer side.
        int wantedLong = Math.max(requestedPreviewWidth, requestedPreviewHeight);
        int wantedShort = Math.min(requestedPreviewWidth, requestedPreviewHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Example: for a 1024x768 request, 1280x720 scores 256 + 48 = 304 and 960x720 scores
            // 64 + 48 = 112, so the smaller score wins. On a tie, the first size listed stays.
            int diff = Math.abs(Math.max(size.width, size.height) - wantedLong)
                    + Math.abs(Math.min(size.width, size.height) - wantedShort);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] selectFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // Ranges are in frames per 1000 seconds.
        int wanted = (int) (requestedFps * 1000f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Passes preview frames to the detector, newest first, and returns each buffer to the camera
     * when done with it.
     */
    private class FrameProcessor implements Runnable {

        private final Object lock = new Object();
        private final Camera camera;
        private final int width;
        private final int height;
        private final int frameRotation;

        private boolean active = true;
        private byte[] pendingData;

        FrameProcessor(Camera camera, int width, int height, int frameRotation) {
            this.camera = camera;
            this.width = width;
            this.height = height;
            this.frameRotation = frameRotation;
        }

        /**
         * A frame still waiting is replaced, and its buffer goes straight back to the camera
         * without detection. After stop, the new buffer is not handed back.
         */
        void setNextFrame(byte[] data) {
            synchronized (lock) {
                if (!active) {
                    return;
                }
                if (pendingData != null) {
                    camera.addCallbackBuffer(pendingData);
                }
                pendingData = data;
                lock.notifyAll();
            }
        }

        void stop() {
            synchronized (lock) {
                active = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (lock) {
                    // The wait sits in a loop so that a wakeup with no frame and no stop waits
                    // again.
                    while (active && pendingData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // A stop wins over a waiting frame; that frame is neither detected nor handed
                    // back.
                    if (!active) {
                        return;
                    }
                    data = pendingData;
                    pendingData = null;
                }

                try {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                            .setRotation(frameRotation)
                            .build();
                    // Detection runs outside the lock, so new frames can replace the waiting one
                    // in the meantime.
                    detector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    AppLog.logError("GoogleCameraSource", "receiveFrame", e);
                } finally {
                    // The buffer goes back even when detection throws; otherwise the camera would
                    // run out of its three buffers.
                    camera.addCallbackBuffer(data);
                }
            }
        }
    }
}
