/*
 * Period selector made of a horizontal row of text labels above a 1 dp indicator line that sits
 * under the selected label. setPeriods rebuilds the labels, tagging each with its GraphPeriod.
 * Taps and setSelected go through updateSelection, which marks the matching label selected and
 * moves the indicator, animated for taps and immediately for setSelected. onLayout places the
 * indicator once labels are measured, since their positions and widths are unknown when setPeriods
 * runs, and setTheme supplies the text style and colors new labels use.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.utils.ViewAnimUtils;

public class SuperGraphPeriodPickerView extends LinearLayout {

    private LinearLayout periodsContainer;
    /**
     * May hold a period that has no label, in which case no label is marked and the indicator
     * stays where it was.
     */
    private GraphPeriod selectedPeriod;
    private AnimatorSet animator;
    private TextView selectedView;
    private View indicator;

    private String themeName;
    private TextStyle periodTextStyle;

    private int unselectedColor;
    private int selectedColor;

    private OnGraphPeriodSelectedListener periodListener;

    /**
     * Taps on the already selected period are ignored; a new one is stored, shown with animation
     * and reported to the listener.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof GraphPeriod) {
                GraphPeriod period = (GraphPeriod) tag;
                if (selectedPeriod != period) {
                    selectedPeriod = period;
                    updateSelection(period, true);
                    if (periodListener != null) {
                        periodListener.onPeriodSelected(SuperGraphPeriodPickerView.this, period);
                    }
                }
            }
        }
    };

    /**
     * Last array given to setPeriods, read by hasLivePeriod.
     */
    private GraphPeriod[] periods = new GraphPeriod[0];

    public SuperGraphPeriodPickerView(Context context) {
        super(context);
        init();
    }

    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Records the selection and target label, cancels any running animation so two never drive the
     * indicator at once, then moves the indicator to the label's x and width, either over the
     * platform short animation time or at once. It reads measured sizes, so before the first
     * layout the width copied is 0 and onLayout corrects it.
     */
    private void moveIndicator(GraphPeriod period, View target, boolean animate) {
        selectedPeriod = period;

        selectedView = (TextView) target;

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        final float x = target.getX();

        if (animate) {
            animator = new AnimatorSet();
            animator.playTogether(ObjectAnimator.ofFloat(indicator, "x", x),
                    ViewAnimUtils.animateWidth(indicator, indicator.getMeasuredWidth(), target.getMeasuredWidth()));
            animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.start();

        } else {
            indicator.setX(x);
            indicator.getLayoutParams().width = target.getMeasuredWidth();
            indicator.requestLayout();
        }
    }

    /**
     * Matches labels by tag identity and passes selectedPeriod, not period, to moveIndicator, so
     * callers set selectedPeriod first, as both callers do.
     */
    private void updateSelection(GraphPeriod period, boolean animate) {
        int childCount = periodsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = periodsContainer.getChildAt(i);
            Object tag = child.getTag();
            if (tag == period) {
                child.setSelected(true);
                moveIndicator(selectedPeriod, child, animate);
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Vertical stack: the label row at full width, then the indicator one dp tall, whose width is
     * set later from the selected label.
     */
    private void init() {
        setOrientation(VERTICAL);

        final Context context = getContext();

        periodsContainer = new LinearLayout(context);
        periodsContainer.setOrientation(HORIZONTAL);
        addView(periodsContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        indicator = new View(context);
        addView(indicator, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) UiUtil.dpToPx(1F, context)));
    }

    /**
     * Linear scan of the periods from the last setPeriods; false when none were set.
     */
    public boolean hasLivePeriod() {
        boolean hasLivePeriod = false;
        for (GraphPeriod gp : periods) {
            if (gp == GraphPeriod.LIVE) {
                hasLivePeriod = true;
                break;
            }
        }
        return hasLivePeriod;
    }

    public OnGraphPeriodSelectedListener getOnGraphPeriodSelectedListener() {
        return periodListener;
    }

    public GraphPeriod getSelected() {
        return selectedPeriod;
    }

    /**
     * A measured indicator width of 0 means it has not been placed since setPeriods or the first
     * layout, so it is moved under the selected label now; once it has width, later moves are left
     * to moveIndicator.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selectedView != null) {
            if (indicator.getMeasuredWidth() == 0) {
                indicator.setX(selectedView.getX());
                ViewGroup.LayoutParams lp = indicator.getLayoutParams();
                lp.width = selectedView.getMeasuredWidth();
                indicator.setLayoutParams(lp);
            }
        }
    }

    public void setOnGraphPeriodSelectedListener(OnGraphPeriodSelectedListener periodListener) {
        this.periodListener = periodListener;
    }

    /**
     * Rebuilds every label, cancels any indicator animation and clears selectedView, then marks
     * the label equal to the current selection so onLayout can place the indicator. Labels get 4
     * dp vertical padding and left margin and 6 dp side padding. Colors come from the last
     * setTheme; before it both are 0.
     */
    public void setPeriods(GraphPeriod... periods) {
        Context context = getContext();
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getTheme(themeName);

        periodsContainer.removeAllViews();
        selectedView = null;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // A zero width lets onLayout place the indicator under the selected label again.
        indicator.getLayoutParams().width = 0;

        int padding = (int) UiUtil.dpToPx(4, context);
        int halfPadding = (int) UiUtil.dpToPx(6, context);

        for (GraphPeriod period : periods) {
            TextView periodView = new TextView(context);
            periodView.setTag(period);
            periodView.setOnClickListener(clickListener);
            themeManager.applyTextStyle(periodView, theme, periodTextStyle);

            // Selected or pressed labels use selectedColor and others unselectedColor; the empty
            // state set is last because the first matching entry wins.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            selectedColor, selectedColor, unselectedColor
                    }
            );
            periodView.setTextColor(colorStateList);
            periodView.setText(period.label);
            periodView.setGravity(Gravity.CENTER);
            periodView.setPadding(halfPadding, padding, halfPadding, padding);

            boolean selected = period == selectedPeriod;
            periodView.setSelected(selected);
            if (selected) {
                selectedView = periodView;
            }

            periodsContainer.addView(periodView);
            ((LinearLayout.LayoutParams) periodView.getLayoutParams()).leftMargin = padding;
        }

        this.periods = periods;
        invalidate();
        requestLayout();
    }

    /**
     * Moves the indicator without animation and does not notify the listener; passing the current
     * period does nothing.
     */
    public void setSelected(GraphPeriod selectedPeriod) {
        if (this.selectedPeriod == selectedPeriod) return;
        this.selectedPeriod = selectedPeriod;
        updateSelection(selectedPeriod, false);
    }

    /**
     * Stores the theme name for later setPeriods calls, derives the label style, the selected
     * color and an unselected color taken from that style, restyles existing labels and recolors
     * the indicator.
     */
    public void setTheme(AppTheme theme) {
        themeName = theme.getName();

        SuperGraphStyle superGraphStyle = theme.widget.superGraph;

        periodTextStyle = new TextStyle(theme.getTextStyle(superGraphStyle.getPeriodTextStyle()));
        selectedColor = theme.parseColor(superGraphStyle.getPeriodSelectionColor());
        unselectedColor = theme.parseColor(periodTextStyle);

        int childCount = periodsContainer.getChildCount();
        ThemeManager themeManager = ThemeManager.getInstance();
        for (int i = 0; i < childCount; i++) {
            TextView periodView = (TextView) periodsContainer.getChildAt(i);

            themeManager.applyTextStyle(periodView, theme, periodTextStyle);

            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            selectedColor, selectedColor, unselectedColor
                    }
            );
            periodView.setTextColor(colorStateList);
        }

        indicator.setBackgroundColor(selectedColor);
    }

    public interface OnGraphPeriodSelectedListener {
        void onPeriodSelected(SuperGraphPeriodPickerView view, GraphPeriod period);
    }

}
