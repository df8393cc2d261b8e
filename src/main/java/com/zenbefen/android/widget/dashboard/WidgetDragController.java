/*
 * Drives dragging a dashboard widget: startDrag records the widget's id and size and starts a
 * pick-up animation, onTouchEvent turns each move into incremental deltas for onDragMove, and
 * onDragEnd chooses between delete, swap, grid drop and return. A floating dragView, created by
 * init, stands in for the widget while it moves. Its position is converted to grid cells, checked
 * against layout.tabManager, and the accepted cell is highlighted on the grid background. Tasks
 * posted on layout.lock switch tabs after 1500 ms of hovering over the tab strip and, with side
 * switching on, create a widget after a 2500 ms hold over the left half above the top. Drop and
 * return animations end in listeners that hide dragView, show the real child view and recompute
 * rows; widgetId -1 marks that no drag is active.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;

/**
 * Works on the single DashboardLayout given at construction, reading and changing its views,
 * occupancy grid, scheduler and listener directly.
 */
class WidgetDragController {

    /**
     * Floating copy shown under the finger; null until init runs, and startDrag and onTouchEvent
     * do nothing without it.
     */
    RoundedWidgetLayout dragView;
    /**
     * Last grid cell that findPosition accepted during this drag, encoded as row * 8 + column
     * (cell 19 is row 2, column 3); -1 means none, and onDragEnd falls back to it when the drop
     * point itself is rejected.
     */
    private int activeCell = -1;

    /**
     * Id of the dragged widget, or -1 when no drag is active; isDragging and the drop paths rely
     * on that sentinel.
     */
    private int widgetId = -1;
    /**
     * Size of the dragged widget in the units Widget.getWidth/getHeight report, copied at drag
     * start and used only to decide on and size the shrink animation.
     */
    private int widgetWidth;
    private int widgetHeight;

    /**
     * Tab that the pending switch will open, chosen by updateTabHover and read by applyTabSwitch.
     */
    private int tabIndex;
    /**
     * Uptime in milliseconds when a tab switch was scheduled; 0 means none is pending, which lets
     * updateTabHover post the switch only once per hover.
     */
    private long tabSwitchTime = 0;
    private final Runnable tabSwitchTask = new Runnable() {
        @Override
        public void run() {
            applyTabSwitch();
        }
    };

    /**
     * Non-null while an auto-scroll animation exists, so autoScroll starts a new one only after
     * cancelScrollAnimation has cleared it.
     */
    private ObjectAnimator scrollAnimator;
    /**
     * Scale-and-fade set last started on dragView, kept so it can be cancelled before the next one
     * or before drop animations.
     */
    private AnimatorSet scaleAnimator;

    private DashboardLayout layout;
    /**
     * Pointer position of the previous touch event, updated on every move so that deltas are
     * incremental.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * True while holdTimeoutTask is posted; canSwap refuses to swap while it is set.
     */
    private boolean holdPending = false;
    private final Runnable holdTimeoutTask = new Runnable() {
        @Override
        public void run() {
            applyHoldMove();
        }
    };
    /**
     * When true, a drop above the top edge deletes only on the right half; the left half instead
     * swaps or, after a hold, creates a widget.
     */
    private boolean sideSwitchEnabled = false;
    /**
     * Whether dragView is in its shrunk state, so animateScale runs each direction once per
     * transition.
     */
    private boolean scaled = false;

    WidgetDragController(DashboardLayout layout) {
        this.layout = layout;
    }

    //-----------------------------------------------------------------------//
    //-------------------------- WIDGET MANIPULATION ------------------------//
    //-----------------------------------------------------------------------//

    public void init() {
        // Must run before any drag: it creates the invisible, disabled dragView and adds it to the
        // layout at wrap-content size, with child clipping turned off.
        Context context = layout.getContext();
        dragView = new RoundedWidgetLayout(context);
        dragView.setClipChildren(false);
        dragView.setEnabled(false);
        dragView.setVisibility(View.INVISIBLE);
        layout.addView(dragView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public void applyTheme(AppTheme appTheme) {
        dragView.applyTheme(appTheme);
    }

    void setSideSwitchEnabled(boolean enabled) {
        this.sideSwitchEnabled = enabled;
    }

    /**
     * Consumes every event once dragView exists, even when no drag is active. A move is turned
     * into a delta from the previous event, so x going from 100 to 112 gives deltaX 12; up, cancel
     * and outside all end the drag.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (dragView != null) {
            handled = true;

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    float deltaX = event.getX() - touchStartX;
                    float deltaY = event.getY() - touchStartY;
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    onDragMove(deltaX, deltaY);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    onDragEnd();
                    break;
                }
            }

        }

        return handled;
    }

    public boolean isDragging() {
        return dragView != null && widgetId != -1;
    }

    /**
     * Aborts without animation: clears the cell highlight, hides dragView and shows the original
     * widget view again before dropping the id.
     */
    public void cancelDrag() {
        layout.getGridBackground().disableActive();
        dragView.setVisibility(View.GONE);

        if (widgetId != -1) {
            View widgetView = layout.findWidgetView(widgetId);
            if (widgetView != null) {
                widgetView.setVisibility(View.VISIBLE);
            }
        }
        widgetId = -1;
    }

    public void release() {
    }

    /**
     * Begins only when dragView exists and the layout allows dragging; a view id that resolves to
     * no widget leaves widgetId at -1.
     */
    public void startDrag(View widgetView, MotionEvent event) {
        if (dragView == null) return;
        if (!layout.isDragEnabled()) return;

        Widget widget = layout.getWidgetById(widgetView.getId());
        if (widget == null) {
            widgetId = -1;
            return;
        }

        widgetId = widget.getId();
        widgetWidth = widget.getWidth();
        widgetHeight = widget.getHeight();

        // Clears per-drag state left by an earlier drag.
        tabSwitchTime = 0;
        activeCell = -1;

        touchStartX = event.getX();
        touchStartY = event.getY();

        // Stops the layout from intercepting touches until onDragEnd or resetDrag turns this off
        // again.
        layout.setDisallowIntercept(true);
        layout.notifyWidgetClicked(widget);

        // Resets any alpha or scale left by an earlier shrink and raises dragView above the
        // widgets.
        dragView.setAlpha(1f);
        dragView.setScaleX(1f);
        dragView.setScaleY(1f);
        layout.bringChildToFront(dragView);
        layout.requestLayout();

        // Row count applied by the restore listener once the pick-up animation ends or is
        // cancelled; tab widgets get the smaller value.
        int extraRows = widget.getType() == WidgetType.TABS ? 9 : 90;

        layout.setAnimator(
                DashboardAnimator.pickUpAnimation(layout,
                        widgetView,
                        widget,
                        createRestoreListener(extraRows)));
    }

    /**
     * Receives the incremental delta of one move. It scrolls if needed, reports the drag, arms or
     * disarms the hold task and moves dragView. It then converts the view's top-left to a grid
     * cell and either highlights that cell or, when nothing fits, checks tab hover and sets the
     * side or delete mode.
     */
    private void onDragMove(float x, float y) {
        Widget dragWidget = layout.getWidget(widgetId);
        if (dragWidget == null) return;

        WidgetGridOccupancy gridOccupancy = layout.tabManager;
        WidgetsGridLayout widgetsLayout = layout.getWidgetsLayout();
        ScrollView scrollView = layout.getScrollView();
        int cellHeight = widgetsLayout.getCellHeight();

        float dragViewY = dragView.getTranslationY();
        int dragViewHeight = dragView.getHeight();

        float newDragViewY = dragViewY + y;

        // Auto-scroll sees the prospective top edge, so scrolling starts as soon as this move
        // would bring the view near an edge.
        autoScroll(newDragViewY);

        float dragViewX = dragView.getTranslationX();
        int dragViewWidth = dragView.getWidth();

        float centerY = dragViewY + dragViewHeight / 2;
        // centerY and centerX are taken from the translation before this delta is applied; a
        // centre above the layout's top marks a drag out, which tryDropOutside later turns into a
        // delete or a swap.
        boolean deleteHint = centerY < 0;

        int centerX = (int) (dragViewX + dragViewWidth / 2);
        if (layout.getDashboardListener() != null) {
            layout.getDashboardListener().onWidgetDragged(dragWidget, deleteHint, centerX);
        }

        TaskScheduler scheduler = layout.lock;
        // Over the left half the hold task is posted once and fires after 2500 ms unless the
        // pointer reaches the right half, which removes it; below the top edge this block leaves
        // it untouched.
        if (deleteHint && sideSwitchEnabled) {
            if (centerX < layout.getMeasuredWidth() / 2) {
                if (!holdPending) {
                    scheduler.postDelayed(holdTimeoutTask, 2500);
                    holdPending = true;
                }
            } else {
                scheduler.removeCallbacks(holdTimeoutTask);
                holdPending = false;
            }
        }


        float newDragViewX = dragViewX + x;
        dragView.setTranslationX(newDragViewX);
        dragView.setTranslationY(newDragViewY);

        int cellWidth = widgetsLayout.getCellWidth();

        // Snapping uses the view's top-left plus its inset, adding scroll to Y so rows are in
        // content coordinates. Each axis rounds to the nearest cell: with cellWidth 100 and dragX
        // 260, 260 / 100 is 2 and the remainder 60 exceeds 50, so the column is 3.
        int border = dragView.getInset();
        int dragX = (int) (dragView.getX() + border);
        int offsetX = dragX % cellWidth;
        int dragY = (int) (dragView.getY() + scrollView.getScrollY() + border);
        int offsetY = dragY % cellHeight;


        int newDragY = (offsetY > cellHeight / 2 ? 1 : 0) + ((int) (dragView.getY() + scrollView.getScrollY() + border)) / cellHeight;
        int newDragX = (int) (dragView.getX() + border) / cellWidth + (offsetX > cellWidth / 2 ? 1 : 0);

        // A widget 8 cells wide spans the whole row, so column 0 is the only choice.
        if (dragWidget.getWidth() == 8) {
            newDragX = 0;
        }

        GridDrawable gridBackground = layout.getGridBackground();

        // The hover check here and the drop check in onDragEnd differ only in this last flag.
        int cell = gridOccupancy.findPosition(dragWidget, newDragX, newDragY, false);
        // An accepted cell is remembered in activeCell, highlighted at the widget's size, and
        // dragView goes back to mode 0.
        if (cell >= 0) {
            activeCell = cell;
            gridBackground.enableActive(activeCell, dragWidget.getWidth(), dragWidget.getHeight());
            widgetsLayout.postInvalidate();

            dragView.setMode(0);
        } else {
            // Tab hovering is checked only for non-tab widgets and only when the layout has tabs.
            if (dragWidget.getType() != WidgetType.TABS && layout.hasTabs()) {
                updateTabHover(dragWidget, dragViewX, dragViewY, dragViewWidth, dragViewHeight);
            }

            // Above the top edge, mode 2 marks the left half when side switching is on and mode 1
            // marks every other case; otherwise the mode set by updateTabHover stays.
            if (deleteHint) {
                if (sideSwitchEnabled && centerX < layout.getMeasuredWidth() / 2) {
                    dragView.setMode(2);
                } else {
                    dragView.setMode(1);
                }
            }

            // The highlight is kept when an earlier cell was accepted, so releasing over a
            // rejected spot can still drop at activeCell.
            if (activeCell == -1) {
                gridBackground.disableActive();
            }
            widgetsLayout.postInvalidate();
        }
    }

    /**
     * Ends the drag in a fixed order: pending tab and hold tasks are cancelled and the highlight
     * cleared before the outside drop is tried, and the grid math runs only if that drop was not
     * handled.
     */
    private void onDragEnd() {
        layout.setDisallowIntercept(false);

        Widget widget = layout.getWidget(widgetId);
        if (widget == null) return;

        WidgetsGridLayout widgetsLayout = layout.getWidgetsLayout();
        WidgetGridOccupancy gridOccupancy = layout.tabManager;
        ScrollView scrollView = layout.getScrollView();

        GridDrawable gridBackground = layout.getGridBackground();

        TaskScheduler scheduler = layout.lock;
        scheduler.removeCallbacks(tabSwitchTask);
        scheduler.removeCallbacks(holdTimeoutTask);
        holdPending = false;

        gridBackground.disableActive();

        if (tryDropOutside(widget)) return;

        // Unlike onDragMove, this uses translation rather than getX/getY and always adds the
        // scroll offset; the nearest-cell rounding is the same.
        float translateY = dragView.getTranslationY();
        translateY += scrollView.getScrollY();

        int cellWidth = widgetsLayout.getCellWidth();
        int cellHeight = widgetsLayout.getCellHeight();

        int border = dragView.getInset();
        int dragX = (int) (dragView.getTranslationX() + border);
        int offsetX = dragX % cellWidth;
        int offsetY = (int) (translateY + border) % cellHeight;

        int dropCellY = (offsetY > cellHeight / 2 ? 1 : 0) + (int) ((translateY + border) / cellHeight);
        int dropCellX = 0;
        // Full-width widgets (8 cells) keep column 0.
        if (widget.getWidth() < 8) {
            dropCellX = (int) ((dragView.getTranslationX() + border) / cellWidth) + (offsetX > cellWidth / 2 ? 1 : 0);
        }

        // A cell from findPosition is row * 8 + column, so cell 19 gives y 2 and x 3 below.
        int newCell = gridOccupancy.findPosition(widget, dropCellX, dropCellY, true);
        int tabId = widget.getTabId();
        int currentTabId = layout.getTabId();

        if (newCell >= 0) { //valid drop
            widget.setY(newCell / 8);
            widget.setX(newCell % 8);

            View childView;
            // The widget belongs to a tab other than the one shown: it takes the current tab id,
            // gets a new child view at the cell that stays hidden until the drop animation ends,
            // and is recorded in the occupancy grid.
            if (tabId != currentTabId && tabId != -1) {
                widget.setTabId(currentTabId);
                childView = layout.addWidgetAt(widget, newCell);
                childView.setVisibility(View.INVISIBLE);
                gridOccupancy.placeWidget(widget, newCell);
            } else {
                childView = layout.findWidgetView(widgetId);
            }

            animateDrop(childView, newCell);

            if (layout.getDashboardListener() != null) {
                layout.getDashboardListener().onWidgetMoved(widget);
            }
        } else { //invalid drop: use the last active cell or restore the old position
            // With no earlier accepted cell, the layout returns to the widget's own tab and
            // dragView animates back onto the real view, which stays hidden until the animation
            // listener shows it.
            if (activeCell == -1) {
                if (tabId != currentTabId && tabId != -1) {
                    //move back to the original tab
                    layout.setCurrentTab(tabId, true);
                }

                View childView = layout.findWidgetView(widgetId);
                if (childView != null) {
                    childView.setVisibility(View.INVISIBLE);
                    animateReturn(childView);
                }
            } else {
                // Otherwise the last accepted hover cell is used as if it were the drop point.
                widget.setY(activeCell / 8);
                widget.setX(activeCell % 8);

                View childView;
                if (currentTabId != tabId && tabId != -1) {
                    widget.setTabId(currentTabId);
                    childView = layout.addWidgetAt(widget, activeCell);
                    childView.setVisibility(View.INVISIBLE);
                    gridOccupancy.placeWidget(widget, activeCell);
                } else {
                    childView = layout.findWidgetView(widgetId);
                }
                animateDrop(childView, activeCell);

                if (layout.getDashboardListener() != null) {
                    layout.getDashboardListener().onWidgetMoved(widget);
                }
            }
        }

        layout.notifyWidgetChanged(widget);
    }

    /**
     * Returns true when a drop above the top edge was fully handled. Without side switching it
     * always deletes; with it, the right half deletes and the left half swaps through canSwap, and
     * a left-half drop that canSwap rejects returns false and falls through to the grid drop.
     */
    private boolean tryDropOutside(Widget widget) {
        float translationY = dragView.getTranslationY();
        int widgetHeight = dragView.getHeight();

        // widgetHeight here shadows the field and holds dragView's pixel height.
        float centerY = translationY + widgetHeight / 2;

        if (centerY < 0) {
            if (!sideSwitchEnabled) {
                // notifyDelete runs before finishReturn because finishReturn's resetDrag sets
                // widgetId to -1.
                notifyDelete(widgetId);
                finishReturn();

                if (layout.getDashboardListener() != null) {
                    layout.getDashboardListener().onWidgetDropOutside(widget);
                }
                return true;
            } else {
                int centerX = (int) (dragView.getTranslationX() + dragView.getWidth() / 2f);
                if (centerX > layout.getMeasuredWidth() / 2) {
                    //dropped on the right half
                    notifyDelete(widgetId);
                    finishReturn();

                    if (layout.getDashboardListener() != null) {
                        layout.getDashboardListener().onWidgetDropOutside(widget);
                    }

                    return true;
                } else if (canSwap(widget)) {
                    resetDrag();
                    hideDragView();

                    if (layout.getDashboardListener() != null) {
                        layout.getDashboardListener().onWidgetDropOutside(widget);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks the widget up again by id and reports it only if it still exists and a listener is
     * set.
     */
    private void notifyDelete(int id) {
        Widget widget = layout.getWidget(id);
        if (widget != null && layout.getDashboardListener() != null) {
            layout.getDashboardListener().onWidgetDelete(widget);
        }
    }

    /**
     * x, y, width and height are dragView's translation and pixel size. The centre of that box
     * must fall inside the tabs view, shifted by the scroll offset when the tabs live in the
     * scrolled content rather than in a separate tabs view.
     */
    private void updateTabHover(Widget widget, float x, float y, int width, int height) {
        Tabs tabs = layout.getTabs();
        if (tabs == null) return;

        View tabsView;
        if (layout.hasTabsView()) {
            tabsView = layout.tabsView;
        } else {
            tabsView = layout.findWidgetView(tabs.getId());
        }

        if (tabsView == null) return;

        RectF rectF = new RectF(x, y, x + width, y + height);

        int scrollY = layout.hasTabsView() ? 0 : layout.getScrollView().getScrollY();
        int top = tabsView.getTop() - scrollY;
        int bottom = tabsView.getBottom() - scrollY;

        boolean isOverTabs = rectF.centerY() > top && rectF.centerY() < bottom &&
                rectF.centerX() > tabsView.getLeft() &&
                rectF.centerX() < tabsView.getRight();

        // For tabs in the top row, the drag counts as over them only if its top is at most half
        // its height above the tabs' top.
        if (tabs.getY() == 0) {//tabs on the top
            if ((tabsView.getTop() - y) > height / 2) {
                isOverTabs = false;
            }
        }

        //scale down while over the tabs or above the top of the screen
        animateScale(isOverTabs || y < 0);

        // For a TabLayout, the hovered tab is the child of its first child whose left-to-right
        // range, shifted by the strip's horizontal scroll, contains the centre; no match keeps the
        // current tab.
        if (tabsView instanceof TabLayout) {
            if (isOverTabs) {
                if (tabSwitchTime == 0) {
                    TabLayout tabLayout = (TabLayout) tabsView;
                    ViewGroup tabsContainer = (ViewGroup) tabLayout.getChildAt(0);

                    int cCount = tabsContainer.getChildCount();

                    //check current tab
                    tabIndex = layout.getTabId();

                    int scrollX = tabLayout.getScrollX();
                    for (int i = 0; i < cCount; i++) {
                        View tabView = tabsContainer.getChildAt(i);
                        int centerX = (int) rectF.centerX();
                        int l = tabView.getLeft() - scrollX;
                        int r = tabView.getRight() - scrollX;
                        if (centerX >= l && centerX <= r) {
                            tabIndex = i;
                            break;
                        }
                    }

                    // A switch is scheduled only for a different tab and only when hasFreeSpace
                    // returns true; otherwise mode 3 is shown, nothing is posted, and
                    // tabSwitchTime stays 0 so the check repeats on the next move.
                    if (tabIndex != layout.getTabId()) {
                        boolean hasOccupiedWidgets = layout.tabManager.hasFreeSpace(widget, tabIndex);
                        if (hasOccupiedWidgets) {
                            tabSwitchTime = SystemClock.uptimeMillis();
                            layout.lock.postDelayed(tabSwitchTask, 1500);

                            dragView.setMode(0);
                        } else {
                            dragView.setMode(3);
                        }
                    }
                }

                // Alpha is 0.8 while over the tabs; leaving them resets the mode, the alpha and
                // any pending switch.
                dragView.setAlpha(0.8f);
            } else {
                dragView.setMode(0);

                tabSwitchTime = 0;
                layout.lock.removeCallbacks(tabSwitchTask);

                dragView.setAlpha(1f);
            }
        } else {
            // Without a TabLayout, the tabs view is split into equal slots: with width 600, left 0
            // and 3 tabs each slot is 200, so a centre at 450 picks tab 2. Unlike the branch
            // above, the switch is posted even when that slot is the current tab.
            if (isOverTabs) {
                if (tabSwitchTime == 0) {
                    int centerX = (int) rectF.centerX();

                    int tabWidth = tabsView.getWidth();
                    int left = tabsView.getLeft();
                    if (centerX >= left && centerX <= left + tabWidth) {
                        //check current tab
                        tabIndex = layout.getTabId();

                        int tabsCount = layout.getTabsCount();
                        int scrollX = tabWidth / tabsCount;
                        for (int i = 0; i < tabsCount; i++) {
                            int l = left + scrollX * i;
                            if (centerX >= l && centerX <= l + scrollX) {
                                tabIndex = i;
                                break;
                            }
                        }

                        boolean hasOccupiedWidgets = layout.tabManager.hasFreeSpace(widget, tabIndex);
                        if (hasOccupiedWidgets) {
                            tabSwitchTime = SystemClock.uptimeMillis();
                            layout.lock.postDelayed(tabSwitchTask, 1500);

                            dragView.setMode(0);
                        } else {
                            dragView.setMode(3);
                        }
                    }
                }

                dragView.setAlpha(0.8f);
            } else {
                dragView.setMode(0);

                tabSwitchTime = 0;
                layout.lock.removeCallbacks(tabSwitchTask);

                dragView.setAlpha(1f);
            }
        }
    }

    /**
     * Runs 1500 ms after a hover settles on a tab. It writes the index into the tabs model as a
     * string, shows that tab, asks the occupancy grid where the dragged widget goes there and
     * highlights that cell, then clears tabSwitchTime so a later hover can schedule another
     * switch.
     */
    private void applyTabSwitch() {
        layout.getGridBackground().disableActive();
        Tabs tabs = layout.getTabs();
        if (tabs != null) {
            tabs.setValue(String.valueOf(tabIndex));
        }

        layout.setCurrentTab(tabIndex, false);

        Widget widget = layout.getWidget(widgetId);
        if (widget != null) {
            // addWidget's result becomes activeCell even when negative, so a negative result
            // replaces any earlier fallback cell.
            activeCell = layout.tabManager.addWidget(widget);
            if (activeCell >= 0) {
                layout.getGridBackground().enableActive(activeCell, widget.getWidth(), widget.getHeight());
                layout.getWidgetsLayout().postInvalidate();
            }
        } else {
            activeCell = -1;
        }

        tabSwitchTime = 0;
    }

    /**
     * Short-circuits on holdPending, so no widget is created while the hold timer is still posted;
     * otherwise it creates one through restoreWidgetView and reports whether that succeeded.
     */
    private boolean canSwap(Widget oldWidget) {
        return !holdPending && restoreWidgetView(oldWidget) != null;
    }

    /**
     * Runs when the hold timer fires. It clears holdPending, creates a widget from the dragged one
     * and makes the new widget the dragged one. Its view is hidden so dragView stands for it, and
     * its cell is highlighted if findPosition accepts its stored x and y. The Runnable ignores the
     * boolean result.
     */
    private boolean applyHoldMove() {
        boolean handled = false;
        Widget oldWidget = layout.getWidget(widgetId);
        if (oldWidget == null) {
            holdPending = false;
            return false;
        } else {
            holdPending = false;
        }

        Widget newWidget = restoreWidgetView(oldWidget);
        if (newWidget != null) {
            widgetId = newWidget.getId();
            View widgetView = layout.findWidgetView(widgetId);
            // A created widget without a view still counts as handled, since widgetId already
            // points at it.
            if (widgetView == null) {
                return true;
            }

            widgetView.setVisibility(View.INVISIBLE);

            layout.getGridBackground().disableActive();

            int newCell = layout.tabManager.findPosition(newWidget, newWidget.getX(), newWidget.getY(), false);
            if (newCell >= 0) {
                activeCell = newCell;
                layout.getGridBackground().enableActive(activeCell, newWidget.getWidth(), newWidget.getHeight());
                layout.getWidgetsLayout().postInvalidate();
            }

            if (layout.getDashboardListener() != null) {
                layout.getDashboardListener().onWidgetCreated(newWidget);
            }

            handled = true;
        }
        return handled;
    }

    /**
     * Creates a widget from the given one and shows the view for the current widgetId again. In
     * applyHoldMove this lookup happens before widgetId moves to the new widget, so it puts the
     * original back on the grid.
     */
    private Widget restoreWidgetView(final Widget newWidget) {
        Widget widget = layout.createWidget(newWidget);

        View childView = layout.findWidgetView(widgetId);
        if (childView != null) {
            childView.setVisibility(View.VISIBLE);
        }

        return widget;
    }

    int getDraggedWidgetId() {
        return widgetId;
    }

    //-----------------------------------------------------------------------//
    //-------------------------------- ANIMATIONS  --------------------------//
    //-----------------------------------------------------------------------//

    private void resetDrag() {
        // Clears drag state at once, whatever animation is still running, and recomputes rows with
        // the layout's best count.
        widgetId = -1;
        layout.setDisallowIntercept(false);

        cancelScrollAnimation();
        layout.updateRows(layout.getBestRowsCount(), false);
    }

    private void hideDragView() {
        dragView.setVisibility(View.GONE);
    }

    /**
     * Plays the hide animation on the layout while resetDrag runs right away instead of waiting
     * for it to finish.
     */
    private void finishReturn() {
        cancelScaleAnimation();
        // Cancel is treated like end, so dragView is hidden either way.
        layout.setAnimator(DashboardAnimator.hideAnimation(layout, new BaseAnimatorListener(this) {
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                controller.hideDragView();
                controller = null;
            }
        }));
        resetDrag();
    }

    /**
     * Listener for the pick-up animation: when it ends or is cancelled the layout's row count
     * becomes rows, and the null check keeps a repeated end call from applying it twice.
     */
    private Animator.AnimatorListener createRestoreListener(final int rows) {
        return new BaseAnimatorListener(this) {
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (controller != null) {
                    controller.layout.updateRows(rows, false);
                }
                controller = null;
            }
        };
    }

    /**
     * Animates dragView back onto the widget's existing view; the drop listener receives the id
     * now, before resetDrag clears widgetId.
     */
    private void animateReturn(View childView) {
        Widget restoredWidget = layout.getWidget(widgetId);
        if (restoredWidget != null) {
            cancelScaleAnimation();
            layout.setAnimator(DashboardAnimator.moveToWidgetAnimation(layout, childView, restoredWidget, createDropListener(childView, widgetId)));
            resetDrag();
        }
    }

    /**
     * Used for tab widgets: besides showing the child and hiding dragView, it recomputes rows and
     * calls ensureTabsView instead of selecting the widget. Both references are nulled, so a
     * second end call does nothing.
     */
    private Animator.AnimatorListener createReturnListener(View childView) {
        return new ViewAnimatorListener(this, childView) {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }
                if (controller != null) {
                    controller.hideDragView();
                    DashboardLayout controllerLayout = controller.layout;
                    controllerLayout.updateRows(controllerLayout.getBestRowsCount(), false);
                    controllerLayout.ensureTabsView();
                }
                target = null;
                controller = null;

            }
        };
    }

    /**
     * Updates the child's grid row and column to the snapped cell before animating dragView toward
     * it; without a child view dragView is simply hidden. resetDrag runs immediately in both
     * cases.
     */
    private void animateDrop(View childView, final int newCell) {
        Widget newWidget = layout.getWidget(widgetId);
        if (newWidget == null) return;

        int snappedY = newCell / 8;
        int snappedX = newCell % 8;
        if (newWidget.getWidth() == 8) {
            //horizontally full, so no reason to use X coordinate
            snappedX = 0;
        }

        if (childView != null) {
            WidgetsGridLayout.GridLayoutParams childLayoutParams = (WidgetsGridLayout.GridLayoutParams) childView.getLayoutParams();
            childLayoutParams.setRow(snappedY);
            childLayoutParams.setColumn(snappedX);
            layout.getWidgetsLayout().updateViewLayout(childView, childLayoutParams);
            childView.forceLayout();
        }

        if (childView != null) {
            cancelScaleAnimation();
            layout.setAnimator(
                    DashboardAnimator
                            .moveToCellAnimation(layout,
                                    childView,
                                    snappedX,
                                    snappedY,
                                    newWidget.getType() == WidgetType.TABS ?
                                            createReturnListener(childView) :
                                            createDropListener(childView, widgetId)));
        } else {
            hideDragView();
        }

        resetDrag();
    }

    /**
     * newWidgetId is captured here because widgetId is -1 by the time the animation ends; after
     * the child is shown and dragView hidden, that widget is selected.
     */
    private Animator.AnimatorListener createDropListener(View childView, final int newWidgetId) {
        return new ViewAnimatorListener(this, childView) {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }
                if (controller != null) {
                    controller.hideDragView();
                    DashboardLayout controllerLayout = controller.layout;
                    controllerLayout.updateRows(controllerLayout.getBestRowsCount(), false);
                    controllerLayout.layoutController.selectWidget(newWidgetId);
                }
                target = null;
                controller = null;
            }
        };
    }

    /**
     * up means shrink: dragView scales to 2.2 / widgetWidth (0.55 for a widget 4 wide) and fades
     * to 0.8. Going back scales to 1.1, not 1, with full alpha. Each direction runs only when the
     * scaled flag changes, and any running set is cancelled first.
     */
    private void animateScale(boolean up) {
        if (!canScale()) return;
        if (up) {
            if (!scaled) {
                cancelScaleAnimation();
                float scale = 2.2f / widgetWidth;
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(dragView, "scaleX", scale),
                        ObjectAnimator.ofFloat(dragView, "scaleY", scale),
                        ObjectAnimator.ofFloat(dragView, "alpha", 0.8f)
                );
                animatorSet.setDuration(dragView.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                animatorSet.start();

                scaleAnimator = animatorSet;
                scaled = true;
            }
        } else {
            if (scaled) {
                cancelScaleAnimation();
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(dragView, "scaleX", 1.1f),
                        ObjectAnimator.ofFloat(dragView, "scaleY", 1.1f),
                        ObjectAnimator.ofFloat(dragView, "alpha", 1f)
                );
                animatorSet.setDuration(dragView.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                animatorSet.start();

                scaleAnimator = animatorSet;
                scaled = false;
            }
        }
    }

    private void cancelScaleAnimation() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    /**
     * Only widgets taller than 1 and wider than 2 shrink, which keeps 2.2 / widgetWidth below 1
     * (about 0.73 for width 3).
     */
    private boolean canScale() {
        return widgetHeight > 1 && widgetWidth > 2;
    }

    /**
     * Scrolls up while the view's top is within one cell of the viewport top and the content is
     * scrolled, and down while its bottom passes the viewport and more content lies below;
     * anywhere else the scroll stops. A finished scroll still blocks a new one until the view
     * leaves the edge zone and cancelScrollAnimation clears the field.
     */
    private void autoScroll(float newViewY) {
        WidgetsGridLayout widgetsLayout = layout.getWidgetsLayout();
        ScrollView scrollView = layout.getScrollView();
        int cellHeight = widgetsLayout.getCellHeight();
        int viewHeight = dragView.getHeight();

        if (newViewY < cellHeight && scrollView.getScrollY() > 0) {
            if (scrollAnimator == null) {
                animateScrollTo(scrollView, 0);
            }
        } else
        if (newViewY + viewHeight > scrollView.getMeasuredHeight() && scrollView.getScrollY() +
                scrollView.getMeasuredHeight() < widgetsLayout.getMeasuredHeight()) {
            if (scrollAnimator == null) {
                animateScrollTo(scrollView, widgetsLayout.getMeasuredHeight());
            }
        } else {
            cancelScrollAnimation();
        }
    }

    /**
     * Duration is 150 ms per cell of distance: 600 px with 200 px cells takes 450 ms. Downward
     * scrolls target the full grid height.
     */
    private void animateScrollTo(ScrollView scrollView, int newScrollY) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        WidgetsGridLayout widgetsLayout = layout.getWidgetsLayout();

        float distance = Math.abs(newScrollY - scrollView.getScrollY());
        int duration = (int) ((distance * 1f / widgetsLayout.getCellHeight()) * 150f);
        scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollY", newScrollY).setDuration(duration);
        scrollAnimator.start();
    }

    private void cancelScrollAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    //-----------------------------------------------------------------------//
    //------------------------------- ANIMATION HELPERS ---------------------//
    //-----------------------------------------------------------------------//

    private static abstract class BaseAnimatorListener extends AnimatorListenerAdapter {

        /**
         * Set to null by subclasses after use, so a repeated callback skips the controller work.
         */
        WidgetDragController controller;

        BaseAnimatorListener(WidgetDragController controller) {
            this.controller = controller;
        }
    }

    /**
     * Base for listeners that also show a target view; cancel is forwarded to end, and both
     * references are cleared so the end call Android makes after a cancel does nothing.
     */
    private static class ViewAnimatorListener extends BaseAnimatorListener {

        View target;

        ViewAnimatorListener(WidgetDragController controller, View view) {
            super(controller);
            this.target = view;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (target != null) {
                target.setVisibility(View.VISIBLE);
            }
            if (controller != null) {
                controller.hideDragView();
            }

            target = null;
            controller = null;
        }
    }

}
