/*
 * Draws a combined line and bar chart of graph data streams, either as a live view that follows
 * the newest values or as a fixed history period, and lets the user press and hold to highlight
 * values. setGraph drives each update. It first applies the period through setPeriod, which resets
 * the chart when the period or page changes, and then routes the streams to updateLiveStreams or
 * updateHistory. Both paths build or extend data sets through createDataSet and styleDataSet and
 * keep dataSetMap keyed by stream position. They share streamHelper for axis side, scaling and
 * labels. Touch input passes from onTouchEvent into a gesture detector that starts highlights on
 * long press and reports swipes, while in live mode gestures schedule a delayed runnable that
 * brings the view back to the newest values.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.a.e.m;
import com.zenbefen.a.e.n;
import com.zenbefen.a.e.o;
import com.zenbefen.a.e.p;
import com.zenbefen.a.e.q;
import com.zenbefen.android.R;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.model.widget.displays.supergraph.GraphType;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.UiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds two groups inside one chartData: lineData for binary, filled and plain line streams, and
 * barData for bar streams. The marker renderer, the axis renderers and the x formatter are created
 * once in initChart and are reconfigured by later calls, never replaced.
 */
public class SuperGraphChart extends com.zenbefen.a.c.d_2 {

    //drawable related
    private final float[] pointBuffer = new float[2];
    /**
     * Alpha for each of the three gradient stops, from 0 to 255; setAppTheme overwrites all three
     * only when the style supplies exactly three fractions, and styleDataSet hands this same array
     * to every line set.
     */
    private final int[] gradientAlphas = new int[]{255, 255, 255};

    //logic related
    private final LinkedList<com.zenbefen.a.g.d_2> highlights = new LinkedList<>();
    /**
     * Moves the live view so the newest liveMaxValue sits at the right edge; the chart gesture
     * listener posts it with a 3000 ms delay.
     */
    private final Runnable liveScrollRunnable;
    private final com.zenbefen.a.j.c_2 chartGestureListener;
    /**
     * Fed by detector from onTouchEvent outside the live period; decides when a drag or fling
     * counts as a swipe request and starts highlights on long press.
     */
    private final GestureDetector.SimpleOnGestureListener simpleGestureListener;
    /**
     * Set only when the listener passed to setOnChartValueSelectedListener implements
     * SuperGraphListener, so it may stay null and every use checks it.
     */
    private SuperGraphListener highlightListener;

    /**
     * Maps a stream's position in the list given to setGraph to its data set; in live mode streams
     * without live support get no entry, so the keys can have gaps.
     */
    private SparseArray<n> dataSetMap;
    private GestureDetectorCompat detector;

    private m chartData;
    private p lineData;
    private com.zenbefen.a.e.a_2 barData;

    private SuperGraphMarkerRenderer renderer;
    /**
     * Per-stream state for axis side, value range, scaling and labels; updated from the streams on
     * each refresh and read by createDataSet, the viewport offsets and the marker renderer.
     */
    private SuperGraphAxisData streamHelper;
    private TimeAxisValueFormatter xAxisFormatter;
    private SuperGraphYAxisRenderer leftRenderer;
    private SuperGraphYAxisRenderer rightRenderer;
    private ThemePalette themeHelper;

    /**
     * Starts at ALL, so the first setPeriod with any other period runs the full setup branch.
     */
    private GraphPeriod period = GraphPeriod.ALL;
    private int periodPage = 0;
    /**
     * Largest x seen in live data; the target of the live scroll and the lower bound for maxTs on
     * incremental updates.
     */
    private float liveMaxValue = 0f;
    /**
     * Width of the live window in x units; labelStep is derived from it.
     */
    private int visibleRangeLive = 30;

    //visual configuration
    private int areaAlpha = 255, binaryFillAlpha = 255, barAlpha = 255, textColor, goalLineColor, goalTintColor;
    private int xLabelCount = 5;
    /**
     * x distance between live labels, kept equal to visibleRangeLive / xLabelCount by the setters;
     * updateLiveStreams divides by it while the live data is shorter than the window.
     */
    private int labelStep = 5;
    private float textSize;
    /**
     * Whether axis labels are shown; setGraph compares new requests against these so axis and
     * offset updates run only on change, and xAxisValues also reserves room below in
     * updateViewPortOffsets.
     */
    private boolean yAxisValues = false;
    private boolean xAxisValues = false;
    private Typeface textTypeface;

    // highlight related
    private boolean highlightActive = false;
    /**
     * Last x value highlighted; Integer.MIN_VALUE means none, so the first update after
     * endHighlight never matches and always recomputes.
     */
    private float lastHighlightX = Integer.MIN_VALUE;
    /**
     * Last raw touch x recorded in onTouchEvent; onLongPress reads it because that callback fires
     * after the down event has been handled.
     */
    private float touchX;
    /**
     * Reused between updates and replaced only when the number of highlights changes.
     */
    private com.zenbefen.a.g.d_2[] highlightArray = new com.zenbefen.a.g.d_2[0];
    /**
     * Pixel tolerance for snapping a touch to a nearby point: view width divided by the period
     * count, at least 1. A 1080 px view over 24 units gives 45.
     */
    private float pixelsPerUnit = 1f;
    /**
     * Largest x distance between the touch value and the closest entry for which L still receives
     * the value; 3 for DAY, MONTH and THREE_MONTHS, otherwise 1.
     */
    private int highlightRange = 1;

    private com.lorrarix.poster.TaskScheduler handler;
    /**
     * Optional view shown above the chart; its height sets the renderer's vertical marker offset
     * when a highlight starts.
     */
    private View highlightView = null;

    private com.zenbefen.a.d.g_2 goalLine;

    /**
     * Start of the history period; scroll and fling only claim the gesture while the lowest
     * visible x does not pass it.
     */
    private long periodStart = 0;

    /**
     * All three constructors build the same gesture listeners and runnable. initChart must run
     * before setData because it creates chartData and every object the renderers use.
     */
    public SuperGraphChart(Context context) {
        super(context);
        this.dataSetMap = new SparseArray<>();

        this.simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once the view is scrolled past the period start, the method returns before
                // claiming the gesture from parents or reporting a swipe.
                if (Float.compare(getLowestVisibleX(), periodStart) > 0) {
                    return false;
                }

                //disallow scroll in other possible View object parents
                //must be called for correct scrolling behavior
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so a negative value means the
                // finger moves right, toward earlier data.
                if (distanceX < 0) {
                    notifySwipe();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ignored when the view is scrolled away from the period start, or when the fling
                // travels more than 250 px vertically, so mostly vertical flings stay with the
                // parent.
                if (Float.compare(getLowestVisibleX(), periodStart) > 0) {
                    return false;
                } else if (Math.abs(e1.getY() - e2.getY()) > 250f) {
                    return false;
                }

                getParent().requestDisallowInterceptTouchEvent(true);

                // A swipe needs rightward travel of over 50 px and a horizontal speed above 200. A
                // fling of 80 px at 300 counts; 40 px at 900 does not.
                if ((e2.getX() - e1.getX() > 50f) && Math.abs(velocityX) > 200f) {
                    notifySwipe();
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets GestureDetector go on to report the
                // scroll, fling and long press that follow.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // startHighlight must come first, otherwise updateHighlight returns at once;
                // touchX is the field last written by onTouchEvent, because a long press carries
                // no move.
                startHighlight();
                updateHighlight(touchX);
            }

        };

        this.liveScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs only when the data is wider than the window; with liveMaxValue 42 and a
                // range of 30 it targets 12.
                if (liveMaxValue > visibleRangeLive) {
                    a(liveMaxValue - visibleRangeLive, 0f, com.zenbefen.a.d.i.a_2.LEFT, getResources().getInteger(android.R.integer.config_shortAnimTime));
                }
            }
        };

        this.chartGestureListener = new com.zenbefen.a.j.c_2() {
            @Override
            public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                // Each gesture override with a body removes the runnable and posts it again, so
                // every new fling or scale gesture restarts the 3000 ms wait instead of adding a
                // second run.
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            // Left empty; only the overrides that reschedule the live scroll do anything.
            @Override
            public void a(MotionEvent event, com.zenbefen.a.j.b_2.a_2 lastPerformedGesture) {
            }

            @Override
            public void b(MotionEvent event, com.zenbefen.a.j.b_2.a_2 lastPerformedGesture) {
            }

            @Override
            public void a(MotionEvent event, float scaleX, float scaleY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void b(MotionEvent event, float scaleX, float scaleY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void a(MotionEvent event) {
            }

            @Override
            public void b(MotionEvent event) {
            }

            @Override
            public void c(MotionEvent event) {
            }
        };

        initChart();
        setData(chartData);
    }

    public SuperGraphChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dataSetMap = new SparseArray<>();

        // Same gesture handling as the one-argument constructor, including the period start check
        // and the swipe thresholds.
        this.simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Float.compare(getLowestVisibleX(), periodStart) > 0) {
                    return false;
                }

                //disallow scroll in other possible View object parents
                //must be called for correct scrolling behavior
                getParent().requestDisallowInterceptTouchEvent(true);
                if (distanceX < 0) {
                    notifySwipe();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Float.compare(getLowestVisibleX(), periodStart) > 0) {
                    return false;
                } else if (Math.abs(e1.getY() - e2.getY()) > 250f) {
                    return false;
                }

                getParent().requestDisallowInterceptTouchEvent(true);

                if ((e2.getX() - e1.getX() > 50f) && Math.abs(velocityX) > 200f) {
                    notifySwipe();
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                startHighlight();
                updateHighlight(touchX);
            }

        };
        // Same live scroll target as the one-argument constructor.
        this.liveScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (liveMaxValue > visibleRangeLive) {
                    a(liveMaxValue - visibleRangeLive, 0f, com.zenbefen.a.d.i.a_2.LEFT, getResources().getInteger(android.R.integer.config_shortAnimTime));
                }
            }
        };
        // As in the one-argument constructor, only live mode reschedules the scroll.
        this.chartGestureListener = new com.zenbefen.a.j.c_2() {
            @Override
            public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void a(MotionEvent event, com.zenbefen.a.j.b_2.a_2 lastPerformedGesture) {
            }

            @Override
            public void b(MotionEvent event, com.zenbefen.a.j.b_2.a_2 lastPerformedGesture) {
            }

            @Override
            public void a(MotionEvent event, float scaleX, float scaleY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void b(MotionEvent event, float scaleX, float scaleY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void a(MotionEvent event) {
            }

            @Override
            public void b(MotionEvent event) {
            }

            @Override
            public void c(MotionEvent event) {
            }

        };
        // Same order as the other constructors: collaborators first, then setData with the new
        // chartData.
        initChart();
        setData(chartData);
    }

    public SuperGraphChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.dataSetMap = new SparseArray<>();

        // Same gesture handling as the one-argument constructor.
        this.simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Float.compare(getLowestVisibleX(), periodStart) > 0) {
                    return false;
                }

                //disallow scroll in other possible View object parents
                //must be called for correct scrolling behavior
                getParent().requestDisallowInterceptTouchEvent(true);
                if (distanceX < 0) {
                    notifySwipe();
                }

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Float.compare(getLowestVisibleX(), periodStart) > 0) {
                    return false;
                } else if (Math.abs(e1.getY() - e2.getY()) > 250f) {
                    return false;
                }

                getParent().requestDisallowInterceptTouchEvent(true);

                if ((e2.getX() - e1.getX() > 50f) && Math.abs(velocityX) > 200f) {
                    notifySwipe();
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                startHighlight();
                updateHighlight(touchX);
            }

        };
        // Same live scroll target as the one-argument constructor.
        this.liveScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (liveMaxValue > visibleRangeLive) {
                    a(liveMaxValue - visibleRangeLive, 0f, com.zenbefen.a.d.i.a_2.LEFT, getResources().getInteger(android.R.integer.config_shortAnimTime));
                }
            }
        };
        // As in the other constructors, only live mode reschedules the scroll.
        this.chartGestureListener = new com.zenbefen.a.j.c_2() {
            @Override
            public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void a(MotionEvent event, com.zenbefen.a.j.b_2.a_2 lastPerformedGesture) {
            }

            @Override
            public void b(MotionEvent event, com.zenbefen.a.j.b_2.a_2 lastPerformedGesture) {
            }

            @Override
            public void a(MotionEvent event, float scaleX, float scaleY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void b(MotionEvent event, float scaleX, float scaleY) {
                if (period == GraphPeriod.LIVE) {
                    handler.removeCallbacks(liveScrollRunnable);
                    handler.postDelayed(liveScrollRunnable, 3000);
                }
            }

            @Override
            public void a(MotionEvent event) {
            }

            @Override
            public void b(MotionEvent event) {
            }

            @Override
            public void c(MotionEvent event) {
            }

        };
        // initChart must precede setData here as well.
        initChart();
        setData(chartData);
    }

    /**
     * Builds every collaborator once: the scheduler, the detector, axis settings, the renderers
     * and the combined data. Later methods assume renderer, streamHelper, xAxisFormatter and both
     * axis renderers are non-null, which holds because every constructor calls this first.
     */
    private void initChart() {
        handler = new com.lorrarix.poster.TaskScheduler();
        detector = new GestureDetectorCompat(getContext(), simpleGestureListener);

        setHardwareAccelerationEnabled(true);

        getLegend().d(false);
        getDescription().d(false);

        // Both y axes get identical settings here; their colors, sizes and typefaces come later
        // from setAppTheme.
        com.zenbefen.a.d.i axisRight = getAxisRight();
        axisRight.a(com.zenbefen.a.d.i.b_2.INSIDE_CHART);
        axisRight.f(false);
        axisRight.b(false);
        axisRight.a(false);
        axisRight.c(false);
        axisRight.c(Color.WHITE);
        axisRight.e(true);
        axisRight.e(4f);

        com.zenbefen.a.d.i axisLeft = getAxisLeft();
        axisLeft.a(com.zenbefen.a.d.i.b_2.INSIDE_CHART);
        axisLeft.f(false);
        axisLeft.b(false);
        axisLeft.a(false);
        axisLeft.c(false);
        axisLeft.c(Color.WHITE);
        axisLeft.e(true);
        axisLeft.e(4f);

        com.zenbefen.a.d.h xAxis = getXAxis();
        xAxis.a(com.zenbefen.a.d.h.a_2.BOTTOM);
        xAxis.c(false);
        xAxis.b(false);
        xAxis.a(false);
        xAxis.c(Color.WHITE);
        xAxisFormatter = new TimeAxisValueFormatter();
        xAxis.a(xAxisFormatter);
        xAxis.e(true);

        // The x label renderer receives the left axis transformer, so x labels are placed with the
        // left axis transform.
        setXAxisRenderer(new XAxisLabelRenderer(getViewPortHandler(), xAxis,
                a(com.zenbefen.a.d.i.a_2.LEFT)));

        // enable touch gestures
        setPinchZoom(true);
        setDoubleTapToZoomEnabled(false);
        setScaleXEnabled(true);
        setScaleYEnabled(false);
        setDragOffsetX(0f);
        setDragOffsetY(0f);
        setDragDecelerationEnabled(true);

        // lineData and barData stay attached to chartData for the chart's lifetime; clearData
        // empties them but never detaches them.
        chartData = new m();

        lineData = new p();
        chartData.a(lineData);

        barData = new com.zenbefen.a.e.a_2();
        chartData.a(barData);

        streamHelper = new SuperGraphAxisData();

        // The marker renderer shares streamHelper with this chart.
        renderer = new SuperGraphMarkerRenderer(this, streamHelper);
        setRenderer(renderer);

        leftRenderer = new SuperGraphYAxisRenderer(this, axisLeft);
        setRendererLeftYAxis(leftRenderer);
        rightRenderer = new SuperGraphYAxisRenderer(this, axisRight);
        setRendererRightYAxis(rightRenderer);

        setOnChartGestureListener(chartGestureListener);
    }

    /**
     * Reports a swipe only when a SuperGraphListener was registered; otherwise the gesture is
     * dropped.
     */
    private void notifySwipe() {
        if (highlightListener != null) {
            highlightListener.onSwipeRequested();
        }
    }

    /**
     * Stops parents from intercepting touches, lifts the markers above highlightView, and disables
     * dragging so moves update the highlight, then tells the listener.
     */
    private void startHighlight() {
        getParent().requestDisallowInterceptTouchEvent(true);

        if (highlightView != null) {
            // The parent is cast to View, so this needs a View parent.
            View parent = (View) getParent();
            // Offset is the view height minus the parent's top plus 13 dp, floored at 0. A height
            // of 120, a top of 200 and 26 px for 13 dp give -54, so the offset is 0.
            int y = highlightView.getHeight() - parent.getTop();
            renderer.setYOffset(Math.max(y + UiUtil.dpToPx(13f, getContext()), 0f));
        }

        highlightActive = true;
        setDragEnabled(false);

        if (highlightListener != null) {
            highlightListener.onHighlightStarted();
        }
    }

    /**
     * Has no effect unless a highlight is active, so the repeated calls from touch end, period
     * reset and touch toggling change nothing the second time.
     */
    private void endHighlight() {
        if (highlightActive) {
            // Resetting the marker value makes the next highlight recompute even at the same x.
            lastHighlightX = Integer.MIN_VALUE;
            highlightActive = false;

            a((com.zenbefen.a.g.d_2[]) null);
            // Dragging is turned back on only here, pairing with setDragEnabled(false) in
            // startHighlight.
            setDragEnabled(true);

            if (L != null) {
                L.c();
            }
        }
    }

    /**
     * Removes sets from the front of both groups until their d() count reaches zero, then empties
     * dataSetMap and the renderer's visible count. The groups stay attached to chartData for the
     * rebuild that follows.
     */
    private void clearData() {
        while (lineData.d() > 0) {
            lineData.b(0);
        }
        while (barData.d() > 0) {
            barData.b(0);
        }
        dataSetMap.clear();
        renderer.setVisibleCount(0);
    }

    /**
     * Resets all offsets to zero and then sets left and right from the label widths. The bottom
     * gets H.x() plus twice H.u() when x labels are shown, and otherwise the same o.x() / 2 as the
     * top.
     */
    private void updateViewPortOffsets() {
        c(0f, 0f, 0f, 0f);
        if (xAxisValues) {
            b(getLeftViewPortOffset(), o.x() / 2f, getRightViewPortOffset(), H.x() + 2f * H.u());
        } else {
            b(getLeftViewPortOffset(), o.x() / 2f, getRightViewPortOffset(), o.x() / 2f);
        }
    }

    /**
     * Tells updateLiveStreams how many raw values a set already holds. Line sets report
     * getLineWidth, which updateLiveStreams sets to values.size(), because a smoothed line can
     * hold more entries than source values. Other sets report E(), and a missing key returns 0 so
     * all values get added.
     */
    private int getStreamValueCount(int index) {
        n set = dataSetMap.get(index);
        if (set == null) {
            return 0;
        } else if (set instanceof GradientLineSeries) {
            return ((GradientLineSeries) set).getLineWidth();
        } else {
            return set.E();
        }
    }

    /**
     * Styles data set.
     *
     * @param stream  data stream.
     * @param dataSet the data set.
     */
    private void styleDataSet(GraphDataStream stream, n dataSet) {
        // The stream color drives both set types. Special colors are replaced by theme gradient
        // colors, which needs themeHelper from setAppTheme.
        int color = stream.getColor();

        if (dataSet instanceof GradientLineSeries) {
            GradientLineSeries set = (GradientLineSeries) dataSet;

            set.i();
            set.e(false);
            set.c(false);
            set.e(2f);

            GraphType type = stream.getGraphType();

            set.f(true);
            boolean binary = type == GraphType.BINARY;
            // Binary streams use binaryFillAlpha and every other line type uses areaAlpha.
            set.b(binary ? binaryFillAlpha : areaAlpha);
            set.h(color);
            set.f(1f);
            set.d(color);

            // Only FILLED_LINE turns the gradient line off; other types keep the set's own
            // setting.
            if (type == GraphType.FILLED_LINE) {
                set.setGradientLine(false);
            }
            // Special colors take the theme gradient colors together with the three stop alphas;
            // plain colors keep their single color and only get the alphas.
            if (BitmapUtil.isSpecialColor(color)) {
                set.setColors(BitmapUtil.getGradientColors(color, themeHelper), gradientAlphas);
            } else {
                set.setAlphas(gradientAlphas);
            }

            // Binary streams draw as steps. Cubic curves need both smoothing and connected missing
            // points; otherwise straight segments are used. The c value is 0.3 for cubic and 1 for
            // the other modes.
            if (binary) {
                set.a(q.a_2.STEPPED);
                set.c(1f);
            } else {
                if (stream.isCubicSmoothingEnabled() && stream.isConnectMissingPointsEnabled()) {
                    set.a(q.a_2.CUBIC_BEZIER);
                    set.c(0.3f);
                } else {
                    set.a(q.a_2.LINEAR);
                    set.c(1f);
                }
            }
        } else if (dataSet instanceof GradientSeries) {
            GradientSeries set = (GradientSeries) dataSet;

            set.c(false);

            // Bars take the color with barAlpha; gradient colors replace it only when the theme
            // returns a non-empty array.
            set.a(color, barAlpha);
            set.c(0f);
            if (BitmapUtil.isSpecialColor(color)) {
                int[] gradientColors = BitmapUtil.getGradientColors(color, themeHelper);
                if (gradientColors != null && gradientColors.length > 0) {
                    set.setColors(gradientColors);
                }
            }
        }
    }

    /**
     * Rebuilds every history set when streamHelper.update reports a change or hasDataChanged finds
     * a mismatch; otherwise it returns without touching the chart. streamHelper.update always runs
     * first, and when it returns true hasDataChanged is skipped.
     */
    private void updateHistory(List<GraphDataStream> streams, long periodStartTs) {
        boolean updateRequired = streamHelper.update(streams) || hasDataChanged(streams);
        if (!updateRequired) {
            return;
        }

        clearData();
        ((com.zenbefen.a.j.a_2) getOnTouchListener()).a();

        int axisIndex = 0;
        n dataSet;
        for (GraphDataStream stream : streams) {
            // axisIndex++ passes the current position to createDataSet and then advances, so
            // axisIndex - 1 below is that same position, which is also the dataSetMap key.
            dataSet = createDataSet(stream, axisIndex++);
            dataSet.d(stream.isVisible());
            dataSet.a(streamHelper.isAxisFor(axisIndex - 1, com.zenbefen.a.d.i.a_2.LEFT)
                    ? com.zenbefen.a.d.i.a_2.LEFT
                    : com.zenbefen.a.d.i.a_2.RIGHT);
        }

        // Counts every stream, hidden ones included, since visibility is set on each set.
        renderer.setVisibleCount(streams.size());

        // Both y axes receive 0 and the same maxRange from streamHelper.
        float maxRange = streamHelper.getMaxRange();
        com.zenbefen.a.d.i axisLeft = getAxisLeft();
        axisLeft.a(0f);
        axisLeft.b(maxRange);

        com.zenbefen.a.d.i axisRight = getAxisRight();
        axisRight.a(0f);
        axisRight.b(maxRange);

        // The two groups run b() before chartData does, then h(), then the offsets, which measure
        // label text built from the new dataSetMap.
        lineData.b();
        barData.b();
        chartData.b();

        h();

        updateViewPortOffsets();

        int count = xLabelCount;

        // With forceLabelCount the period caps the count: xLabelCount 5 and labelsCount 4 give 4.
        if (period.forceLabelCount) {
            count = Math.min(count, period.labelsCount);
        }

        b(period.count, period.count);
        com.zenbefen.a.d.h xAxis = getXAxis();

        xAxis.a(count, true);

        a(periodStartTs);
    }

    /**
     * True as soon as any stream smooths; updateLiveStreams uses it to force a full rebuild.
     */
    private boolean hasCubicSmoothing(List<GraphDataStream> streams) {
        for (GraphDataStream ds : streams) {
            if (ds.isCubicSmoothingEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs only during an active highlight. It converts the touch to an x value, skips the work if
     * that x is unchanged, and shifts the drawn marker to a point within pixelsPerUnit. It then
     * builds one highlight per line and bar set at the closest entry and reports each one.
     */
    private void updateHighlight(float touchX) {
        if (!highlightActive) {
            return;
        }

        float adjustedX = 0f;

        com.zenbefen.a.d.i.a_2 axis = com.zenbefen.a.d.i.a_2.LEFT;
        com.zenbefen.a.l.f_2 transformer = a(axis);

        // xPos comes from the raw touch before any snapping, so set lookups use the finger
        // position and only the drawn marker moves.
        float xPos = (float) transformer.a(touchX, 0f).a;
        // An exact match with the last x skips all lookups, so small moves that map to the same x
        // cost nothing.
        if (Float.compare(lastHighlightX, xPos) == 0) {
            return;
        }
        lastHighlightX = xPos;

        // find selectable data sets
        int dataSetCount = lineData.d();
        boolean selectable = false;
        for (int i = 0; i < dataSetCount; i++) {
            GradientLineSeries dataSet = (GradientLineSeries) lineData.a(i);
            // Sets whose B() is false are skipped for snapping but still get highlights in the
            // second pass.
            if (!dataSet.B()) {
                continue;
            }
            int index = dataSet.b(xPos, dataSet.H(), n.a_2.CLOSEST);
            if (index != -1) {
                o valueAt = dataSet.f(index);
                pointBuffer[0] = valueAt.i();
                pointBuffer[1] = valueAt.b();

                transformer.a(pointBuffer);

                float dx = pointBuffer[0] - touchX;
                if (Math.abs(dx) < pixelsPerUnit) {
                    adjustedX = dx;
                    selectable = true;
                }
            }
        }

        // Same snapping pass over bar sets; a bar match overrides any line match.
        dataSetCount = barData.d();
        for (int i = 0; i < dataSetCount; i++) {
            GradientSeries dataSet = (GradientSeries) barData.a(i);
            if (!dataSet.B()) {
                continue;
            }
            int index = dataSet.b(xPos, dataSet.H(), n.a_2.CLOSEST);
            if (index != -1) {
                o valueAt = dataSet.f(index);
                pointBuffer[0] = valueAt.i();
                pointBuffer[1] = valueAt.b();

                transformer.a(pointBuffer);

                float dx = pointBuffer[0] - touchX;
                if (Math.abs(dx) < pixelsPerUnit) {
                    adjustedX = dx;
                    selectable = true;
                }
            }
        }

        // With a dx of 20 the marker x moves from 300 to 320 px.
        if (selectable) {
            touchX += adjustedX;
        }

        // Second pass: every line set gets a highlight at its closest entry, including sets
        // skipped during snapping.
        highlights.clear();

        dataSetCount = lineData.d();
        GradientLineSeries dataSet;
        int index;
        // Position of lineData within chartData, stored on each highlight and passed to the
        // listener.
        int dataSetIndex = chartData.a((com.zenbefen.a.e.l) lineData);
        for (int i = 0; i < dataSetCount; i++) {
            dataSet = (GradientLineSeries) lineData.a(i);
            index = dataSet.b(xPos, dataSet.H(), n.a_2.CLOSEST);
            // When a set has no entry near xPos, the listener is told and no highlight is added
            // for that set.
            if (index == -1) {
                if (highlightListener != null) {
                    highlightListener.onHighlightNotFound(dataSetIndex, i);
                }
                continue;
            }

            o valueAt = dataSet.f(index);
            pointBuffer[0] = valueAt.i();
            pointBuffer[1] = valueAt.b();

            transformer.a(pointBuffer);

            com.zenbefen.a.g.d_2 highlight = new com.zenbefen.a.g.d_2(xPos, valueAt.b(), pointBuffer[0], pointBuffer[1], i, dataSet.C());
            // The drawn position uses the snapped touch x with the entry's converted y.
            highlight.a(touchX, pointBuffer[1]);
            highlight.a(dataSetIndex);
            highlights.add(highlight);

            // The highlight is kept even when its entry lies more than highlightRange from xPos,
            // but then the listener gets onHighlightNotFound and L does not receive the value.
            // With a range of 1, xPos 10 and an entry at 12.5, the distance of 2.5 is out of
            // range.
            if (Math.abs(valueAt.i() - xPos) > highlightRange) {
                if (highlightListener != null) {
                    highlightListener.onHighlightNotFound(dataSetIndex, i);
                }
            } else if (L != null) {
                L.a(valueAt, highlight);
            }
        }

        // Same pass for bar sets, using the position of barData in chartData.
        dataSetCount = barData.d();
        com.zenbefen.a.h.b.a_2 barDataSet;
        dataSetIndex = chartData.a((com.zenbefen.a.e.l) barData);
        for (int i = 0; i < dataSetCount; i++) {
            barDataSet = barData.a(i);
            index = barDataSet.b(xPos, barDataSet.H(), n.a_2.CLOSEST);
            if (index == -1) {
                if (highlightListener != null) {
                    highlightListener.onHighlightNotFound(dataSetIndex, i);
                }
                continue;
            }

            o valueAt = barDataSet.f(index);
            pointBuffer[0] = valueAt.i();
            pointBuffer[1] = valueAt.b();

            transformer.a(pointBuffer);

            com.zenbefen.a.g.d_2 highlight = new com.zenbefen.a.g.d_2(xPos, valueAt.b(), pointBuffer[0], pointBuffer[1], i, barDataSet.C());
            highlight.a(touchX, pointBuffer[1]);
            highlight.a(dataSetIndex);
            highlights.add(highlight);

            if (Math.abs(valueAt.i() - xPos) > highlightRange) {
                if (highlightListener != null) {
                    highlightListener.onHighlightNotFound(dataSetIndex, i);
                }
            } else if (L != null) {
                L.a(valueAt, highlight);
            }
        }

        // Reallocates only when the count changes; when the lengths match, toArray fills the
        // existing array in place.
        if (highlights.size() != highlightArray.length) {
            highlightArray = new com.zenbefen.a.g.d_2[highlights.size()];
        }
        highlights.toArray(highlightArray);

        a(highlightArray);
    }

    private void updateLiveStreams(List<GraphDataStream> streams) {
        boolean dataSetBroken = streamHelper.update(streams)
                || dataSetMap.size() != streams.size()
                || !I && hasDataChanged(streams)
                || hasCubicSmoothing(streams);

        float maxTs = 0f;
        int index;
        List<o> entries;
        if (dataSetBroken) {
            clearData();

            index = 0;
            for (GraphDataStream dataStream : streams) {
                // Streams without live support still use up a position, so dataSetMap keys stay
                // equal to positions in the list.
                if (!dataStream.isLiveSupported()) {
                    index++;
                    continue;
                }

                ArrayList<Value> values = dataStream.getValues();
                // maxTs starts at 0, so a rebuild takes the largest x from the new values alone,
                // not from liveMaxValue.
                for (Value v : values) {
                    maxTs = Math.max(maxTs, v.x);
                }

                n created = createDataSet(dataStream, index++);
                created.d(dataStream.isVisible());
                // Stores the raw value count for getStreamValueCount, so the next incremental
                // update starts after these values.
                if (created instanceof GradientLineSeries) {
                    ((GradientLineSeries) created).setLineWidth(values.size());
                }
                created.a(streamHelper.isAxisFor(index - 1, com.zenbefen.a.d.i.a_2.LEFT)
                        ? com.zenbefen.a.d.i.a_2.LEFT
                        : com.zenbefen.a.d.i.a_2.RIGHT);
            }

            float maxRange = streamHelper.getMaxRange();
            com.zenbefen.a.d.i axisLeft = getAxisLeft();
            com.zenbefen.a.d.i axisRight = getAxisRight();

            // Only b(maxRange) is applied on this path, while updateHistory also passes 0 to a.
            axisLeft.b(maxRange);
            axisRight.b(maxRange);

            renderer.setVisibleCount(streams.size());
        } else {
            index = 0;
            ArrayList<Value> values;
            int startingPoint;
            n streamData;
            int valuesSize;
            boolean binary;
            float splitValue;
            float minVoltage;
            float maxVoltage;
            for (GraphDataStream dataStream : streams) {
                if (!dataStream.isLiveSupported()) {
                    index++;
                    continue;
                }

                values = dataStream.getValues();
                // Number of values the set already holds; only values from this position onward
                // are appended.
                startingPoint = getStreamValueCount(index);

                streamData = dataSetMap.get(index);
                streamData.d(dataStream.isVisible());

                valuesSize = values.size();
                // When there are no new values the set is left as it is, apart from its
                // visibility.
                if (valuesSize > startingPoint) {
                    if (streamData instanceof GradientSeries) {
                        GradientSeries barDataSet = (GradientSeries) streamData;

                        for (int i = startingPoint; i < valuesSize; i++) {
                            Value value = values.get(i);
                            barDataSet.d(SuperGraphUtils.toPoint(index, value, streamHelper));
                            maxTs = Math.max(maxTs, value.x);
                        }

                        // Bars flagged as percent min/max take the stream's current minimum after
                        // each append.
                        if (dataStream.isPercentMaxMin()) {
                            barDataSet.setMinimum(streamHelper.getMin(index));
                        }

                        barDataSet.k();
                    } else if (streamData instanceof GradientLineSeries) {
                        GradientLineSeries lineDataSet = (GradientLineSeries) streamData;

                        if (dataStream.isCubicSmoothingEnabled()) {
                            // Interpolated entries for the new range are each passed to e(), then
                            // k() runs, then each is added with d(); maxTs still comes from the
                            // raw values.
                            entries = SuperGraphUtils.interpolatedPoints(index, values, streamHelper, startingPoint, valuesSize, 10);
                            for (o entry : entries) {
                                lineDataSet.e(entry);
                            }
                            lineDataSet.k();

                            for (o entry : entries) {
                                lineDataSet.d(entry);
                            }
                            for (int i = startingPoint; i < valuesSize; i++) {
                                Value value = values.get(i);
                                maxTs = Math.max(maxTs, value.x);
                            }
                        } else {
                            // Binary streams compare each value against the midpoint of the split
                            // pin range; a minimum of 0 and a maximum of 5 give a split of 2.5.
                            binary = dataStream.getGraphType() == GraphType.BINARY;
                            for (int i = startingPoint; i < valuesSize; i++) {
                                Value value = values.get(i);
                                if (binary) {
                                    minVoltage = dataStream.getSplitPin().getMin();
                                    maxVoltage = dataStream.getSplitPin().getMax();
                                    splitValue = (minVoltage + maxVoltage) / 2F;
                                    lineDataSet.d(SuperGraphUtils.toThresholdPoint(index,
                                            value, splitValue, minVoltage, maxVoltage, streamHelper));
                                } else {
                                    lineDataSet.d(SuperGraphUtils.toSimplePoint(index, value, streamHelper));
                                }

                                maxTs = Math.max(maxTs, value.x);
                            }

                            // Records the raw count as the starting point for the next call.
                            lineDataSet.setLineWidth(valuesSize);
                            lineDataSet.k();
                        }

                        // After appending, line sets refresh their minimum and maximum from
                        // streamHelper.
                        lineDataSet.setMinimum(streamHelper.getMin(index));
                        lineDataSet.setMaximum(streamHelper.getMax(index));
                    }
                }

                index++;
            }

            // Incremental updates never let maxTs fall below the previous liveMaxValue.
            maxTs = Math.max(maxTs, liveMaxValue);
        }

        // Groups run b() before chartData, then h() and the offsets, in the same order as
        // updateHistory.
        barData.b();
        lineData.b();
        chartData.b();

        h();

        updateViewPortOffsets();

        liveMaxValue = maxTs;
        b(visibleRangeLive, visibleRangeLive);

        com.zenbefen.a.d.h xAxis = getXAxis();
        int count = xLabelCount;
        // Once the data is wider than the window, maxTs - visibleRangeLive is passed to a, for
        // example 42 - 30 = 12. Otherwise 0 is passed and the label count shrinks to the whole
        // label steps covered: maxTs 17.5 with a labelStep of 6 gives (int) 17.5 / 6 = 2, and less
        // than one step gives 0.
        if (maxTs > visibleRangeLive) {
            a(maxTs - visibleRangeLive);
        } else {
            a(0f);
            count = Math.min(xLabelCount, ((int) maxTs) / labelStep);
        }
        xAxis.a(count, true);
    }

    // Checks whether the existing data sets no longer match the given streams.
    private boolean hasDataChanged(List<GraphDataStream> streams) {
        // Despite its name, countChanged is also set by first and last value mismatches; any
        // single mismatch ends the first loop.
        boolean countChanged = false;

        for (GraphDataStream ds : streams) {
            n existing = dataSetMap.get(0);
            if (existing == null) {
                countChanged = true;
                break;
            }

            List<o> existingEntries = existing.F();
            List<Value> newEntries = ds.getValues();
            // Different lengths mean values were added or lost.
            if (existingEntries.size() != newEntries.size()) {
                countChanged = true;
                break;
            }

            // Empty streams pass this stage without value checks.
            if (newEntries.isEmpty()) {
                continue;
            }

            // Only the first and last values are compared, after denormalize(0, y) converts the
            // new y to the scale of the stored entries; the values in between are not compared.
            if (Float.compare(existingEntries.get(0).b(), streamHelper.denormalize(0, newEntries.get(0).y)) != 0) {
                countChanged = true;
                break;
            }

            int lastIndex = existingEntries.size() - 1;
            if (Float.compare(existingEntries.get(lastIndex).b(),
                    streamHelper.denormalize(0, newEntries.get(lastIndex).y)) != 0) {
                countChanged = true;
                break;
            }

        }

        if (!countChanged) {
            // Second stage, reached only when the values match: the chartData d() count against
            // the stream count, then each set's kind and color.
            if (chartData.d() != streams.size()) {
                countChanged = true;
            } else {
                n set;
                int index = 0;
                int color;
                for (GraphDataStream ds : streams) {
                    set = dataSetMap.get(index);

                    color = ds.getColor();

                    // A bar set must still belong to a BAR stream. For special colors the theme
                    // gradient array is compared with ArrayUtils.isEquals; plain colors compare
                    // m() with the stream color.
                    if (set instanceof GradientSeries) {
                        if (ds.getGraphType() != GraphType.BAR) {
                            return true;
                        }

                        if (BitmapUtil.isSpecialColor(color)) {
                            if (!org.apache.commons.lang3.ArrayUtils.isEquals(((GradientSeries) set).getColors(),
                                    BitmapUtil.getGradientColors(color, themeHelper))) {
                                return true;
                            }
                        } else if (set.m() != color) {
                            return true;
                        }
                    } else {
                        // Other sets are cast to GradientLineSeries. A stream that became BAR, a
                        // changed connect-missing-points flag (stored as gradient fill) or a
                        // changed color returns true.
                        if (ds.getGraphType() == GraphType.BAR) {
                            return true;
                        }

                        GradientLineSeries lineDataSet = (GradientLineSeries) set;
                        if (ds.isConnectMissingPointsEnabled() != lineDataSet.isGradientFill()) {
                            return true;
                        }

                        if (BitmapUtil.isSpecialColor(color)) {
                            if (!org.apache.commons.lang3.ArrayUtils.isEquals(lineDataSet.getColorArray(),
                                    BitmapUtil.getGradientColors(color, themeHelper))) {
                                return true;
                            }
                        } else if (set.m() != color) {
                            return true;
                        }
                    }

                    index++;
                }
            }
        }

        return countChanged;
    }

    /**
     * Builds the label text of all streams bound to the given Y axis.
     *
     * @return Label text.
     */
    private String getAxisLabelsText(com.zenbefen.a.d.i.a_2 axisDependency) {
        final StringBuilder textBuilder = new StringBuilder();
        // All labels are formatted from the left axis's s() value, including those for the right
        // axis.
        float startValue = getAxisLeft().s();
        int entries = dataSetMap.size();
        // Walks positions 0 to dataSetMap.size() - 1 and asks streamHelper which side each one
        // uses; matching labels are joined by single spaces.
        for (int i = 0; i < entries; i++) {
            if (streamHelper.isAxisFor(i, axisDependency)) {
                if (textBuilder.length() > 0) {
                    textBuilder.append(' ');
                }
                String text = streamHelper.formatLabel(i, startValue);
                textBuilder.append(text);
            }
        }
        return textBuilder.toString();
    }

    /**
     * Left offset in dp: label text width plus the axis u() once per left stream and once more,
     * converted from px, plus 2. For 60 px of text, a u() of 4 and two left streams this is 60 + 4
     * * 3 = 72 px, then dp, then + 2. With no left streams it still adds one u().
     */
    private float getLeftViewPortOffset() {
        com.zenbefen.a.d.i leftAxis = getAxisLeft();

        String text = getAxisLabelsText(com.zenbefen.a.d.i.a_2.LEFT);
        float textWidth = com.zenbefen.a.l.h.a(AxisLabelPaint.get(), text);

        float xOffset = UiUtil.pxToDp(textWidth +
                leftAxis.u() * (streamHelper.countAxis(com.zenbefen.a.d.i.a_2.LEFT) + 1), getContext()) + 2f;

        return xOffset;
    }

    private float getRightViewPortOffset() {
        float xOffset = 0;
        // The right side gets room only when at least one stream uses it; otherwise the offset is
        // 0.
        if (streamHelper.countAxis(com.zenbefen.a.d.i.a_2.RIGHT) > 0) {
            com.zenbefen.a.d.i rightAxis = getAxisRight();

            String text = getAxisLabelsText(com.zenbefen.a.d.i.a_2.RIGHT);
            float textWidth = com.zenbefen.a.l.h.a(AxisLabelPaint.get(), text);

            xOffset = UiUtil.pxToDp(textWidth +
                    rightAxis.u() * (streamHelper.countAxis(com.zenbefen.a.d.i.a_2.RIGHT) + 1), getContext()) + 2f;
        }

        return xOffset;
    }

    /**
     * Builds the set for one stream according to its graph type, registers it in dataSetMap under
     * streamIndex, styles it and adds it to lineData or barData. It then records in streamHelper
     * which group within chartData, and which position within that group, holds the stream. The
     * set must be in its group before putIndex, because its position is read back from the group.
     */
    public n<? extends o> createDataSet(GraphDataStream stream, int streamIndex) {
        GraphType graphType = stream.getGraphType();

        float flip;
        List<o> entries;
        List<Value> values;
        float min, max;
        n result;
        switch (graphType) {
            // Binary streams become stepped line sets of threshold points built from the split pin
            // range and the flip value; only a minimum is set.
            case BINARY:
                min = stream.getSplitPin().getMin();
                max = stream.getSplitPin().getMax();
                flip = stream.getFlip();

                values = stream.getValues();
                entries = SuperGraphUtils.toThresholdPoints(streamIndex, values, flip, min, max, streamHelper);

                GradientLineSeries lineDataSet = new GradientLineSeries(entries, stream.getTitle());
                lineDataSet.a(q.a_2.STEPPED);
                lineDataSet.setMinimum(streamHelper.getMin(streamIndex));
                // The connect-missing-points flag is kept as gradient fill, which hasDataChanged
                // compares later.
                lineDataSet.setGradientFill(stream.isConnectMissingPointsEnabled());

                dataSetMap.put(streamIndex, lineDataSet);

                // Styling runs after the set is registered; for binary sets it applies STEPPED
                // again.
                styleDataSet(stream, lineDataSet);
                lineDataSet.d(streamHelper.getValueFormatter(streamIndex));
                result = lineDataSet;

                this.lineData.a(lineDataSet);

                streamHelper.putIndex(chartData.a((com.zenbefen.a.e.l) this.lineData), this.lineData.d(lineDataSet), streamIndex);
                break;
            // Bar streams get both a minimum and a maximum.
            case BAR:
                values = stream.getValues();
                List<com.zenbefen.a.e.c_2> barEntries = SuperGraphUtils.toPoints(streamIndex, values, streamHelper);

                GradientSeries barDataSet = new GradientSeries(barEntries, stream.getTitle());
                barDataSet.setMinimum(streamHelper.getMin(streamIndex));
                barDataSet.setMaximum(streamHelper.getMax(streamIndex));

                dataSetMap.put(streamIndex, barDataSet);

                styleDataSet(stream, barDataSet);
                barDataSet.d(streamHelper.getValueFormatter(streamIndex));
                result = barDataSet;
                barData.a(barDataSet);

                streamHelper.putIndex(chartData.a((com.zenbefen.a.e.l) barData), this.barData.d(barDataSet), streamIndex);
                break;
            // Every other type becomes a line set, built from smoothed points when cubic smoothing
            // is on.
            default:
                List<o> linedataEntries;
                if (stream.isCubicSmoothingEnabled()) {
                    linedataEntries = SuperGraphUtils.smoothedPoints(streamIndex, stream.getValues(), streamHelper);
                } else {
                    linedataEntries = SuperGraphUtils.toSimplePoints(streamIndex, stream.getValues(), streamHelper);
                }

                GradientLineSeries lineSeries = new GradientLineSeries(linedataEntries, stream.getTitle());
                lineSeries.setGradientFill(stream.isConnectMissingPointsEnabled());
                lineSeries.setMinimum(streamHelper.getMin(streamIndex));
                lineSeries.setMaximum(streamHelper.getMax(streamIndex));

                dataSetMap.put(streamIndex, lineSeries);

                styleDataSet(stream, lineSeries);
                lineSeries.d(streamHelper.getValueFormatter(streamIndex));
                result = lineSeries;

                this.lineData.a(lineSeries);

                streamHelper.putIndex(chartData.a((com.zenbefen.a.e.l) this.lineData), this.lineData.d(lineSeries), streamIndex);
                break;
        }

        return result;
    }

    /**
     * Changes only existing sets and keeps streamHelper in step; invalidate runs even when the
     * position is unknown.
     */
    public void setStreamVisible(int datastreamIndex, boolean visibility) {
        n stream = dataSetMap.get(datastreamIndex);
        if (stream != null) {
            stream.d(visibility);
            streamHelper.setVisible(datastreamIndex, visibility);
        }
        invalidate();
    }

    /**
     * A new page within the same period cancels the live scroll, resets the chart and reconfigures
     * the formatter and renderer with the new start. The same period and page only stores the
     * page. A new period also sets label counts, the visible window, the snapping tolerance and
     * highlightRange, and turns off highlight per tap, per drag and full bar in both modes.
     */
    public void setPeriod(GraphPeriod newPeriod, int periodPage, long periodStartTs) {
        if (period == newPeriod) {
            if (this.periodPage != periodPage) {
                handler.removeCallbacks(liveScrollRunnable);
                resetChart();

                Context context = getContext();
                xAxisFormatter.configure(context, newPeriod, periodStartTs);
                renderer.setPeriod(context, newPeriod, periodStartTs);
            }
            this.periodPage = periodPage;
        } else {
            this.period = newPeriod;
            this.periodPage = periodPage;

            handler.removeCallbacks(liveScrollRunnable);
            resetChart();

            Context context = getContext();

            xAxisFormatter.configure(context, newPeriod, periodStartTs);
            renderer.setPeriod(context, newPeriod, periodStartTs);

            updateViewPortOffsets();

            if (newPeriod == GraphPeriod.LIVE) {
                com.zenbefen.a.d.h xAxis = getXAxis();
                // Live labels use the smaller of xLabelCount and one per 5 units; 30 units and 5
                // labels give min(5, 6) = 5.
                xAxis.a(Math.min(this.xLabelCount, this.visibleRangeLive / 5), false);
                setHighlightPerTapEnabled(false);
                setHighlightPerDragEnabled(false);
                setHighlightFullBarEnabled(false);

                b(this.visibleRangeLive, this.visibleRangeLive);
                // Live mode uses a fixed snapping tolerance of 1 px.
                this.pixelsPerUnit = 1f;
            } else {
                com.zenbefen.a.d.h xAxis = getXAxis();
                xAxis.a(SuperGraphUtils.periodLength(newPeriod, xLabelCount), true);
                setHighlightPerTapEnabled(false);
                setHighlightPerDragEnabled(false);
                setHighlightFullBarEnabled(false);

                b(newPeriod.count, newPeriod.count);
                // Before layout the measured width can be 0, which gives the floor of 1; onLayout
                // recomputes the value once the view has a size. A 720 px view over 12 units gives
                // 60.
                this.pixelsPerUnit = Math.max(getMeasuredWidth() * 1f / newPeriod.count, 1f);
            }

            switch (newPeriod) {
                case MONTH:
                case THREE_MONTHS:
                case DAY:
                    // DAY, MONTH and THREE_MONTHS accept entries up to 3 units away; every other
                    // period accepts 1.
                    this.highlightRange = 3 * 1;
                    break;
                default:
                    this.highlightRange = 1;
                    break;
            }
        }
    }

    /**
     * Entry point for new data. It applies the period first, so any reset happens before streams
     * are loaded. It then updates the axis label flags and offsets only when they change, loads
     * the streams for the current period, and finally passes axisCount to both y axes.
     */
    public void setGraph(SuperGraph graph, int axisCount, boolean force) {
        GraphPeriod graphPeriod = graph.getPeriod();
        setPeriod(graphPeriod, graph.getPeriodPage(),
                graphPeriod == GraphPeriod.LIVE
                        ? graph.getLiveStartTs()
                        : graph.getHistoryStartTs());

        // x labels show when forced, or when enabled and the graph either has data or is not live;
        // y labels also need data unless forced.
        boolean updateXAxis = force
                || graph.isXAxisValues() && (!graph.isEmpty() || graphPeriod != GraphPeriod.LIVE);

        boolean updateYAxis = force || graph.isYAxisValues() && !graph.isEmpty();

        com.zenbefen.a.d.i leftAxis = getAxisLeft();
        com.zenbefen.a.d.i rightAxis = getAxisRight();

        if (updateXAxis != xAxisValues || updateYAxis != yAxisValues) {
            yAxisValues = updateYAxis;
            xAxisValues = updateXAxis;

            leftAxis.c(yAxisValues);
            rightAxis.c(yAxisValues);

            com.zenbefen.a.d.h xAxis = getXAxis();
            xAxis.c(xAxisValues);

            updateViewPortOffsets();

            invalidate();
        }

        ArrayList<GraphDataStream> streams = graph.getDataStreams();

        // this.period was just set by setPeriod above.
        if (this.period == GraphPeriod.LIVE) {
            updateLiveStreams(streams);

            long liveStartTs = graph.getLiveStartTs();
            // Reconfigures only when the live origin differs from the formatter's, so repeated
            // live updates do not redo the setup.
            if (liveStartTs != xAxisFormatter.getOrigin()) {
                Context context = getContext();

                xAxisFormatter.configure(context, this.period, liveStartTs);
                renderer.setPeriod(context, this.period, liveStartTs);
            }
        } else {
            long periodStartTs = graph.getPeriodStart();
            // Stored before updateHistory so the gesture checks use the current start.
            periodStart = periodStartTs;

            updateHistory(streams, periodStartTs);
            xAxisFormatter.setOrigin(graph.getHistoryStartTs());
            renderer.setBaseTime(graph.getHistoryStartTs());
        }

        leftAxis.a(axisCount, true);
        rightAxis.a(axisCount, true);
    }

    public com.zenbefen.a.j.d_2 getOnChartValueSelectedListener() {
        return L;
    }

    public SuperGraphAxisData getStreamHelper() {
        return streamHelper;
    }

    public boolean isTouchInputEnabled() {
        return I;
    }

    /**
     * Ends any highlight, empties both groups and streamHelper, runs the data refresh steps,
     * redraws and resets the x and y axis values; a goal line, when present, gets d(false).
     * setPeriod calls this on every period or page change.
     */
    public void resetChart() {
        endHighlight();

        clearData();
        streamHelper.clear();

        lineData.b();
        barData.b();
        chartData.b();
        h();

        invalidate();

        com.zenbefen.a.d.h xAxis = getXAxis();
        xAxis.a(0f);
        xAxis.a(1, true);
        xAxis.t();

        com.zenbefen.a.d.i left = getAxisLeft();
        com.zenbefen.a.d.i right = getAxisRight();
        left.a(0f);
        right.a(0f);

        if (goalLine != null) {
            goalLine.d(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputes the snapping tolerance after a size change; live mode keeps 1. A 1080 px view
        // over 24 units gives 45.
        if (changed && period != null && period != GraphPeriod.LIVE) {
            this.pixelsPerUnit = Math.max(getMeasuredWidth() * 1f / period.count, 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In live mode the detector and highlight tracking are skipped, so long press highlights
        // and swipes happen only for history periods.
        if (period != GraphPeriod.LIVE) {
            detector.onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recorded after the detector sees the event; the long press callback fires
                    // later and reads this value.
                    touchX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    if (highlightActive) {
                        updateHighlight(event.getX());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Lets parents intercept again and ends the highlight however the gesture
                    // finishes.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    endHighlight();
                    break;
            }
        }

        // While a highlight is active the event is consumed here and the base onTouchEvent never
        // sees it.
        return highlightActive ? true : super.onTouchEvent(event);
    }

    /**
     * Must run after construction, since it configures renderer, streamHelper and both axis
     * renderers built in initChart. It also sets themeHelper, which styleDataSet and
     * hasDataChanged need for special colors. The alpha values only reach sets built afterwards,
     * because styleDataSet is called from createDataSet.
     */
    public void setAppTheme(AppTheme appTheme) {
        themeHelper = new ThemePalette(appTheme);

        ThemeManager themeManager = ThemeManager.getInstance();

        SuperGraphStyle style = appTheme.widget.superGraph;

        Context context = getContext();

        renderer.applyTheme(context, appTheme, style);
        streamHelper.setTheme(appTheme, context.getString(R.string.prompt_false),
                context.getString(R.string.prompt_true));

        // goal line
        TextStyle textStyle = appTheme.getTextStyle(style.getGoalTextStyle());
        textTypeface = themeManager
                .getTypeface(context, appTheme.getFont(textStyle.getFontName()));
        textSize = textStyle.getSize();
        textColor = appTheme.parseColor(textStyle);
        goalLineColor = appTheme.parseColor(style.getGoalLineColor());
        goalTintColor = appTheme.parseColor(style.getGoalTintColor(), style.getGoalTintAlpha());

        // Style fractions from 0 to 1 are scaled to 0 to 255 and truncated; 0.5 gives 127.
        areaAlpha = (int) (style.getAreaAlpha() * 255);
        barAlpha = (int) (style.getBarAlpha() * 255);
        binaryFillAlpha = (int) (style.getBinaryFillAlpha() * 255);

        float[] gradientFillAlpha = style.getGradientFillAlpha();
        // Any other length keeps the previous stop alphas.
        if (gradientFillAlpha != null && gradientFillAlpha.length == 3) {
            for (int i = 0; i < 3; i++) {
                gradientAlphas[i] = (int) (gradientFillAlpha[i] * 255);
            }
        }

        int backgroundColor = appTheme.parseColor(appTheme.widget.getBackgroundColor());

        // Both axis renderers take the widget background color as their stroke color.
        leftRenderer.setStrokeColor(backgroundColor);
        rightRenderer.setStrokeColor(backgroundColor);

        TextStyle yAxisTextStyle = appTheme.getTextStyle(style.getAxisTextStyle());
        com.zenbefen.a.d.i leftAxis = getAxisLeft();
        leftAxis.c(appTheme.parseColor(yAxisTextStyle));
        leftAxis.f(yAxisTextStyle.getSize());
        leftAxis.a(themeManager
                .getTypeface(context, appTheme.getFont(yAxisTextStyle.getFontName())));

        com.zenbefen.a.d.i rightAxis = getAxisRight();
        rightAxis.c(appTheme.parseColor(yAxisTextStyle));
        rightAxis.f(yAxisTextStyle.getSize());
        rightAxis.a(themeManager
                .getTypeface(context, appTheme.getFont(yAxisTextStyle.getFontName())));

        // The x axis copies y() and w() from the right axis along with the y axis text size.
        com.zenbefen.a.d.h xAxis = getXAxis();
        xAxis.c(rightAxis.y());
        xAxis.f(yAxisTextStyle.getSize());
        xAxis.a(rightAxis.w());

        // When a goal line exists it takes the text and line colors, and the tint color goes
        // through setIndex after a cast to SuperGraphIndexHolder.
        if (goalLine != null) {
            goalLine.c(textColor);
            goalLine.a(textTypeface);
            goalLine.f(textSize);
            goalLine.b(goalLineColor);
            ((SuperGraphIndexHolder) goalLine).setIndex(goalTintColor);
        }
    }

    public void setDefaultXLabelsCount(int count) {
        this.xLabelCount = count;
        // labelStep follows the live window: 30 units over 5 labels gives 6. This is integer
        // division, and a count of 0 throws ArithmeticException.
        this.labelStep = this.visibleRangeLive / count;
    }

    public void setHighlightBarView(View view) {
        this.highlightView = view;
    }

    @Override
    public void setOnChartValueSelectedListener(com.zenbefen.a.j.d_2 l) {
        // A listener of another type still reaches the base class but leaves highlightListener
        // unchanged, including any earlier SuperGraphListener.
        super.setOnChartValueSelectedListener(l);
        if (l instanceof SuperGraphListener) {
            this.highlightListener = (SuperGraphListener) l;
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        if (I != enabled) {
            endHighlight();
        }
        super.setTouchEnabled(enabled);
    }

    public void setVisibleRangeLive(int range) {
        this.visibleRangeLive = range;
        // Integer division: 30 / 5 = 6 and 7 / 5 = 1, while a range below xLabelCount gives 0,
        // which updateLiveStreams divides by.
        this.labelStep = range / xLabelCount;
    }

    /**
     * Adds the callbacks the chart uses for highlight misses, swipes and highlight start to the
     * base value listener.
     */
    public interface SuperGraphListener extends com.zenbefen.a.j.d_2 {

        /**
         * Receives the group position within chartData and the set's index within that group, when
         * no entry lies near the touch or the closest one is beyond highlightRange.
         */
        void onHighlightNotFound(int dataStreamIndex, int datasetIndex);

        /**
         * Called when a scroll moves right, or a fling passes the distance and speed checks, while
         * the view is at the period start.
         */
        void onSwipeRequested();

        /**
         * Called at the start of each highlight, after dragging has been disabled.
         */
        void onHighlightStarted();

    }

}
