// Stand-in for Google Mobile Vision (play-services-vision, which no registry serves): one camera frame
// handed to a detector.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/**
 * Preview image data in NV21 or another YUV format whose first width*height bytes are the
 * luminance plane; only that plane is read.
 */
public class Frame {

    private ByteBuffer imageData;
    private int width;
    private int height;
    private int rotation;

    private Frame() {
    }

    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /**
         * format is the android.graphics.ImageFormat of the data, e.g. NV21.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // format goes unchecked; the real builder rejects every format except NV16, NV21 and
            // YV12.
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        /**
         * rotation is the camera's 0..3 quarter turns; QR decoding doesn't depend on it.
         */
        public Builder setRotation(int rotation) {
            frame.rotation = rotation;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
