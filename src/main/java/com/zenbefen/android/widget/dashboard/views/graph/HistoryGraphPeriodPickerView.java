/*
 * Draws a row of graph period labels, each centered in an equal-width cell, with the selected one
 * in its own color; a tap selects the period under it and notifies the listener. setPeriods fills
 * the ordered period list and the label and baseline maps. setStyle sets the colors and font and
 * recomputes the baselines, which onDraw uses with the same cell width that onTouchEvent uses for
 * hit-testing.
 */
package com.zenbefen.android.widget.dashboard.views.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryGraphPeriodPickerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * Display order of the periods; labels and baselines are maps keyed by period and looked up
     * while iterating this list.
     */
    private final ArrayList<GraphPeriod> periods = new ArrayList<>();
    private final HashMap<GraphPeriod, String> labels = new HashMap<>();
    /**
     * Vertical center of each label's text bounds relative to its baseline, negative for text
     * above the baseline; onDraw subtracts it to center the text.
     */
    private final HashMap<GraphPeriod, Integer> baselines = new HashMap<>();

    private int selectedColor;
    private int idleColor;
    /**
     * Currently highlighted period; setPeriods resets it to the first period.
     */
    private GraphPeriod selected;

    private OnGraphPeriodSelectedListener listener;

    public HistoryGraphPeriodPickerView(Context context) {
        super(context);
    }

    public HistoryGraphPeriodPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistoryGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run again whenever the font or text size changes, since the bounds depend on the paint.
     */
    private void updateBaseline(GraphPeriod period) {
        String label = labels.get(period);
        paint.getTextBounds(label, 0, label.length(), textBounds);
        baselines.put(period, (int) textBounds.exactCenterY());
    }

    /**
     * Measures the label with the current paint; if the style changes later, setStyle measures it
     * again.
     */
    private void setLabel(GraphPeriod period, String label) {
        if (TextUtils.isEmpty(label)) {
            labels.put(period, "");
        } else {
            labels.put(period, label);
        }

        paint.getTextBounds(label, 0, label.length(), textBounds);

        int y = (int) textBounds.exactCenterY();
        baselines.put(period, y);
    }

    public OnGraphPeriodSelectedListener getOnGraphPeriodSelectedListener() {
        return listener;
    }

    public GraphPeriod getSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = periods.size();
        // Each period gets an equal share of the padded width, and text is drawn at the middle of
        // its cell because onFinishInflate sets CENTER alignment. Example: width 300, no padding,
        // three periods give cells of 100 and text at x 50, 150, 250.
        final int w = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / count;

        String label;
        float x = getPaddingLeft();
        float dx = w / 2;
        // The baseline is the view's middle minus the label's center offset, which centers the
        // glyphs vertically.
        float y = getMeasuredHeight() / 2;
        for (GraphPeriod period : periods) {
            label = labels.get(period);
            paint.setColor(period == selected ? selectedColor : idleColor);
            canvas.drawText(label, x + dx, y - baselines.get(period), paint);

            x += w;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Unless the height is exact, the view is one font line tall plus vertical padding.
        if (modeHeight != MeasureSpec.EXACTLY) {
            h = getPaddingTop() + getPaddingBottom() + paint.getFontMetricsInt(null);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            float x = event.getX();

            final int count = periods.size();
            final int w = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / count;

            float xSide = getPaddingLeft();
            int i = 0;
            // Finds the first cell whose right edge lies past the tap; i ends equal to count when
            // the tap is beyond the last cell, for example in the right padding or in the pixels
            // left over by the integer division.
            for (; i < count; i++) {
                xSide += w;

                if (x < xSide) {
                    break;
                }
            }

            // Consumes every action inside a cell so the gesture continues here; the selection
            // changes only on ACTION_UP or ACTION_POINTER_DOWN, and the listener is called even
            // when the same period is tapped again.
            if (i < count) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                    selected = periods.get(i);

                    if (listener != null) {
                        listener.onGraphPeriodSelected(this, selected);
                    }
                    postInvalidate();
                }
                return true;
            }
        }
        return false;
    }

    public void setOnGraphPeriodSelectedListener(OnGraphPeriodSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list in the given order and selects the first period; map entries for earlier
     * periods stay in place. With no periods, the list is only cleared and the previous selection
     * is kept.
     */
    public void setPeriods(GraphPeriod... periods) {
        this.periods.clear();

        if (periods.length == 0) {
            invalidate();
            return;
        }

        for (GraphPeriod period : periods) {
            this.periods.add(period);
            setLabel(period, period.label);
        }

        selected = periods[0];
        invalidate();
    }

    /**
     * Unlike a tap, this does not call the listener; a period that is not in the list leaves no
     * cell highlighted.
     */
    public void setSelected(GraphPeriod selected) {
        if (this.selected != selected) {
            this.selected = selected;
            invalidate();
        }
    }

    /**
     * Colors come from the theme's range selector idle and pressed settings. The new font moves
     * every baseline, so all baselines are recomputed and layout is requested for the new line
     * height.
     */
    public void setStyle(AppTheme theme) {
        final Context context = getContext();

        final HistoryGraphStyle historyGraphStyle = theme.widget.historyGraph;
        idleColor = theme.parseColor(historyGraphStyle.getRangeSelectorIdleColor(),
                historyGraphStyle.getRangeSelectorIdleAlpha());
        selectedColor = theme.parseColor(historyGraphStyle.getRangeSelectorPressedColor(),
                historyGraphStyle.getRangeSelectorPressedAlpha());

        final TextStyle style = theme.getTextStyle(historyGraphStyle.getRangeSelectorTextStyle());
        paint.setTextSize(UiUtil.dpToSp(style.getSize(), context));
        paint.setTypeface(ThemeManager.getInstance().getTypeface(context, style.getFont(theme)));

        for (GraphPeriod period : periods) {
            updateBaseline(period);
        }

        invalidate();
        requestLayout();
    }

    public interface OnGraphPeriodSelectedListener {
        void onGraphPeriodSelected(HistoryGraphPeriodPickerView pickerView, GraphPeriod period);
    }

}
