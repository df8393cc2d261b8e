/*
 * Line chart for streaming data that defers showing new data while a touch is in progress, then
 * applies it and scrolls to the newest point. setData only records pendingData. A refresh is
 * queued by touch release or updateAxisAndHighlight; it blocks on touchDelayTimer in an executor
 * thread and then posts to a main-looper TaskScheduler, which sets the data, recomputes zoom
 * limits, scrolls and redraws. ACTION_DOWN counts the timer up. It is released immediately when
 * the last point is visible or the touch is cancelled, otherwise five seconds later. visibleRange
 * is kept between refreshes and recomputed only after a pinch.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbefen.android.widget.dashboard.views.graph.CountingSemaphore;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorrarix.poster.TaskScheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RealtimeLineChart extends LineChart {
    /**
     * Posts refresh steps to the main looper, so executor threads never change the chart directly.
     */
    private TaskScheduler mainHandler;

    /**
     * Refreshes block in acquire. countUp comes from ACTION_DOWN, and release comes from lift,
     * cancel or the five-second delay.
     */
    private final CountingSemaphore touchDelayTimer = new CountingSemaphore(0);
    /**
     * Runs the five-second delay tasks and is replaced by a new pool whenever the release is
     * immediate.
     */
    private ExecutorService delayExecutor = Executors.newCachedThreadPool();
    /**
     * Its threads just wait on the timer and post the refresh to mainHandler.
     */
    private ExecutorService updateExecutor = Executors.newCachedThreadPool();

    /**
     * Most recent setData argument, shown only when a refresh executes; newer calls overwrite data
     * not yet applied.
     */
    private LineData pendingData;
    /**
     * Count of x slots shown after each refresh: 35 initially and after a double tap.
     */
    private double visibleRange = 35.0;
    /**
     * Raised by onChartScale and cleared once updateVisibleRange has read the new zoom.
     */
    private boolean scaleChanged = false;

    public RealtimeLineChart(Context context) {
        super(context);
    }

    public RealtimeLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Derives the visible slot count from the zoom as max(count, 35) / scaleX. For example, 70
     * slots at scaleX 2 give 35; without data the base stays 35.
     */
    private void updateVisibleRange() {
        if (scaleChanged) {
            int fixed = 35;
            boolean b = getData() != null && getXValCount() > fixed;
            visibleRange = (b ? getXValCount() : fixed) / getScaleX();
            scaleChanged = false;
        }
    }

    private void applyZoomLimits() {
        updateMinScale();
        updateMaxScale();
        applyZoom();
    }

    /**
     * Fully zoomed out, the view shows at most 70 slots; for example, 210 slots give a minimum
     * scale of 3.
     */
    private void updateMinScale() {
        ViewPortHandler viewPortHandler = getViewPortHandler();
        viewPortHandler.setMinimumScaleX(getXValCount() / 70f);
    }

    /**
     * Fully zoomed in, the view still shows 35 slots; for example, 210 slots give a maximum scale
     * of 6.
     */
    private void updateMaxScale() {
        ViewPortHandler viewPortHandler = getViewPortHandler();
        viewPortHandler.setMaximumScaleX(getXValCount() / 35f);
    }

    /**
     * The factor passed to zoom is relative, so the wanted absolute scale max(count, 35) /
     * visibleRange is divided by scaleX. For example, 210 slots, visibleRange 35 and scaleX 3 give
     * a factor of 2.
     */
    private void applyZoom() {
        int fixed = 35;
        boolean b = getXValCount() > fixed;
        double scale = (b ? getXValCount() : fixed) / visibleRange / getScaleX();
        zoom((float) scale, 1f, getXValCount(), -getHeight() / 2f);
    }

    /**
     * Chooses the left edge that puts the newest point at the right edge: valueCount - 0.5 when
     * trailing slots are empty, else the slot count. For example, 80 slots, 50 values and
     * visibleRange 35 give 14.5.
     */
    private void scrollToLatest() {
        int count = getXValCount();
        boolean b = getValueCount() < getXValCount();
        float i = (b ? getValueCount() - 0.5f : count) - (float) visibleRange;
        moveViewToX(i);
    }

    @Override
    protected void init() {
        super.init();

        mainHandler = new TaskScheduler(Looper.getMainLooper());

        // Only two gestures matter: a double tap restores 35 slots and jumps to the latest point,
        // and a pinch flags scaleChanged so the next refresh keeps the user's zoom.
        setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent e, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent e, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                visibleRange = 35;
                zoom((float) (getXValCount() / 35.0 / getScaleX()), 1, getXValCount(), -getHeight() / 2f);
                scrollToLatest();
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                scaleChanged = true;
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });

        // Swaps in LineHighlightRenderer so highlights appear as filled dots.
        mRenderer = new LineHighlightRenderer(this, mAnimator, mViewPortHandler);

        setHighlightPerDragEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled touch bypasses the timer bookkeeping.
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Lets the parent intercept again after the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                // Queues a refresh that blocks until released and then sets pendingData on the
                // main thread; the finally block posts even after an interrupt.
                updateExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            touchDelayTimer.acquire();
                        } catch (InterruptedException ignore) {
                        } finally {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateVisibleRange();
                                    RealtimeLineChart.super.setData(pendingData);
                                    applyZoomLimits();

                                    scrollToLatest();

                                    invalidate();
                                }
                            });
                        }
                    }
                });

                //last value selected or value will be displayed
                boolean last = (getValueCount() < getXValCount()
                        && getLowestVisibleXIndex() <= getValueCount() - 1 - 0
                        && getValueCount() - 1 <= getHighestVisibleXIndex()
                        || getHighestVisibleXIndex() == getXValCount() - 1);
                // last holds when empty trailing slots exist and the last point is inside the
                // view, or when the view reaches the final slot. For example, 80 slots, 50 values
                // and a visible span of 20..55 make it true.
                if (last) {
                    // The newest point is visible, so the release is immediate and the delay pool
                    // starts fresh.
                    delayExecutor.shutdown();
                    delayExecutor = Executors.newCachedThreadPool();
                    touchDelayTimer.release();
                } else {
                    // An older part of the data is in view, so the scroll back to the latest waits
                    // five seconds; an interrupt still releases through finally.
                    delayExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException ignore) {
                            } finally {
                                touchDelayTimer.release();
                            }
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from stealing the drag, and counts up so refreshes hold until
                // the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(true);

                touchDelayTimer.countUp();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                //todo think about updating chart on external event
                getParent().requestDisallowInterceptTouchEvent(false);

                // A cancelled or outside touch gets no ACTION_UP, so the release happens here.
                delayExecutor.shutdown();
                delayExecutor = Executors.newCachedThreadPool();
                touchDelayTimer.release();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setData(LineData dataToSet) {
        // Stores without calling super; the chart shows this data only after a refresh task.
        this.pendingData = dataToSet;
    }

    /**
     * Moves yAxis ranges and highlights value according to it.
     *
     * @param min
     * @param max
     * @param highlights
     */
    public void updateAxisAndHighlight(float min, float max, final Highlight[] highlights) {
        // The axis bounds change now, while the data and highlights follow after the timer allows
        // and the main thread runs the post.
        getAxisLeft().setAxisMinValue(min);
        getAxisLeft().setAxisMaxValue(max);

        updateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    touchDelayTimer.acquire();
                } catch (InterruptedException ignore) {
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reading visibleRange first uses the zoom from before the new data.
                            // Limits and scroll then use the new slot count, and highlights come
                            // after setData so they apply to the current data.
                            updateVisibleRange();
                            RealtimeLineChart.super.setData(pendingData);
                            applyZoomLimits();

                            scrollToLatest();

                            highlightValues(highlights);

                            invalidate();
                        }
                    });
                }
            }
        });
    }
}
