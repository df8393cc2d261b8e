/*
 * Binds a tabs widget to a TabLayout, keeping its tabs, labels, colors and selection in step with
 * the Tabs model. onBind attaches a TabSelectionListener stored as a view tag;
 * setTabChangeListener plugs a dashboard callback into it and onRecycle unplugs it. applyBaseTheme
 * paints the layered widget background, onApplyTheme recolors the tabs and their custom views, and
 * onAfterBind reconciles the tab count and labels with the model. It then selects the model's
 * index with the listener detached, so that selection is not reported back to the dashboard.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.widgets.TabsStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.ControlFrameLayout;
import com.zenbefen.android.widget.ControlLinearLayout;
import com.zenbefen.android.widget.ControlRelativeLayout;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class TabsWidgetBinder extends BaseWidgetAdapter {

    /**
     * Zero as an ARGB int is fully transparent, used to hide the shadow and highlight layers while
     * the project is active.
     */
    static private final int NO_COLOR = 0;

    public TabsWidgetBinder() {
        super(AppResources.LayoutIds.control_tabs);
    }

    /**
     * The custom view is inflated with the TabLayout as parent for layout params but not attached,
     * since setCustomView places it in the tab.
     */
    private TextView createTabView(final TabLayout tabLayout, final AppTheme themeForProject, final ThemeManager themeManager) {
        TextView textView = (TextView) LayoutInflater
                .from(tabLayout.getContext())
                .inflate(AppResources.LayoutIds.tabs_item, tabLayout, false);
        styleTabItem(textView, themeForProject, themeManager);
        return textView;
    }

    private void styleTabItem(TextView tabItem, final AppTheme themeForProject, final ThemeManager themeManager) {
        TabsStyle tabsStyle = themeForProject.widget.tabs;
        TextStyle textStyle = themeForProject.getTextStyle(tabsStyle.tabItemTextStyle);
        int textColor = themeForProject.parseColor(textStyle);

        int selectedColor = themeForProject.parseColor(tabsStyle.selectedColor);
        themeManager.applyTextStyle(tabItem, themeForProject, textStyle);

        // ColorStateList takes the first matching state set, so selected tabs get selectedColor
        // and the empty set catches everything else; putting the empty set first would make it
        // match always.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, new int[]{
                selectedColor,
                textColor
        });

        tabItem.setTextColor(colorStateList);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        TabLayout tabLayout = (TabLayout) view;
        TabSelectionListener listener = new TabSelectionListener();
        // The listener is kept as a tag because setTabChangeListener, onRecycle and onAfterBind
        // must reach this same instance.
        tabLayout.addOnTabSelectedListener(listener);

        view.setTag(AppResources.ViewIds.tag_button_listener, listener);
    }

    @Override
    protected void applyBaseTheme(Context context, View view, final ThemeManager themeManager, AppTheme themeForProject, Project project) {
        WidgetBaseStyle widgetStyle = themeForProject.widget;

        // Layouts with a header view get the name and pin styles; otherwise only a plain title, if
        // present, is styled.
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.ViewIds.header);
        if (headerView != null) {
            headerView.applyTheme(themeForProject,
                    themeForProject.getTextStyle(widgetStyle.getNameLabelTextStyle()),
                    themeForProject.getTextStyle(widgetStyle.getPinLabelTextStyle()));
        } else {
            TextView titleView = (TextView) view.findViewById(AppResources.ViewIds.title);
            if (titleView != null) {
                themeManager.applyTextStyle(titleView, themeForProject, themeForProject.getTextStyle(widgetStyle.getNameLabelTextStyle()));
            }
        }

        // The background must be a LayerDrawable whose four layers with these ids are
        // GradientDrawables, or the casts throw; mutate() keeps these color changes from reaching
        // other views that share the same drawable state.
        if (view instanceof ControlLinearLayout || view instanceof ControlFrameLayout || view instanceof ControlRelativeLayout || view instanceof TabLayout) {
            LayerDrawable layerDrawable = (LayerDrawable) view.getBackground().mutate();
            GradientDrawable faceView = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_face);
            GradientDrawable faceBack = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_back);
            GradientDrawable shadowView = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_shadow);
            GradientDrawable highlightView = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.ViewIds.widget_bg_highlight);

            int frontBackgroundColor = themeForProject.getWidgetBackgroundColor();
            int backBackgroundColor = project.isActive() ? frontBackgroundColor : themeForProject.parseColor(widgetStyle.getBorderStrokeColor());
            int backCornerRadiusPx = (int) UiUtil.dpToPx(widgetStyle.getCornerRadius(), context);
            // The face radius is 1dp smaller than the back so it sits inside the stroked border,
            // e.g. 8dp at density 2 gives back 16px and face 14px; at 1dp or less both use the
            // back radius.
            int frontCornerRadiusPx = widgetStyle.getCornerRadius() <= 1 ? backCornerRadiusPx : (int) UiUtil.dpToPx(widgetStyle.getCornerRadius() - 1, context);

            int activeColor = themeForProject.getProjectActiveBackgroundColor();
            // Shadow and highlight are shown only for an inactive project; while active they
            // become NO_COLOR.
            int shadowColor = project.isActive() ? NO_COLOR : themeForProject.parseColor(widgetStyle.getShadowColor(), widgetStyle.getShadowAlpha());
            int highlightColor = project.isActive() ? NO_COLOR : themeForProject.parseColor(widgetStyle.getHighlightColor(), widgetStyle.getHighlightAlpha());

            int strokeWidth = (int) UiUtil.dpToPx(widgetStyle.getBorderStrokeWidth(), context);
            int shadowWidthOutset = (int) UiUtil.dpToPx(2, context);
            int highlightHeightOutset = (int) UiUtil.dpToPx(1, context);

            faceView.setColor(frontBackgroundColor);

            faceBack.setColor(frontBackgroundColor);
            // The border takes the project's active color while active and the theme's border
            // stroke color otherwise.
            faceBack.setStroke(strokeWidth, project.isActive() ? activeColor : backBackgroundColor);

            shadowView.setColor(shadowColor);
            highlightView.setColor(highlightColor);

            // GradientDrawable radii are x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the bottom corners are rounded.
            float[] cornerRadiusArray = new float[]{0, 0, 0, 0, frontCornerRadiusPx, frontCornerRadiusPx, frontCornerRadiusPx, frontCornerRadiusPx};
            float[] backCornerRadiusArray = new float[]{0, 0, 0, 0, backCornerRadiusPx, backCornerRadiusPx, backCornerRadiusPx, backCornerRadiusPx};

            faceBack.setCornerRadii(backCornerRadiusArray);
            faceView.setCornerRadii(cornerRadiusArray);
            shadowView.setCornerRadii(cornerRadiusArray);
            highlightView.setCornerRadii(cornerRadiusArray);

            // Layers are inset by index: layer 1 gets extra top inset and layer 2 extra bottom
            // inset, each one pixel more than layer 3. E.g. stroke 2px, shadow 4px and highlight
            // 2px give layer 1 top 5, layer 2 bottom 7, and layer 3 top 4, bottom 6.
            layerDrawable.setLayerInset(1, strokeWidth, strokeWidth + highlightHeightOutset + 1, strokeWidth, strokeWidth);
            layerDrawable.setLayerInset(2, strokeWidth, strokeWidth, strokeWidth, strokeWidth + shadowWidthOutset + 1);
            layerDrawable.setLayerInset(3, strokeWidth, strokeWidth + highlightHeightOutset, strokeWidth, strokeWidth + shadowWidthOutset);
        }
    }

    @Override
    protected void onApplyTheme(Context context, View view, final ThemeManager themeManager, AppTheme themeForProject, Widget widget) {
        TabsStyle tabsStyle = themeForProject.widget.tabs;
        int textColor = themeForProject.parseColor(themeForProject.getTextStyle(tabsStyle.tabItemTextStyle));
        int selectedColor = themeForProject.parseColor(tabsStyle.selectedColor);

        TabLayout tabLayout = (TabLayout) view;
        // These colors reach TabLayout's default tab views; custom tab views are restyled one by
        // one in the loop below.
        tabLayout.setTabTextColors(textColor, selectedColor);
        tabLayout.setSelectedTabIndicatorColor(selectedColor);

        int tabCount = tabLayout.getTabCount();
        for (int index = 0; index < tabCount; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                TextView tabView = (TextView) tab.getCustomView();
                if (tabView != null) {
                    styleTabItem(tabView, themeForProject, themeManager);
                }
            }
        }
    }

    @Override
    public void onRecycle(View view) {
        Object object = view.getTag(AppResources.ViewIds.tag_button_listener);
        if (object instanceof TabSelectionListener) {
            TabSelectionListener tabSelectionListener = (TabSelectionListener) object;
            // Only the dashboard callback is dropped, so a recycled tab view stops reporting
            // selections to the dashboard it was bound for.
            tabSelectionListener.setListener(null);
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        Tabs tabs = (Tabs) widget;
        String[] tabsLabels = tabs.getTabsLabels();
        int tabsSize = tabsLabels.length;
        int selectedTabIndex = tabs.getSelectedIndex();

        TabLayout tabLayout = (TabLayout) view;

        Resources resources = tabLayout.getResources();

        int tabCount = tabLayout.getTabCount();

        // Children and padding are clipped only when the widget's y is non-zero.
        boolean clip = tabs.getY() != 0;
        tabLayout.setClipChildren(clip);
        tabLayout.setClipToPadding(clip);

        if (tabsSize == 0) {
            if (tabCount > 0) {
                tabLayout.removeAllTabs();
            }
        } else {
            if (tabCount > tabsSize) {
                // Removing at index tabsSize repeatedly works because each removal shifts the next
                // tab down; e.g. 5 tabs and 3 labels call removeTabAt(3) twice.
                for (int i = tabsSize; i < tabCount; i++) {
                    tabLayout.removeTabAt(tabsSize);
                }
            }

            int tabIndex = 0;
            // tabCount still holds the count before removals, but getTabAt returns null past the
            // live tabs, so tabIndex counts only the tabs actually relabeled.
            for (int index = 0; index < tabCount && index <= tabsSize; index++) {
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                if (tab != null) {
                    // An empty label is replaced with the hint string formatted with the 1-based
                    // tab number.
                    if (TextUtils.isEmpty(tabsLabels[tabIndex])) {
                        tab.setText(resources.getString(AppResources.StringIds.format_tabs_item_hint, tabIndex + 1));
                    } else {
                        tab.setText(tabsLabels[tabIndex]);
                    }
                    TextView tabView = (TextView) tab.getCustomView();
                    if (tabView != null) {
                        tabView.setText(tab.getText());
                    }
                    tabIndex++;
                }
            }
            // Labels left over after relabeling get new tabs whose custom views are styled with
            // the project's theme.
            if (tabIndex < tabsSize) {
                ThemeManager themeManager = ThemeManager.getInstance();
                AppTheme appTheme = themeManager.getThemeForProject(project);
                for (; tabIndex < tabsSize; tabIndex++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    if (TextUtils.isEmpty(tabsLabels[tabIndex])) {
                        tab.setText(resources.getString(AppResources.StringIds.format_tabs_item_hint, tabIndex + 1));
                    } else {
                        tab.setText(tabsLabels[tabIndex]);
                    }
                    TextView tabView = createTabView(tabLayout, appTheme, themeManager);
                    tabView.setText(tab.getText());
                    tab.setCustomView(tabView);
                    tabLayout.addTab(tab);
                }
            }

            // The indicator is moved first; the tab is then selected with the listener removed and
            // re-added, so a programmatic selection is not reported to the dashboard as a user's.
            if (tabLayout.getSelectedTabPosition() != selectedTabIndex) {
                tabLayout.setScrollPosition(selectedTabIndex, 0, true);

                Object object = view.getTag(AppResources.ViewIds.tag_button_listener);
                TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedTabIndex);
                if (selectedTab != null) {
                    if (object instanceof TabSelectionListener) {
                        TabSelectionListener listener = (TabSelectionListener) object;
                        tabLayout.removeOnTabSelectedListener(listener);
                        selectedTab.select();
                        tabLayout.addOnTabSelectedListener(listener);
                    }
                }
            }
        }
    }

    @Override
    public void setWidgetEnabled(View widgetView, Project project, Widget widget, boolean enable) {
    }

    /**
     * Does nothing unless onBind has stored a TabSelectionListener on this view.
     */
    public void setTabChangeListener(View view, DashboardLayout.TabSelectListener tabSelectListener) {
        Object object = view.getTag(AppResources.ViewIds.tag_button_listener);
        if (object instanceof TabSelectionListener) {
            TabSelectionListener listener = (TabSelectionListener) object;
            listener.setListener(tabSelectListener);
        }
    }

    /**
     * Forwards tab positions to the dashboard callback once one is set; reselecting the current
     * tab is reported the same way as a new selection.
     */
    static private final class TabSelectionListener implements TabLayout.OnTabSelectedListener {

        private DashboardLayout.TabSelectListener listener;

        TabSelectionListener() {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();

            if (listener != null) {
                listener.onTabSelected(position);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (listener != null) {
                listener.onTabSelected(tab.getPosition());
            }
        }

        void setListener(DashboardLayout.TabSelectListener tabSelectListener) {
            this.listener = tabSelectListener;
        }
    }
}
