/*
 * Wraps a line renderer and a bar renderer as sub-renderers and draws, for each visible index, the
 * entry that SuperGraphAxisData maps it to. When highlights are given, it also draws a vertical
 * position line at the first one. If setPeriod has supplied a formatter, a time label box sits
 * above that line. The label time is baseTime plus timeScale times the chart value at the
 * highlighted x. applyTheme restyles the paints and recomputes the label height and offset.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.utils.UiUtil;

import java.util.ArrayList;

final class SuperGraphMarkerRenderer extends com.zenbefen.a.k.f_2 {

    /**
     * Position matters: a data set index read from axisData is used directly as an index into this
     * list (0 is the line renderer, 1 the bar renderer).
     */
    private final ArrayList<com.zenbefen.a.k.h> mRenderers = new ArrayList<>();
    private final SuperGraphAxisData axisData;

    private final Paint linePaint;
    private final Paint textPaint;
    private final Paint backgroundPaint;

    private SuperGraphChart mChart;

    private float yOffset = 0;
    private float labelHeight = 0;
    private RectF labelRect = new RectF();
    private float horizontalPadding = 0;
    private float verticalPadding = 0;

    private long baseTime = 0;
    /**
     * Multiplier from a chart x value to the time offset added to baseTime. It stays 1000 until
     * setPeriod replaces it.
     */
    private long timeScale = 1000;

    private org.joda.time.format.DateTimeFormatter valueFormatter;

    private int visibleCount = 0;

    private float[] pointBuffer = new float[2];

    SuperGraphMarkerRenderer(SuperGraphChart chart, SuperGraphAxisData axisData) {
        super(chart, chart.getAnimator(), chart.getViewPortHandler());
        this.mChart = chart;

        mRenderers.add(new SuperGraphRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        mRenderers.add(new SuperGraphBarRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));

        a(mRenderers);
        this.axisData = axisData;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(UiUtil.dpToPx(1, chart.getContext()));
        linePaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        horizontalPadding = UiUtil.dpToPx(4, chart.getContext());
        verticalPadding = UiUtil.dpToPx(2, chart.getContext());
        // Label box height: one line of text plus vertical padding above and below. It is
        // recomputed in applyTheme when the text size changes.
        labelHeight = textPaint.getFontSpacing() + verticalPadding * 2;
    }

    void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    void setPeriod(Context context, GraphPeriod graphPeriod,
                   long baseTime) {
        // Until this runs, valueFormatter is null and the highlight draws only the line, without
        // the time label.
        valueFormatter = SuperGraphUtils.createAxisFormatter(context, graphPeriod, false);
        timeScale = graphPeriod.granularity.scale;
        this.baseTime = baseTime;

        //3m is a special case
        if (graphPeriod == GraphPeriod.THREE_MONTHS) {
            // Three-month periods convert x values with the month scale instead of their own
            // granularity.
            timeScale = GraphPeriod.MONTH.granularity.scale;
        }
    }

    @Override
    public void b() {
        // Passes b() to every sub-renderer.
        for (com.zenbefen.a.k.h renderer : mRenderers) {
            renderer.b();
        }
    }

    @Override
    public void b(Canvas canvas) {
    }

    @Override
    public void c(Canvas canvas) {
    }

    @Override
    public void a(Canvas canvas) {
        // Indexes with no mapping in axisData are skipped. Only renderers implementing g_2 draw,
        // and they draw one entry at a time.
        for (int i = 0; i < visibleCount; i++) {
            final int dataSetIndex = axisData.getDataSetIndex(i);
            if (dataSetIndex == -1) {
                continue;
            }
            final com.zenbefen.a.k.h renderer = mRenderers.get(dataSetIndex);
            if (!(renderer instanceof com.zenbefen.a.k.g_2)) {
                continue;
            }
            final int entryIndex = axisData.getEntryIndex(i);
            if (entryIndex == -1) {
                continue;
            }
            ((com.zenbefen.a.k.g_2) renderer).a(canvas, entryIndex);
        }
    }

    @Override
    public void a(Canvas canvas, com.zenbefen.a.g.d_2[] indices) {
        int length = indices.length;
        if (length == 0) {
            return;
        }

        // Only the first highlight places the marker. Its x is clamped between o.g() and o.h() so
        // the line stays within those bounds.
        float x = indices[0].i();

        x = Math.min(Math.max(x, o.g()), o.h());

        pointBuffer[0] = x;
        // Turns the clamped pixel x into a chart value through the LEFT transformer, and that
        // value drives the time label.
        mChart.a(com.zenbefen.a.d.i.a_2.LEFT).b(pointBuffer);
        float px = pointBuffer[0];

        float startY = o.f() + yOffset;

        if (valueFormatter != null) {
            String text = formatValue(px);
            float w = textPaint.measureText(text) + horizontalPadding * 2;
            // Keeps the box inside o.g() to o.h(). For example, with a width of 60, x at 10 and
            // o.g() at 0, the box would start at -20 and is clamped to 0.
            float startX = Math.min(Math.max(x - w / 2, o.g()), o.h() - w);

            labelRect.set(startX, startY, startX + w, startY + labelHeight);
            canvas.drawRect(labelRect, backgroundPaint);

            // The text is centred horizontally in the box. The baseline is the box centre shifted
            // down by the font descent.
            canvas.drawText(text, labelRect.centerX(), labelRect.centerY() + textPaint.descent(), textPaint);
        }

        // The line starts under the label area even when no label is drawn, so the gap is always
        // labelHeight.
        canvas.drawLine(x, startY + labelHeight, x, o.i(), linePaint);
    }

    @Override
    public void a() {
    }

    private String formatValue(float value) {
        // Example: timeScale 1000 and a value of 5 give baseTime + 5000.
        return valueFormatter == null ? "" : valueFormatter.print(baseTime + (long) (timeScale * value));
    }

    void applyTheme(Context context, AppTheme theme, SuperGraphStyle widgetStyle) {
        linePaint.setColor(theme.parseColor(widgetStyle.getPositionLineColor()));

        backgroundPaint.setColor(theme.parseColor(widgetStyle.getPositionBackgroundColor()));

        ThemeManager themeManager = ThemeManager.getInstance();

        // The label box sits below o.f() by twice the value text size, after conversion through
        // dpToSp.
        yOffset = UiUtil.dpToSp(theme.getTextStyle(widgetStyle.getValueTextStyle()).getSize(), context) * 2;

        TextStyle textStyle = theme.getTextStyle(widgetStyle.getPositionTextStyle());

        textPaint.setTextSize(UiUtil.dpToSp(textStyle.getSize(), context));
        textPaint.setColor(theme.parseColor(textStyle));
        textPaint.setTypeface(themeManager.getTypeface(context, theme.getFont(textStyle.getFontName())));

        // Must follow the text size change above, since font spacing depends on it.
        labelHeight = textPaint.getFontSpacing() + verticalPadding * 2;
    }
}
