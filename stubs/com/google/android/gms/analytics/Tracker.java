// Stand-in for Google Analytics (play-services-analytics-impl, which no registry serves): a tracker that
// logs each hit on the device instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();

    Tracker() {
    }

    /**
     * Sets a parameter that goes with every later hit.
     */
    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.d("Analytics", "hit " + all);
    }
}
