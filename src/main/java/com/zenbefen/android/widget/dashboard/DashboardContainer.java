/*
 * Provides one dashboard pane: a FrameLayout holding a scroll view, which wraps an 8-column widget
 * grid painted by a GridDrawable. While the pane is visible, scroll changes update the drawable's
 * visible range and are passed, with the pane's selected tab, to an optional listener. Padding set
 * on the container is passed on to the grid and the drawable instead of being applied to the
 * container. DashboardAnimator compares selectedTab between two panes to choose which way to
 * slide.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class DashboardContainer extends FrameLayout {

    interface TabScrollListener {

        void onScroll(int selectedTab, int absoluteScroll);

    }

    WidgetsGridLayout widgetsLayout;
    KeyboardAwareScrollView scrollView;
    GridDrawable gridBackground;
    /**
     * Stays −1 until a tab is assigned. slideAnimation compares this value between panes.
     */
    int selectedTab = -1;

    private TabScrollListener tabScrollListener;

    public DashboardContainer(Context context) {
        super(context);
        setUp(context);
    }

    private void setUp(Context context) {
        // super is called directly because the overridden setPadding passes padding on rather than
        // applying it. The overridden method may also run from the FrameLayout constructor before
        // the fields exist, which is why it checks for null.
        super.setPadding(0, 0, 0, 0);

        scrollView = new KeyboardAwareScrollView(context);
        scrollView.setClipChildren(true);
        scrollView.setFillViewport(true);

        widgetsLayout = new WidgetsGridLayout(context);
        widgetsLayout.setColumnsCount(8);
        widgetsLayout.setRowsCount(9);
        widgetsLayout.setVisibleRowsCount(9);
        gridBackground = new GridDrawable(context, 8, 9);
        gridBackground.setRows(90);
        // 720 is 8 columns times the 90 rows set just above.
        gridBackground.setFields(new int[720]);
        // setBackgroundDrawable is used below API 16 (JELLY_BEAN), where setBackground does not
        // exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            widgetsLayout.setBackgroundDrawable(gridBackground);
        } else {
            widgetsLayout.setBackground(gridBackground);
        }
        widgetsLayout.setClipChildren(false);
        widgetsLayout.setClipToPadding(false);

        // The grid's WRAP_CONTENT height is the case in which KeyboardAwareScrollView caps its
        // child's height.
        scrollView.addView(widgetsLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(scrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Only the visible pane reports scrolling, so a hidden pane never updates its drawable
            // or the tab listener.
            if (getVisibility() == View.VISIBLE) {
                int top = scrollView.getScrollY();
                gridBackground.setScroll(top, top + scrollView.getMeasuredHeight());
                if (tabScrollListener != null) {
                    tabScrollListener.onScroll(selectedTab, top);
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so it runs only while the
        // container is in a window.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The container never intercepts, so every touch goes to its children.
        return false;
    }

    public void setOnTabScrollChangedListener(TabScrollListener tabScrollListener) {
        this.tabScrollListener = tabScrollListener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (widgetsLayout != null) {
            widgetsLayout.setPadding(left, top, right, bottom);
        }
        if (gridBackground != null) {
            // Only left and top reach the drawable; right and bottom affect the grid's layout
            // only.
            gridBackground.setPadding(left, top);
        }
    }

}
