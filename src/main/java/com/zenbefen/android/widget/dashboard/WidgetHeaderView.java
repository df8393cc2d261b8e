/*
 * Draws a one-line header with a title on the left and a value on the right, or only the value
 * centered when style is nonzero. The value may contain newlines; each line then gets its own
 * baseline and can take its own color from setPinColor. The title is cut and ended with "..." so
 * it fits beside the value and gap. updateValue recomputes the value width and reruns updateTitle
 * when that width changes, and onMeasure reruns both once the measured width is known. onDraw
 * relies on displayedTitle, displayedValue and valueBaselines having been set by these update
 * methods.
 */
package com.zenbefen.android.widget.dashboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.UiUtil;

public class WidgetHeaderView extends View {

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Raw text as set; displayedTitle and displayedValue hold it after uppercasing and truncation.
     */
    private String titleText;
    private String valueText;
    private String displayedTitle;
    private String displayedValue;
    private String[] valueLines;

    private float valueWidth;
    /**
     * Value width at which the title was last refitted.
     */
    private float lastValueWidth;
    private float titleTextSize;
    private float valueTextSize;

    private int valueColor;
    private int[] valueBaselines;
    /**
     * Colors of multi-line value lines keyed by line index; lines without an entry use valueColor.
     */
    private SparseIntArray lineColors = new SparseIntArray();
    private int titleBaseline;

    /**
     * Pixels kept between title and value, set to 2dp in onFinishInflate.
     */
    private int gap;

    private boolean titleUppercase;
    private boolean valueUppercase;
    private Rect titleBounds = new Rect();
    private Rect valueBounds = new Rect();

    /**
     * 0 draws title and right-aligned value; any other value draws only the centered value.
     */
    private int style = 0;

    public WidgetHeaderView(Context context) {
        super(context);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WidgetHeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private void updateTitle() {
        if (titleUppercase) {
            displayedTitle = titleText.toUpperCase();
        } else {
            displayedTitle = titleText;
        }

        float textWidth = titlePaint.measureText(displayedTitle);
        // Fitting is skipped before the view is measured and for empty text, where measureText
        // gives zero.
        if (getMeasuredWidth() > 0 && textWidth > 0) {
            // Example: width 200, value 60, padding 8 each side and gap 4 leave 120 pixels for the
            // title.
            int availableWidth = getMeasuredWidth() - (int) valueWidth
                    - getPaddingLeft() - getPaddingRight() - gap;
            if (availableWidth < textWidth) {
                int length = displayedTitle.length();
                // The loop starts one character short and drops characters until prefix plus "..."
                // fits; at zero characters only "..." remains.
                int end = length - 1;
                int textEnd = end > 0 ? end : 0;

                float ellipsesWidth = titlePaint.measureText("...");
                while (textEnd > 0) {
                    int allTextSize = (int) (titlePaint.measureText(displayedTitle,
                            0, textEnd) + ellipsesWidth);
                    if (availableWidth < allTextSize) {
                        textEnd--;
                    } else {
                        break;
                    }
                }

                displayedTitle = displayedTitle.substring(0, textEnd) + "...";
            }
        }

        titlePaint.getTextBounds(displayedTitle, 0, displayedTitle.length(), titleBounds);

        int baseline = getPaddingTop();
        // Centers the title's glyph bounds in one font-line height below the top padding. Example:
        // padding 4, line height 20, bounds center at -7 gives baseline 4 + 10 + 7 = 21.
        baseline += titlePaint.getFontMetricsInt(null) / 2.0f - titleBounds.exactCenterY();
        titleBaseline = baseline;
    }

    private void updateValue() {
        if (valueUppercase) {
            displayedValue = valueText.toUpperCase();
        } else {
            displayedValue = valueText;
        }

        // Value lines are spaced by the title paint's line height, not the value paint's.
        int fontHeight = titlePaint.getFontMetricsInt(null);

        int baseline = getPaddingTop();
        valueLines = displayedValue.split("\n");
        int lines = valueLines.length;
        // Multi-line values take the width of their widest line, and each line is centered in its
        // own slot of fontHeight.
        if (lines > 1) {
            valueBaselines = new int[lines];
            valueWidth = 0;
            int index = 0;
            for (String line : valueLines) {
                valuePaint.getTextBounds(line, 0, line.length(), valueBounds);
                valueWidth = Math.max(valueWidth, valuePaint.measureText(line));

                valueBaselines[index] = (int) (baseline + fontHeight / 2.0f - valueBounds.exactCenterY());
                index++;

                baseline += fontHeight;
            }
            valuePaint.setColor(valueColor);
        } else {
            valuePaint.setColor(valueColor);
            valueWidth = valuePaint.measureText(displayedValue);
            valuePaint.getTextBounds(displayedValue, 0, displayedValue.length(), valueBounds);
            baseline += fontHeight / 2.0f - valueBounds.exactCenterY();
            valueBaselines = new int[1];
            valueBaselines[0] = baseline;
        }

        // The title is refitted only when the value width moved by more than half a pixel; an
        // empty value keeps the starting width of zero.
        if (Float.compare(Math.abs(valueWidth - lastValueWidth), 0.5f) > 0) {
            lastValueWidth = valueWidth;
            updateTitle();
        }
    }

    /**
     * Color for one value line, used the next time a multi-line value is drawn.
     */
    public void setPinColor(int index, int color) {
        lineColors.put(index, color);
    }

    public void applyTheme(AppTheme theme, TextStyle titleStyle, TextStyle valueStyle) {
        Context ctx = getContext();
        ThemeManager themeManager = ThemeManager.getInstance();

        titleTextSize = UiUtil.dpToSp(titleStyle.getSize(), ctx);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(theme.parseColor(titleStyle));
        titlePaint.setTypeface(themeManager.getTypeface(ctx, titleStyle.getFont(theme)));
        titleUppercase = titleStyle.isUppercase();

        valueTextSize = UiUtil.dpToSp(valueStyle.getSize(), ctx);
        valuePaint.setTextSize(valueTextSize);
        valueColor = theme.parseColor(valueStyle);
        valuePaint.setColor(valueColor);
        valuePaint.setTypeface(themeManager.getTypeface(ctx, valueStyle.getFont(theme)));
        valueUppercase = valueStyle.isUppercase();

        // Text sizes and fonts changed, so widths and baselines are recomputed before layout.
        updateValue();

        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (style == 0) {
            // valuePaint is right-aligned in this style, so this x is where the value ends.
            int rightPadding = getMeasuredWidth() - getPaddingRight();

            canvas.drawText(displayedTitle, getPaddingLeft(), titleBaseline, titlePaint);

            // valueLines is null until updateValue first runs.
            if (valueLines == null || valueLines.length == 1) {
                canvas.drawText(displayedValue, rightPadding, valueBaselines[0], valuePaint);
            } else {
                int i = 0;
                for (String valueLine : valueLines) {
                    // The paint color is set per line, falling back to valueColor for lines
                    // without an entry.
                    valuePaint.setColor(lineColors.get(i, valueColor));
                    canvas.drawText(valueLine, rightPadding, valueBaselines[i], valuePaint);
                    i++;
                }
            }
        } else {
            // setStyle switched valuePaint to center alignment, so this x is the text's midpoint.
            int center = getMeasuredWidth() / 2;

            if (valueLines == null || valueLines.length == 1) {
                canvas.drawText(displayedValue, center, valueBaselines[0], valuePaint);
            } else {
                int i = 0;
                for (String valueLine : valueLines) {
                    valuePaint.setColor(lineColors.get(i, valueColor));
                    canvas.drawText(valueLine, center, valueBaselines[i], valuePaint);
                    i++;
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        gap = (int) UiUtil.dpToPx(2f, getContext());

        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Right alignment lets drawText place the value by its right edge.
        valuePaint.setTextAlign(Paint.Align.RIGHT);

        titleTextSize = titlePaint.getTextSize();
        valueTextSize = valuePaint.getTextSize();

        // Empty strings give the update methods and onDraw non-null text before any setter runs.
        titleText = "";
        displayedTitle = "";

        valueText = "";
        displayedValue = "";

        updateTitle();
        updateValue();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            // Without an exact width the view asks for its content width, capped by the size
            // offered.
            widthSize = Math.min(widthSize, getPaddingLeft() + getPaddingRight() + gap
                    + (int) valuePaint.measureText(displayedValue)
                    + (int) titlePaint.measureText(displayedTitle));
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            float titleHeight = titlePaint.getFontMetricsInt(null);
            float valueHeight = valuePaint.getFontMetricsInt(null);
            // Any newline counts as two lines of height, whatever the number of lines.
            if (valueText.contains("\n")) {
                valueHeight *= 2;
            }
            heightSize = getPaddingTop() + getPaddingBottom() + (int) Math.max(titleHeight, valueHeight);
        }

        setMeasuredDimension(widthSize, heightSize);

        // Runs after setMeasuredDimension so truncation uses the new measured width.
        updateTitle();
        updateValue();
    }

    public void setStyle(int style) {
        if (this.style != style) {
            this.style = style;
            // Style 0 restores right alignment; any other style centers the value.
            valuePaint.setTextAlign(style == 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            invalidate();
        }
    }

    public void setTitleText(int resId) {
        titleText = getResources().getString(resId);
        updateTitle();
        invalidate();
    }

    public void setTitleText(String titleText) {
        // Null is stored as an empty string so measuring and drawing never see null.
        if (titleText == null) {
            this.titleText = "";
        } else {
            this.titleText = titleText;
        }
        updateTitle();
        invalidate();
    }

    public void setValueText(String valueText) {
        // Null becomes an empty string, which draws nothing and measures zero width.
        if (valueText == null) {
            this.valueText = "";
        } else {
            this.valueText = valueText;
        }
        updateValue();
        invalidate();
    }
}
