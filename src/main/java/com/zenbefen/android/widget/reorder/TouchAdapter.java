/*
 * Adapter calls DragCallback uses to gate dragging, move and remove.
 */
package com.zenbefen.android.widget.reorder;

public interface TouchAdapter {

    boolean isDragEnabled();

    boolean moveItem(int fromPosition, int toPosition);

    void removeItem(int position);

}
