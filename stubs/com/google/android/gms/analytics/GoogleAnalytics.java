// Stand-in for Google Analytics (play-services-analytics-impl, which no registry serves): hands out trackers
// that log their hits on the device.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker for the configuration in the given xml resource; the stand-in reads none of it.
     */
    public Tracker newTracker(int configResId) {
        // configResId is ignored here, while the real call applies that configuration.
        return new Tracker();
    }
}
