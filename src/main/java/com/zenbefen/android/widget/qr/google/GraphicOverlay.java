package com.zenbefen.android.widget.qr.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * View laid over the camera preview that draws one graphic per detected item. Graphics work in
 * camera-frame coordinates; the overlay scales them to its own size, so it must be laid out over
 * the same area as the preview. Graphics may be added and removed from any thread.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {

        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Converts an x coordinate of the camera frame to the overlay, mirrored for the front
         * camera.
         */
        public float translateX(float x) {
            // The factor comes from the last onDraw. Example: a frame 768 wide on an overlay 1440
            // wide gives 1.875, so x = 100 maps to 187.5, or to 1440 - 187.5 = 1252.5 for the
            // front camera.
            float scaled = x * overlay.widthScaleFactor;
            if (overlay.facing == GoogleCameraSource.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaled;
            }
            return scaled;
        }

        public float translateY(float y) {
            return y * overlay.heightScaleFactor;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    private final Object lock = new Object();
    /**
     * A set, so adding the same graphic twice keeps one copy, and the drawing order is not fixed.
     */
    private final Set<T> graphics = new HashSet<>();

    private int previewWidth;
    private int previewHeight;
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;
    private int facing = GoogleCameraSource.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate rather than invalidate, so that these methods can be called off the main
        // thread.
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Returns a copy, so the caller may iterate while detections change the overlay.
     */
    public List<T> getGraphics() {
        synchronized (lock) {
            return new ArrayList<>(graphics);
        }
    }

    public float getWidthScaleFactor() {
        return widthScaleFactor;
    }

    public float getHeightScaleFactor() {
        return heightScaleFactor;
    }

    /**
     * Sets the size of the frames the detector sees, already turned to the display orientation,
     * and which camera produces them.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // Before setCameraInfo gives a size, the previous factors stay, which is 1.0 at first.
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / previewWidth;
                heightScaleFactor = (float) getHeight() / previewHeight;
            }

            // Drawn under the lock so that no other thread changes the set during the loop.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
