/*
 * Turns raw rotation degrees from OrientationEventListener into four coarse orientations and calls
 * a single callback only when the coarse value changes. The last reported orientation is kept in a
 * field that starts as UNKNOWN, so the first known reading always fires the callback.
 */
package com.zenbefen.android.utils;

import android.content.Context;
import android.view.OrientationEventListener;

@SuppressWarnings({"SameParameterValue", "UnusedReturnValue", "WeakerAccess"})
public class OrientationListener extends OrientationEventListener {

    public enum Orientation {
        REVERSED_LANDSCAPE,
        LANDSCAPE,
        PORTRAIT,
        REVERSED_PORTRAIT,
        UNKNOWN,
    }

    public interface OrientationCallback {
        void onOrientation(Orientation orientation);
    }

    private OrientationCallback callback;
    private Orientation orientation = Orientation.UNKNOWN;

    public OrientationListener(Context context, int rate) {
        super(context, rate);
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int degree) {
        if (degree != ORIENTATION_UNKNOWN) {
            Orientation current;
            // Ranges share their edges and the first match wins: 140 is REVERSED_LANDSCAPE, 220 is
            // REVERSED_PORTRAIT, 300 is LANDSCAPE, and anything below 60 or above 300 is PORTRAIT.
            if (degree >= 60 && degree <= 140) {
                current = Orientation.REVERSED_LANDSCAPE;
            } else if (degree >= 140 && degree <= 220) {
                current = Orientation.REVERSED_PORTRAIT;
            } else if (degree >= 220 && degree <= 300) {
                current = Orientation.LANDSCAPE;
            } else {
                current = Orientation.PORTRAIT;
            }
            // The change is recorded even when no callback is set, so a callback added later hears
            // only the next change.
            if (current != orientation) {
                orientation = current;
                if (callback != null) {
                    callback.onOrientation(orientation);
                }
            }
        }
    }

}
