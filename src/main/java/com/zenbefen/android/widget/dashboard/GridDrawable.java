/*
 * Draws a grid of equal-sized cells inside the padded bounds, one bitmap per entry of the fields
 * array, in row-major order with the spare pixels split evenly on each side. Cells whose index is
 * in the active set use the highlight bitmap and a separate paint that setHighlightColor can tint;
 * all other cells use the default bitmap. Drawing stops after drawRows rows, skips hidden rows and
 * skips cells wholly outside the vertical scroll window. Nothing but the background color is drawn
 * until setFields supplies an array and drawRows is above zero.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zenbefen.android.AppResources;

import java.util.HashSet;

/**
 * Grid drawable that handles pins rendering.
 */
final class GridDrawable extends Drawable {

    /**
     * Indices into fields that are drawn highlighted; while the set is empty every cell uses the
     * default bitmap and paint.
     */
    private final HashSet<Integer> active = new HashSet<>();

    private Bitmap pinDefault;
    private Bitmap pinHighlight;

    /**
     * Source rects cover each whole bitmap, so the bitmap is scaled to fill each cell.
     */
    private Rect pinDefaultSrc;
    private Rect pinHighlightSrc;

    /**
     * One rect reused for every cell on every draw.
     */
    private Rect dst = new Rect();

    private Paint paint;
    private Paint paintActive;
    private Paint backgroundPaint;

    /**
     * draw reads only the length of this array, one cell per entry.
     */
    private int[] fields;

    /**
     * Drawing breaks at the first cell whose row is at or past this value, so the default of zero
     * draws no cells.
     */
    private int drawRows;

    private int paddingHor;
    private int paddingVert;

    private int color;

    private int columns;
    private int rows;

    private int alpha = 255;

    /**
     * Scroll window in canvas pixels; a scrollBottom of zero means the bottom of the bounds.
     */
    private int scrollTop = 0;
    private int scrollBottom = 0;
    private HashSet<Integer> hiddenRows = new HashSet<>();

    /**
     * columns and rows must be nonzero, since draw divides the available size by them.
     */
    GridDrawable(Context context, int columns, int rows) {
        Resources res = context.getResources();
        pinDefault = BitmapFactory.decodeResource(res, AppResources.DrawableIds.bg_pins_default);
        pinHighlight = BitmapFactory.decodeResource(res, AppResources.DrawableIds.bg_pins_highlight);

        pinDefaultSrc = new Rect(0, 0, pinDefault.getWidth(), pinDefault.getHeight());
        pinHighlightSrc = new Rect(0, 0, pinHighlight.getWidth(), pinHighlight.getHeight());

        this.columns = columns;
        this.rows = rows;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The active paint starts as a copy of the default paint and only later gets its own color
        // filter.
        paintActive = new Paint(paint);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    void disableActive() {
        active.clear();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is filled even when there are no fields or alpha is zero; color 0 skips
        // it.
        if (color != 0) {
            canvas.drawColor(color);
        }

        if (fields == null || alpha <= 0) {
            return;
        }

        Rect bounds = getBounds();

        int scrollTop = this.scrollTop;
        int scrollBottom = this.scrollBottom == 0 ? bounds.height() : this.scrollBottom;

        int drawWidth = bounds.width() - paddingHor * 2;
        int drawHeight = bounds.height() - paddingVert * 2;
        // Example: drawWidth 95 with 4 columns gives cw 23, leaving 3 spare pixels, so left is
        // shifted by 3 / 2 = 1.
        int cw = drawWidth / columns;
        int ch = drawHeight / rows;
        int left = bounds.left + paddingHor + (drawWidth - (cw * columns)) / 2;
        int top = bounds.top + paddingVert + (drawHeight - (ch * rows)) / 2;

        // Local copies are switched per cell between default and highlight, so every cell must
        // reset them.
        Bitmap pinDefault = this.pinDefault;
        Rect pinDefaultSrc = this.pinDefaultSrc;

        for (int i = 0; i < fields.length; i++) {
            int row = i / columns;
            if (row >= drawRows) {
                break;
            }

            if (hiddenRows.contains(row)) {
                continue;
            }

            int y = top + row * ch;
            // A cell is skipped only when it lies wholly above or below the window; partly visible
            // cells are drawn in full.
            if (y > scrollBottom || y + ch < scrollTop) {
                continue;
            }

            int column = i % columns;
            int x = left + column * cw;

            Paint paintDraw = paint;
            if (!active.isEmpty()) {
                if (active.contains(i)) {
                    pinDefault = pinHighlight;
                    pinDefaultSrc = pinHighlightSrc;
                    paintDraw = paintActive;
                } else {
                    pinDefault = this.pinDefault;
                    pinDefaultSrc = this.pinDefaultSrc;
                }
            }

            dst.left = x;
            dst.top = y;
            dst.right = x + cw;
            dst.bottom = y + ch;

            canvas.drawBitmap(pinDefault, pinDefaultSrc, dst, paintDraw);
        }
    }

    /**
     * Marks a block spanY rows tall and spanX cells wide, starting at column positionX of the
     * first row. Example: 4 columns, positionX 1, span 2 by 2 gives indices 1, 2, 5 and 6.
     */
    void enableActive(int positionX, int spanX, int spanY) {
        active.clear();
        for (int y = 0; y < spanY; y++) {
            for (int x = 0; x < spanX; x++) {
                int index = y * columns + positionX + x;
                active.add(index);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    void hideRow(int row) {
        hiddenRows.add(row);
    }

    /**
     * An alpha of zero or less makes draw skip all cells but still paint the background color.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        paintActive.setAlpha(alpha);
        invalidateSelf();
    }

    /**
     * Replaces both bitmaps and rebuilds their source rects, so cells scale to the new images.
     */
    void setCells(Resources res, int cellDefaultId, int cellHighlightId) {
        pinDefault = BitmapFactory.decodeResource(res, cellDefaultId);
        pinHighlight = BitmapFactory.decodeResource(res, cellHighlightId);

        pinDefaultSrc = new Rect(0, 0, pinDefault.getWidth(), pinDefault.getHeight());
        pinHighlightSrc = new Rect(0, 0, pinHighlight.getWidth(), pinHighlight.getHeight());

        invalidateSelf();
    }

    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * The filter goes only on the default paint; highlighted cells keep the filter from
     * setHighlightColor.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    void setDrawRows(int rows) {
        drawRows = rows;
        invalidateSelf();
    }

    void setFields(int[] fields) {
        this.fields = fields;
    }

    /**
     * SRC_ATOP paints the color only where the highlight bitmap has pixels, keeping its
     * transparent areas.
     */
    public void setHighlightColor(int color) {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paintActive.setColorFilter(colorFilter);
        invalidateSelf();
    }

    void setPadding(int horizontal, int vertical) {
        this.paddingHor = horizontal;
        this.paddingVert = vertical;
        invalidateSelf();
    }

    /**
     * Changes cell height and also resets drawRows, so every row is drawn again.
     */
    void setRows(int rows) {
        this.rows = rows;
        this.drawRows = rows;
        invalidateSelf();
    }

    void setScroll(int paddingTop, int paddingBottom) {
        this.scrollTop = paddingTop;
        this.scrollBottom = paddingBottom;
        invalidateSelf();
    }

    void showRow(int row) {
        hiddenRows.remove(row);
    }

}
