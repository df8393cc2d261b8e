/*
 * Renders a time-series graph widget as either a bar chart or a line chart; both charts live in
 * the layout. onBind configures both charts' axes, legend and scaling, then shows the one matching
 * the widget's bar flag. onApplyTheme applies the theme's grid, background and timestamp text to
 * both charts. onAfterBind runs updateGraph, which sets the data set's y range and value mapping
 * from the pin type and device model. It then builds chart data from the stored points, with a
 * timestamp label on every fifth point, and refreshes the header with the newest value.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.GraphData;
import com.zenbefen.android.model.additional.Point;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Graph;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GraphStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.graph.bar.RealtimeBarChart;
import com.zenbefen.android.widget.dashboard.views.graph.line.RealtimeLineChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GraphWidget extends BaseWidgetAdapter {

    /**
     * Formats the newest point's real value for the header with at most four fraction digits.
     */
    private final DecimalFormat decimalFormat = FormatUtils.createPatternDecimalFormat("#.####");
    /**
     * Medium-style time in the UK locale, for example 14:05:09, used for the x-axis labels.
     */
    private final DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);

    public GraphWidget() {
        super(AppResources.LayoutIds.control_graph, WidgetType.GRAPH.getEmptyTitleResId());
    }

    /**
     * Returns a highlight at index 1 and at every fifth index after it, the same indices that get
     * a timestamp label. Java's remainder keeps i = 0 out, since (0 - 1) % 5 is -1. Example: size
     * 12 gives highlights at 1, 6 and 11, while size 0 or 1 gives none.
     */
    private static Highlight[] createHighlights(int size) {
        List<Highlight> highlights = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            if ((i - 1) % 5 == 0) {
                highlights.add(new Highlight(i, 0));
            }
        }

        return highlights.toArray(new Highlight[highlights.size()]);
    }

    /**
     * Builds a single line data set with one entry per point, using the point's position as its x
     * index. The labels list must already hold one slot per point, because labels.set writes the
     * formatted timestamp at indices 1, 6, 11 and so on and would throw past the end. Circles,
     * value text and tap highlighting are switched off.
     */
    private LineData createLineData(int color, List<Point> points, List<String> labels) {
        List<Entry> list = new ArrayList<>();

        if (points.size() > 0) {
            int i = 0;
            for (Point point : points) {
                list.add(new Entry(point.getValue(), i));

                if ((i - 1) % 5 == 0) {
                    labels.set(i, timeFormat.format(new Date(point.getTimestamp())));
                }

                i++;
            }
        }

        LineDataSet dataSet = new LineDataSet(list, "DataSet");
        dataSet.setHighlightEnabled(false);
        dataSet.setDrawCircles(false);
        dataSet.setCircleRadius(2.5f);
        dataSet.setColor(color);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(2f);

        return new LineData(labels, Collections.singletonList(dataSet));
    }

    /**
     * Uses the same indexing and labelling as createLineData, but builds a single bar data set.
     * Its highlight colour is the bar colour at alpha 122 out of 255.
     */
    private BarData createBarData(int color, List<Point> points, List<String> labels) {
        List<BarEntry> list = new ArrayList<>();

        if (points.size() > 0) {
            int i = 0;
            for (Point point : points) {
                list.add(new BarEntry(point.getValue(), i));

                if ((i - 1) % 5 == 0) {
                    labels.set(i, timeFormat.format(new Date(point.getTimestamp())));
                }

                i++;
            }
        }

        BarDataSet dataSet = new BarDataSet(list, "DataSet");
        dataSet.setHighlightEnabled(false);
        dataSet.setColor(color);
        dataSet.setHighLightColor(color);
        dataSet.setHighLightAlpha(122);
        dataSet.setDrawValues(false);

        return new BarData(labels, Collections.singletonList(dataSet));
    }

    /**
     * One empty string per point gives the label list the size the data builders index into;
     * positions that get no timestamp stay blank on the x axis.
     */
    private List<String> createEmptyLabels(List<Point> points) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            labels.add("");
        }

        return labels;
    }

    /**
     * Both charts are configured on every bind because either one may be shown. The chart not in
     * use is hidden with GONE here.
     */
    private void bindCharts(View convertView, Widget inWidget) {
        configureChart((RealtimeBarChart) convertView.findViewById(AppResources.ViewIds.graph_bar), convertView);
        configureChart((RealtimeLineChart) convertView.findViewById(AppResources.ViewIds.graph_line), convertView);

        Graph widget = (Graph) inWidget;
        if (widget.isBar()) {
            convertView.findViewById(AppResources.ViewIds.graph_bar).setVisibility(View.VISIBLE);
            convertView.findViewById(AppResources.ViewIds.graph_line).setVisibility(View.GONE);
        } else {
            convertView.findViewById(AppResources.ViewIds.graph_line).setVisibility(View.VISIBLE);
            convertView.findViewById(AppResources.ViewIds.graph_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Allows only horizontal pinch-zoom. The description, no-data text, grid background, right
     * axis and legend are cleared, so only the data, the bottom time labels and the left value
     * axis are drawn. The x-axis labels are left-aligned.
     */
    private void configureChart(BarLineChartBase barLineChart, View convertView) {
        barLineChart.setScaleXEnabled(true);
        barLineChart.setScaleYEnabled(false);

        barLineChart.setDescription("");
        barLineChart.setNoDataText("");
        barLineChart.setDrawGridBackground(false);
        barLineChart.getRendererXAxis().getPaintAxisLabels().setTextAlign(Paint.Align.LEFT);

        final int textColor = ContextCompat.getColor(convertView.getContext(), AppResources.ColorIds.txt_graph);
        final int gridColor = ContextCompat.getColor(convertView.getContext(), AppResources.ColorIds.graph_grid);

        XAxis xAxis = barLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setGridColor(gridColor);
        xAxis.setTextColor(textColor);
        xAxis.setTextSize(8);

        YAxis leftAxis = barLineChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.resetAxisMinValue();
        // Starts with five forced labels; updateGraph later raises the count with widget height.
        leftAxis.setLabelCount(5, true);
        leftAxis.setGridColor(gridColor);
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Labels are truncated toward zero, so 3.7 shows as 3 and -2.5 as -2.
                return String.valueOf((int) value);
            }
        });
        leftAxis.setTextColor(textColor);
        leftAxis.setTextSize(8);

        YAxis rightAxis = barLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = barLineChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Grid and axis lines use the style's grid colour at 0.1 alpha. The background colour is laid
     * over the chart's existing background drawable with SRC_ATOP, so the chart view must already
     * have a background. The timestamp text style's typeface, colour and int size are applied to
     * both axes.
     */
    private void applyChartTheme(BarLineChartBase chart, ThemeManager themeManager, AppTheme appTheme, GraphStyle graphStyle) {
        final int gridColor = appTheme.parseColor(graphStyle.getGridLinesColor(), 0.1f);
        final int backgroundColor = appTheme.parseColor(graphStyle.getGridBackgroundColor(), graphStyle.getGridBackgroundAlpha());

        chart.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

        TextStyle textStyle = appTheme.getTextStyle(graphStyle.getTimestampLabelTextStyle());
        Typeface typeface = themeManager.getTypeface(chart.getContext(), textStyle.getFont(appTheme));
        int textSize = textStyle.getSize();
        int textColor = appTheme.parseColor(textStyle);

        XAxis xAxis = chart.getXAxis();
        xAxis.setGridColor(gridColor);
        xAxis.setAxisLineColor(gridColor);

        xAxis.setTypeface(typeface);
        xAxis.setTextColor(textColor);
        xAxis.setTextSize(textSize);

        xAxis.setAxisLineWidth(1.5f);
        xAxis.setGridLineWidth(1f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setGridColor(gridColor);
        leftAxis.setAxisLineColor(gridColor);

        leftAxis.setAxisLineWidth(1.5f);
        leftAxis.setZeroLineWidth(1.5f);
        leftAxis.setGridLineWidth(1f);

        leftAxis.setTypeface(typeface);
        leftAxis.setTextColor(textColor);
        leftAxis.setTextSize(textSize);
    }

    /**
     * Sets the data set's y range to the widget's min and max, then chooses the input range for
     * value mapping. Analog pins use the device model's analog range and virtual pins use -9999 to
     * 9999. Every other case, including no pin or no device model for the target, uses the
     * widget's own min and max. The chart in use then gets fresh data, and the other chart is made
     * INVISIBLE.
     */
    private void updateGraph(View view, Project project, Widget inWidget) {
        Graph widget = (Graph) inWidget;

        GraphData graphData = widget.getDataSet();
        graphData.setMinYAxis(widget.getMin());
        graphData.setMaxYAxis(widget.getMax());

        Pin pin = widget.getUiPin();
        if (pin == null) {
            graphData.setMapping(widget.isRangeMappingOn(), widget.getMin(), widget.getMax());
        } else {
            HardwareModel deviceModel = project.getModelByTargetId(widget.getTargetId());
            if (deviceModel == null) {
                graphData.setMapping(widget.isRangeMappingOn(), widget.getMin(), widget.getMax());
            } else {
                if (pin.getType() == PinType.ANALOG) {
                    graphData.setMapping(widget.isRangeMappingOn(), deviceModel.getArMin(), deviceModel.getArMax());
                } else if (pin.getType() == PinType.VIRTUAL) {
                    graphData.setMapping(widget.isRangeMappingOn(), -9999, 9999);
                } else {
                    graphData.setMapping(widget.isRangeMappingOn(), widget.getMin(), widget.getMax());
                }
            }
        }

        // Highlights are computed for all points, but only the line chart receives them; the bar
        // chart gets null.
        List<Point> list = graphData.get();
        Highlight[] highlights = createHighlights(list.size());

        if (widget.isBar()) {
            RealtimeBarChart barChart = (RealtimeBarChart) view.findViewById(AppResources.ViewIds.graph_bar);
            barChart.setVisibility(View.VISIBLE);
            view.findViewById(AppResources.ViewIds.graph_line).setVisibility(View.INVISIBLE);

            barChart.setData(createBarData(widget.getColor(), list, createEmptyLabels(list)));
            barChart.updateAxisAndHighlight(widget.getMin(), widget.getMax(), null);
            // The label count grows with widget height: height 2 gives 5 labels and height 4 gives
            // 9. The true flag forces exactly that count.
            barChart.getAxisLeft().setLabelCount(5 + (widget.getHeight() - 2) * 2, true);
            barChart.invalidate();
        } else {
            RealtimeLineChart lineChart = (RealtimeLineChart) view.findViewById(AppResources.ViewIds.graph_line);
            lineChart.setVisibility(View.VISIBLE);
            view.findViewById(AppResources.ViewIds.graph_bar).setVisibility(View.INVISIBLE);

            lineChart.setData(createLineData(widget.getColor(), list, createEmptyLabels(list)));
            lineChart.updateAxisAndHighlight(widget.getMin(), widget.getMax(), highlights);
            lineChart.getAxisLeft().setLabelCount(5 + (widget.getHeight() - 2) * 2, true);
            lineChart.invalidate();
        }
        // The header reads the widget's data set again to find its newest point.
        updateHeader(view, widget, project);
    }

    @Override
    protected void onBind(Context context, View convertView, Project project, Widget inWidget) {
        bindCharts(convertView, inWidget);
    }

    @Override
    protected void onApplyTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        GraphStyle graphStyle = appTheme.widget.graph;

        applyChartTheme((RealtimeBarChart) convertView.findViewById(AppResources.ViewIds.graph_bar),
                themeManager, appTheme, graphStyle);
        applyChartTheme((RealtimeLineChart) convertView.findViewById(AppResources.ViewIds.graph_line),
                themeManager, appTheme, graphStyle);
    }

    @Override
    public void onRecycle(View convertView) {
        //do nothing
    }

    @Override
    public void onAfterBind(View convertView, Project project, Widget inWidget) {
        updateGraph(convertView, project, inWidget);
    }

    /**
     * Touch follows the enabled flag on both charts, including the hidden one.
     */
    @Override
    public void setWidgetEnabled(View convertView, Project project, Widget inWidget, boolean enabled) {
        super.setWidgetEnabled(convertView, project, inWidget, enabled);

        BarLineChartBase chartBar = (RealtimeBarChart) convertView.findViewById(AppResources.ViewIds.graph_bar);
        chartBar.setTouchEnabled(enabled);

        BarLineChartBase chartLine = (RealtimeLineChart) convertView.findViewById(AppResources.ViewIds.graph_line);
        chartLine.setTouchEnabled(enabled);
    }

    /**
     * Shows the widget label as the title. With exactly one newest point, the value text is that
     * point's real value together with the pin name; otherwise it is just the pin name. The
     * boolean argument is true while the project is not active.
     */
    protected void updateHeader(View rootView, Graph graphWidget, Project project) {
        WidgetHeaderView widgetHeader = (WidgetHeaderView) rootView.findViewById(AppResources.ViewIds.header);

        setHeaderTitle(widgetHeader, graphWidget.getLabel());

        GraphData graphData = graphWidget.getDataSet();
        List<Point> points = graphData.getLast(1);
        if (points == null || points.size() != 1) {
            widgetHeader.setValueText(FormatUtils.getWidgetPinName(graphWidget, project.isActive() ? false : true));
        } else {
            String value = decimalFormat.format(points.get(0).getRealValue());
            String text = FormatUtils.formatPinValueWithName(graphWidget.getUiPin(), value, project.isActive() ? false : true);
            widgetHeader.setValueText(text);
        }
    }
}
