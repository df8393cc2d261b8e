/*
 * Keeps views of removed widgets in one list per widget type, so that acquire can hand back an old
 * view before a new one has to be inflated. recycle stores a view only while its type's list is
 * under that type's cap, and clear empties and drops every list. Types that isPoolable rejects are
 * never stored or handed out. The cap comes from an override in limits when one is set, else from
 * defaultLimit, and a single-supported type is always capped at 1.
 */
package com.zenbefen.android.widget.dashboard;

import android.util.SparseIntArray;
import android.view.View;

import com.zenbefen.android.model.enums.WidgetType;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pool of reusable widget views, kept per widget type.
 */
class WidgetViewPool {

    /**
     * Lists are created lazily by getPool and removed entirely by clear.
     */
    private final ConcurrentHashMap<WidgetType, LinkedList<View>> viewsByType = new ConcurrentHashMap<>();

    /**
     * Optional cap overrides, keyed by WidgetType ordinal; a missing key falls back to
     * defaultLimit.
     */
    private final SparseIntArray limits = new SparseIntArray();

    private int getLimit(WidgetType type) {
        if (type.isSingleSupported()) {
            return 1;
        }
        // Example: a BUTTON that is not single-supported and has no override gets 5, and a type
        // with no case in defaultLimit gets 3.
        return limits.get(type.ordinal(), defaultLimit(type));
    }

    private static int defaultLimit(WidgetType type) {
        switch (type) {
            case BUTTON:
                return 5;
            case SLIDER:
            case GAUGE:
            case LED:
            case DIGIT4_DISPLAY:
            case LABELED_VALUE_DISPLAY:
                return 4;
            default:
                return 3;
        }
    }

    private static boolean isPoolable(WidgetType type) {
        switch (type) {
            case MAP:
            case VIDEO:
            case DEVICE_TILES:
                return false;
            default:
                return true;
        }
    }

    private LinkedList<View> getPool(WidgetType type) {
        LinkedList<View> pool = viewsByType.get(type);
        if (pool == null) {
            pool = new LinkedList<>();
            viewsByType.put(type, pool);
        }
        return pool;
    }

    /**
     * Returns null when the type is not poolable or its list is empty, so the caller must then
     * create a view itself. Taking from the head while recycle adds at the tail hands views back
     * oldest first.
     */
    View acquire(WidgetType type) {
        if (isPoolable(type)) {
            LinkedList<View> pool = getPool(type);
            if (!pool.isEmpty()) {
                return pool.removeFirst();
            }
        }
        return null;
    }

    public void clear() {
        for (WidgetType type : viewsByType.keySet()) {
            LinkedList<View> views = viewsByType.remove(type);
            views.clear();
        }
    }

    void recycle(WidgetType type, View view) {
        if (isPoolable(type)) {
            LinkedList<View> pool = getPool(type);
            int limit = getLimit(type);
            // A view offered once the cap is reached is simply dropped, so a sixth BUTTON view is
            // not kept when five are already held.
            if (pool.size() < limit) {
                // A recycled view is made visible again, so a view hidden while in use does not
                // come back hidden.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                pool.add(view);
            }
        }
    }

}
