/*
 * Renders a 16-column, 2-line character display: a rounded background filling the whole view, with
 * one centred glyph per cell. Callers change the 32-cell buffer through write or clear, and each
 * change rebuilds the cached one-character strings that onDraw draws, then invalidates.
 * onSizeChanged splits the padded area into cells and picks the text size, so correct drawing
 * depends on a size pass having run. setColor and setEnabled control the background colour and its
 * alpha, and their own setters control text colour and typeface.
 */
package com.zenbefen.android.widget.dashboard.views.lcd;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.ThemeManager;

public class LCDView extends View {

    private Rect textBounds = new Rect();

    /**
     * Row-major cell buffer where index is line * 16 + col, so cells 0-15 form the first line and
     * 16-31 the second.
     */
    private char[] chars = new char[16 * 2];
    /**
     * Mirrors chars one string per cell; updateStrings must run after every buffer change because
     * onDraw draws these, not chars.
     */
    private String[] strings = new String[16 * 2];

    private int paddingVert;
    private int paddingHor;
    private int cornerRadius;

    private int color;

    private float charWidth;
    private float charHeight;

    private RectF backgroundRect = new RectF();

    /**
     * Must stay ascending: onSizeChanged stops at the first preset larger than its target.
     */
    private static final int[] textSizes = new int[]{
            17, 25, 33, 42, 50, 58, 67, 75, 93, 116
    };

    private Paint fillPaint;
    private Paint textPaint;

    public LCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(21)
    public LCDView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public LCDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LCDView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Resources res = getResources();
        //init paint
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        cornerRadius = res.getDimensionPixelOffset(AppResources.DimenRes.lcd_background_corner_radius);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ThemeManager.getInstance().getLedTypeface(getContext()));

        paddingHor = res.getDimensionPixelSize(AppResources.DimenRes.lcd_padding_hor);
        paddingVert = res.getDimensionPixelSize(AppResources.DimenRes.lcd_padding_vert);
        // Padding is applied to the view and also kept in fields, since onSizeChanged and onDraw
        // use the fields for cell geometry.
        setPadding(paddingHor, paddingVert, paddingHor, paddingVert);

        clear();
    }

    private void updateStrings() {
        for (int i = 0; i < 16 * 2; i++) {
            strings[i] = String.valueOf(chars[i]);
        }
    }

    public void clear() {
        for (int i = 0; i < 16 * 2; i++) {
            chars[i] = ' ';
        }
        updateStrings();
        invalidate();
    }

    public void write(int col, int line, String str) {
        int start = line * 16 + col;
        if (start < -str.length() || start > 16 * 2) return;
        // A negative start drops the characters that fall before cell 0, so start -2 with "ABCD"
        // writes "CD" from cell 0.
        if (start < 0) {
            str = str.substring(Math.abs(start));
            start = 0;
        }

        // Characters that would land beyond cell 31 are discarded by the min below.
        int max = 16 * 2 - start;
        str.getChars(0, Math.min(str.length(), max), chars, start);
        updateStrings();
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, fillPaint);

        for (int i = 0; i < 16 * 2; i++) {
            textPaint.getTextBounds(chars, i, 1, textBounds);
            float x = charWidth * (i % 16) + charWidth / 2 + paddingHor;
            // Adding half the text size pushes the baseline below the cell centre so glyphs sit
            // roughly centred vertically.
            float y = charHeight * (i / 16) + charHeight / 2 + paddingVert + textPaint.getTextSize() / 2;
            canvas.drawText(strings[i], x, y, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        charWidth = (w - paddingHor * 2) * 1.0f / 16f;
        charHeight = (h - paddingVert * 2) * 1.0f / 2f;

        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = w;
        backgroundRect.bottom = h;

        // Target glyph size is two thirds of a row: h 100 with vertical padding 10 gives rows of
        // 40, target 26, and the loop settles on preset 25. A target below every preset is used
        // unchanged.
        int target = (int) (charHeight * 2f / 3f);

        int newTextSize = target;
        for (int textSize : textSizes) {
            if (textSize <= target) {
                newTextSize = textSize;
            } else {
                break;
            }
        }
        // target is at least the largest preset size: use the target itself
        if (textSizes[textSizes.length - 1] <= target) {
            newTextSize = target;
        }
        textPaint.setTextSize(newTextSize);
    }

    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        // The background is drawn at alpha 150 while disabled and 255 while enabled, the same rule
        // setEnabled applies.
        fillPaint.setAlpha(isEnabled() ? 255 : 150);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fillPaint.setAlpha(enabled ? 255 : 150);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface tf) {
        textPaint.setTypeface(tf);
    }

}
