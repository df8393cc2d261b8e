/*
 * Legend row in which each legend stacks a title, drawn like the plain legend with its icon, over
 * a value line; both are found again by the title and value view ids. setValue stores a value and
 * its color on the item and shows them only while the legend is visible and live-enabled.
 * bindLegendView restores or clears the value as those flags change, and setTheme adds a separate
 * value text style and a background color for the bar.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.utils.UiUtil;

public class ValuesLayout extends BaseLegendsLayout {

    private TextStyle valueTextStyle;

    public ValuesLayout(Context context) {
        super(context);
    }

    public ValuesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValuesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Items carry a value and its color; unlike the base createItem, visible stays at its default
     * of true here until a later setLegends call rebinds that position.
     */
    @Override
    protected LegendItem createItem(GraphDataStream stream) {
        return new ValueItem(stream.getTitle(), stream.getGraphType().getIconResId(), stream.getColor());
    }

    /**
     * The outer vertical container is what the base layout adds and tags, so taps anywhere on
     * title or value toggle the legend; legends after the first get a 16 dp left margin.
     */
    @Override
    protected View createLegendView(Context context, AppTheme theme, GraphDataStream stream, LegendItem item, int position) {
        LinearLayout containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = createTitleView(context, theme, stream, item);
        titleView.setId(AppResources.ViewIds.title);

        containerView.addView(titleView);

        TextView valueView = createValueView(context, theme, item);
        valueView.setId(AppResources.ViewIds.value);

        containerView.addView(valueView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position > 0) {
            lp.leftMargin = (int) UiUtil.dpToPx(16, context);
        }
        containerView.setLayoutParams(lp);

        return containerView;
    }

    /**
     * Icon size follows the text style size in dp, or 14 dp before any theme is set.
     */
    private TextView createTitleView(Context context, AppTheme theme, GraphDataStream stream,
                                     LegendItem item) {
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setMaxLines(1);
        ThemeManager.getInstance().applyTextStyle(titleView, theme, textStyle);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        titleView.setLayoutParams(lp);

        int size = (int) UiUtil.dpToPx(textStyle == null ? 14 : textStyle.getSize(), context);
        titleView.setCompoundDrawables(createIcon(context, item.iconResId, stream, size, colorFilter), null, null, null);
        titleView.setText(item.title);

        return titleView;
    }

    /**
     * Starts empty; text appears only through setValue or a bind of a visible, live-enabled
     * legend.
     */
    private TextView createValueView(Context context, AppTheme theme, LegendItem item) {
        TextView valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        valueView.setMaxLines(1);
        ThemeManager.getInstance().applyTextStyle(valueView, theme, valueTextStyle);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        valueView.setLayoutParams(lp);
        return valueView;
    }

    /**
     * The value is kept even while the legend is hidden, so bindLegendView can show it again when
     * the legend turns visible. Needs a legend view at position; positions whose item is not a
     * ValueItem are ignored.
     */
    public void setValue(int position, String value, int valueColor) {
        LegendItem item = getItem(position);
        if (item instanceof ValueItem) {
            ((ValueItem) item).value = value;
            ((ValueItem) item).valueColor = valueColor;

            View legendView = getLegendView(position);
            TextView valueView = legendView.findViewById(AppResources.ViewIds.value);
            if (item.visible && item.liveEnabled) {
                valueView.setText(value);
                valueView.setTextColor(valueColor);
            } else {
                valueView.setText(null);
            }
            valueView.postInvalidate();
        }
    }

    /**
     * Same icon and title refresh as the plain legend, then the value line is filled from the
     * stored ValueItem when visible and live-enabled and emptied otherwise.
     */
    @Override
    protected void bindLegendView(View legendView, GraphDataStream stream, LegendItem item) {
        TextView titleView = legendView.findViewById(AppResources.ViewIds.title);

        int iconResId = stream.getGraphType().getIconResId();
        if (item.iconResId != iconResId || item.color != stream.getColor()) {
            titleView.setCompoundDrawables(createIcon(legendView.getContext(), iconResId, stream, (int) titleView.getTextSize(), colorFilter), null, null, null);
            item.iconResId = iconResId;
        }

        String title = stream.getTitle();
        if (!TextUtils.equals(item.title, title)) {
            titleView.setText(title);
            item.title = title;
        }

        TextView valueView = legendView.findViewById(AppResources.ViewIds.value);
        if (item.visible && item.liveEnabled) {
            if (item instanceof ValueItem) {
                valueView.setText(((ValueItem) item).value);
                valueView.setTextColor(((ValueItem) item).valueColor);
            }
        } else {
            valueView.setText(null);
        }
    }

    /**
     * Restyles the title and value lines with their own styles; icons are not rebuilt.
     */
    @Override
    protected void applyLegendTheme(View legendView, AppTheme theme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        TextView titleView = legendView.findViewById(AppResources.ViewIds.title);
        themeManager.applyTextStyle(titleView, theme, textStyle);

        TextView valueView = legendView.findViewById(AppResources.ViewIds.value);
        themeManager.applyTextStyle(valueView, theme, valueTextStyle);
    }

    @Override
    public void setTheme(AppTheme newTheme) {
        // valueTextStyle is set first, so super restyles the existing children with the new style.
        SuperGraphStyle superGraphStyle = newTheme.widget.superGraph;
        valueTextStyle = new TextStyle(newTheme.getTextStyle(superGraphStyle.getValueTextStyle()));
        super.setTheme(newTheme);
        // Background uses the value bar color with its own alpha from the graph style.
        setBackgroundColor(newTheme.parseColor(superGraphStyle.getValueBarBackgroundColor(), superGraphStyle.getValueBarBackgroundAlpha()));
    }

    /**
     * Latest value and its color for one legend, kept even while the value line is empty.
     */
    private static final class ValueItem extends LegendItem {

        String value;
        int valueColor;

        ValueItem(String title, int iconResId, int color) {
            super(title, iconResId, color);
        }
    }

}
