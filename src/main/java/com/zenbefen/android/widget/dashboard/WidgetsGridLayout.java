/*
 * Lays children out on a grid of columns by rows, using GridLayoutParams for each child's cell
 * origin and span. onMeasure sizes cells from the available width and from either the exact height
 * split across all rows or the given height split across visibleRows. In the second case the grid
 * grows taller than the view when rows exceed visibleRows, so a parent can scroll it. onLayout
 * recomputes the cell size from the real bounds and centres leftover pixels. getCellX, getCellY
 * and updateViewLayout reuse these results.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

class WidgetsGridLayout extends ViewGroup {

    /**
     * rows, columns and visibleRows are divisors during measure and layout, which is why their
     * setters reject zero and negative values.
     */
    private int rows = 1;
    private int columns = 1;
    private int visibleRows = 1;
    /**
     * Half the leftover height below the cell grid, refreshed only by updateViewLayout, so it
     * reads 0 until that runs.
     */
    private int verticalOffset = 0;
    /**
     * Cell size in pixels from the last onLayout; it is 0 until the first layout pass.
     */
    private int cellHeight;
    private int cellWidth;

    public WidgetsGridLayout(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        //always false!?
        setClipChildren(false);
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setVisibleRowsCount(int visibleRows) {
        if (visibleRows <= 0) {
            throw new IllegalArgumentException("visibleRowsCount should be >= 0");
        }
        this.visibleRows = visibleRows;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public void setColumnsCount(int columns) {
        if (columns <= 0) {
            throw new IllegalArgumentException("columns should be >= 0");
        }
        this.columns = columns;
    }

    public int getRowsCount() {
        return rows;
    }

    public void setRowsCount(int rows) {
        if (rows <= 0) {
            throw new IllegalArgumentException("rows should be >= 0");
        }
        this.rows = rows;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams lp) {
        // Any other params type throws instead of returning false, so only GridLayoutParams
        // children are accepted.
        if (lp instanceof GridLayoutParams) {
            return true;
        }

        throw new IllegalArgumentException("Invalid LayoutParams supplied to " + this);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params have zero spans (int defaults), so a child added with them is laid out
        // with zero size until its spans are set.
        return new GridLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new GridLayoutParams(p);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Children do not save or restore their own instance state.
        child.setSaveEnabled(false);
        super.addView(child, index, params);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        GridLayoutParams childParams = (GridLayoutParams) child.getLayoutParams();

        // pixelWidth and pixelHeight are non-negative, so getChildMeasureSpec yields EXACTLY specs
        // and each child is measured at exactly its span times the cell size; margins are ignored.
        final int childWidthMeasureSpec =
                getChildMeasureSpec(parentWidthMeasureSpec, widthUsed, childParams.pixelWidth);
        final int childHeightMeasureSpec =
                getChildMeasureSpec(parentHeightMeasureSpec, heightUsed, childParams.pixelHeight);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Same formula as onLayout, so the result matches a child's left edge in this view's
     * coordinates. Before layout, the width is 0 and only the padding is returned.
     */
    public int getCellX(int cellX) {
        final int gridClientWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        final int childWidth = gridClientWidth / columns;
        return (gridClientWidth - columns * childWidth) / 2 + getPaddingLeft() + childWidth * cellX;
    }

    public int getCellY(int cellY) {
        final int gridClientHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int childHeight = gridClientHeight / rows;
        return (gridClientHeight - rows * childHeight) / 2 + getPaddingTop() + childHeight * cellY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        final int gridClientWidth = right - left - paddingLeft - paddingRight;
        final int gridClientHeight = bottom - top - paddingTop - paddingBottom;

        cellWidth = gridClientWidth / columns;
        cellHeight = gridClientHeight / rows;

        // Remainder pixels from the integer division are split on both sides to centre the grid: a
        // 1003 px client width with 4 columns gives 250 px cells and dx 1.
        int dx = (gridClientWidth - columns * cellWidth) / 2;
        int dy = (gridClientHeight - rows * cellHeight) / 2;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || !(child.getLayoutParams() instanceof GridLayoutParams)) {
                continue;
            }

            GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
            // Pixel sizes are rewritten from the final cell size, replacing the values onMeasure
            // computed from the spec.
            lp.pixelWidth = lp.columnSpan * cellWidth;
            lp.pixelHeight = lp.rowSpan * cellHeight;

            int childLeft = paddingLeft + dx + cellWidth * lp.column;
            int childTop = paddingTop + dy + cellHeight * lp.row;
            child.layout(childLeft, childTop,
                    childLeft + lp.pixelWidth, childTop + lp.pixelHeight);
        }
    }

    @Override
    public void updateViewLayout(View view, LayoutParams param) {
        // Positions the changed child right away with the cached cell size, without waiting for a
        // full layout pass.
        super.updateViewLayout(view, param);

        verticalOffset = (getHeight() - getPaddingTop()
                - getPaddingBottom() - rows * cellHeight) / 2;

        int dx = (getWidth() - getPaddingLeft() - getPaddingRight()
                - columns * cellWidth) / 2 + getPaddingLeft();
        int dy = verticalOffset + getPaddingTop();

        if (param instanceof GridLayoutParams) {
            GridLayoutParams lp = (GridLayoutParams) param;

            int childLeft = dx + cellWidth * lp.column;
            int childTop = dy + cellHeight * lp.row;

            view.layout(childLeft, childTop,
                    childLeft + lp.columnSpan * cellWidth, childTop + lp.rowSpan * cellHeight);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        final int childWidthSize =
                (widthSpecSize - getPaddingLeft() - getPaddingRight()) / columns;
        int childHeightSize;
        // With an exact height, all rows share it. Otherwise the given height fits visibleRows, so
        // for 1000 px and 4 visible rows each cell is 250 px tall.
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            childHeightSize = (heightSpecSize - getPaddingTop() - getPaddingBottom()) / rows;
        } else {
            childHeightSize = (heightSpecSize - getPaddingTop() - getPaddingBottom()) / visibleRows;
        }

        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || !(child.getLayoutParams() instanceof GridLayoutParams)) {
                continue;
            }

            GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
            lp.pixelWidth = lp.columnSpan * childWidthSize;
            lp.pixelHeight = lp.rowSpan * childHeightSize;

            measureChildWithMargins(child, widthMeasureSpec, horizontalPadding,
                    heightMeasureSpec, verticalPadding);
        }

        // With more rows than visible, the grid takes its full height: 6 rows of 250 px give 1500
        // px plus padding. Otherwise it keeps the given height.
        int finalHeight = rows > visibleRows ? rows * childHeightSize + getPaddingTop()
                + getPaddingBottom() : heightSpecSize;
        setMeasuredDimension(widthSpecSize, finalHeight);
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    /**
     * Cell origin and span of a child, plus pixel sizes that the grid writes during measure and
     * layout and that measureChildWithMargins reads.
     */
    public static class GridLayoutParams extends MarginLayoutParams {
        private int row;
        private int column;
        private int rowSpan;
        private int columnSpan;
        private int pixelWidth;
        private int pixelHeight;

        public GridLayoutParams(int width, int height) {
            super(width, height);
        }

        public GridLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GridLayoutParams(LayoutParams source) {
            super(source);
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        void setRowSpan(int rowSpan) {
            this.rowSpan = rowSpan;
        }

        void setColumnSpan(int columnSpan) {
            this.columnSpan = columnSpan;
        }
    }
}
