/*
 * Drag callback for the device tiles list that never allows swipes and allows long-press drag only
 * after setDragEnabled(true); it starts disabled.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import com.zenbefen.android.widget.reorder.DragCallback;

public class DeviceTilesTouchCallback extends DragCallback {

    private boolean dragEnabled = false;

    public DeviceTilesTouchCallback(DeviceTilesAdapter listener) {
        super(listener);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

}
