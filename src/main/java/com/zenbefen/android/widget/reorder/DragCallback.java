/*
 * Adapts ItemTouchHelper so list items reorder by long-press drag and are removed by swipe,
 * leaving the data changes to the TouchAdapter. Across one drag it keeps the first source position
 * and the latest target, and reports a single onMoved(from, to) when clearView ends the gesture.
 * Grid layouts drag in four directions with swiping off; other layouts drag vertically and swipe
 * toward start or end. Selection and clearing are passed to TouchViewHolder items and, for a
 * SelectableReorderAdapter, to its selected position, which is reset to -1 on clear.
 */
package com.zenbefen.android.widget.reorder;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragCallback extends ItemTouchHelper.Callback {

    private final TouchAdapter adapter;
    /**
     * -1 means no drag is in progress; both are reset when the item is cleared.
     */
    private int dragFrom = -1;
    private int dragTo = -1;
    private RowEventListener moveListener;

    public DragCallback(TouchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setMoveListener(RowEventListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw lowered during a swipe.
        viewHolder.itemView.setAlpha(1f);
        if (viewHolder instanceof TouchViewHolder) {
            TouchViewHolder itemViewHolder = (TouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();

            if (adapter instanceof SelectableReorderAdapter) {
                ((SelectableReorderAdapter) adapter).setSelectedPosition(-1);
            }
        }

        // A drag that ends at its starting position produces no callback.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            if (moveListener != null) {
                moveListener.onMoved(dragFrom, dragTo);
            }
        }
        dragFrom = dragTo = -1;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return adapter.isDragEnabled();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isDragEnabled();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // fade the item out as it is swiped away
            float alpha = 1 - (Math.abs(dX) / (float) viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Items of different view types never swap places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Only the first source is kept, so from stays the original position while the item moves
        // step by step.
        if (dragFrom == -1) {
            dragFrom = source.getAdapterPosition();
        }
        dragTo = target.getAdapterPosition();

        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        // Reports every same-type move as done, whatever moveItem returns.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On idle ItemTouchHelper may pass a null holder, so selection work runs only for active
        // states.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TouchViewHolder) {
                TouchViewHolder itemViewHolder = (TouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();

                if (adapter instanceof SelectableReorderAdapter) {
                    ((SelectableReorderAdapter) adapter).setSelectedPosition(viewHolder.getAdapterPosition());
                }
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter removes the item at the swiped position.
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    /**
     * Gets one call per finished drag with the original and final adapter positions.
     */
    public interface RowEventListener {

        void onMoved(int from, int to);

    }

}
