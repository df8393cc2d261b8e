/*
 * Creates, binds and themes a widget's view, with subclasses supplying onBind, onApplyTheme and
 * onRecycle. createView inflates the layout and bindView reuses a given view, and both go through
 * the private bind: it clears the theme tag, calls onBind, applies the theme, then calls
 * onAfterBind and onBindLayout in that order. Theming is skipped when the view's tag already holds
 * the project theme's name, so a view is restyled at most once per bind. Static helpers build
 * animator sets that move the layered background's stroke, shadow and highlight colors between the
 * normal and the active look.
 */
package com.zenbefen.android.widget.dashboard.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.ControlFrameLayout;
import com.zenbefen.android.widget.ControlLinearLayout;
import com.zenbefen.android.widget.ControlRelativeLayout;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;

/**
 * Adapter that encapsulates logic for widget creation, data binding, theme applying.
 */
public abstract class BaseWidgetAdapter {

    /**
     * Layout resource that createView inflates for every new view.
     */
    private int layoutRes;

    /**
     * String resource shown by setTitle and setHeaderTitle when the title is empty; -1 means none,
     * so the text is left blank.
     */
    private int defaultTitleRes;

    /**
     * Stored on the adapter by setListener, which ignores its view argument, so one listener
     * serves every view this adapter binds.
     */
    protected WidgetActionListener listener;

    //---------------------------CONSTRUCTORS------------------------------
    public BaseWidgetAdapter(int layoutRes) {
        // -1 marks the absence of a default title.
        this(layoutRes, -1);
    }

    @SuppressWarnings("WeakerAccess")
    public BaseWidgetAdapter(int layoutRes, int defaultTitleRes) {
        this.layoutRes = layoutRes;
        this.defaultTitleRes = defaultTitleRes;
    }

    //---------------------------INIT------------------------------
    public View createView(Context context, Project project, Widget widget) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout's root layout_ attributes are not turned into LayoutParams,
        // so the container the view is added to decides its size.
        View view = inflater.inflate(layoutRes, null);

        // New views go through the same bind path as reused ones.
        bind(context, project, widget, view);

        return view;
    }

    /**
     * Last widget's view binding step.
     */
    protected void onBindLayout(View widgetLayout, Project project, Widget widget) {
    }

    /**
     * Binds and returns view that displays passed widget.
     * NOTE : if passed convertView is null then {@link #createView(Context, Project, Widget)}
     * will be used to get a view.
     *
     * @return - Binded view that was passed as an argument or newly created.
     */
    public View bindView(Context context, Project project, Widget widget, View convertView) {
        // A null convertView is inflated fresh; otherwise the same instance is rebound in place
        // and returned.
        if (convertView == null) {
            return createView(context, project, widget);
        }
        bind(context, project, widget, convertView);
        return convertView;
    }

    public void onAttach(View widgetLayout) {
    }

    public void onDetach(View widgetLayout) {
    }

    /**
     * Applies base theme of the project.
     */
    public final void applyProjectTheme(Context context, View widgetLayout, Project project) {
        // Applies only the base look: it neither calls onApplyTheme nor checks or sets the theme
        // tag.
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getThemeForProject(project);
        applyBaseTheme(context, widgetLayout, themeManager, theme, project);
    }

    /**
     * Applies widget theme.
     */
    public final void applyWidgetTheme(Context context, View widgetLayout, Widget widget, Project project) {
        ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme theme = themeManager.getThemeForProject(project);

        // isThemeApplied also writes the theme name to the tag, so a second call with the same
        // theme does nothing until bind clears the tag.
        if (!isThemeApplied(widgetLayout, theme)) {
            applyBaseTheme(context, widgetLayout, themeManager, theme, project);

            onApplyTheme(context, widgetLayout, themeManager, theme, widget);
        }
    }

    /**
     * Returns animator that switches the widget background to the active look.
     */
    public Animator getActiveAnimator(Context context, View widgetLayout, AppTheme theme) {
        return createActiveAnimator(context, widgetLayout, theme);
    }

    /**
     * For any view that is not one of the four container types, an empty AnimatorSet is returned,
     * and playing it changes nothing.
     */
    public static Animator createActiveAnimator(Context context, View widgetLayout, AppTheme theme) {
        AnimatorSet animatorSet = new AnimatorSet();

        if (widgetLayout instanceof ControlLinearLayout
                || widgetLayout instanceof ControlFrameLayout
                || widgetLayout instanceof ControlRelativeLayout
                || widgetLayout instanceof TabLayout) {
            WidgetBaseStyle widgetBaseStyle = theme.widget;

            // mutate keeps the color changes from reaching other drawables that share the same
            // state; the cast requires a LayerDrawable background that has all three layer ids.
            LayerDrawable backgroundDrawable = (LayerDrawable) widgetLayout.getBackground().mutate();

            GradientDrawable back = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_back);
            GradientDrawable shadow = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_shadow);
            GradientDrawable highlight = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_highlight);

            final int strokeColor = theme.parseColor(widgetBaseStyle.getBorderStrokeColor());
            final int shadowColor = theme.parseColor(widgetBaseStyle.getShadowColor(), widgetBaseStyle.getShadowAlpha());
            final int highlightColor = theme.parseColor(widgetBaseStyle.getHighlightColor(), widgetBaseStyle.getHighlightAlpha());
            // The border width is a dp value from the style, converted to pixels for setStroke.
            final int strokeWidth = (int) UiUtil.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context);

            // ArgbEvaluator interpolates each color channel separately; plain integer
            // interpolation of packed colors would pass through unrelated colors.
            ValueAnimator strokeValueAnimator = ValueAnimator.ofInt(strokeColor, theme.getProjectActiveBackgroundColor());
            strokeValueAnimator.setEvaluator(new ArgbEvaluator());
            StrokeAnimListener strokeAnimListener = new StrokeAnimListener(back, strokeWidth);
            strokeValueAnimator.addUpdateListener(strokeAnimListener);
            // Registered as a lifecycle listener too, so it drops its drawable when the animation
            // ends or is cancelled and later frames are ignored.
            strokeValueAnimator.addListener(strokeAnimListener);

            // Shadow and highlight fade to 0, a fully transparent color.
            ValueAnimator shadowColorAnimator = ValueAnimator.ofInt(shadowColor, 0);
            shadowColorAnimator.setEvaluator(new ArgbEvaluator());
            ColorAnimListener shadowAnimListener = new ColorAnimListener(shadow);
            shadowColorAnimator.addUpdateListener(shadowAnimListener);
            shadowColorAnimator.addListener(shadowAnimListener);

            ValueAnimator highlightColorAnimator = ValueAnimator.ofInt(highlightColor, 0);
            highlightColorAnimator.setEvaluator(new ArgbEvaluator());
            ColorAnimListener highlightAnimListener = new ColorAnimListener(highlight);
            highlightColorAnimator.addUpdateListener(highlightAnimListener);
            highlightColorAnimator.addListener(highlightAnimListener);

            // All three animators run in parallel, over the same duration.
            animatorSet.playTogether(strokeValueAnimator, shadowColorAnimator, highlightColorAnimator);
        }

        return animatorSet;
    }

    /**
     * Returns animator that switches the widget background back to the normal look.
     */
    public Animator getInactiveAnimator(Context context, View widgetLayout, AppTheme theme) {
        return createInactiveAnimator(context, widgetLayout, theme);
    }

    /**
     * Mirrors createActiveAnimator with each start and end value swapped, returning to the normal
     * border, shadow and highlight colors.
     */
    public static Animator createInactiveAnimator(Context context, View widgetLayout, AppTheme theme) {
        AnimatorSet animatorSet = new AnimatorSet();

        if (widgetLayout instanceof ControlLinearLayout
                || widgetLayout instanceof ControlFrameLayout
                || widgetLayout instanceof ControlRelativeLayout
                || widgetLayout instanceof TabLayout) {
            WidgetBaseStyle widgetBaseStyle = theme.widget;

            LayerDrawable backgroundDrawable = (LayerDrawable) widgetLayout.getBackground().mutate();

            GradientDrawable back = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_back);
            GradientDrawable shadow = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_shadow);
            GradientDrawable highlight = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_highlight);

            final int strokeColor = theme.parseColor(widgetBaseStyle.getBorderStrokeColor());
            final int shadowColor = theme.parseColor(widgetBaseStyle.getShadowColor(), widgetBaseStyle.getShadowAlpha());
            final int highlightColor = theme.parseColor(widgetBaseStyle.getHighlightColor(), widgetBaseStyle.getHighlightAlpha());
            final int strokeWidth = (int) UiUtil.dpToPx(widgetBaseStyle.getBorderStrokeWidth(), context);

            ValueAnimator strokeValueAnimator = ValueAnimator.ofInt(theme.getProjectActiveBackgroundColor(), strokeColor);
            strokeValueAnimator.setEvaluator(new ArgbEvaluator());
            // Only update listeners are added here, so these listeners keep their drawable after
            // the animation ends.
            strokeValueAnimator.addUpdateListener(new StrokeAnimListener(back, strokeWidth));

            ValueAnimator shadowColorAnimator = ValueAnimator.ofInt(0, shadowColor);
            shadowColorAnimator.setEvaluator(new ArgbEvaluator());
            shadowColorAnimator.addUpdateListener(new ColorAnimListener(shadow));

            ValueAnimator highlightColorAnimator = ValueAnimator.ofInt(0, highlightColor);
            highlightColorAnimator.setEvaluator(new ArgbEvaluator());
            highlightColorAnimator.addUpdateListener(new ColorAnimListener(highlight));

            animatorSet.playTogether(strokeValueAnimator, shadowColorAnimator, highlightColorAnimator);
        }

        return animatorSet;
    }

    /**
     * Only the root and its direct children are changed; deeper descendants keep their state.
     */
    public void setWidgetEnabled(View widgetLayout, Project project, Widget widget, boolean enabled) {
        //toggles view clicks
        setInteractive(widgetLayout, enabled);

        if (widgetLayout instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) widgetLayout;

            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);

                // Image buttons and edit texts get click, long click and enabled state toggled
                // together.
                if (childAt instanceof ImageButton || childAt instanceof EditText) {
                    setInteractive(childAt, enabled);
                    continue;
                }
                // Checked after EditText, so edit texts never reach this branch, but other
                // TextView subclasses such as Button do and are toggled only when they show scroll
                // bars.
                if (childAt instanceof TextView) {
                    //only scrollable text views are toggled, plain ones are left as they are
                    TextView textView = (TextView) childAt;
                    if (textView.isVerticalScrollBarEnabled() || textView.isHorizontalScrollBarEnabled()) {
                        setInteractive(childAt, enabled);
                    }
                    continue;
                }

                // Any other child only gets its enabled state changed; its clickability is left as
                // is.
                childAt.setEnabled(enabled);
            }
        }
    }

    /**
     * In this base class the listener goes only on the root view and the widget is not used.
     */
    public void setClickListener(View widgetLayout, Widget widget, final View.OnClickListener onClickListener) {
        widgetLayout.setOnClickListener(onClickListener);
    }

    public void setListener(View widgetLayout, WidgetActionListener listener) {
        this.listener = listener;
    }

    public void setTitle(View widgetLayout, String title) {
        // A view with the title id takes precedence; the header view is used only when no title
        // view exists.
        TextView titleTextView = (TextView) widgetLayout.findViewById(AppResources.ViewIds.title);
        if (titleTextView != null) {
            // Example: a null or empty title with defaultTitleRes -1 shows ""; with a real
            // resource id it shows that string.
            if (TextUtils.isEmpty(title)) {
                if (defaultTitleRes == -1) {
                    titleTextView.setText("");
                } else {
                    titleTextView.setText(defaultTitleRes);
                }
            } else {
                titleTextView.setText(title);
            }
        } else {
            WidgetHeaderView headerView = (WidgetHeaderView) widgetLayout.findViewById(AppResources.ViewIds.header);
            if (headerView != null) {
                setHeaderTitle(headerView, title);
            }
        }
    }

    /**
     * Same fallback rules as setTitle; a null header is ignored.
     */
    public void setHeaderTitle(WidgetHeaderView headerView, String title) {
        if (headerView != null) {
            if (TextUtils.isEmpty(title)) {
                if (defaultTitleRes == -1) {
                    headerView.setTitleText("");
                } else {
                    headerView.setTitleText(defaultTitleRes);
                }
            } else {
                headerView.setTitleText(title);
            }
        }
    }

    /**
     * Method that is responsible to bind view to data.
     */
    protected abstract void onBind(Context context, View widgetLayout, Project project, Widget widget);

    /**
     * Method that is responsible for theming of view.
     */
    protected abstract void onApplyTheme(Context context, View widgetLayout, ThemeManager themeManager,
                                         AppTheme theme, Widget widget);

    /**
     * Method that is responsible to clear view after recycling.
     */
    public abstract void onRecycle(View widgetLayout);

    /**
     * Hook that runs after the theme is applied and before onBindLayout.
     */
    public void onAfterBind(View widgetLayout, Project project, Widget widget) {
    }

    protected void applyBaseTheme(Context context, View widgetLayout, ThemeManager themeManager,
                                  AppTheme theme, Project project) {
        // A header is styled with both the name and pin label text styles; a plain title gets only
        // the name style.
        WidgetBaseStyle widgetBaseStyle = theme.widget;

        WidgetHeaderView header = (WidgetHeaderView) widgetLayout.findViewById(AppResources.ViewIds.header);
        if (header != null) {
            header.applyTheme(theme, theme.getTextStyle(widgetBaseStyle.getNameLabelTextStyle()),
                    theme.getTextStyle(widgetBaseStyle.getPinLabelTextStyle()));
        } else {
            TextView title = (TextView) widgetLayout.findViewById(AppResources.ViewIds.title);
            if (title != null) {
                themeManager.applyTextStyle(title, theme, theme.getTextStyle(widgetBaseStyle.getNameLabelTextStyle()));
            }
        }

        // Background styling happens only for these container types, and project.isActive() picks
        // the active or normal look.
        if (widgetLayout instanceof ControlLinearLayout
                || widgetLayout instanceof ControlFrameLayout
                || widgetLayout instanceof ControlRelativeLayout
                || widgetLayout instanceof TabLayout) {
            LayerDrawable layerDrawable = (LayerDrawable) widgetLayout.getBackground().mutate();
            UiUtil.styleWidgetBackground(layerDrawable, context, theme, widgetBaseStyle, project.isActive());
        }
    }

    //-------------------------------------PRIVATE METHODS ----------------------

    private boolean isThemeApplied(View widgetLayout, AppTheme theme) {
        // Compared with TextUtils.equals, so a null tag, as left by bind, counts as not applied.
        String appliedTheme = (String) widgetLayout.getTag(AppResources.ViewIds.tag_theme);

        if (TextUtils.equals(appliedTheme, theme.getName())) {
            return true;
        } else {
            // The new name is recorded before any theming happens; the caller does the theming
            // when this returns false.
            widgetLayout.setTag(AppResources.ViewIds.tag_theme, theme.getName());
            return false;
        }
    }

    private void bind(Context context, Project project, Widget widget, View convertView) {
        //reset theme tag, to enable theme applying for current widget
        convertView.setTag(AppResources.ViewIds.tag_theme, null);

        // onBind runs before theming, and onAfterBind and onBindLayout run after it, so overrides
        // of those two hooks see the themed view.
        onBind(context, convertView, project, widget);

        applyWidgetTheme(context, convertView, widget, project);

        onAfterBind(convertView, project, widget);

        onBindLayout(convertView, project, widget);
    }

    /**
     * Sets a GradientDrawable's fill color on each animation frame; once its reference is cleared,
     * further frames are ignored.
     */
    private static class ColorAnimListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private GradientDrawable drawable;

        ColorAnimListener(GradientDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            drawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            drawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (drawable != null) {
                // The animated value is a packed ARGB int produced by ArgbEvaluator.
                int value = (int) valueAnimator.getAnimatedValue();
                drawable.setColor(value);
            }
        }
    }

    /**
     * Like ColorAnimListener, but it animates the stroke color at a fixed stroke width.
     */
    private static class StrokeAnimListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private GradientDrawable drawable;
        private int strokeWidth;

        StrokeAnimListener(GradientDrawable drawable, int strokeWidth) {
            this.drawable = drawable;
            this.strokeWidth = strokeWidth;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            drawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            drawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (drawable != null) {
                int value = (int) valueAnimator.getAnimatedValue();
                drawable.setStroke(strokeWidth, value);
            }
        }

    }

    /**
     * Turns click, long click and enabled state on or off together.
     */
    private void setInteractive(View view, boolean enabled) {
        view.setClickable(enabled);
        view.setLongClickable(enabled);
        view.setEnabled(enabled);
    }

}
