/*
 * Holds a title, three value strings and three colours that callers set, and draws everything from
 * that state on each onDraw pass. Each setter only stores its value and asks for a redraw, so the
 * setters may be called in any order. applyTheme also requests layout, because the height that
 * onMeasure wants depends on the font metrics of the two paints it sizes. A null title or value is
 * stored as an empty string, so drawing never meets a null.
 */
package com.zenbefen.android.widget.dashboard.views.rgb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.UiUtil;

/**
 * One line above the RGB palette. With the title shown, the title sits on the left and the red,
 * green and blue values on the right; without it, the three values share the width in equal
 * thirds. Each value is drawn in its channel's range colour, and text that does not fit is cut
 * with an ellipsis.
 */
public class RGBWidgetHeader extends View {

    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All three values share this paint; it has no colour of its own, and onDraw sets each
     * channel's range colour on it just before drawing that value.
     */
    private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private String title = "";
    /**
     * Index 0 is red, 1 is green and 2 is blue, the same order that setValue and rangeColors use.
     */
    private final String[] values = {"", "", ""};
    /**
     * Each entry is 0, which is transparent as an ARGB int, until setRangeColors is called, so the
     * values draw invisibly before then.
     */
    private final int[] rangeColors = new int[3];

    private boolean showTitle = true;
    private boolean titleUppercase;
    /**
     * Pixel space between neighbouring values, and between the red value and the title; in the
     * thirds layout it is taken off each cell's text budget.
     */
    private int gap;

    public RGBWidgetHeader(Context context) {
        super(context);
        init(context);
    }

    public RGBWidgetHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RGBWidgetHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gap = (int) UiUtil.dpToPx(8f, context);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        valuePaint.setTextAlign(Paint.Align.LEFT);
    }

    public void applyTheme(AppTheme theme, TextStyle textStyle) {
        Context context = getContext();
        Typeface typeface = ThemeManager.getInstance().getTypeface(context, textStyle.getFont(theme));
        float textSize = UiUtil.dpToSp(textStyle.getSize(), context);

        titlePaint.setTextSize(textSize);
        titlePaint.setTypeface(typeface);
        titlePaint.setColor(theme.parseColor(textStyle));
        titleUppercase = textStyle.isUppercase();

        // Values get the title's size and typeface but not its colour or upper-casing.
        valuePaint.setTextSize(textSize);
        valuePaint.setTypeface(typeface);

        // A new text size changes the height that onMeasure wants, so a redraw alone is not
        // enough.
        requestLayout();
        invalidate();
    }

    public void setRangeColors(int redColor, int greenColor, int blueColor) {
        rangeColors[0] = redColor;
        rangeColors[1] = greenColor;
        rangeColors[2] = blueColor;
        invalidate();
    }

    public void setShowTitle(boolean showTitle) {
        if (this.showTitle != showTitle) {
            this.showTitle = showTitle;
            invalidate();
        }
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        invalidate();
    }

    public void setRed(String red) {
        setValue(0, red);
    }

    public void setGreen(String green) {
        setValue(1, green);
    }

    public void setBlue(String blue) {
        setValue(2, blue);
    }

    private void setValue(int index, String value) {
        values[index] = value == null ? "" : value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An exact height from the parent is kept. Otherwise the height is one text line plus
        // vertical padding, capped by the AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // getFontMetricsInt(null) returns the recommended line spacing, and the larger of the
            // two paints' spacings is taken so either font fits.
            int lineHeight = Math.max(titlePaint.getFontMetricsInt(null), valuePaint.getFontMetricsInt(null));
            int wanted = getPaddingTop() + getPaddingBottom() + lineHeight;
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int contentWidth = right - left;
        if (contentWidth <= 0) {
            return;
        }

        // Centres the text line vertically: ascent is negative, descent positive.
        Paint.FontMetrics metrics = valuePaint.getFontMetrics();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // For example, with ascent -20 and descent 6 the baseline is centerY + 7, so the glyphs
        // span from centerY - 13 to centerY + 13.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;

        if (showTitle) {
            // Values are laid out from the right edge, blue last; the title gets what is left.
            float x = right;
            // For example, with right at 300, each value 30 px wide and a gap of 8, blue starts at
            // 270, green at 232 and red at 194, and x ends at 186.
            float[] starts = new float[3];
            for (int i = 2; i >= 0; i--) {
                x -= valuePaint.measureText(values[i]);
                starts[i] = x;
                x -= gap;
            }
            for (int i = 0; i < 3; i++) {
                valuePaint.setColor(rangeColors[i]);
                canvas.drawText(values[i], starts[i], baseline, valuePaint);
            }

            float titleWidth = x - left;
            // If the values take the whole width, titleWidth is zero or negative and no title is
            // drawn.
            if (titleWidth > 0) {
                String text = titleUppercase ? title.toUpperCase() : title;
                CharSequence shown = TextUtils.ellipsize(text, titlePaint, titleWidth, TextUtils.TruncateAt.END);
                canvas.drawText(shown, 0, shown.length(), left, baseline, titlePaint);
            }
        } else {
            float cellWidth = contentWidth / 3f;
            for (int i = 0; i < 3; i++) {
                // Each value is cut to its cell width minus one gap, so neighbouring texts are at
                // least a gap apart.
                CharSequence shown = TextUtils.ellipsize(values[i], valuePaint, cellWidth - gap, TextUtils.TruncateAt.END);
                // This centres the value in its own cell. For example, with 300 px of content each
                // cell is 100 px, and a 60 px green value starts at left + 120.
                float x = left + cellWidth * i + (cellWidth - valuePaint.measureText(shown, 0, shown.length())) / 2f;
                valuePaint.setColor(rangeColors[i]);
                canvas.drawText(shown, 0, shown.length(), x, baseline, valuePaint);
            }
        }
    }
}
