/*
 * Resizes a dashboard widget by dragging the handles of a ResizeFrame laid over it. attachFrame
 * must run first; it creates the hidden frame. selectWidget checks that the widget can be resized,
 * places and sizes the frame in pixels from grid cells, and blocks parent interception.
 * handleTouch picks a handle on down and turns pixel drags into cell changes. It commits each
 * change only if dashboard.tabManager accepts it, then rebinds the widget view. Up or cancel hands
 * off to a resize animation. hideFrame ends the session, reports the end and updates the dashboard
 * rows.
 */
package com.zenbefen.android.widget.dashboard;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.ResizeSupport;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

class WidgetResizer {

    private DashboardLayout dashboard;
    /**
     * Id of the widget being resized, or -1 when none is selected; handleTouch hides the frame
     * whenever it finds -1.
     */
    private int selectedWidgetId = -1;
    private ResizeFrame frame;
    /**
     * Per-selection limits in cells: minSize is the helper's display size and maxSize its default
     * size.
     */
    private Size minSize;
    private Size maxSize;
    /**
     * minSize converted to pixels at the current cell size, used to clamp the frame while
     * dragging.
     */
    private int minWidthPx;
    private int minHeightPx;
    //drag mode
    private int dragMode = Gravity.LEFT;
    //widget bounds in cell
    private Rect widgetBounds = new Rect();
    /**
     * Previous touch point; it is updated after every move, so each move applies only the delta
     * since the last event.
     */
    private int lastTouchY;
    private int lastTouchX;

    WidgetResizer(DashboardLayout dashboard) {
        this.dashboard = dashboard;

    }

    ResizeFrame getFrame() {
        return frame;
    }

    private void cacheWidgetBounds(Widget widget) {
        widgetBounds.left = widget.getX();
        widgetBounds.top = widget.getY();
        widgetBounds.right = widget.getX() + widget.getWidth();
        widgetBounds.bottom = widget.getY() + widget.getHeight();
    }

    public void selectWidget(int widgetId) {
        selectedWidgetId = widgetId;
        Widget widget = dashboard.getWidget(widgetId);
        // Any failed check resets the id to -1 and returns before the frame is touched, so no
        // resize session starts.
        if (widget == null) {
            selectedWidgetId = -1;
            return;
        }

        WidgetType widgetType = widget.getType();
        ResizeSupport resizeSupport = widgetType.getResizeSupport();
        if (resizeSupport == ResizeSupport.NONE) {
            selectedWidgetId = -1;
            return;
        }

        WidgetHelper helper = HelperRegistry.getInstance().getHelper(widgetType);
        minSize = helper.getDisplaySize();
        maxSize = helper.getDefaultSize();

        //check if widget resize is possible
        if (widget.getWidth() == minSize.getWidth() && widget.getHeight() == minSize.getHeight()) {
            if (resizeSupport == ResizeSupport.HORIZONTAL) {
                if (!dashboard.tabManager.hasHorizontalNeighbour(widget)) {
                    selectedWidgetId = -1;
                    return;
                }
            } else if (resizeSupport == ResizeSupport.VERTICAL) {
                if (!dashboard.tabManager.hasVerticalNeighbour(widget)) {
                    selectedWidgetId = -1;
                    return;
                }
            } else {
                if (!dashboard.tabManager.hasHorizontalNeighbour(widget)
                        && !dashboard.tabManager.hasVerticalNeighbour(widget)) {
                    selectedWidgetId = -1;
                    return;
                }
            }
        }

        // Keeps the parent from taking over touch events while the resize session lasts; hideFrame
        // re-allows this.
        dashboard.setDisallowIntercept(true);

        frame.setResizeSupport(resizeSupport);

        WidgetsGridLayout gridLayout = dashboard.getWidgetsLayout();
        //set position
        int widgetPxX = gridLayout.getCellX(widget.getX());
        int widgetPxY = gridLayout.getCellY(widget.getY());

        minWidthPx = minSize.getWidth() * gridLayout.getCellWidth();
        minHeightPx = minSize.getHeight() * gridLayout.getCellHeight();

        frame.setX(widgetPxX);
        // Grid Y is content-relative, so the scroll offset is subtracted to place the frame over
        // the widget as currently scrolled.
        frame.setY(widgetPxY - dashboard.getScrollView().getScrollY());

        //set dimensions
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        layoutParams.width = widget.getWidth() * gridLayout.getCellWidth();
        layoutParams.height = widget.getHeight() * gridLayout.getCellHeight();

        frame.setVisibility(View.VISIBLE);
        // The layout params were changed in place, so a layout pass is requested for the new size
        // to apply.
        frame.requestLayout();

        if (dashboard.getDashboardListener() != null) {
            dashboard.getDashboardListener().onResizeStart();
        }
    }

    public void applyTheme(AppTheme appTheme) {
        if (frame != null) {
            frame.applyTheme(appTheme);
        }
    }

    public boolean handleTouch(MotionEvent event) {
        //do nothing
        if (frame == null) {
            return false;
        }

        //hide frame if no widget is selected
        if (selectedWidgetId == -1) {
            hideFrame();
            return true;
        }

        Widget widget = dashboard.getWidget(selectedWidgetId);
        //hide frame if selected widget is not found
        if (widget == null) {
            hideFrame();
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;

                // Handles are tested in the order left, right, top, bottom, and the first hit
                // wins. A down anywhere else ends the session through hideFrame.
                if (frame.getLeftHandleRect().contains(x, y)) {
                    dragMode = Gravity.LEFT;
                    cacheWidgetBounds(widget);
                } else if (frame.getRightHandleRect().contains(x, y)) {
                    dragMode = Gravity.RIGHT;
                    cacheWidgetBounds(widget);
                } else if (frame.getTopHandleRect().contains(x, y)) {
                    dragMode = Gravity.TOP;
                    cacheWidgetBounds(widget);
                } else if (frame.getBottomHandleRect().contains(x, y)) {
                    dragMode = Gravity.BOTTOM;
                    cacheWidgetBounds(widget);
                } else {
                    hideFrame();
                }


                break;
            case MotionEvent.ACTION_MOVE:
                int newX = widget.getX();
                int newY = widget.getY();
                int newHeight = widget.getHeight();
                int newWidth = widget.getWidth();

                WidgetsGridLayout gridLayout = dashboard.getWidgetsLayout();
                int cellWidth = gridLayout.getCellWidth();
                int cellHeight = gridLayout.getCellHeight();

                ViewGroup.LayoutParams lp = frame.getLayoutParams();

                switch (dragMode) {
                    case Gravity.TOP: {
                        // Dragging up grows the frame. Below minimum height, the frame is clamped
                        // and its top is pinned so that its bottom stays on the cached bottom cell
                        // edge.
                        lp.height = lp.height + (lastTouchY - y);
                        if (lp.height < minHeightPx) {
                            lp.height = minHeightPx;

                            int maxCellY = gridLayout.getCellY(widgetBounds.bottom) - minHeightPx;
                            frame.setY(maxCellY - dashboard.getScrollView().getScrollY());
                        } else {
                            frame.setY(frame.getY() - (lastTouchY - y));
                        }

                        // Adding 0.8 before truncating snaps the top to the next row once it
                        // passes 20% into a row. With cellHeight 100 and no scroll, a top at 230
                        // gives 3.1, so row 3; a top at 210 gives 2.9, so row 2. The height is
                        // then capped at maxSize and the top recomputed, so the bottom never
                        // moves.
                        newY = (int) ((frame.getY() + dashboard.getScrollView().getScrollY()) / cellHeight + 0.8f);
                        newHeight = widgetBounds.bottom - newY;
                        //check if widget height is out of allowed set
                        newHeight = Math.min(newHeight, maxSize.getHeight());
                        newY = widgetBounds.bottom - newHeight;
                        break;
                    }
                    case Gravity.RIGHT: {
                        lp.width = lp.width + (x - lastTouchX);
                        if (lp.width < minWidthPx) {
                            lp.width = minWidthPx;
                        }

                        // Truncating division counts only whole cells: a 290 px frame with 100 px
                        // cells is 2 cells wide.
                        newWidth = lp.width / cellWidth;
                        //check if widget width is out of allowed set
                        newWidth = Math.min(newWidth, maxSize.getWidth());
                        break;
                    }
                    case Gravity.LEFT: {
                        lp.width = lp.width + (lastTouchX - x);
                        if (lp.width < minWidthPx) {
                            lp.width = minWidthPx;

                            // Below minimum width, the frame's left edge is pinned so its right
                            // side stays on the cached right cell edge.
                            int maxCellX = gridLayout.getCellX(widgetBounds.right) - minWidthPx;
                            frame.setX(maxCellX);
                        } else {
                            frame.setX(frame.getX() - (lastTouchX - x));
                        }

                        // Uses the same 0.8 snapping as the top edge, on the frame's X.
                        newX = (int) (frame.getX() / cellWidth + 0.8f);
                        newWidth = widgetBounds.right - newX;
                        //check if widget width is out of allowed set
                        newWidth = Math.min(newWidth, maxSize.getWidth());
                        newX = widgetBounds.right - newWidth;
                        break;
                    }
                    case Gravity.BOTTOM: {
                        lp.height = lp.height + (y - lastTouchY);
                        if (lp.height < minHeightPx) {
                            lp.height = minHeightPx;
                        }

                        newHeight = lp.height / cellHeight;
                        //check if widget height is out of allowed set
                        newHeight = Math.min(newHeight, maxSize.getHeight());
                        break;
                    }
                }

                // The frame always follows the finger in pixels, even when the cell size below is
                // unchanged or rejected.
                frame.requestLayout();

                // The widget model changes only when the cell bounds differ, stay at or above
                // minSize, and tabManager.tryResize accepts them; otherwise the frame moves while
                // the widget stays put.
                if (newX != widget.getX()
                        || newY != widget.getY()
                        || newHeight != widget.getHeight()
                        || newWidth != widget.getWidth()) {
                    //do not resize widget below min size
                    if (newHeight >= minSize.getHeight()
                            && newWidth >= minSize.getWidth()
                            && dashboard.tabManager.tryResize(widget, newX, newY, newWidth, newHeight)) {
                        widget.setX(newX);
                        widget.setY(newY);
                        widget.setWidth(newWidth);
                        widget.setHeight(newHeight);

                        //update view
                        View view = dashboard.findWidgetView(widget.getId());
                        if (view != null) {
                            dashboard.bindWidgetView(view, widget);
                        }
                    }
                }

                lastTouchX = x;
                lastTouchY = y;
                break;
            // A release or outside touch also reports a click on the widget before the resize
            // animation; a cancel skips the click.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                if (dashboard.getDashboardListener() != null) {
                    dashboard.getDashboardListener().onWidgetClicked(widget);
                }
                editSelectedWidget();
                break;
            case MotionEvent.ACTION_CANCEL:
                editSelectedWidget();
                break;
            default:
                break;
        }
        return true;
    }

    private void editSelectedWidget() {
        Widget widget = dashboard.getWidget(selectedWidgetId);
        if (widget == null) {
            hideFrame();
            return;
        }

        // The animator, not this class, carries the session on after release.
        dashboard.setAnimator(DashboardAnimator.resizeAnimation(dashboard, widget));
    }

    private void hideFrame() {
        // onResizeEnd is reported only if the frame was visible, so repeated hides do not notify
        // twice. This needs attachFrame to have run.
        if (frame.getVisibility() == View.VISIBLE) {
            if (dashboard.getDashboardListener() != null) {
                dashboard.getDashboardListener().onResizeEnd();
            }
        }

        frame.setVisibility(View.INVISIBLE);
        selectedWidgetId = -1;

        // After a resize the row count is recomputed, so the grid may grow or shrink to fit.
        dashboard.updateRows(dashboard.getBestRowsCount(), false);
        dashboard.setDisallowIntercept(false);
    }

    public void attachFrame() {
        //init resize frame
        frame = new ResizeFrame(dashboard.getContext());
        frame.setVisibility(View.INVISIBLE);
        dashboard.addView(frame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public boolean isFrameVisible() {
        return frame != null && frame.getVisibility() == View.VISIBLE;
    }

    public void reset() {
        hideFrame();
    }

    public void release() {
    }
}
