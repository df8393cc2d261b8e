/*
 * Legend row in which each legend is a single-line text view, with the stream icon drawn at its
 * left and the stream title as its text, styled by the shared textStyle from the base layout.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.UiUtil;

public class LegendsLayout extends BaseLegendsLayout {

    public LegendsLayout(Context context) {
        super(context);
    }

    public LegendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegendsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LegendsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Legends after the first get a 16 dp left margin. The icon size is the text style size
     * converted from dp, or 14 dp when setTheme has not supplied a style, before createIcon
     * enlarges the bounds by half.
     */
    @Override
    protected View createLegendView(Context context, AppTheme theme, GraphDataStream stream, LegendItem item, int position) {
        TextView legendView = new EmojiAppCompatTextView(context);
        legendView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        legendView.setMaxLines(1);
        ThemeManager.getInstance().applyTextStyle(legendView, theme, textStyle);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (position > 0) {
            lp.leftMargin = (int) UiUtil.dpToPx(16, context);
        }
        legendView.setLayoutParams(lp);

        int size = (int) UiUtil.dpToPx(textStyle == null ? 14 : textStyle.getSize(), context);
        legendView.setCompoundDrawables(createIcon(context, item.iconResId, stream, size, colorFilter), null, null, null);
        legendView.setText(item.title);

        return legendView;
    }

    /**
     * Rebuilds the icon only when the graph type icon or stream color differs from the stored
     * item, sizing it from the view's current text size in pixels, and resets the title only when
     * it changed. The item is updated so the next bind compares against what is shown.
     */
    @Override
    protected void bindLegendView(View legendView, GraphDataStream stream, LegendItem item) {
        TextView textView = (TextView) legendView;

        int iconResId = stream.getGraphType().getIconResId();
        if (item.iconResId != iconResId || item.color != stream.getColor()) {
            textView.setCompoundDrawables(createIcon(legendView.getContext(), iconResId, stream, (int) textView.getTextSize(), colorFilter), null, null, null);
            item.iconResId = iconResId;
        }

        String title = stream.getTitle();
        if (!TextUtils.equals(item.title, title)) {
            textView.setText(title);
            item.title = title;
        }
    }

    /**
     * Reapplies only the text style; icons keep the colors they were built with.
     */
    @Override
    protected void applyLegendTheme(View legendView, AppTheme theme) {
        TextView textView = (TextView) legendView;
        ThemeManager.getInstance().applyTextStyle(textView, theme, textStyle);
    }


}
