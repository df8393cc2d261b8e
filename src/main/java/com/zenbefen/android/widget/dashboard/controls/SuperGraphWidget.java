/*
 * Adapts a super graph widget model to a dashboard view holding a chart, a legends row, a values
 * row, a title label, a message view, a period picker and fullscreen and more buttons. onBind
 * creates four listener objects once per view and attaches them to those child views. onAfterBind,
 * setListener and onRecycle later fetch the listeners back from the views by cast to bind or
 * unbind the current SuperGraph, project id and action listener, so onBind must have run on a view
 * first. Highlighting the chart cross-fades the legends and title out and the values row in. A
 * period change or a swipe toward older pages marks the graph as loading and sends a
 * GetSuperGraphDataAction, through the action listener when one is set and otherwise straight to
 * CommunicationService. Theme application records the text sizes that onAfterBind applies to the
 * title.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.a.e.o;
import com.zenbefen.a.g.d_2;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.AppCache;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.OffsetImageButton;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.supergraph.BaseLegendsLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.LegendsLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphAxisData;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChart;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphPeriodPickerView;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphUtils;
import com.zenbefen.android.widget.dashboard.views.supergraph.ValuesLayout;

import java.util.ArrayList;

/**
 * The per-view settings below are plain fields read during binding; the full-screen factory
 * changes them after construction, which only works because nothing reads them until onBind and
 * onAfterBind.
 */
public class SuperGraphWidget extends BaseWidgetAdapter {

    /**
     * Receives chart highlight, swipe and overlay callbacks and reflects them in the values row,
     * legends row and title; one instance is created per view in onBind and stays attached to the
     * chart for the view's lifetime.
     */
    private static final class ChartValueListener implements SuperGraphChart.SuperGraphListener {

        /**
         * Helper taken from the chart that maps touch positions and highlights to legend indexes
         * and formats their labels and colors.
         */
        private SuperGraphAxisData axisData;
        private ValuesLayout values;
        private LegendsLayout legends;
        private TextView label;
        private TextView messageView;
        /**
         * The running cross-fade, kept so that a new fade can cancel it before it starts.
         */
        private AnimatorSet animator;

        /**
         * Null until onAfterBind binds a graph and again after onRecycle; swipe loading does
         * nothing while it is null.
         */
        private SuperGraph graph;
        private int projectId;
        /**
         * When null, requests are sent directly through CommunicationService instead of the
         * dashboard's listener.
         */
        private WidgetActionListener listener;

        ChartValueListener(SuperGraphAxisData axisData, ValuesLayout values, LegendsLayout legends,
                           TextView label, TextView messageView) {
            this.axisData = axisData;
            this.values = values;
            this.legends = legends;
            this.label = label;
            this.messageView = messageView;
        }

        /**
         * Called on recycle so swipes on a reused view cannot request pages for the previous
         * widget.
         */
        public void clear() {
            this.graph = null;
        }

        @Override
        public void onHighlightNotFound(int x, int y) {
            // A negative index means the position matches no stream, and then the values row is
            // left unchanged.
            int legendIndex = axisData.getIndex(x, y);
            if (legendIndex >= 0) {
                // Shows a placeholder in the stream's slot, colored with its plain text color,
                // when the chart finds no point to highlight there.
                values.setValue(legendIndex, "--", axisData.getTextColor(legendIndex));
            }
        }

        @Override
        public void setHighlight(o e, d_2 h) {
            // Resolves which stream h belongs to, then formats the y taken from e with that
            // stream's label and color rules; y also picks the color, so one stream can show
            // different colors for different values.
            int legendIndex = axisData.getIndex(h);
            if (legendIndex >= 0) {
                float y = e.getY();
                String label = axisData.getValueLabel(legendIndex, y);
                values.setValue(legendIndex, label, axisData.getColor(legendIndex, y));
            }
        }

        /**
         * Links the listener to the model currently shown so swipes can page through its data; the
         * project id goes into every request built here.
         */
        void bind(SuperGraph graph, int projectId) {
            this.graph = graph;
            this.projectId = projectId;
        }

        void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSwipeRequested() {
            // The loading flag keeps repeated swipes from sending overlapping requests: once set,
            // later swipes are ignored until it is cleared again, and nothing is sent after the
            // last page has been reached.
            if (graph != null && !graph.isOnLoading() && !graph.isLastPageReached()) {
                // Moves one page further, so a graph on page 0 asks for page 1; the page is stored
                // on the model before the request is built from it.
                graph.setPeriodPage(graph.getPeriodPage() + 1);
                graph.setOnLoading(true);

                // Tells the user that older data is being fetched while the request is pending.
                messageView.setText(AppResources.StringIds.inform_loading);
                if (messageView.getVisibility() != View.VISIBLE) {
                    messageView.setVisibility(View.VISIBLE);
                }

                // Asks for the graph's current period at the new page number.
                GetSuperGraphDataAction graphDataAction = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, graph.getPeriod(), graph.getPeriodPage());
                if (listener != null) {
                    listener.onServerAction(graphDataAction);
                } else {
                    // Without a dashboard listener the action is started directly, using the
                    // label's context.
                    CommunicationService.startSendAction(label.getContext(), graphDataAction);
                }
            }
        }

        @Override
        public void showOverlay() {
            // Cancelling first keeps two animator sets from driving the same alpha values at once.
            if (animator != null) {
                animator.cancel();
            }

            animator = new AnimatorSet();
            // Fades the highlighted values out and brings the legends and title back, the reverse
            // of onHighlightStarted.
            animator.playTogether(
                    ObjectAnimator.ofFloat(values, "alpha", 0),
                    ObjectAnimator.ofFloat(legends, "alpha", 1),
                    ObjectAnimator.ofFloat(label, "alpha", 1)
            );
            // Uses the platform's short animation duration so the fade matches standard system
            // timing.
            animator.setDuration(values.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.start();
        }

        @Override
        public void onHighlightStarted() {
            if (animator != null) {
                animator.cancel();
            }

            animator = new AnimatorSet();
            // Shows the values row and hides the legends and title while the user is touching a
            // point.
            animator.playTogether(
                    ObjectAnimator.ofFloat(values, "alpha", 1),
                    ObjectAnimator.ofFloat(legends, "alpha", 0),
                    ObjectAnimator.ofFloat(label, "alpha", 0)
            );
            animator.setDuration(values.getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.start();
        }
    }

    /**
     * Handles a period chosen in the picker: it stores the choice, restores legends and then
     * either rebuilds LIVE data locally or requests historical data; the label it holds is the
     * message view that onBind passes in.
     */
    private static final class PeriodSelectionListener implements SuperGraphPeriodPickerView.OnGraphPeriodSelectedListener {

        private SuperGraph graph;
        private int projectId;

        private WidgetActionListener listener;

        /**
         * Copied from the widget in onBind and passed to the chart when LIVE data is rebuilt
         * locally.
         */
        private boolean fullScreen = false;

        private SuperGraphChart chart;
        private LegendsLayout legends;
        private ValuesLayout values;
        private TextView label;

        PeriodSelectionListener(SuperGraphChart graphView, TextView label, LegendsLayout legendsLayout, ValuesLayout valuesLayout) {
            this.legends = legendsLayout;
            this.values = valuesLayout;
            this.chart = graphView;
            this.label = label;
        }

        /**
         * Unbinds on recycle; onPeriodSelected then ignores any selection until a graph is bound
         * again.
         */
        public void clear() {
            graph = null;
        }

        void bind(SuperGraph graph, int projectId) {
            this.graph = graph;
            this.projectId = projectId;
        }

        public void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPeriodSelected(SuperGraphPeriodPickerView periodPicker, GraphPeriod period) {
            // Choosing the period already shown, or picking one while unbound, does nothing, so no
            // duplicate request is sent.
            if (graph == null || graph.getPeriod() == period) {
                return;
            }
            graph.setPeriod(period);
            // Remembers the choice per project and graph id in the app cache in addition to
            // setting it on the model.
            AppCache.getInstance().putSuperGraphPeriod(projectId, graph.getId(), period);

            ArrayList<GraphDataStream> streams = graph.getDataStreams();

            int legendIndex = 0;

            //making sure that all non-live streams in all periods are enabled
            for (GraphDataStream dataStream : streams) {
                // Only disabled legends of streams without live support are touched, so enabled
                // ones and live-capable ones keep their current state; the loop index matches the
                // stream's position in the list.
                if (!dataStream.isLiveSupported() && !values.isLegendEnabled(legendIndex)) {
                    values.setLegendEnabled(legendIndex, true);
                    legends.setLegendEnabled(legendIndex, true);
                    // The chart takes the stream's stored visibility rather than simply showing
                    // it, so a stream the user had hidden stays hidden.
                    chart.setStreamVisible(legendIndex, dataStream.isVisible());
                }
                legendIndex++;
            }

            // For an inactive graph only the period is stored; no data is reloaded or requested.
            if (graph.isActive()) {
                if (period == GraphPeriod.LIVE) {
                    for (GraphDataStream dataStream : streams) {
                        // This local list is the stream's own value list, so clearing and filling
                        // it changes the model that the chart draws.
                        ArrayList<Value> values = dataStream.getValues();
                        //clearing old historical data
                        values.clear();
                        if (dataStream.isLiveSupported()) {
                            //adding any new LIVE values
                            values.addAll(dataStream.getLiveValues());
                        }

                        legendIndex++;
                    }
                    // Redraws right away from the live values already held, with a label count
                    // from SuperGraphUtils.computePadding.
                    chart.setGraph(graph, SuperGraphUtils.computePadding(this.graph), fullScreen);
                } else {
                    // Historical periods need data from the server, so the message view shows
                    // loading until a reply arrives.
                    label.setText(AppResources.StringIds.inform_loading);
                    if (label.getVisibility() != View.VISIBLE) {
                        label.setVisibility(View.VISIBLE);
                    }
                    // Set before the request is sent so that swipe paging sees a load in progress
                    // and waits.
                    graph.setOnLoading(true);

                    // No page number is passed here, unlike swipe paging.
                    GetSuperGraphDataAction graphDataAction = GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, period);
                    if (listener != null) {
                        listener.onServerAction(graphDataAction);
                    } else {
                        CommunicationService.startSendAction(periodPicker.getContext(), graphDataAction);
                    }
                }
            }
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }
    }

    /**
     * Number of labels passed to the chart on bind; the full-screen variant overrides it with a
     * fixed 5.
     */
    protected int getLabelCount(SuperGraph graph) {
        return SuperGraphUtils.computePadding(graph);
    }

    /**
     * Keeps the two legend rows, the chart and the model in step when a legend is toggled; the
     * same instance listens on both rows.
     */
    private static final class LegendToggleListener implements BaseLegendsLayout.LegendClickListener {

        private SuperGraph graph;
        private LegendsLayout legends;
        private SuperGraphChart chart;
        private ValuesLayout values;

        LegendToggleListener(SuperGraphChart graphView, ValuesLayout valuesLayout, LegendsLayout legendsLayout) {
            this.chart = graphView;
            this.values = valuesLayout;
            this.legends = legendsLayout;
        }

        void setGraph(SuperGraph graph) {
            this.graph = graph;
        }

        @Override
        public void onLegendClick(BaseLegendsLayout legendsLayout, int index, boolean enable) {
            // Mirrors the change into whichever row was not clicked; identity comparison picks the
            // row, so a click from any other layout only updates the chart and model.
            if (legendsLayout == values) {
                legends.setLegendVisible(index, enable);
            } else if (legendsLayout == legends) {
                values.setLegendVisible(index, enable);
            }
            // The index is used as the stream position in the chart and, below, in the graph's
            // stream list, so it must be within that list.
            chart.setStreamVisible(index, enable);

            if (graph != null) {
                // Storing visibility on the model lets period changes and later binds restore what
                // the user chose.
                GraphDataStream dataStream = graph.getDataStreams().get(index);
                dataStream.setVisible(enable);
            }
        }
    }

    /**
     * One instance serves both the fullscreen and the more buttons, telling them apart by the
     * clicked view's id.
     */
    private static final class FullscreenClickListener implements View.OnClickListener {

        private SuperGraph graph;
        private WidgetActionListener listener;

        public void setGraph(SuperGraph graph) {
            this.graph = graph;
        }

        public void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped until onAfterBind sets the graph and setListener sets the
            // listener, and again after recycling.
            if (graph != null && listener != null) {
                // The clicked view's id becomes the action, so the receiver sees whether
                // fullscreen or more was pressed.
                WidgetAction action = new WidgetAction(v.getId());
                listener.onAction(graph.getId(), action);
            }
        }
    }

    /**
     * Periods offered by the picker when the view is first bound.
     */
    private final GraphPeriod[] periods;
    /**
     * True only when the configured periods include LIVE; onAfterBind refreshes the picker for
     * live support changes only then.
     */
    private final boolean liveSupported;

    /**
     * Sizes in sp for the title's SMALL, MEDIUM and LARGE font settings; these defaults hold until
     * a theme with a super graph style is applied.
     */
    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 24;

    private boolean fullScreen = false;
    /**
     * Live visible range and default x label count given to the chart in onBind; the full-screen
     * factory doubles both to 60 and 10.
     */
    private int visibleRange = 30;
    private int xLabelsCount = 5;

    public SuperGraphWidget() {
        // Offers all seven periods, starting with LIVE, in the regular layout.
        this(
                new GraphPeriod[]{GraphPeriod.LIVE, GraphPeriod.ONE_HOUR, GraphPeriod.SIX_HOURS, GraphPeriod.DAY, GraphPeriod.WEEK, GraphPeriod.MONTH, GraphPeriod.THREE_MONTHS}
        );
    }

    private SuperGraphWidget(int layout, GraphPeriod[] periods) {
        super(layout);
        this.periods = periods;
        // Computed once, so later picker changes in onAfterBind do not alter it.
        this.liveSupported = containsPeriod(periods, GraphPeriod.LIVE);
    }

    public SuperGraphWidget(GraphPeriod[] periods) {
        this(AppResources.LayoutIds.control_super_graph, periods);
    }

    public static SuperGraphWidget createDefault() {
        // Despite its name, this builds the full-screen variant with all seven periods.
        return createFullScreen(new GraphPeriod[]{GraphPeriod.LIVE, GraphPeriod.ONE_HOUR, GraphPeriod.SIX_HOURS, GraphPeriod.DAY, GraphPeriod.WEEK, GraphPeriod.MONTH, GraphPeriod.THREE_MONTHS});
    }

    public static SuperGraphWidget createFullScreen(GraphPeriod[] periods) {
        // The anonymous subclass replaces the computed label count with a fixed 5.
        SuperGraphWidget superGraphWidget = new SuperGraphWidget(AppResources.LayoutIds.control_super_graph_fullscreen, periods) {
            @Override
            protected int getLabelCount(SuperGraph graph) {
                return 5;
            }
        };
        // Set after construction but before any bind, which is when onBind copies them into the
        // chart and period listener.
        superGraphWidget.fullScreen = true;
        superGraphWidget.visibleRange = 60;
        superGraphWidget.xLabelsCount = 10;

        return superGraphWidget;
    }

    private static boolean containsPeriod(GraphPeriod[] periods, GraphPeriod period) {
        // Compares by identity, which works for enum constants; an empty array returns false.
        for (GraphPeriod selected : periods) {
            if (selected == period) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        SuperGraphChart graph = (SuperGraphChart) view.findViewById(AppResources.ViewIds.graph);
        // The visible range and x label count come from this widget instance, so regular and
        // full-screen variants configure the same chart class differently.
        graph.setVisibleRangeLive(visibleRange);
        graph.setDefaultXLabelsCount(xLabelsCount);

        ValuesLayout values = (ValuesLayout) view.findViewById(AppResources.ViewIds.values);
        LegendsLayout legends = (LegendsLayout) view.findViewById(AppResources.ViewIds.legend);
        TextView messageView = (TextView) view.findViewById(AppResources.ViewIds.graph_message);

        // Registered on both rows so a toggle in either is mirrored to the other.
        LegendToggleListener toggleListener = new LegendToggleListener(graph, values, legends);
        legends.setOnLegendClickListener(toggleListener);
        values.setOnLegendClickListener(toggleListener);

        // The values row starts transparent; the highlight callbacks fade it in and out later.
        values.setAlpha(0f);

        TextView label = (TextView) view.findViewById(AppResources.ViewIds.label);
        // The chart's stream helper lets this listener turn touches and highlights into legend
        // indexes.
        ChartValueListener listener = new ChartValueListener(graph.getStreamHelper(), values, legends, label, messageView);

        graph.setOnChartValueSelectedListener(listener);
        graph.setHighlightBarView(values);

        final SuperGraphPeriodPickerView periodPicker = (SuperGraphPeriodPickerView) view.findViewById(AppResources.ViewIds.period_picker);
        periodPicker.setPeriods(periods);
        // The message view goes into the listener's label slot, so loading text for a period
        // change appears in the message area.
        PeriodSelectionListener periodSelectionListener = new PeriodSelectionListener(graph, messageView, legends, values);
        periodSelectionListener.setFullScreen(fullScreen);
        periodPicker.setOnGraphPeriodSelectedListener(periodSelectionListener);

        // A single listener for both buttons, so binding its graph and action listener through the
        // fullscreen button also covers the more button.
        FullscreenClickListener fullscreenClickListener = new FullscreenClickListener();

        View fullscreenView = view.findViewById(AppResources.ViewIds.action_fullscreen);
        fullscreenView.setOnClickListener(fullscreenClickListener);

        View moreView = view.findViewById(AppResources.ViewIds.action_more);
        moreView.setOnClickListener(fullscreenClickListener);
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme theme, Widget widget) {
        SuperGraphStyle graphStyle = theme.widget.superGraph;
        // Without a super graph style nothing here is applied, including the text sizes, which
        // keep their earlier values.
        if (graphStyle == null) {
            return;
        }

        float dp = theme.widget.getBorderStrokeWidth();
        // The border stroke width in dp becomes pixels, and the cast drops any fraction.
        int px = (int) UiUtil.dpToPx(dp, context);
        // Only left and right padding change; top and bottom keep their current values.
        view.setPadding(px, view.getPaddingTop(), px, view.getPaddingBottom());

        LegendsLayout legends = (LegendsLayout) view.findViewById(AppResources.ViewIds.legend);
        legends.setTheme(theme);

        ValuesLayout values = (ValuesLayout) view.findViewById(AppResources.ViewIds.values);
        values.setTheme(theme);

        SuperGraphPeriodPickerView periodPickerView = (SuperGraphPeriodPickerView) view.findViewById(AppResources.ViewIds.period_picker);
        periodPickerView.setTheme(theme);

        SuperGraphChart graph = (SuperGraphChart) view.findViewById(AppResources.ViewIds.graph);
        graph.setAppTheme(theme);

        TextView messageView = (TextView) view.findViewById(AppResources.ViewIds.graph_message);
        themeManager.applyTextStyle(messageView, theme, theme.getTextStyle(graphStyle.getMessageTextStyle()));

        TextView label = (TextView) view.findViewById(AppResources.ViewIds.label);
        themeManager.applyTextStyle(label, theme, theme.getTextStyle(graphStyle.getTitleTextStyle()));

        // One parsed color tints both action icons.
        int iconColor = theme.parseColor(graphStyle.getButtonIconColor());

        OffsetImageButton fullscreenButton = (OffsetImageButton) view.findViewById(AppResources.ViewIds.action_fullscreen);
        fullscreenButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        OffsetImageButton moreButton = (OffsetImageButton) view.findViewById(AppResources.ViewIds.action_more);
        moreButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        // Stored for onAfterBind, which chooses among them by the graph's font size.
        smallTextSize = graphStyle.getSmallTextSize();
        mediumTextSize = graphStyle.getMediumTextSize();
        largeTextSize = graphStyle.getLargeTextSize();
    }

    @Override
    public void onRecycle(View view) {
        SuperGraphChart graph = (SuperGraphChart) view.findViewById(AppResources.ViewIds.graph);
        if (graph != null) {
            ChartValueListener listener = (ChartValueListener) graph.getOnChartValueSelectedListener();
            listener.clear();

            // Clears the chart's current drawing before the view is reused.
            graph.resetChart();
        }

        final SuperGraphPeriodPickerView periodPicker = (SuperGraphPeriodPickerView) view.findViewById(AppResources.ViewIds.period_picker);
        if (periodPicker != null) {
            PeriodSelectionListener listener = (PeriodSelectionListener) periodPicker.getOnGraphPeriodSelectedListener();
            listener.clear();
        }

        LegendsLayout legendsLayout = (LegendsLayout) view.findViewById(AppResources.ViewIds.legend);
        if (legendsLayout != null) {
            legendsLayout.clearLegends();
        }

        ValuesLayout values = (ValuesLayout) view.findViewById(AppResources.ViewIds.values);
        if (values != null) {
            LegendToggleListener listener = (LegendToggleListener) values.getOnLegendClickListener();
            // The same toggle listener is on the legends row, so clearing it here unbinds both
            // rows.
            listener.setGraph(null);
            values.clearLegends();
        }

        OffsetImageButton fullscreenButton = (OffsetImageButton) view.findViewById(AppResources.ViewIds.action_fullscreen);
        if (fullscreenButton != null) {
            View.OnClickListener listener = fullscreenButton.getOnClickListener();
            // Nulling the graph stops clicks on either button, since the more button shares this
            // listener.
            if (listener instanceof FullscreenClickListener) {
                ((FullscreenClickListener) listener).setGraph(null);
            }
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        SuperGraph graph = (SuperGraph) widget;
        GraphPeriod period = graph.getPeriod();
        ArrayList<GraphDataStream> streams = graph.getDataStreams();

        SuperGraphChart chart = (SuperGraphChart) view.findViewById(AppResources.ViewIds.graph);
        TextView label = (TextView) view.findViewById(AppResources.ViewIds.label);
        ValuesLayout values = (ValuesLayout) view.findViewById(AppResources.ViewIds.values);
        LegendsLayout legends = (LegendsLayout) view.findViewById(AppResources.ViewIds.legend);
        SuperGraphPeriodPickerView periodPicker = (SuperGraphPeriodPickerView) view.findViewById(AppResources.ViewIds.period_picker);
        TextView messageView = (TextView) view.findViewById(AppResources.ViewIds.graph_message);

        {
            // Both listeners need the graph and project id to build data requests.
            PeriodSelectionListener listener = (PeriodSelectionListener) periodPicker.getOnGraphPeriodSelectedListener();
            listener.bind(graph, project.getId());

            ChartValueListener chatListener = (ChartValueListener) chart.getOnChartValueSelectedListener();
            chatListener.bind(graph, project.getId());
        }

        OffsetImageButton fullscreenButton = (OffsetImageButton) view.findViewById(AppResources.ViewIds.action_fullscreen);

        // Visibility is read before being set so unchanged views are not touched again on each
        // bind.
        if (graph.isAllowFullScreen()) {
            if (fullscreenButton.getVisibility() != View.VISIBLE) {
                fullscreenButton.setVisibility(View.VISIBLE);
            }
        } else if (fullscreenButton.getVisibility() == View.VISIBLE) {
            fullscreenButton.setVisibility(View.GONE);
        }

        View.OnClickListener listener = fullscreenButton.getOnClickListener();
        if (listener instanceof FullscreenClickListener) {
            ((FullscreenClickListener) listener).setGraph(graph);
        }

        int gravity = graph.getTextAlignment().getGravity();

        if (graph.isShowTitle()) {
            if (label.getVisibility() != View.VISIBLE) {
                label.setVisibility(View.VISIBLE);
            }
            // LARGE and SMALL map to their sizes and any other value to the medium size, all in
            // sp.
            switch (graph.getFontSize()) {
                case LARGE: {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
                    break;
                }
                case SMALL: {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
                    break;
                }
                default: {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, mediumTextSize);
                    break;
                }
            }
            label.setGravity(gravity);
            label.setTextColor(graph.getColor());
            label.setText(graph.getLabel());
        } else {
            if (label.getVisibility() != View.GONE) {
                label.setVisibility(View.GONE);
            }
        }


        if (graph.isShowLegend()) {
            if (legends.getVisibility() != View.VISIBLE) {
                legends.setVisibility(View.VISIBLE);
            }

            legends.setLegendsGravity(gravity);
        } else {
            if (legends.getVisibility() != View.GONE) {
                legends.setVisibility(View.GONE);
            }
        }

        // Both rows get the same streams and LIVE flag so their indexes match for the toggle
        // listener and highlight callbacks.
        legends.setLegends(streams, period == GraphPeriod.LIVE);
        values.setLegends(streams, period == GraphPeriod.LIVE);

        values.setLegendsGravity(gravity);

        ((LegendToggleListener) values.getOnLegendClickListener()).setGraph(graph);

        // The picker shows the model's period without calling the selection listener here.
        periodPicker.setSelected(period);

        boolean liveSupported = graph.isLiveSupported();
        // Only runs for widgets configured with LIVE; for example, if the graph stops supporting
        // live data while the picker still lists LIVE, LIVE is removed and a LIVE selection falls
        // back to ONE_HOUR.
        if (this.liveSupported && liveSupported != periodPicker.hasLivePeriod()) {
            //LIVE support changed, refreshing the periods of the picker
            if (liveSupported) {
                periodPicker.setPeriods(GraphPeriod.LIVE, GraphPeriod.ONE_HOUR, GraphPeriod.SIX_HOURS, GraphPeriod.DAY, GraphPeriod.WEEK, GraphPeriod.MONTH, GraphPeriod.THREE_MONTHS);
            } else {
                periodPicker.setPeriods(new GraphPeriod[]{GraphPeriod.ONE_HOUR, GraphPeriod.SIX_HOURS, GraphPeriod.DAY, GraphPeriod.WEEK, GraphPeriod.MONTH, GraphPeriod.THREE_MONTHS});
                if (periodPicker.getSelected() == GraphPeriod.LIVE) {
                    //forcing One Hour period
                    periodPicker.setSelected(GraphPeriod.ONE_HOUR);
                    // Redraws the picker so the forced selection shows at once.
                    periodPicker.invalidate();
                }
            }
        }

        //setting actual graph configuration
        chart.setGraph(graph, getLabelCount(graph), fullScreen);

        // A message shows only for an active project and graph with an empty chart in a historical
        // period: loading while a request is pending, otherwise not enough data. All other cases
        // hide it.
        if (project.isActive() && graph.isActive()) {
            // hasData is checked after setGraph, so it reflects the data just bound.
            if (!chart.hasData()) {
                if (period != GraphPeriod.LIVE) {
                    if (graph.isOnLoading()) {
                        messageView.setText(AppResources.StringIds.inform_loading);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        messageView.setText(AppResources.StringIds.prompt_no_enough_data);
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (messageView.getVisibility() != View.INVISIBLE) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            } else if (messageView.getVisibility() != View.INVISIBLE) {
                messageView.setVisibility(View.INVISIBLE);
            }
        } else if (messageView.getVisibility() != View.INVISIBLE) {
            messageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setWidgetEnabled(View view, Project project, Widget widget, boolean enable) {
        super.setWidgetEnabled(view, project, widget, enable);
        SuperGraphChart graph = (SuperGraphChart) view.findViewById(AppResources.ViewIds.graph);
        if (enable && !graph.isTouchInputEnabled()) {
            graph.resetChart();
        }

        graph.setTouchEnabled(enable);
    }

    @Override
    public void setListener(View view, WidgetActionListener listener) {
        super.setListener(view, listener);

        final SuperGraphPeriodPickerView periodPicker = (SuperGraphPeriodPickerView) view.findViewById(AppResources.ViewIds.period_picker);
        {
            PeriodSelectionListener pickerListener = (PeriodSelectionListener) periodPicker.getOnGraphPeriodSelectedListener();
            pickerListener.setListener(listener);

            SuperGraphChart graph = (SuperGraphChart) view.findViewById(AppResources.ViewIds.graph);
            ChartValueListener chartListener = (ChartValueListener) graph.getOnChartValueSelectedListener();
            chartListener.setListener(listener);
        }

        OffsetImageButton fullscreenButton = (OffsetImageButton) view.findViewById(AppResources.ViewIds.action_fullscreen);
        View.OnClickListener fullscreenClickListener = fullscreenButton.getOnClickListener();
        // Setting the listener through the fullscreen button also covers the more button, which
        // shares the same instance.
        if (fullscreenClickListener instanceof FullscreenClickListener) {
            ((FullscreenClickListener) fullscreenClickListener).setListener(listener);
        }
    }

}
