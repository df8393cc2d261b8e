/*
 * Builds the animations the dashboard plays when a widget is picked up, dropped, removed or
 * resized, when edit mode is toggled, and when the visible tab pane changes. Each static factory
 * reads what it needs from a DashboardLayout, mostly the shared drag view held by its drag helper,
 * the widget grid and the scroll view. It then builds an AnimatorSet and wraps it in a
 * DashboardAnimator that callers start or cancel. Some factories change view state while building
 * (pickUpAnimation shows the drag view and hides the original, slideAnimation moves and shows the
 * back pane), so the result should be started soon after it is created.
 */
package com.zenbefen.android.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.ViewAnimUtils;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

import java.util.LinkedList;

class DashboardAnimator {

    /**
     * Every factory passes a freshly built AnimatorSet here, so start() can use it without a null
     * check.
     */
    private Animator animator;

    private DashboardAnimator(Animator animator) {
        this.animator = animator;
    }

    /**
     * Shrinks the shared drag view to zero scale on both axes and, where supported, fades its
     * image background from 255 to 0. The caller's listener is attached to the whole set, so its
     * end callback fires only after every part has finished.
     */
    static DashboardAnimator hideAnimation(final DashboardLayout dashboardLayout, Animator.AnimatorListener animatorListener) {
        RoundedWidgetLayout dragWidget = dashboardLayout.dragHelper.dragView;

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(dragWidget, "scaleX", 0f))
                .with(ObjectAnimator.ofFloat(dragWidget, "scaleY", 0f));
        // The background fade is added only on API 19 and later; on older versions only the scale
        // runs.
        if (Build.VERSION.SDK_INT >= 19) {
            Drawable background = dragWidget.getImageBackground();
            if (background != null) {
                Animator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(background, PropertyValuesHolder.ofInt("alpha", 255, 0));
                builder.with(alphaAnim);
            }
        }
        // setDuration on a set applies to each child animation, so every part runs for the
        // platform's short animation time.
        animatorSet.setDuration(dashboardLayout.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(animatorListener);
        return new DashboardAnimator(animatorSet);
    }

    /**
     * Settles the drag view onto the grid cell at column and row, scaling it back to 1 from the
     * 1.1 that pickUpAnimation leaves it at, and fading its image background out. Grid coordinates
     * become pixels through getCellX and getCellY. The drag view's inset is subtracted so the view
     * lines up with the cell, and the current scroll offset is subtracted because the drag view is
     * positioned on screen rather than inside the scrolled content.
     */
    static DashboardAnimator moveToCellAnimation(DashboardLayout dashboardLayout,
                                                 View widgetView,
                                                 int column,
                                                 int row,
                                                 Animator.AnimatorListener animatorListener) {
        WidgetsGridLayout dashboardGrid = dashboardLayout.getWidgetsLayout();

        RoundedWidgetLayout dragView = dashboardLayout.dragHelper.dragView;

        // The grid background's active state is switched off when the animation is built, not when
        // it starts.
        dashboardLayout.getGridBackground().disableActive();

        final int targetX = dashboardGrid.getCellX(column);
        final int targetY = dashboardGrid.getCellY(row);

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(dragView, "scaleX", 1f))
                .with(ObjectAnimator.ofFloat(dragView, "scaleY", 1f));
        if (Build.VERSION.SDK_INT >= 19) {
            Drawable background = dragView.getImageBackground();
            if (background != null) {
                Animator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(background, PropertyValuesHolder.ofInt("alpha", 255, 0));
                builder.with(alphaAnim);
            }
        }

        ScrollView scrollView = dashboardLayout.getScrollView();
        int newScrollHeight = dashboardLayout.getWidgetsLayoutHeight();

        // content got shorter than the visible area: scroll back first, then move
        if (newScrollHeight < scrollView.getScrollY() + scrollView.getMeasuredHeight()) {
            AnimatorSet dragWidgetAnim = new AnimatorSet();

            // This is how far the scroll position will drop. Example: scrollY 500, measured height
            // 800 and new content height 1000 give 1000 < 1300, a target scroll of 200 and a
            // currentHeight of 300, so the translationY below is targetY − inset − 200, which is
            // the cell's position after the scroll has finished.
            int currentHeight = scrollView.getScrollY() - (newScrollHeight - scrollView.getMeasuredHeight());

            dragWidgetAnim.playTogether(ObjectAnimator.ofInt(scrollView, "scrollY", newScrollHeight - scrollView.getMeasuredHeight()),
                                        ObjectAnimator.ofFloat(dragView, "translationX", targetX - dragView.getInset()),
                                        ObjectAnimator.ofFloat(dragView, "translationY", targetY + currentHeight - dragView.getInset() - dashboardLayout.getScrollView().getScrollY()));
            // before() chains the sets: scale and fade run first, then the scroll and the move run
            // together. Because each child gets the short duration, this path takes about twice as
            // long as the else branch.
            builder.before(dragWidgetAnim);
        } else {
            // When the content still fills the viewport, no scroll is needed, so the move runs at
            // the same time as the scale and fade.
            builder.with(ObjectAnimator.ofFloat(dragView, "translationX", targetX - dragView.getInset()))
                    .with(ObjectAnimator.ofFloat(dragView, "translationY", targetY - dragView.getInset() - dashboardLayout.getScrollView().getScrollY()));

        }

        animatorSet.setDuration(widgetView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(animatorListener);
        return new DashboardAnimator(animatorSet);
    }

    /**
     * Same steps and scroll handling as moveToCellAnimation, but the target cell is taken from the
     * widget's stored x and y. The fade reads the drag view's own background through
     * getBackground() instead of its image background.
     */
    static DashboardAnimator moveToWidgetAnimation(DashboardLayout dashboardLayout,
                                                   View widgetView,
                                                   Widget widget,
                                                   Animator.AnimatorListener animatorListener) {
        dashboardLayout.getGridBackground().disableActive();

        WidgetDragController dragHelper = dashboardLayout.dragHelper;

        WidgetsGridLayout dashboardGrid = dashboardLayout.getWidgetsLayout();

        RoundedWidgetLayout dragView = dragHelper.dragView;

        final int targetX = dashboardGrid.getCellX(widget.getX());
        final int targetY = dashboardGrid.getCellY(widget.getY());

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(dragView, "scaleX", 1f))
                .with(ObjectAnimator.ofFloat(dragView, "scaleY", 1f));
        if (Build.VERSION.SDK_INT >= 19) {
            Drawable background = dragView.getBackground();
            if (background != null) {
                Animator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(background, PropertyValuesHolder.ofInt("alpha", 255, 0));
                builder.with(alphaAnim);
            }
        }

        ScrollView scrollView = dashboardLayout.getScrollView();
        int newScrollHeight = dashboardLayout.getWidgetsLayoutHeight();

        // content got shorter than the visible area: scroll back first, then move
        if (newScrollHeight < scrollView.getScrollY() + scrollView.getMeasuredHeight()) {
            AnimatorSet dragWidgetAnim = new AnimatorSet();

            int currentHeight = scrollView.getScrollY() - (newScrollHeight - scrollView.getMeasuredHeight());

            dragWidgetAnim.playTogether(ObjectAnimator.ofInt(scrollView, "scrollY", newScrollHeight - scrollView.getMeasuredHeight()),
                                        ObjectAnimator.ofFloat(dragView, "translationX", targetX - dragView.getInset()),
                                        ObjectAnimator.ofFloat(dragView, "translationY", targetY + currentHeight - dragView.getInset() - dashboardLayout.getScrollView().getScrollY()));
            builder.before(dragWidgetAnim);
        } else {
            builder.with(ObjectAnimator.ofFloat(dragView, "translationX", targetX - dragView.getInset()))
                    .with(ObjectAnimator.ofFloat(dragView, "translationY", targetY - dragView.getInset() - dashboardLayout.getScrollView().getScrollY()));

        }

        animatorSet.setDuration(widgetView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(animatorListener);
        return new DashboardAnimator(animatorSet);
    }

    /**
     * Moves and resizes the layout controller's frame to the widget's bounds. It animates absolute
     * x and y rather than translation, and animates width and height from the frame's current
     * size. Example: a widget 2 columns wide with 100 px cells gives a target width of 200. No
     * listener and no interpolator are attached here.
     */
    static DashboardAnimator resizeAnimation(final DashboardLayout dashboardLayout,
                                             final Widget widget) {
        WidgetsGridLayout widgetsLayout = dashboardLayout.getWidgetsLayout();
        FrameLayout dragView = dashboardLayout.layoutController.getFrame();

        int targetX = widgetsLayout.getCellX(widget.getX());
        int targetY = widgetsLayout.getCellY(widget.getY());

        int width = widget.getWidth() * widgetsLayout.getCellWidth();
        int height = widget.getHeight();
        int heightPx = widgetsLayout.getCellHeight() * height;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(dragView, "x", targetX),
                                 ObjectAnimator.ofFloat(dragView, "y", targetY - dashboardLayout.getScrollView().getScrollY()),
                                 ViewAnimUtils.animateHeight(dragView, dragView.getHeight(), heightPx),
                                 ViewAnimUtils.animateWidth(dragView, dragView.getWidth(), width));
        animatorSet.setDuration(dashboardLayout.getResources().getInteger(android.R.integer.config_shortAnimTime));
        return new DashboardAnimator(animatorSet);
    }

    /**
     * Base class for listeners that need the layout only while their animation runs. Once the
     * animation ends or is cancelled, the reference is dropped, so any later update callback in a
     * subclass finds null and does nothing, and the layout is no longer held.
     */
    private static abstract class LayoutAnimatorListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        DashboardLayout layout;

        LayoutAnimatorListener(DashboardLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clearing here is why every subclass checks for null before touching the layout.
            layout = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            layout = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Cross-fades the dashboard between normal and edit mode. Entering edit mode, each grid child
     * gets its adapter's inactive animator; leaving it, each gets the active one. The tabs view
     * follows the same rule. Three value animators then move the grid colour, the layout
     * background colour and the grid alpha. All parts play together for the medium animation time.
     */
    static DashboardAnimator editModeAnimation(DashboardLayout dashboardLayout, boolean editMode) {
        AnimatorSet animatorSet = new AnimatorSet();

        LinkedList<Animator> animatorList = new LinkedList<>();

        WidgetsGridLayout dashboardGrid = dashboardLayout.getWidgetsLayout();

        Context context = dashboardLayout.getContext();
        AppTheme appTheme = dashboardLayout.getAppTheme();

        int childCount = dashboardGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View widgetView = dashboardGrid.getChildAt(i);

            Widget widget = dashboardLayout.getWidgetById(widgetView.getId());

            BaseWidgetAdapter adapter;
            // A child whose view id matches no widget cannot be given a type-specific adapter, so
            // it uses the generic animators on BaseWidgetAdapter instead.
            if (widget == null) {
                if (editMode) {
                    animatorList.add(BaseWidgetAdapter.createInactiveAnimator(context, widgetView, appTheme));
                } else {
                    animatorList.add(BaseWidgetAdapter.createActiveAnimator(context, widgetView, appTheme));
                }
                continue;
            }
            adapter = dashboardLayout.getHandler(widget.getType());
            if (editMode) {
                animatorList.add(adapter.getInactiveAnimator(context, widgetView, appTheme));
            } else {
                animatorList.add(adapter.getActiveAnimator(context, widgetView, appTheme));
            }
        }

        // The tabs view is animated only when tabs exist and a tabs view is present.
        if (dashboardLayout.getTabs() != null) {
            if (dashboardLayout.hasTabsView()) {
                BaseWidgetAdapter adapter = dashboardLayout.getHandler(WidgetType.TABS);
                if (editMode) {
                    animatorList.add(adapter.getInactiveAnimator(context, dashboardLayout.tabsView, appTheme));
                } else {
                    animatorList.add(adapter.getActiveAnimator(context, dashboardLayout.tabsView, appTheme));
                }
            }
        }

        int activeBackgroundColor = dashboardLayout.getActiveBackgroundColor();
        int editBackgroundColor = dashboardLayout.getEditBackgroundColor();

        // The direction follows editMode: true goes from the active colour to the edit colour,
        // false goes the reverse way. ArgbEvaluator is needed so the colour blends channel by
        // channel rather than as one raw integer.
        ValueAnimator gridColorAnimator = ValueAnimator.ofInt(editMode ? activeBackgroundColor : editBackgroundColor,
                                                              editMode ? editBackgroundColor : activeBackgroundColor);
        gridColorAnimator.setEvaluator(new ArgbEvaluator());
        // The same object is registered below as both the update listener and the lifecycle
        // listener, so its own end or cancel callback stops its updates.
        LayoutAnimatorListener listener = new LayoutAnimatorListener(dashboardLayout) {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (layout != null) {
                    int color = (Integer) valueAnimator.getAnimatedValue();
                    layout.getGridBackground().setColor(color);
                }
            }
        };
        gridColorAnimator.addUpdateListener(listener);
        gridColorAnimator.addListener(listener);
        animatorList.add(gridColorAnimator);


        ValueAnimator backgroundColorAnimator = ValueAnimator.ofInt(editMode ? activeBackgroundColor : editBackgroundColor,
                                                                    editMode ? editBackgroundColor : activeBackgroundColor);
        backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
        listener = new LayoutAnimatorListener(dashboardLayout) {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (layout != null) {
                    int color = (Integer) valueAnimator.getAnimatedValue();
                    layout.setBackgroundColor(color);
                }
            }
        };
        backgroundColorAnimator.addUpdateListener(listener);
        backgroundColorAnimator.addListener(listener);
        animatorList.add(backgroundColorAnimator);

        // The grid fades in (0 to 255) when entering edit mode and fades out (255 to 0) when
        // leaving. These are plain alpha levels, so no ARGB evaluator is needed.
        ValueAnimator gridAlphaAnimator = ValueAnimator.ofInt(editMode ? 0 : 255,
                                                                      editMode ? 255 : 0);
        listener = new LayoutAnimatorListener(dashboardLayout) {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (layout != null) {
                    int alpha = (Integer) valueAnimator.getAnimatedValue();
                    layout.getGridBackground().setAlpha(alpha);
                }
            }
        };
        gridAlphaAnimator.addUpdateListener(listener);
        gridAlphaAnimator.addListener(listener);
        animatorList.add(gridAlphaAnimator);

        animatorSet.playTogether(animatorList);

        animatorSet.setDuration(dashboardLayout.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return new DashboardAnimator(animatorSet);
    }

    /**
     * Slides the front pane out and the back pane in. The direction comes from the two panes'
     * selectedTab values. Example: width 1080, back pane on tab 0 and front pane on tab 2 gives
     * direction 1, so the back pane starts at −1080 and the front pane leaves to +1080. Equal
     * tabs, or a higher back-pane tab, make the panes slide the other way.
     */
    static DashboardAnimator slideAnimation(DashboardLayout dashboardLayout, Animator.AnimatorListener startListener) {
        int direction = 0;

        int width = dashboardLayout.getWidth();
        DashboardContainer appearingPane = dashboardLayout.backPane;
        DashboardContainer disappearingPane = dashboardLayout.frontPane;
        if (appearingPane.selectedTab < disappearingPane.selectedTab) {
            direction = 1;
        }
        // The appearing pane is placed off screen and made visible right away, before the
        // animation starts, so it is already in place when it slides in.
        appearingPane.setTranslationX(direction == 1 ? -width : width);
        appearingPane.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(dashboardLayout.frontPane, "translationX", direction == 1 ? width : -width),
                                 ObjectAnimator.ofFloat(appearingPane, "translationX", 0));
        animatorSet.setDuration(dashboardLayout.getResources().getInteger(android.R.integer.config_shortAnimTime));
        // The slide begins 20 ms after start() is called.
        animatorSet.setStartDelay(20);
        animatorSet.addListener(startListener);
        return new DashboardAnimator(animatorSet);
    }

    /**
     * Lifts a widget into the shared drag view. The view is bound to the drag view, placed exactly
     * over the original (left and top minus inset and scroll), shown, and the original is made
     * invisible, which keeps its space in the grid. The drag view then scales to 1.1 and its image
     * background fades in.
     */
    static DashboardAnimator pickUpAnimation(DashboardLayout dashboardLayout,
                                             View viewToClone,
                                             Widget widget,
                                             Animator.AnimatorListener animatorListener) {
        RoundedWidgetLayout widgetLayout = dashboardLayout.dragHelper.dragView;
        widgetLayout.bindWidget(dashboardLayout, viewToClone, widget);

        // Scale is reset to 1 because the same drag view may have been left at 0 by hideAnimation.
        widgetLayout.setScaleX(1f);
        widgetLayout.setScaleY(1f);
        widgetLayout.setTranslationX(viewToClone.getLeft() - widgetLayout.getInset());
        widgetLayout.setTranslationY(viewToClone.getTop() - widgetLayout.getInset() - dashboardLayout.getScrollView().getScrollY());
        widgetLayout.setVisibility(View.VISIBLE);
        viewToClone.setVisibility(View.INVISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(widgetLayout, "scaleX", 1.1f))
                .with(ObjectAnimator.ofFloat(widgetLayout, "scaleY", 1.1f));
        if (Build.VERSION.SDK_INT >= 19) {
            Drawable background = widgetLayout.getImageBackground();
            if (background != null) {
                // Alpha is set to 0 straight away so the background is transparent from the moment
                // the view becomes visible, before the first animation frame.
                background.setAlpha(0);
                Animator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(background, PropertyValuesHolder.ofInt("alpha", 0, 255));
                builder.with(alphaAnim);
            }
        }

        // For a TABS widget, once the scale has finished, the dashboard scrolls back to the top.
        if (widget.getType() == WidgetType.TABS) {
            ObjectAnimator scrollAnim = ObjectAnimator.ofInt(dashboardLayout.getScrollView(), "scrollY", 0);
            builder.before(scrollAnim);
        }

        animatorSet.addListener(animatorListener);
        animatorSet.setDuration(viewToClone.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        return new DashboardAnimator(animatorSet);
    }


    public void start() {
        animator.start();
    }

    /**
     * cancel() is called only on an animator that has started, and cancelling it fires the
     * listeners' cancel callbacks. In editModeAnimation this clears the layout references.
     */
    public void cancel() {
        if (animator != null) {
            if (animator.isStarted()) {
                animator.cancel();
            }
        }
    }
}
