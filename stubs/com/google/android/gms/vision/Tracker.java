// Stand-in for Google Mobile Vision (play-services-vision, which no registry serves): the per-item
// tracker that a MultiProcessor drives.
package com.google.android.gms.vision;

/**
 * Follows one item across frames. Every callback does nothing unless overridden.
 */
public class Tracker<T> {

    /** The item was seen for the first time, under this id. */
    public void onNewItem(int id, T item) {
    }

    /** The item was seen in the latest frame. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item was not seen in the latest frame; it may come back. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone for good; the tracker is not used again. */
    public void onDone() {
    }
}
