/*
 * Routes dashboard touch events and turns gestures into dashboard actions. handleTouch gives
 * events to dashboard.layoutController while its frame is visible and to dashboard.dragHelper
 * during a drag, both only when dragging is enabled. Every other event goes to a
 * GestureDetectorCompat whose listener handles flings, long presses, scrolls and taps. Vertical
 * scrolls and taps over the DEVICE_TILES widget reach its tile RecyclerView first. The listener's
 * only state is a horizontal-scroll sum, which onDown and vertical scrolls reset.
 */
package com.zenbefen.android.widget.dashboard;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.utils.ProjectUtils;

class DashboardTouchHandler {

    private DashboardLayout dashboard;
    private GestureDetectorCompat gestureDetector;
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Horizontal scroll distance summed since the last down or vertical scroll; the compound
        // assignment truncates the running sum to int on each addition.
        private int accumulatedScroll = 0;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Vertical flings above 200 px/s take priority and are passed on negated, so an upward
            // fling (negative velocity) becomes a positive scroll amount. Horizontal flings above
            // 100 px/s report an edge. Slower flings return false, so the detector treats them as
            // unhandled.
            if (Math.abs(velocityY) > 200) {
                int scrollY = (int) -velocityY;
                dashboard.flingScroll(scrollY);
            } else if (Math.abs(velocityX) > 100) {
                dashboard.notifyEdgeReached(velocityX < 0);
            } else {
                return false;
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = dashboard.findViewAt(e);
            if (view != null) {
                dashboard.dragHelper.startDrag(view, e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The dominant axis decides the branch; equal distances count as horizontal.
            if (Math.abs(distanceY) > Math.abs(distanceX)) { //Y scroll
                accumulatedScroll = 0;

                Widget tilesWidget =
                        ProjectUtils.findFirstWidgetByType(dashboard.getWidgets(), WidgetType.DEVICE_TILES);

                int scrollY = (int) distanceY;
                if (tilesWidget != null) {
                    View tilesView = dashboard.findWidgetView(tilesWidget.getId());

                    if (tilesView != null) {
                        // Adding the scroll offset converts the touch Y into scrolled-content
                        // coordinates, where the tile view's top and bottom are compared.
                        float y = dashboard.getScrollView().getScrollY() + e2.getY();

                        if (y >= tilesView.getTop() && y < tilesView.getBottom()) {
                            RecyclerView listView = (RecyclerView) tilesView.findViewById(AppResources.ViewIds.tiles);
                            GridLayoutManager layoutManager = (GridLayoutManager) listView.getLayoutManager();
                            // The tile list takes the scroll only while it can still move that
                            // way: toward the start when the first completely visible position is
                            // above 0, or toward the end when the last item is not completely
                            // visible. Otherwise the scroll falls through to the dashboard, so the
                            // page moves on once the list reaches an end.
                            if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0 && scrollY < 0 ||
                                    layoutManager.findLastCompletelyVisibleItemPosition() < listView.getAdapter().getItemCount() - 1 && scrollY > 0) {
                                listView.scrollBy(0, scrollY);
                                return true;
                            }
                        }
                    }
                }

                dashboard.scrollBy(0, scrollY);
            } else { //X scroll
                accumulatedScroll += distanceX;
                // After more than 20 px in either direction, every further horizontal event
                // reports an edge until the sum is reset; the sum is not cleared after reporting.
                if (Math.abs(accumulatedScroll) > 20) {
                    dashboard.notifyEdgeReached(distanceX > 0);
                }
            }
            return true;
        }

        // Returning true marks the down as consumed, so the rest of the gesture keeps arriving.
        @Override public boolean onDown(MotionEvent e) {
            accumulatedScroll = 0;
            return true;
        }

        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
            Widget tilesWidget =
                    ProjectUtils.findFirstWidgetByType(dashboard.getWidgets(), WidgetType.DEVICE_TILES);

            if (tilesWidget != null) {
                View tilesView = dashboard.findWidgetView(tilesWidget.getId());
                if (tilesView != null) {
                    float y = dashboard.getScrollView().getScrollY() + e.getY();

                    int tilesViewTop = tilesView.getTop();
                    if (y >= tilesViewTop && y < tilesView.getBottom()) {
                        RecyclerView listView = (RecyclerView) tilesView.findViewById(AppResources.ViewIds.tiles);
                        // Subtracting the tile view's top turns content Y into the list's own
                        // coordinates; a tile found there is clicked and the dashboard never sees
                        // the tap.
                        View tileItemView =
                                listView.findChildViewUnder(e.getX(), y - tilesViewTop);

                        if (tileItemView != null) {
                            tileItemView.performClick();
                            return true;
                        }
                    }
                }
            }

            dashboard.handleTouch(e);
            return true;
        }
    };

    DashboardTouchHandler(DashboardLayout dashboard) {
        this.dashboard = dashboard;
        this.gestureDetector = new GestureDetectorCompat(dashboard.getContext(), gestureListener);
        this.gestureDetector.setOnDoubleTapListener(gestureListener);
        this.gestureDetector.setIsLongpressEnabled(true);
    }

    public boolean handleTouch(MotionEvent event) {
        // The resize frame, then an active drag, take priority over gesture detection, but only
        // while dragging is enabled.
        if (dashboard.isDragEnabled()) {
            if (dashboard.layoutController.isFrameVisible()) {
                return dashboard.layoutController.handleTouch(event);
            } else if (dashboard.dragHelper.isDragging()) {
                return dashboard.dragHelper.onTouchEvent(event);
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

}
