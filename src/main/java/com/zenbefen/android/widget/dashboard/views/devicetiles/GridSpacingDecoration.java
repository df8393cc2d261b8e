/*
 * Puts an equal margin around every grid item and paints filled placeholder rectangles behind the
 * cells of a GridLayoutManager grid, shifted with the first visible row so they scroll with the
 * items. setGridSize must match the layout's span count and the number of rows to fill, and
 * setColor sets the fill. With rowCount above 1 it fills that many rows; otherwise it fills as
 * many rows as the adapter's items need.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private int spanCount = 3;
    private int rowCount = 3;
    private Rect itemRect = new Rect();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;

        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setGridSize(int spanCount, int rowCount) {
        this.rowCount = rowCount;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets spacing, so neighbouring cells are 2 × spacing apart, which is why
        // spacing2x is used below.
        outRect.set(spacing, spacing, spacing, spacing);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int paddingLeft = parent.getPaddingLeft();
        int drawableWidth = canvas.getWidth() - paddingLeft - parent.getPaddingRight();
        int paddingTop = parent.getPaddingTop();
        int spacing2x = spacing * 2;
        // For example drawable width 1000, spacing 10 and 3 spans give (1000 - 60) / 3 = 313.
        int tileWidth = (drawableWidth - spacing2x * spanCount) / spanCount;
        int tileHeight = tileWidth;
        // With fewer than 3 spans cells are a third of the screen width tall rather than square;
        // the offset below is taken modulo the row pitch, tileHeight plus spacing2x.
        if (spanCount < 3) {
            tileHeight = parent.getResources().getDisplayMetrics().widthPixels / 3;
        }

        // The cast requires the parent to use a GridLayoutManager.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = parent.getChildAt(0);
        int top = firstView == null ? 0 : firstView.getTop() - parent.getPaddingTop();
        int row = firstVisiblePosition / spanCount;
        // vertical scroll offset inside the current tile row
        int offsetY = ((row * 2 + 1) * spacing + row * tileHeight - top) % (tileHeight + spacing2x);

        int startX = paddingLeft + spacing;
        // Starting 50 pixels higher in that example keeps the rectangles in step with the scrolled
        // items.
        int startY = paddingTop + spacing - offsetY;

        if (rowCount > 1) {
            // One extra row is drawn while the first row is partly scrolled off, so the bottom
            // stays covered.
            int rowsToDraw = rowCount + (offsetY > 0 ? 1 : 0);
            for (int j = 0; j < spanCount; ++j) {
                int left = startX + j * tileWidth + (j > 0 ? spacing2x * j : 0);
                for (int k = 0; k < rowsToDraw; ++k) {
                    int tileTop = startY + k * tileHeight + (k > 0 ? k * spacing2x : 0);
                    itemRect.set(left, tileTop, left + tileWidth, tileTop + tileHeight);
                    canvas.drawRect(itemRect, paint);
                }
            }
        } else {
            int childCount = parent.getAdapter().getItemCount();
            // Ceiling division: 7 items over 3 spans give 2 + 1 = 3 rows.
            int rowsToDraw = (childCount / spanCount) + ((childCount % spanCount) > 0 ? 1 : 0);
            // An empty adapter draws nothing.
            if (rowsToDraw != 0) {
                for (int j = 0; j < spanCount; ++j) {
                    int left = startX + j * tileWidth + (j > 0 ? spacing2x * j : 0);
                    for (int k = 0; k < rowsToDraw; ++k) {
                        int tileTop = startY + k * tileHeight + (k > 0 ? k * spacing2x : 0);
                        itemRect.set(left, tileTop, left + tileWidth, tileTop + tileHeight);
                        canvas.drawRect(itemRect, paint);
                    }
                }
            }
        }
    }

}
