/*
 * Adds `spacing` pixels below every RecyclerView item except the adapter's last one, so gaps
 * appear only between rows.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 3 items, positions 0 and 1 get spacing and position 2 does not; a new spacing value
        // applies from the next layout pass.
        if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
