/*
 * Draws up to four colored legend labels in one row and lets taps toggle each series on and off.
 * setLabel and setStyle measure each label into labelWidths and baselines. onDraw spreads the
 * labels with equal gaps so the row fills the padded width, and onTouchEvent uses the same widths
 * to map a tap to a slot, flip its hidden flag and pass the slot's legend id and new state to the
 * listener. Hidden labels are drawn semi-transparent in the plain text color.
 */
package com.zenbefen.android.widget.dashboard.views.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.UiUtil;

public class HistoryGraphLegendView extends View {

    /**
     * Slots are indexed 0..3 by side; the setters ignore indexes outside this range.
     */
    private static final int MAX_LINES = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors = new int[MAX_LINES];
    private final String[] labels = new String[MAX_LINES];
    private final int[] baselines = new int[MAX_LINES];
    /**
     * Per-slot toggled-off state, flipped by taps and cleared by showAll.
     */
    private final boolean[] hidden = new boolean[MAX_LINES];
    private final int[] labelWidths = new int[MAX_LINES];
    /**
     * Id passed to the listener for each slot; -1 until setLegendId sets it.
     */
    private final int[] legendIds = new int[]{-1, -1, -1, -1};

    /**
     * A slot marked false gets no touch zone of its own; its label width counts toward the next
     * enabled slot's zone.
     */
    private final boolean[] enabled = new boolean[]{true, true, true, true};

    private final Rect textBounds = new Rect();

    private int textColor;
    private int legendCount = MAX_LINES;
    /**
     * Sum of all four label widths, kept by measureLabel for hit-testing in onTouchEvent.
     */
    private int totalWidth = 0;

    private OnLegendClickListener listener;

    public HistoryGraphLegendView(Context context) {
        super(context);
    }

    public HistoryGraphLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryGraphLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryGraphLegendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Width comes from the tight text bounds. The baseline centers the glyphs in a one-font-line
     * row below the top padding: exactCenterY is negative for text above the baseline, so
     * subtracting it moves the baseline down.
     */
    private void measureLabel(int side) {
        if (labels[side] == null) {
            labelWidths[side] = 0;
        } else {
            paint.getTextBounds(labels[side], 0, labels[side].length(), textBounds);
            labelWidths[side] = textBounds.width();
        }

        int y = (int) (getPaddingTop() + paint.getFontMetricsInt(null) / 2f - textBounds.exactCenterY());
        baselines[side] = y;
        // totalWidth is summed again from every slot because any one label may have changed.
        totalWidth = 0;
        for (int i = 0; i < MAX_LINES; i++) {
            totalWidth += labelWidths[i];
        }
    }

    public void showAll() {
        for (int i = 0; i < MAX_LINES; i++) {
            hidden[i] = false;
        }
        invalidate();
    }

    public void setLabelColor(int side, int color) {
        if (side >= 0 && side < MAX_LINES) {
            colors[side] = color;
            invalidate();
        }
    }

    public void setLabel(int side, String label) {
        if (side >= 0 && side < MAX_LINES) {
            // An empty label still shows the escaped marker character alone, so the slot keeps a
            // visible colored mark.
            if (TextUtils.isEmpty(label)) {
                labels[side] = "\u25CF";
            } else {
                labels[side] = String.format("\u25CF %s", label);
            }

            measureLabel(side);
            invalidate();
        }
    }

    /**
     * Text size and font change every label's width and the font line height, so all four labels
     * are re-measured and layout is requested for the new height.
     */
    public void setStyle(AppTheme theme, TextStyle style) {
        final Context context = getContext();

        paint.setTextSize(UiUtil.dpToSp(style.getSize(), context));
        paint.setTypeface(ThemeManager.getInstance().getTypeface(context, style.getFont(theme)));
        textColor = ContextCompat.getColor(getContext(), AppResources.color.txt_graph);

        measureLabel(0);
        measureLabel(1);
        measureLabel(2);
        measureLabel(3);

        invalidate();
        requestLayout();
    }

    public boolean isLabelVisible(int side) {
        return side >= 0 && side < MAX_LINES && !hidden[side];
    }

    public void setLegendId(int side, int legendId) {
        if (side >= 0 && side < MAX_LINES) {
            legendIds[side] = legendId;
        }
    }

    public OnLegendClickListener getOnLegendClickListener() {
        return listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Three equal gaps between four labels, so the first starts at the left padding and the
        // last ends at the right padding. Example: width 400, no padding, widths 60, 80, 70, 50
        // give a gap of 46 and labels at x 0, 106, 232, 348.
        final int w = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - labelWidths[0] - labelWidths[1] - labelWidths[2] - labelWidths[3]) / 3;

        float x = getPaddingLeft();
        for (int i = 0; i < MAX_LINES; i++) {
            String label = labels[i];
            if (label != null) {
                // setAlpha must follow setColor, which also sets alpha; hidden labels use the text
                // color at alpha 150.
                paint.setColor(hidden[i] ? textColor : colors[i]);
                paint.setAlpha(hidden[i] ? 150 : 255);
                canvas.drawText(label, x, baselines[i], paint);
            }

            x += labelWidths[i] + w;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (modeHeight != MeasureSpec.EXACTLY) {
            // Unless the height is exact, the view is one font line tall plus vertical padding;
            // the width always takes the spec size.
            h = getPaddingTop() + getPaddingBottom() + paint.getFontMetricsInt(null);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            float x = event.getX();

            // Zone edges fall in the middle of each gap: the first and last slots add half a gap,
            // inner slots a whole gap. With the example from onDraw, the zones end at 83, 209, 325
            // and 398.
            final int w = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 3;

            float xSide = getPaddingLeft();
            for (int i = 0; i < MAX_LINES; i++) {
                if (enabled[i] == false) {
                    xSide += labelWidths[i];
                    continue;
                }

                int spacing = labelWidths[i];
                spacing += (i == 0 || i == MAX_LINES - 1) ? w / 2 : w;
                xSide += spacing;

                // Returns true for any action inside a zone, including ACTION_DOWN, so the view
                // receives the rest of the gesture; the toggle happens only on ACTION_UP or
                // ACTION_POINTER_DOWN.
                if (x < xSide) {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                        hidden[i] = !hidden[i];

                        if (listener != null) {
                            // The second argument is true when the slot is now visible.
                            listener.onLegendClick(legendIds[i], hidden[i] == false);
                        }
                        postInvalidate();
                    }
                    return true;
                }
            }
        }
        // Taps to the right of the last zone, and any tap while the view is not clickable, are not
        // consumed.
        return false;
    }

    public void setOnLegendClickListener(OnLegendClickListener listener) {
        this.listener = listener;
    }

    public interface OnLegendClickListener {
        void onLegendClick(int legendId, boolean enable);
    }

}
