/*
 * Ties long-press dragging to the adapter's reorderable flag, read on every call, so
 * setReorderable takes effect without building a new callback.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import com.zenbefen.android.widget.reorder.DragCallback;

public final class TableDragCallback extends DragCallback {

    private TableAdapter adapter;

    public TableDragCallback(TableAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isReorderable();
    }
}
