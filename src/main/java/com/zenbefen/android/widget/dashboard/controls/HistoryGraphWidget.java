/*
 * Renders a history line chart for a widget that plots up to four pins, and adds a swipe-out panel
 * with clear and export buttons. onBind attaches fresh listener objects and stores them as view
 * tags. onApplyTheme fills the shared colour arrays and styles the chart. onAfterBind reads those
 * tags back, binds them to the current graph and project, and then shows a status message or an
 * empty or populated chart. setWidgetEnabled records the enabled state in a tag that onAfterBind
 * consults. setListener and onRecycle attach and detach the action listener and graph references
 * held by the inner listener objects.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.R;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.additional.GraphValue;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearPinDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ExportGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.graph.HistoryGraphLegendView;
import com.zenbefen.android.widget.dashboard.views.graph.HistoryGraphPeriodPickerView;
import com.zenbefen.android.widget.dashboard.views.graph.line.axis.ColoredYAxisRenderer;
import com.zenbefen.android.widget.dashboard.views.graph.line.axis.LabeledXAxisRenderer;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HistoryGraphWidget extends BaseWidgetAdapter {

    /**
     * Every formatter here uses a fixed US locale, so day and month names are always English
     * whatever the device language.
     */
    private static final SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mmaa", Locale.US);

    private static final SimpleDateFormat dayFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat dayFormat12 = new SimpleDateFormat("hhaa", Locale.US);

    private static final SimpleDateFormat weekFormat = new SimpleDateFormat("E", Locale.US);
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM dd", Locale.US);

    /**
     * Four slots, one per pin position of the graph. onApplyTheme fills them and onAfterBind reads
     * them. They live on the adapter instance, so every view it styles shares the colours from the
     * most recent theme.
     */
    private final int[] legendColors = new int[4];
    private final int[] lineColors = new int[4];

    /**
     * Used for the Y axis when the plotted range is 10 or more; the "#" pattern drops all
     * decimals.
     */
    private final YAxisValueFormatter integerFormatter =
            new YAxisValueFormatter() {
                private final DecimalFormat formatter = FormatUtils.createPatternDecimalFormat("#");

                @Override
                public String getFormattedValue(float value, YAxis yAxis) {
                    return formatter.format(value);
                }
            };

    /**
     * Used when the plotted range is below 10, where whole-number labels would repeat; "#.##"
     * keeps up to two decimals.
     */
    private final YAxisValueFormatter decimalFormatter =
            new YAxisValueFormatter() {
                private final DecimalFormat formatter = FormatUtils.createPatternDecimalFormat("#.##");

                @Override
                public String getFormattedValue(float value, YAxis yAxis) {
                    return formatter.format(value);
                }
            };

    public HistoryGraphWidget() {
        super(R.layout.control_history_graph);
    }

    /**
     * Rounds an auto-scaled axis bound outward to a step of 5 at the units digit, keeping all
     * higher digits. Negative input flips the direction so the bound still moves away from the
     * data. Examples: 58 with ceil gives 60, 13 without ceil gives 10, and -37 with ceil is
     * floored as 37 to 35, giving -35.
     */
    private static float roundAxisValue(double value, boolean ceil) {
        boolean negative = value < 0;

        float axis = (float) Math.abs(value);
        if (negative) {
            ceil = !ceil;
        }

        float result;
        if (axis < 10) {
            result = roundBelowTen(axis, ceil);
        } else if (axis < 100) {
            result = roundBelowHundred(axis, ceil);
        } else if (axis < 1000) {
            result = roundBelowThousand(axis, ceil);
        } else {
            // Values of 1000 or more keep their whole thousands. For example, 12345 without ceil
            // becomes 12000 plus the rounding of 345, which is 340, giving 12340.
            float base = (int) axis / 1000 * 1000;
            result = roundBelowThousand((axis % 1000), ceil) + base;
        }

        if (negative) {
            result = -result;
        }

        return result;
    }

    /**
     * The core step for the recursive rounding. Ceil maps [0,1) to 1, [1,5) to 5 and [5,10) to 10.
     * Floor maps values above 5 to 5 and everything up to and including 5 to 0. An exact zero
     * remainder still ceils to 1, so 20 with ceil gives 21.
     */
    private static float roundBelowTen(float abs, boolean ceil) {
        if (abs < 0) {
            throw new IllegalArgumentException("abs should be >= 0");
        }

        if (abs >= 10) {
            throw new IllegalArgumentException("abs should be < 10");
        }

        float result;
        if (ceil) {
            if (abs < 1) {
                result = 1;
            } else if (abs < 5) {
                result = 5;
            } else {
                result = 10;
            }
        } else {
            if (abs > 5) {
                result = 5;
            } else {
                result = 0;
            }
        }

        return result;
    }

    private static float roundBelowHundred(float abs, boolean ceil) {
        if (abs < 0) {
            throw new IllegalArgumentException("abs should be >= 0");
        }

        if (abs >= 100) {
            throw new IllegalArgumentException("abs should be < 100");
        }

        // Integer division strips the units, so 37.4 gives a base of 30. The float modulo keeps
        // the fraction, 7.4, which then ceils to 10 for a total of 40.
        float base = (int) abs / 10 * 10;

        return roundBelowTen(abs % 10, ceil) + base;
    }

    private static float roundBelowThousand(float abs, boolean ceil) {
        if (abs < 0) {
            throw new IllegalArgumentException("abs should be >= 0");
        }

        if (abs >= 1000) {
            throw new IllegalArgumentException("abs should be < 1000");
        }

        // Same split one digit higher: 234 gives a base of 200 plus the rounding of 34.
        float base = (int) abs / 100 * 100;

        return roundBelowHundred(abs % 100, ceil) + base;
    }

    /**
     * Applies theme colours and fonts to the chart once per theme. onAfterBind later overrides the
     * Y label count, the value formatter and the axis bounds per graph.
     */
    private void styleChart(BarLineChartBase chart,
                            int gridColor, int fontColor, int mainBackground,
                            int textSize, String fontName) {
        // Chart touch is turned off so the chart does not pan or zoom on its own; swipes are
        // handled by the touch listener set on the surrounding layout.
        chart.setTouchEnabled(false);
        chart.setDescription("");
        chart.setNoDataText("");

        chart.setDrawGridBackground(false);

        // The custom X renderer is required because setXAxisLabels casts the chart's X renderer
        // back to LabeledXAxisRenderer.
        chart.setXAxisRenderer(new LabeledXAxisRenderer(chart));
        chart.setRendererLeftYAxis(new ColoredYAxisRenderer(chart, mainBackground));

        Typeface typeface = ThemeManager.getInstance().getTypeface(chart.getContext(), fontName);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setGridColor(gridColor);
        xAxis.setAxisLineColor(gridColor);
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(textSize);
        xAxis.setTextColor(fontColor);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setGridLineWidth(1.0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.resetAxisMinValue();
        // Forces exactly five evenly spaced labels here; onAfterBind replaces this count based on
        // the widget height.
        leftAxis.setLabelCount(5, true);
        leftAxis.setGridColor(gridColor);
        leftAxis.setAxisLineColor(gridColor);
        leftAxis.setTypeface(typeface);
        leftAxis.setTextSize(textSize);
        leftAxis.setTextColor(fontColor);
        leftAxis.setValueFormatter(integerFormatter);
        leftAxis.setAxisLineWidth(1.5f);
        leftAxis.setZeroLineWidth(1.5f);
        leftAxis.setGridLineWidth(1.0f);

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis is used, and the built-in legend is off because the separate legend
        // view replaces it.
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * With forceLabelCount, builds labelsCount labels, each centred in its share of the period.
     * For example, count 24 and labelsCount 4 give a step of 6 and label ticks at offsets 3, 9, 15
     * and 21 from the window start. Otherwise null is passed to the renderer.
     */
    private static void setXAxisLabels(LineChart chart, GraphPeriod period) {
        LabeledXAxisRenderer xAxisRenderer = (LabeledXAxisRenderer) chart.getRendererXAxis();

        String[] labels = null;
        if (period.forceLabelCount) {
            Context context = chart.getContext();
            labels = new String[period.labelsCount];

            // Time is measured in ticks of the period's granularity. The window covers the count
            // ticks that end at the current tick.
            long tickTime = System.currentTimeMillis() / period.granularity.scale;
            long tickStart = tickTime - period.count;

            // Integer division, so any remainder ticks at the end of the window get no label of
            // their own.
            int step = period.count / period.labelsCount;
            for (int i = 0; i < period.labelsCount; i++) {
                labels[i] = formatTimestamp(context,
                        (tickStart + i * step + step / 2) * period.granularity.scale,
                        period);
            }
        }

        xAxisRenderer.setLabels(labels);
    }

    /**
     * Puts the chart into an empty state that still shows the period's time axis. Y labels are
     * hidden, the data holds zero data sets, and every legend slot is cleared to -1.
     */
    private static void resetChart(View view, HistoryGraph graph) {
        LineChart chart = (LineChart) view.findViewById(R.id.graph);

        //---- X
        setXAxisLabels(chart, graph.getPeriod());

        //---- Y
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(false);

        String[] axisLabels = buildAxisLabels(chart, graph.getPeriod());
        //---- GRAPH
        LineData data = new LineData(axisLabels, new ArrayList<ILineDataSet>());
        chart.setData(data);

        chart.invalidate();

        //---- LEGEND
        HistoryGraphLegendView legend = (HistoryGraphLegendView) view.findViewById(R.id.legend);
        // The legend cannot toggle series while there is nothing to show; setWidgetEnabled turns
        // clicking back on.
        legend.setClickable(false);

        setLegendColors(view, 0, -1);
        setLegendColors(view, 1, -1);
        setLegendColors(view, 2, -1);
        setLegendColors(view, 3, -1);
    }

    /**
     * Produces one label per tick, placed at the tick's end. For example, count 4 and current tick
     * 100 give tickStart 96 and labels for ticks 97, 98, 99 and 100, each multiplied by scale to
     * get milliseconds.
     */
    private static String[] buildAxisLabels(LineChart chart, GraphPeriod period) {
        String[] axisLabels = new String[period.count];

        long tickTime = System.currentTimeMillis() / period.granularity.scale;
        long tickStart = tickTime - period.count;

        Context context = chart.getContext();

        //---- X axis labels
        for (int i = 0; i < period.count; ++i) {
            long currentTime = (tickStart + i + 1) * period.granularity.scale;
            axisLabels[i] = formatTimestamp(context, currentTime, period);
        }

        return axisLabels;
    }

    private static String formatTimestamp(Context context, long timestamp, GraphPeriod period) {
        Date date = new Date(timestamp);
        return getTimeFormat(context, period).format(date);
    }

    /**
     * Picks a format by period: clock time honouring the device's 12/24-hour setting for short and
     * day periods, weekday for a week, and month and day for a month and any other period.
     */
    private static SimpleDateFormat getTimeFormat(Context context, GraphPeriod period) {
        SimpleDateFormat timeFormat;
        switch (period) {
            case ONE_HOUR:
            case SIX_HOURS:
                timeFormat = DateFormat.is24HourFormat(context) ? timeFormat24 : timeFormat12;
                break;
            case DAY:
                timeFormat = DateFormat.is24HourFormat(context) ? dayFormat24 : dayFormat12;
                break;
            case WEEK:
                timeFormat = weekFormat;
                break;
            case MONTH:
                timeFormat = monthFormat;
                break;
            default:
                timeFormat = monthFormat;
                break;
        }
        return timeFormat;
    }

    /**
     * Maps the exact millisecond timestamp of each tick in the window to its X index, using the
     * same arithmetic as buildAxisLabels so that indexes line up with labels. A value whose
     * timestamp is not exactly one of these tick times is not found.
     */
    private static LongSparseArray<Integer>
    buildTimeIndex(GraphPeriod period) {
        LongSparseArray<Integer> index = new LongSparseArray<>();

        long tickTime = System.currentTimeMillis() / period.granularity.scale;
        long tickStart = tickTime - period.count;
        for (int i = 0; i < period.count; ++i) {
            long currentTime = (tickStart + i + 1) * period.granularity.scale;
            index.put(currentTime, i);
        }

        return index;
    }

    /**
     * Despite the parameter name, callers pass either -1 to clear a slot or the position of that
     * slot's data set in the chart data.
     */
    private static void setLegendColors(View view, int index, int color) {
        HistoryGraphLegendView legend =
                (HistoryGraphLegendView) view.findViewById(R.id.legend);
        legend.setLegendId(index, color);
    }

    /**
     * Returns the slot of the index-th pin whose pin number is not -1. For example, with pin
     * numbers [-1, 5, -1, 7], index 0 gives slot 1 and index 1 gives slot 3. When fewer active
     * pins exist than requested, the result falls back to slot 0.
     */
    private int getActivePinIndex(HistoryGraph graph, int index) {
        int activeIndex = 0;
        for (int i = 0; i < graph.getPinsCount(); i++) {
            if (graph.getPin(i).getPin() == -1) {
                continue;
            }

            if (index == activeIndex) {
                return i;
            }

            activeIndex++;
        }

        return 0;
    }

    /**
     * Labels are set for every slot, including unused ones. A layout request follows because
     * toggling between VISIBLE and GONE changes the widget's height.
     */
    private void updateLegend(View view, HistoryGraph graph) {
        HistoryGraphLegendView legend =
                (HistoryGraphLegendView) view.findViewById(R.id.legend);
        if (graph.isShowLegends()) {
            legend.setVisibility(View.VISIBLE);
            for (int i = 0; i < graph.getPinsCount(); i++) {
                SplitPin pin = graph.getPin(i);
                legend.setLabel(i, pin.getLabel());
            }
        } else {
            legend.setVisibility(View.GONE);
        }
        view.requestLayout();
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        HistoryGraph graph = (HistoryGraph) widget;

        LineChart chart = (LineChart) view.findViewById(R.id.graph);
        TextView message = (TextView) view.findViewById(R.id.graph_message);

        View graphLayout = view.findViewById(R.id.layout_graph);
        SwipeTouchListener listener = new SwipeTouchListener(chart, message,
                view.findViewById(R.id.layout_actions));
        graphLayout.setOnTouchListener(listener);
        graphLayout.setTag(R.id.tag_swipe_listener, listener);

        Button clearButton = (Button) view.findViewById(R.id.action_clear_history);
        ClearClickListener buttonListener = new ClearClickListener();

        clearButton.setOnClickListener(buttonListener);
        clearButton.setTag(R.id.tag_button_listener, buttonListener);

        Button exportButton = (Button) view.findViewById(R.id.action_export_data);
        ExportClickListener exportListener = new ExportClickListener();

        exportButton.setOnClickListener(exportListener);
        exportButton.setTag(R.id.tag_button_listener, exportListener);

        HistoryGraphPeriodPickerView periodPicker = (HistoryGraphPeriodPickerView) view.findViewById(R.id.period_picker);
        // The period listener holds the graph and project id directly. It receives its action
        // listener later through setListener.
        periodPicker.setOnGraphPeriodSelectedListener(new PeriodSelectedListener(graph, project.getId()));
        periodPicker.setPeriods(GraphPeriod.graphPeriodLabels);
        periodPicker.setSelected(graph.getPeriod());

        HistoryGraphLegendView legend = (HistoryGraphLegendView) view.findViewById(R.id.legend);
        legend.setOnLegendClickListener(new LegendClickListener(chart));
    }

    @Override
    protected void onApplyTheme(Context context, View view,
                                ThemeManager themeManager, AppTheme theme, Widget widget) {
        LineChart chart = (LineChart) view.findViewById(R.id.graph);
        TextView message = (TextView) view.findViewById(R.id.graph_message);

        StyledOffsetButton clearButton =
                (StyledOffsetButton) view.findViewById(R.id.action_clear_history);
        StyledOffsetButton exportButton =
                (StyledOffsetButton) view.findViewById(R.id.action_export_data);

        UiUtil.styleOffsetButton(exportButton, theme, theme.widgetSettings.button.secondaryButton1);
        UiUtil.styleOffsetButton(clearButton, theme, theme.widgetSettings.button.criticalButton);

        // on mdpi and hdpi screens the button height follows the label text size
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Only on medium and high density screens is the button height overridden, set to the
        // label text size plus 2 dp of padding above and below.
        if (dpi == DisplayMetrics.DENSITY_MEDIUM || dpi == DisplayMetrics.DENSITY_HIGH) {
            int padding = (int) UiUtil.dpToPx(2f, context);

            //exportButton

            TextStyle exportTextStyle = theme.getTextStyle(theme.widgetSettings.button.secondaryButton1.getLabelTextStyle());
            int exportSize = (int) UiUtil.dpToPx(exportTextStyle.getSize(), context);
            exportButton.getLayoutParams().height = exportSize + padding * 2;

            // forceLayout marks the button for a new measure so that the changed height is taken
            // on the next layout pass.
            exportButton.forceLayout();

            //clearButton

            TextStyle clearTextStyle = theme.getTextStyle(theme.widgetSettings.button.criticalButton.getLabelTextStyle());
            int clearSize = (int) UiUtil.dpToPx(clearTextStyle.getSize(), context);
            clearButton.getLayoutParams().height = clearSize + padding * 2;

            clearButton.forceLayout();
        }

        HistoryGraphStyle graphStyle = theme.widget.historyGraph;

        View graphContainer = view.findViewById(R.id.graph_container);

        // The line and legend arrays get the same four colours, read from the same theme entries.
        lineColors[0] = theme.parseColor(graphStyle.getGraphLine1Color());
        lineColors[1] = theme.parseColor(graphStyle.getGraphLine2Color());
        lineColors[2] = theme.parseColor(graphStyle.getGraphLine3Color());
        lineColors[3] = theme.parseColor(graphStyle.getGraphLine4Color());

        legendColors[0] = theme.parseColor(graphStyle.getGraphLine1Color());
        legendColors[1] = theme.parseColor(graphStyle.getGraphLine2Color());
        legendColors[2] = theme.parseColor(graphStyle.getGraphLine3Color());
        legendColors[3] = theme.parseColor(graphStyle.getGraphLine4Color());

        // Only the first legend text style is used for the whole legend; the per-slot colours are
        // applied afterwards.
        TextStyle linePointPin1 = theme.getTextStyle(graphStyle.getLegend1LabelTextStyle());

        HistoryGraphLegendView legend = (HistoryGraphLegendView) view.findViewById(R.id.legend);
        legend.setStyle(theme, linePointPin1);

        for (int i = 0; i < 4; i++) {
            legend.setLabelColor(i, legendColors[i]);
        }

        HistoryGraphPeriodPickerView periodPicker = (HistoryGraphPeriodPickerView) view.findViewById(R.id.period_picker);
        periodPicker.setStyle(theme);

        themeManager.applyTextStyle(message, theme, theme.getTextStyle(graphStyle.getMessageTextStyle()));

        TextStyle textLabelStyle = theme.getTextStyle(graphStyle.getTimestampLabelTextStyle());

        int color = theme.parseColor(textLabelStyle.getColor(), textLabelStyle.getAlpha());
        // The grid colour always has a fixed 0.1 alpha, so the grid lines stay faint whatever the
        // theme colour is.
        int grid = theme.parseColor(graphStyle.getGridLinesColor(), 0.1f);
        int background = theme.parseColor(graphStyle.getGridBackgroundColor(), graphStyle.getGridBackgroundColorAlpha());
        styleChart(chart, grid, color, background, textLabelStyle.getSize(), textLabelStyle.getFont(theme));

        // setBackground exists only from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            graphContainer.setBackgroundDrawable(new ColorDrawable(background));
        } else {
            graphContainer.setBackground(new ColorDrawable(background));
        }
    }

    @Override
    public void onRecycle(View view) {

        LineChart chart = (LineChart) view.findViewById(R.id.graph);
        if (chart != null) {
            chart.getAxisLeft().setValueFormatter(null);
            chart.getAxisRight().setValueFormatter(null);
        }

        HistoryGraphPeriodPickerView periodPicker = (HistoryGraphPeriodPickerView) view.findViewById(R.id.period_picker);
        if (periodPicker != null) {
            HistoryGraphPeriodPickerView.OnGraphPeriodSelectedListener listener = periodPicker.getOnGraphPeriodSelectedListener();
            if (listener instanceof PeriodSelectedListener) {
                ((PeriodSelectedListener) listener).release();
            }
        }

        HistoryGraphLegendView legendView = (HistoryGraphLegendView) view.findViewById(R.id.legend);
        if (legendView != null) {
            HistoryGraphLegendView.OnLegendClickListener listener = legendView.getOnLegendClickListener();
            if (listener instanceof LegendClickListener) {
                ((LegendClickListener) listener).clearChart();
            }
        }

        View buttonView = view.findViewById(R.id.action_clear_history);
        if (buttonView != null) {
            ClearClickListener listener =
                    (ClearClickListener) buttonView.getTag(R.id.tag_button_listener);
            listener.setListener(null);
        }

        buttonView = view.findViewById(R.id.action_export_data);
        if (buttonView != null) {
            ExportClickListener listener =
                    (ExportClickListener) buttonView.getTag(R.id.tag_button_listener);
            listener.setListener(null);
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        HistoryGraph graph = (HistoryGraph) widget;

        // The tag is written by setWidgetEnabled. Before that first call it is absent, and the
        // widget counts as inactive.
        boolean widgetActive = Boolean.TRUE.equals(view.getTag(R.id.tag_view_active));

        LineChart chart = (LineChart) view.findViewById(R.id.graph);
        TextView message = (TextView) view.findViewById(R.id.graph_message);

        String errorText = graph.getValue();

        YAxis leftAxis = chart.getAxisLeft();
        int labelCount = 5;
        // Taller widgets get more Y labels: height 3 gives 5, height 4 gives 7 and height 2 gives
        // 3.
        labelCount += (graph.getHeight() - 3) * 2;
        leftAxis.setLabelCount(labelCount, true);

        ClearClickListener buttonListener = (ClearClickListener)
                view.findViewById(R.id.action_clear_history).getTag(R.id.tag_button_listener);
        // Binding the buttons before any early return keeps the clear and export actions pointed
        // at the current graph and period in every display state.
        buttonListener.bind(graph, project.getId());

        ExportClickListener exportListener = (ExportClickListener)
                view.findViewById(R.id.action_export_data).getTag(R.id.tag_button_listener);
        exportListener.bind(graph, project.getId());

        updateLegend(view, graph);

        if (widgetActive) {
            if (!DeviceUtils.isNetworkAvailable(view.getContext())) {
                message.setText(R.string.error_network_is_off);
                message.setVisibility(View.VISIBLE);
                return;
            } else if (errorText == null) {
                resetChart(view, graph);
                if (graph.isActive()) {
                    message.setText(R.string.inform_loading);
                    message.setVisibility(View.VISIBLE);
                }
                return;
            }
        } else {
            if (errorText == null) {
                resetChart(view, graph);
                message.setVisibility(View.GONE);
                return;
            }
        }

        if ("no_data".equals(errorText)) {
            resetChart(view, graph);
            message.setText(R.string.error_no_data);
            message.setVisibility(View.VISIBLE);
        } else if (graph.getData() == null) { //no local cached data
            resetChart(view, graph);
            message.setText(R.string.prompt_no_enough_data);
            message.setVisibility(View.VISIBLE);
        } else { //drawing graph
            message.setVisibility(View.GONE);

            List<ILineDataSet> dataSets = new ArrayList<>();
            GraphPeriod graphPeriod = graph.getPeriod();

            //--------- X

            setXAxisLabels(chart, graphPeriod);
            String[] axisLabels = buildAxisLabels(chart, graphPeriod);

            LongSparseArray<Integer> timeDataIndex = buildTimeIndex(graphPeriod);

            HistoryGraphLegendView legend = (HistoryGraphLegendView) view.findViewById(R.id.legend);

            setLegendColors(view, 0, -1);
            setLegendColors(view, 1, -1);
            setLegendColors(view, 2, -1);
            setLegendColors(view, 3, -1);

            boolean noData = true;
            // Starts min and max at opposite extremes so that the first in-window value sets both.
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;

            int pinsCount = graph.getPinsCount();
            for (int i = 0; i < pinsCount; i++) {

                // convert the compressed graph data sent to presentable points
                List<GraphValue> list = graph.getGraphData(i);
                // Maps the i-th active pin to its slot, which selects the line and legend colour
                // for this series.
                int color = getActivePinIndex(graph, i);

                if (list != null) {
                    List<Entry> entries = new ArrayList<>();

                    for (GraphValue item : list) {
                        //storing min and max

                        Integer index = timeDataIndex.get(item.ts);
                        // Values whose timestamp does not fall exactly on a tick of the current
                        // window are skipped, and they do not affect min or max.
                        if (index == null) {
                            continue;
                        }

                        entries.add(new Entry(item.value, index));

                        if (item.value < min) {
                            min = item.value;
                        }
                        if (item.value > max) {
                            max = item.value;
                        }
                    }

                    if (!entries.isEmpty()) {
                        noData = false;
                    }

                    // A data set is added even when all its values were skipped, which keeps data
                    // set positions matched to the pins that returned a list.
                    LineDataSet dataSet = new LineDataSet(entries, "DataSet");
                    dataSet.setColor(lineColors[color]);
                    dataSet.setDrawValues(false);
                    dataSet.setLineWidth(2f);

                    int count = list.size();
                    // The test uses the raw list size. When the pin returned a single value, a dot
                    // is drawn, because a lone point has no line to show.
                    if (count == 1) {
                        dataSet.setDrawCircles(true);
                        dataSet.setCircleRadius(2f);
                        dataSet.setDrawCircleHole(false);
                        dataSet.setCircleColor(legendColors[color]);
                    } else {
                        dataSet.setDrawCircles(false);
                    }

                    dataSets.add(dataSet);

                    //---------- setting dataset visibility

                    dataSet.setVisible(legend.isLabelVisible(i));

                    //---------- setting legend colors

                    setLegendColors(view, color, dataSets.size() - 1);

                }
            }

            // if after drawing the graph all of the entries are
            // outside the entry (ie only show up till x period ,
            // while the entries are on y period) then won't draw anything
            // and just keeps them in the graph dataset , and we then
            // show the no data message to the user
            if (noData) {
                // All series are kept in the chart data even when no point fell in the window;
                // only the labels are hidden and a message is shown.
                leftAxis.setDrawLabels(false);
                message.setText(R.string.prompt_no_enough_data);
                message.setVisibility(View.VISIBLE);
            } else {
                leftAxis.setDrawLabels(true);
                if (!graph.isAutoYCoords()) {
                    // With manual Y coordinates the graph's own bounds replace the observed min
                    // and max before the range is measured.
                    min = (float) graph.getMin();
                    max = (float) graph.getMax();
                }

                // A flat range is widened by 1 so the axis has a non-zero span. The range variable
                // stays 0, so the decimal formatter is chosen.
                float axis = Math.abs((max - min));
                if (axis == 0.0f) {
                    max = max + 1.0f;
                }

                if (axis < 10.0f) {
                    leftAxis.setValueFormatter(decimalFormatter);
                } else {
                    leftAxis.setValueFormatter(integerFormatter);
                }

                if (graph.isAutoYCoords()) {
                    // Small ranges snap to whole numbers: min 2.3 and max 7.8 give bounds 2 and 8.
                    // A flat value of 4, already raised to 5, gives 4 and 6.
                    if (axis < 10.0f) {
                        min = (float) Math.floor(min);
                        max = (float) Math.floor(max + 1.0f);
                    } else {
                        // Larger ranges round outward with roundAxisValue: min 13 and max 58 give
                        // bounds 10 and 60.
                        min = roundAxisValue(min, false);
                        max = roundAxisValue(max, true);
                    }
                }

                leftAxis.setAxisMinValue(min);
                leftAxis.setAxisMaxValue(max);
            }

            LineData data = new LineData(axisLabels, dataSets);
            chart.setData(data);

            chart.invalidate();
        }
    }

    @Override
    public void setWidgetEnabled(View view, Project project, Widget widget, boolean enabled) {
        super.setWidgetEnabled(view, project, widget, enabled);
        view.setTag(R.id.tag_view_active, enabled);

        View graphView = view.findViewById(R.id.layout_graph);
        SwipeTouchListener listener = (SwipeTouchListener) graphView.getTag(R.id.tag_swipe_listener);
        listener.swipeEnabled = enabled;

        LineChart chart = (LineChart) view.findViewById(R.id.graph);
        TextView message = (TextView) view.findViewById(R.id.graph_message);
        View actions = view.findViewById(R.id.layout_actions);

        HistoryGraphPeriodPickerView periodPicker = (HistoryGraphPeriodPickerView) view.findViewById(R.id.period_picker);
        periodPicker.setClickable(enabled);

        HistoryGraphLegendView legend = (HistoryGraphLegendView) view.findViewById(R.id.legend);
        if (enabled) {
            // The actions panel is placed just off the chart's right edge, ready to slide in. This
            // happens only once the chart has been measured, since a width of 0 would leave the
            // panel on top of the chart.
            if (chart.getMeasuredWidth() > 0) {
                actions.setVisibility(View.VISIBLE);
                actions.setTranslationX(chart.getMeasuredWidth());
            }
            legend.setClickable(true);
        } else {
            legend.setClickable(false);
            // Disabling shows every series again, and slides an open actions panel closed if the
            // chart had been moved left.
            legend.showAll();

            if (chart.getTranslationX() < 0) {
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(chart, "translationX", 0),
                        ObjectAnimator.ofFloat(message, "translationX", 0),
                        ObjectAnimator.ofFloat(actions, "translationX", chart.getMeasuredWidth()));
                animatorSet.setDuration(150);
                animatorSet.start();
            }
        }
    }

    @Override
    public void setListener(View view, WidgetActionListener listener) {
        super.setListener(view, listener);

        HistoryGraphPeriodPickerView periodPicker =
                (HistoryGraphPeriodPickerView) view.findViewById(R.id.period_picker);

        if (periodPicker != null) {
            HistoryGraphPeriodPickerView.OnGraphPeriodSelectedListener periodListener =
                    periodPicker.getOnGraphPeriodSelectedListener();
            if (periodListener instanceof PeriodSelectedListener) {
                ((PeriodSelectedListener) periodPicker.getOnGraphPeriodSelectedListener()).setListener(listener);
            }
        }

        View buttonView = view.findViewById(R.id.action_clear_history);
        if (buttonView != null) {
            ClearClickListener buttonListener =
                    (ClearClickListener) buttonView.getTag(R.id.tag_button_listener);
            buttonListener.setListener(listener);
        }

        buttonView = view.findViewById(R.id.action_export_data);
        if (buttonView != null) {
            ExportClickListener exportListener =
                    (ExportClickListener) buttonView.getTag(R.id.tag_button_listener);
            exportListener.setListener(listener);
        }
    }

    /**
     * Handles a period change: it updates the graph, caches the choice per project and graph,
     * rebinds the clear button, then asks for fresh data or resets the chart.
     */
    private static class PeriodSelectedListener
            implements HistoryGraphPeriodPickerView.OnGraphPeriodSelectedListener {

        private WidgetActionListener listener;
        private HistoryGraph graph;
        private int projectId;

        PeriodSelectedListener(HistoryGraph graph, int projectId) {
            this.graph = graph;
            this.projectId = projectId;
        }

        /**
         * Called from onRecycle. Once the graph is null, later selections are ignored.
         */
        public void release() {
            this.graph = null;
            this.listener = null;
        }

        public void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGraphPeriodSelected(HistoryGraphPeriodPickerView picker, GraphPeriod period) {
            // Picking the period already shown does nothing, which avoids a needless reload.
            if (graph == null || graph.getPeriod() == period) {
                return;
            }

            graph.setPeriod(period);
            AppCache.getInstance().putHistoryPeriod(projectId, graph.getId(), period);

            // The message and clear button are looked up in the picker's parent, so the layout
            // must keep them inside that view.
            View parent = (View) picker.getParent();

            ClearClickListener buttonListener = (ClearClickListener)
                    parent.findViewById(R.id.action_clear_history).getTag(R.id.tag_button_listener);
            if (buttonListener != null) {
                // The clear button builds its reload action from the graph's period, so it must be
                // rebound after the period changes.
                buttonListener.bind(graph, projectId);
            }

            if (graph.isActive()) {
                if (DeviceUtils.isNetworkAvailable(picker.getContext())) {
                    TextView message = (TextView) parent.findViewById(R.id.graph_message);
                    message.setText(R.string.inform_loading);
                    message.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onServerAction(GetGraphDataGroupAction.getGraphDataAction(projectId, graph));
                    }
                } else {
                    TextView message = (TextView) parent.findViewById(R.id.graph_message);
                    message.setText(R.string.error_network_is_off);
                    message.setVisibility(View.VISIBLE);
                }
            } else {
                // An inactive graph fetches nothing; the chart is simply redrawn empty for the new
                // period.
                resetChart(parent, graph);
            }
        }
    }

    /**
     * Clears the stored history of every configured pin and reloads the graph. bind must run
     * before the first click, because onClick uses the reload action that bind builds.
     */
    private static class ClearClickListener implements View.OnClickListener {
        private int projectId;
        private int targetId;
        private char[] pinTypeCodes = new char[4];
        private int[] pinIndexes = new int[4];
        private WidgetActionListener listener;

        private GetGraphDataGroupAction dataAction;

        public void bind(HistoryGraph graph, int projectId) {
            this.projectId = projectId;
            this.targetId = graph.getTargetId();

            for (int i = 0; i < 4; i++) {
                this.pinIndexes[i] = graph.getPinIndex(i);

                PinType pinType = graph.getPinType(i);
                if (pinType == null) {
                    // A slot without a pin type gets the character '0' as its code.
                    this.pinTypeCodes[i] = '0';
                } else {
                    this.pinTypeCodes[i] = pinType.code;
                }
            }

            // The reload action is prepared at bind time and covers every pin that has a type,
            // using the period current at that moment.
            dataAction = new GetGraphDataGroupAction(WidgetType.LOGGER, projectId,
                    graph.getTargetId(), graph.getId(), graph.getPeriod());
            for (int i = 0; i < 4; i++) {
                SplitPin pin = graph.getPin(i);
                if (pin != null && pin.getPinType() != null) {
                    dataAction.add(pin.getPinType(), pin.getPin());
                }
            }
        }

        public void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        /**
         * Queues one clear action for each slot whose pin index is not -1, followed by the reload,
         * and hands them to the listener with a confirmation message. Nothing is sent when no slot
         * is configured.
         */
        @Override
        public void onClick(View view) {
            List<ServerAction> actions = new LinkedList<>();

            boolean hasAction = false;
            for (int i = 0; i < 4; i++) {
                if (pinIndexes[i] != -1) {
                    actions.add(new ClearPinDataAction(projectId, targetId,
                            pinTypeCodes[i], pinIndexes[i]));
                    hasAction = true;
                }
            }

            if (hasAction) {
                actions.add(dataAction.build());
                if (listener != null) {
                    listener.onServerActions(actions, -1, R.string.alert_confirm_clear_history);
                }
            }

            // The button's parent is the actions panel, and that panel's parent holds the chart
            // and message. The panel slides closed after any click, whether or not actions were
            // sent.
            View parent = (View) view.getParent();
            View scrollerLayout = (View) parent.getParent();

            LineChart chart = (LineChart) scrollerLayout.findViewById(R.id.graph);
            TextView message = (TextView) scrollerLayout.findViewById(R.id.graph_message);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(chart, "translationX", 0),
                    ObjectAnimator.ofFloat(message, "translationX", 0),
                    ObjectAnimator.ofFloat(parent, "translationX", chart.getMeasuredWidth()));
            animatorSet.setDuration(150);
            animatorSet.start();
        }
    }

    private static class ExportClickListener implements View.OnClickListener {
        private int projectId;
        private int targetId;
        private int graphId;
        private WidgetActionListener listener;

        /**
         * Stores only the ids needed to build the export action when the button is clicked.
         */
        public void bind(HistoryGraph graph, int projectId) {
            this.projectId = projectId;

            this.graphId = graph.getId();
            this.targetId = graph.getTargetId();
        }

        public void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        /**
         * Sends a single export action with a title and message string, then slides the actions
         * panel closed in the same way as the clear button.
         */
        @Override
        public void onClick(View view) {
            ExportGraphDataAction action = new ExportGraphDataAction(projectId, targetId, graphId);
            if (listener != null) {
                listener.onServerActions(Collections.<ServerAction>singletonList(action),
                        R.string.alert_export_title, R.string.alert_export_message);
            }

            View parent = (View) view.getParent();
            View scrollerLayout = (View) parent.getParent();

            LineChart chart = (LineChart) scrollerLayout.findViewById(R.id.graph);
            TextView message = (TextView) scrollerLayout.findViewById(R.id.graph_message);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(chart, "translationX", 0),
                    ObjectAnimator.ofFloat(message, "translationX", 0),
                    ObjectAnimator.ofFloat(parent, "translationX", chart.getMeasuredWidth()));
            animatorSet.setDuration(150);
            animatorSet.start();
        }
    }

    /**
     * Turns horizontal flings into opening and closing the actions panel. A left fling slides the
     * chart and message left and the panel in, and a right fling reverses this.
     */
    private static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits are in pixels: distance for the fling's horizontal travel, and pixels per
         * second for its velocity.
         */
        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        private LineChart chart;
        private TextView message;
        private View actionsView;

        SwipeGestureListener(LineChart chart, TextView message, View actionsView) {
            this.chart = chart;
            this.message = message;
            this.actionsView = actionsView;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            float distanceX = event2.getX() - event1.getX();
            if (Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                // A rightward fling closes the panel, but only when it is open, which the code
                // detects as a chart moved left of 0.
                if (distanceX > 0) {
                    if (chart.getTranslationX() < 0) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(ObjectAnimator.ofFloat(chart, "translationX", 0),
                                ObjectAnimator.ofFloat(message, "translationX", 0),
                                ObjectAnimator.ofFloat(actionsView, "translationX", chart.getMeasuredWidth()));
                        animatorSet.setDuration(150);
                        animatorSet.start();
                    }
                } else {
                    // The panel may start out invisible, so it is first placed just off the
                    // chart's right edge and then slid in.
                    if (actionsView.getVisibility() == View.INVISIBLE) {
                        actionsView.setVisibility(View.VISIBLE);
                        actionsView.setTranslationX(chart.getMeasuredWidth());
                    }


                    if (chart.getTranslationX() == 0) {
                        AnimatorSet animatorSet = new AnimatorSet();

                        // The chart moves left by the panel width plus its margin, which leaves
                        // room for the panel beside it.
                        int offset = -actionsView.getMeasuredWidth() -
                                actionsView.getResources().getDimensionPixelOffset(R.dimen.history_graph_button_margin);

                        animatorSet.playTogether(ObjectAnimator.ofFloat(chart, "translationX", offset),
                                ObjectAnimator.ofFloat(message, "translationX", offset),
                                ObjectAnimator.ofFloat(actionsView, "translationX", 0));

                        animatorSet.setDuration(150);
                        animatorSet.start();
                    }
                }
            }
            return false;
        }

    }

    /**
     * Feeds touches on the graph layout to the fling detector only while swiping is enabled. It
     * starts disabled until setWidgetEnabled turns it on.
     */
    private static class SwipeTouchListener implements View.OnTouchListener {

        private GestureDetectorCompat gestureDetector;
        private boolean swipeEnabled;

        SwipeTouchListener(LineChart chart, TextView message, View actionsView) {
            SwipeGestureListener listener = new SwipeGestureListener(chart, message, actionsView);
            this.gestureDetector = new GestureDetectorCompat(chart.getContext(), listener);
            this.swipeEnabled = false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!swipeEnabled) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops scrolling parents from taking over the gesture once it begins, so
                    // horizontal flings reach the detector. The flag is released when the gesture
                    // ends or is cancelled.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Shows or hides the data set at the index the legend reports. onRecycle nulls the chart so
     * that a recycled legend cannot touch an old chart.
     */
    private final class LegendClickListener implements HistoryGraphLegendView.OnLegendClickListener {

        LineChart chart;

        LegendClickListener(LineChart chart) {
            this.chart = chart;
        }

        public void clearChart() {
            this.chart = null;
        }

        @Override
        public void onLegendClick(int index, boolean visible) {
            if (chart != null) {
                LineData data = chart.getLineData();
                ILineDataSet dataSet = data.getDataSetByIndex(index);
                // An index with no data set, for example after resetChart installs empty data, is
                // ignored.
                if (dataSet != null) {
                    dataSet.setVisible(visible);
                    chart.invalidate();
                }
            }
        }
    }
}
