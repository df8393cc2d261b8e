/*
 * Draws one coloured connector per pin: a vertical line from the top edge down to the middle of
 * the pin's row, then a horizontal line to a quarter of the width. At the end of each horizontal
 * line it calls the drawBlock hook, which subclasses can fill. Call setPinsCount first: draw does
 * nothing while the count is zero, and setPinsCount also measures the "[i]" labels to find the
 * widest one, which moves every block's start. Colours set per index through setColor default to
 * white. The whole drawing is blended through one alpha layer.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;

public class IndexedBackgroundDrawable extends Drawable {

    private Paint paint = new Paint();
    /**
     * Keyed by pin index; an index with no entry is drawn white.
     */
    private SparseIntArray colors = new SparseIntArray();
    private SparseArray<String> texts = new SparseArray<>();
    private SparseIntArray offsets = new SparseIntArray();

    private int pinsCount;

    private int blockHeight;
    private int horizontalMargin;
    private int verticalMargin;
    private int strokeWidth;

    /**
     * Widest "[i]" label width found by setPinsCount. It starts at the minimum int so the first
     * measured width always replaces it.
     */
    private int maxTextWidth = Integer.MIN_VALUE;

    /**
     * Alpha of the layer used in draw, 0 to 255, where 0xFF is fully opaque.
     */
    private int alpha = 0xFF;

    public IndexedBackgroundDrawable(int strokeWidth, int verticalMargin, int blockHeight,
                                     int textSize) {
        this.strokeWidth = strokeWidth;
        this.verticalMargin = verticalMargin;
        this.blockHeight = blockHeight;
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (pinsCount <= 0) {
            return;
        }

        final Rect bounds = getBounds();

        // Everything is drawn into an offscreen layer and then blended at this alpha, so lines
        // that overlap do not stack their translucency. Older APIs need the overload that takes a
        // save flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha);
        } else {
            canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        }

        // X where every horizontal line ends: a quarter of the bounds width, with horizontalMargin
        // ignored.
        final int right = bounds.width() / 4;

        final int targetWidth = (bounds.width() - horizontalMargin * 2) / 4;
        final int padding = targetWidth / 2;

        // Worked example with width 400, margin 20, stroke 4 and 3 pins: targetWidth is (400-40)/4
        // = 90 and padding is 45. The shift, evaluated left to right in integers, is 4*3/2*3/2 =
        // 9, so startLeft = 65 - 9 = 56.
        int startLeft = padding + horizontalMargin - strokeWidth * 3 / 2 * pinsCount / 2;

        for (int i = 0; i < pinsCount; i++) {
            // i counts up while index counts down, so the leftmost line belongs to the last,
            // lowest row. Because lines further left run further down, vertical lines never cross
            // the horizontal lines of the rows above.
            final int index = pinsCount - 1 - i;

            // Each row is blockHeight tall with verticalMargin above it. For example, margin 8,
            // height 40 and index 2 give 8 + 48*2 = 104, with the middle at 124.
            final int startTop = verticalMargin + (verticalMargin + blockHeight) * index;

            final int middleVertical = startTop + blockHeight / 2;
            // Lines sit 1.5 stroke widths apart. In the example above, i = 0, 1, 2 give x = 56,
            // 62, 68.
            final int left = startLeft + strokeWidth * i * 3 / 2;

            paint.setColor(colors.get(index, Color.WHITE));
            canvas.drawLine(left, 0, left, middleVertical, paint);
            canvas.drawLine(left, middleVertical, right, middleVertical, paint);

            // Each block starts maxTextWidth past the line end, so all blocks line up at the same
            // x whatever their index.
            drawBlock(canvas, index, right + maxTextWidth, middleVertical);
        }
        canvas.restore();
    }

    /**
     * Called once per pin with the x where the block starts and the row's vertical centre; the
     * base class draws nothing.
     */
    protected void drawBlock(Canvas canvas, int index, int left, int middleTop) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    public void setColor(int index, int color) {
        colors.put(index, color);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    /**
     * Stores the name wrapped as "[name]". setPinsCount clears these entries, so call this after
     * it.
     */
    public void setIndexName(int index, String name) {
        final String text = String.format("[%s]", name);
        texts.put(index, text);
    }

    /**
     * Rebuilds the labels as "[0]", "[1]" and so on, and records each label's vertical centre
     * offset. maxTextWidth is compared with its previous value, so it keeps the largest width seen
     * across calls.
     */
    public void setPinsCount(int pinsCount) {
        this.pinsCount = pinsCount;
        texts.clear();
        offsets.clear();

        Rect rect = new Rect();
        for (int i = 0; i < pinsCount; i++) {
            final String text = String.format("[%s]", i);
            paint.getTextBounds(text, 0, text.length(), rect);

            texts.put(i, text);
            // exactCenterY is negative for text that sits above the baseline; the int cast
            // truncates it toward zero.
            offsets.put(i, (int) rect.exactCenterY());

            maxTextWidth = Math.max(maxTextWidth, rect.width());
        }
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

}
