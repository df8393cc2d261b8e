/*
 * Keeps a horizontal row of legend views, one per graph data stream, in step with a list of
 * streams. items holds a LegendItem per position and container holds the matching view at the same
 * index; setLegends grows, shrinks or rebinds both so they stay the same length. Subclasses build,
 * bind and restyle the views through createLegendView, bindLegendView and applyLegendTheme, using
 * the textStyle and colorFilter that setTheme prepares. Tapping a legend toggles its visible flag
 * and reports it; alpha 1 marks a shown legend and 0.5 a hidden or live-disabled one.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenbefen.android.model.widget.displays.supergraph.GraphDataStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.utils.BitmapUtil;

import java.util.List;

public abstract class BaseLegendsLayout extends FrameLayout {

    /**
     * Keyed by position from 0; every method that takes a position expects an item and a container
     * child at that index.
     */
    private final SparseArray<LegendItem> items = new SparseArray<>();
    protected TextStyle textStyle;
    protected ThemePalette colorFilter;
    /**
     * Name from the last setTheme, used by setLegends to look up the theme for newly created
     * views.
     */
    private String themeName;
    private LinearLayout container;
    private LegendClickListener legendClickListener;

    public BaseLegendsLayout(Context context) {
        super(context);
        initLayout();
    }

    public BaseLegendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BaseLegendsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseLegendsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    /**
     * Builds an icon colored for the stream, with bounds 1.5 times size so it draws larger than
     * the requested size; for size 28 the bounds are 42 by 42. Special colors get a gradient drawn
     * into a size-by-size bitmap from the decoded resource, which is then recycled. Other colors
     * tint a mutated copy of the drawable with SRC_ATOP, so the shared resource drawable is not
     * changed. The gradient branch needs a non-null colorFilter; without one it falls back to
     * plain tinting.
     */
    protected static Drawable createIcon(Context context, int iconResId, GraphDataStream stream,
                                         int size, ThemePalette colorFilter) {
        int color = stream.getColor();
        int drawableSize = size * 3 / 2;
        Drawable icon;

        if (BitmapUtil.isSpecialColor(color) && colorFilter != null) {
            Resources resources = context.getResources();
            Bitmap source = BitmapFactory.decodeResource(resources, iconResId);
            Bitmap bitmap = BitmapUtil.drawGradientMask(source, size, size, BitmapUtil.getGradientColors(color, colorFilter));
            source.recycle();
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            icon = drawable;
        } else {
            Drawable mutate = ContextCompat.getDrawable(context, iconResId).mutate();
            mutate.setBounds(0, 0, drawableSize, drawableSize);
            mutate.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            icon = mutate;
        }

        return icon;
    }

    /**
     * Refreshes the first size positions in place: copies visibility, and the live flag when
     * asked, from the stream, rebinds the view, and hides it when the stream's split pin has no UI
     * pin. Needs items and dataStreams to hold at least size entries.
     */
    private void updateItems(List<GraphDataStream> dataStreams, boolean updateLiveState, int size) {
        for (int i = 0; i < size; i++) {
            LegendItem item = items.get(i);
            GraphDataStream dataStream = dataStreams.get(i);
            item.visible = dataStream.isVisible();
            if (updateLiveState) {
                item.liveEnabled = dataStream.isLiveSupported();
            }

            View view = container.getChildAt(i);
            if (view != null) {
                bindLegendView(view, dataStream, item);
                if (dataStream.getSplitPin().getUiPin() == null) {
                    view.setVisibility(GONE);
                } else {
                    view.setAlpha(item.visible && item.liveEnabled ? 1F : 0.5F);
                    view.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void initLayout() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getLegendView(int position) {
        return container.getChildAt(position);
    }

    protected abstract View createLegendView(Context context, AppTheme theme, GraphDataStream dataStream, LegendItem item, int position);

    /**
     * Starts with liveEnabled true; setLegends replaces it from the stream only when
     * updateLiveState is set.
     */
    protected LegendItem createItem(GraphDataStream dataStream) {
        LegendItem item = new LegendItem(
                dataStream.getTitle(),
                dataStream.getGraphType().getIconResId(),
                dataStream.getColor());
        item.visible = dataStream.isVisible();
        return item;
    }

    public void clearLegends() {
        items.clear();
        container.removeAllViews();
    }

    /**
     * Unlike setLegends, the alpha here follows the given flag alone, not visible and liveEnabled
     * together.
     */
    public void setLegendVisible(int position, boolean visible) {
        LegendItem item = items.get(position);
        item.visible = visible;
        View view = container.getChildAt(position);
        view.setAlpha(visible ? 1F : 0.5F);
    }

    protected abstract void bindLegendView(View legendView, GraphDataStream dataStream, LegendItem item);

    protected abstract void applyLegendTheme(View legendView, AppTheme theme);

    /**
     * Reconciles with the new list by size. Shrinking from 3 to 1 rebinds position 0 and drops
     * positions 1 and 2; growing from 1 to 3 rebinds position 0 and makes new items and views for
     * 1 and 2; equal sizes only rebind. Views are matched to streams by index only, so a reordered
     * list rebinds each slot to whatever stream now sits there.
     */
    public void setLegends(List<GraphDataStream> dataStreams, boolean updateLiveState) {
        Context context = getContext();

        int prevSize = items.size();
        int size = dataStreams.size();
        if (size < prevSize) {
            updateItems(dataStreams, updateLiveState, size);

            for (int i = size; i < prevSize; i++) {
                // Views are always removed at index size: each removal shifts the next trailing
                // view down to that index.
                items.remove(i);
                if (container.getChildCount() > size) {
                    container.removeViewAt(size);
                }
            }

        } else if (size > prevSize) {
            updateItems(dataStreams, updateLiveState, prevSize);

            AppTheme theme = ThemeManager.getInstance().getTheme(themeName);
            for (int i = prevSize; i < size; i++) {
                GraphDataStream dataStream = dataStreams.get(i);

                LegendItem item = createItem(dataStream);
                if (updateLiveState) {
                    item.liveEnabled = dataStream.isLiveSupported();
                }
                items.put(i, item);

                View legendView = createLegendView(context, theme, dataStream, item, i);
                container.addView(legendView);
                legendView.setAlpha(item.visible && item.liveEnabled ? 1F : 0.5F);
                // The click listener reads this position back from the tag to find the item.
                legendView.setTag(i);
                legendView.setOnClickListener(itemClickListener);
            }

        } else {
            updateItems(dataStreams, updateLiveState, prevSize);
        }
    }

    /**
     * Setting enabled to false also stops taps from toggling this legend, since the click listener
     * checks liveEnabled.
     */
    public void setLegendEnabled(int position, boolean enabled) {
        LegendItem item = items.get(position);
        item.liveEnabled = enabled;
        View view = container.getChildAt(position);
        view.setAlpha(enabled ? 1F : 0.5F);
    }

    public boolean isLegendEnabled(int position) {
        LegendItem item = items.get(position);
        return item.liveEnabled;
    }

    protected LegendItem getItem(int position) {
        return items.get(position);
    }

    public LegendClickListener getOnLegendClickListener() {
        return legendClickListener;
    }

    public void setLegendsGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.gravity = gravity;
        container.setLayoutParams(params);
    }

    public void setOnLegendClickListener(LegendClickListener legendClickListener) {
        this.legendClickListener = legendClickListener;
    }

    /**
     * Builds the text style and palette that subclasses read when creating views, so calling it
     * before setLegends gives new views the theme; existing children are restyled through
     * applyLegendTheme.
     */
    public void setTheme(AppTheme newTheme) {
        themeName = newTheme.getName();
        SuperGraphStyle superGraphStyle = newTheme.widget.superGraph;
        textStyle = new TextStyle(newTheme.getTextStyle(superGraphStyle.getLegendTextStyle()));
        colorFilter = new ThemePalette(newTheme);

        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            applyLegendTheme(child, newTheme);
        }

        postInvalidate();
    }

    /**
     * Taps on a live-disabled legend do nothing; otherwise visible is flipped, alpha updated, and
     * the listener gets the new visible value as its enabled argument.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                int position = (int) tag;
                LegendItem item = items.get(position);
                if (item.liveEnabled) {
                    item.visible = !item.visible;
                    v.setAlpha(item.visible ? 1 : 0.5F);
                    if (legendClickListener != null) {
                        legendClickListener.onLegendClick(BaseLegendsLayout.this, position, item.visible);
                    }
                }
            }
        }
    };

    /**
     * Holds what each legend view last showed, so subclasses can compare it with a stream and
     * redraw only what changed.
     */
    static class LegendItem {

        boolean visible = true;
        boolean liveEnabled = true;
        String title;
        int iconResId;
        int color;

        LegendItem(String title, int iconResId, int color) {
            this.title = title;
            this.iconResId = iconResId;
            this.color = color;
        }
    }

    public interface LegendClickListener {

        /**
         * position is the legend index; enabled carries that legend's new visible state.
         */
        void onLegendClick(BaseLegendsLayout view, int position, boolean enabled);

    }
}
