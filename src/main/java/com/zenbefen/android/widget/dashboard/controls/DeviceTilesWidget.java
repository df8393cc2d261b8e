/*
 * Shows a scrollable grid of device tiles with a sort button and drag-to-reorder. onBind builds
 * the RecyclerView's adapter, grid layout, spacing decoration and touch helper, and stores the
 * decoration and helper in view tags. onApplyTheme, onAfterBind, setWidgetEnabled and onRecycle
 * find these again through the tags and the adapter, so onBind must run first for a view. One
 * TilesListener per bound view receives scrolls, sort-button clicks and tile events and turns them
 * into widget actions. It records tile order and scroll position in AppCache, and onBindLayout
 * reads the position back to restore the scroll.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppCache;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DeviceTilesAdapter;
import com.zenbefen.android.widget.dashboard.views.devicetiles.DeviceTilesTouchCallback;
import com.zenbefen.android.widget.dashboard.views.devicetiles.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceTilesWidget extends BaseWidgetAdapter {

    public DeviceTilesWidget() {
        super(AppResources.LayoutIds.control_device_tiles);
    }

    /**
     * Subclasses may supply another layout, but every method here looks up the tiles, action_sort
     * and layout_actions views by id, so that layout needs them.
     */
    protected DeviceTilesWidget(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onBind(@NonNull Context appContext, @NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
        DeviceTiles tileTemplateWidget = (DeviceTiles) widget;
        // One listener serves as scroll listener, sort-button click listener and adapter tile
        // listener; later methods reach it through the adapter's getTileListener().
        TilesListener tilesListener = new TilesListener();

        RecyclerView tiles = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);
        tiles.setNestedScrollingEnabled(true);

        tiles.addOnScrollListener(tilesListener);

        RecyclerView.ItemAnimator itemAnimator = tiles.getItemAnimator();
        // Turning off change animations stops the cross-fade that a changed item would otherwise
        // get when its data updates.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        DeviceTilesAdapter adapter = new DeviceTilesAdapter(tilesListener);
        // When a reused view already has an adapter, swapAdapter with true removes and recycles
        // the old holders instead of keeping them.
        if (tiles.getAdapter() != null) {
            tiles.swapAdapter(adapter, true);
        } else {
            tiles.setAdapter(adapter);
        }

        // onAfterBind sets the span count again, so a changed column count still takes effect when
        // the view is bound again.
        GridLayoutManager layoutManager = new GridLayoutManager(appContext, tileTemplateWidget.getColumns(), GridLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        tiles.setLayoutManager(layoutManager);

        // The cast truncates, so where half a dp is under one pixel the spacing and padding become
        // 0.
        int spacing = (int) UiUtil.dpToPx(0.5f, appContext);
        tiles.setPadding(spacing, spacing, spacing, spacing);
        GridSpacingDecoration decoration = new GridSpacingDecoration(spacing);
        tiles.addItemDecoration(decoration);
        tiles.setTag(AppResources.ViewIds.tag_decoration, decoration);

        View button = rootView.findViewById(AppResources.ViewIds.action_sort);
        button.setOnClickListener(tilesListener);

        // The callback wraps the adapter so drag moves reach it; onAfterBind and setWidgetEnabled
        // decide whether dragging is allowed.
        DeviceTilesTouchCallback dragCallback = new DeviceTilesTouchCallback(adapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(tiles);

        // The tiles tag holds the DeviceTilesTouchCallback; the ItemTouchHelper is kept on the root
        // view under the same key so onRecycle can detach it.
        tiles.setTag(AppResources.ViewIds.tag_touchhelper, dragCallback);
        rootView.setTag(AppResources.ViewIds.tag_touchhelper, itemTouchHelper);
    }

    @Override
    protected void onApplyTheme(@NonNull Context appContext, @NonNull View rootView, @NonNull ThemeManager manager, @NonNull AppTheme appTheme, @NonNull Widget widget) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);
        // Requires onBind to have set a DeviceTilesAdapter on this view first.
        DeviceTilesAdapter adapter = (DeviceTilesAdapter) recyclerView.getAdapter();
        adapter.setThemeName(appTheme.getName());

        DeviceTilesStyle style = appTheme.widget.deviceTiles;

        rootView.findViewById(AppResources.ViewIds.layout_actions).setBackgroundColor(appTheme.parseColor(style.getActionLayoutColor()));

        TextView button = (TextView) rootView.findViewById(AppResources.ViewIds.action_sort);
        manager.applyTextStyle(button, appTheme, appTheme.getTextStyle(style.getTileSortTextStyle()));

        Object decorationObj = recyclerView.getTag(AppResources.ViewIds.tag_decoration);
        if (decorationObj instanceof GridSpacingDecoration) {
            ((GridSpacingDecoration) decorationObj).setColor(appTheme.parseColor(style.getGridElementColor(), style.getGridElementAlpha()));
        }
    }

    @Override
    public void onRecycle(@NonNull View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);

        DeviceTilesAdapter adapter = (DeviceTilesAdapter) recyclerView.getAdapter();
        adapter.clear();

        TilesListener tilesListener = (TilesListener) adapter.getTileListener();
        // With its widget cleared, every TilesListener handler returns early, so late scroll or
        // click events from this view no longer write to AppCache or fire actions.
        tilesListener.setTiles(-1, null);

        // onBind adds a new scroll listener on every bind, so removing the old one keeps listeners
        // from piling up on a reused view.
        recyclerView.removeOnScrollListener(tilesListener);

        Object dragCallbackObj = rootView.getTag(AppResources.ViewIds.tag_touchhelper);
        // The helper is read from the root view tag set in onBind (see the tag note).
        if (dragCallbackObj instanceof ItemTouchHelper) {
            ItemTouchHelper itemTouchHelper = (ItemTouchHelper) dragCallbackObj;
            //unsubscribe
            itemTouchHelper.attachToRecyclerView(null);
            //clear any cached holders
            recyclerView.getRecycledViewPool().clear();
        }

        Object decorationObj = recyclerView.getTag(AppResources.ViewIds.tag_decoration);
        if (decorationObj instanceof GridSpacingDecoration) {
            // Item decorations accumulate when added, and onBind adds a fresh one each time, so
            // the old one is removed or the spacing would be drawn repeatedly.
            recyclerView.removeItemDecoration((GridSpacingDecoration) decorationObj);
        }
    }

    @Override
    public void onAfterBind(@NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
        DeviceTiles deviceTiles = (DeviceTiles) widget;

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int columns = deviceTiles.getColumns();
        layoutManager.setSpanCount(columns);

        DeviceTilesAdapter adapter = (DeviceTilesAdapter) recyclerView.getAdapter();
        // The adapter takes its tile data from the project and widget; the listener is then
        // pointed at the same widget so moves and clicks apply to it.
        adapter.setData(project, deviceTiles);

        TilesListener tilesListener = (TilesListener) adapter.getTileListener();
        tilesListener.setTiles(project.getId(), deviceTiles);

        Object dragCallbackObj = recyclerView.getTag(AppResources.ViewIds.tag_touchhelper);
        if (dragCallbackObj instanceof DeviceTilesTouchCallback) {
            DeviceTilesTouchCallback itemTouchHelper = (DeviceTilesTouchCallback) dragCallbackObj;
            // Dragging is allowed only while the project is active and the sort type is CUSTOM.
            // setWidgetEnabled writes the same flag from its enabled argument instead, and the
            // later call wins.
            itemTouchHelper.setDragEnabled(project.isActive() && deviceTiles.getSortType() == SortType.CUSTOM);
        }

        Object decorationObj = recyclerView.getTag(AppResources.ViewIds.tag_decoration);
        if (decorationObj instanceof GridSpacingDecoration) {
            ((GridSpacingDecoration) decorationObj).setGridSize(columns, deviceTiles.getRows());
        }
    }

    @Override
    public void setWidgetEnabled(@NonNull View rootView, @NonNull Project project, @NonNull Widget widget, boolean enabled) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);
        ((DeviceTilesAdapter) recyclerView.getAdapter()).setEditMode(enabled);

        View actionsLayout = rootView.findViewById(AppResources.ViewIds.layout_actions);
        // The sort bar is shown only while enabled and is removed from the layout (GONE)
        // otherwise.
        actionsLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        Object dragCallbackObj = recyclerView.getTag(AppResources.ViewIds.tag_touchhelper);
        if (dragCallbackObj instanceof DeviceTilesTouchCallback) {
            DeviceTilesTouchCallback itemTouchHelper = (DeviceTilesTouchCallback) dragCallbackObj;
            DeviceTiles deviceTiles = (DeviceTiles) widget;
            itemTouchHelper.setDragEnabled(enabled && deviceTiles.getSortType() == SortType.CUSTOM);
        }

        // setPadding replaces all four sides, so this drops the half-dp padding from onBind:
        // enabled gives 0 on every side, and disabled gives 2 dp on top only.
        recyclerView.setPadding(0, enabled ? 0 : (int) UiUtil.dpToPx(2, rootView.getContext()), 0, 0);
    }

    @Override
    public void setClickListener(@NonNull View rootView, @NonNull Widget widget, View.OnClickListener clickListener) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);

        DeviceTilesAdapter adapter = (DeviceTilesAdapter) recyclerView.getAdapter();
        if (clickListener == null) {
            // Passing null clears the tile click handler; the cast fixes which parameter type the
            // null is given.
            adapter.setClickListener((View.OnClickListener) null);
        } else {
            // Tile clicks go through the delegate, so the outer listener receives the tile's
            // grandparent view rather than the tile itself.
            adapter.setClickListener(new ParentClickDelegate(clickListener));
        }
    }

    @Override
    public void setListener(@NonNull View rootView, WidgetActionListener callbacks) {
        // The base class does its own listener wiring first; the tile listener then needs the same
        // callbacks to report tile and sort actions.
        super.setListener(rootView, callbacks);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);
        DeviceTilesAdapter adapter = (DeviceTilesAdapter) recyclerView.getAdapter();
        TilesListener tilesListener = (TilesListener) adapter.getTileListener();
        tilesListener.setCallbacks(callbacks);
    }

    @Override
    protected void onBindLayout(@NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
        // TilesListener.onScrolled saves position and offset under the same project and widget
        // ids; null means nothing was cached, and the list stays where it is.
        AppCache.TileSize tileSize = AppCache.getInstance().getTileSize(project.getId(), widget.getId());
        if (tileSize != null) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.tiles);
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(tileSize.position, tileSize.offset);
        }
    }

    /**
     * Forwards a click to the wrapped listener with the clicked view's grandparent as the source.
     * It requires the clicked view to have a parent whose own parent is a View.
     */
    private static final class ParentClickDelegate implements View.OnClickListener {

        private final View.OnClickListener delegate;

        ParentClickDelegate(View.OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            //report the click as coming from the clicked view's grandparent
            View viewDelegate = (View) v.getParent().getParent();
            delegate.onClick(viewDelegate);
        }

    }

    /**
     * Holds the state for one bound view: onAfterBind sets tiles and projectId and onRecycle
     * clears them, while setListener sets callbacks. Every handler that needs the widget returns
     * early while tiles is null, which covers events before binding and after recycling.
     */
    private static final class TilesListener extends RecyclerView.OnScrollListener implements View.OnClickListener, DeviceTilesAdapter.TileListener {

        private WidgetActionListener callbacks;
        private DeviceTiles tiles;
        private int projectId;

        @Override
        public void onTileMoved(int fromPosition, int toPosition) {
            if (tiles == null) {
                return;
            }

            ArrayList<Tile> tilesList = tiles.getTiles();
            // A move is applied only when both positions lie inside the list. Collections.swap
            // exchanges the two entries rather than shifting the ones between them; for example,
            // moving 0 to 2 on [A, B, C] gives [C, B, A].
            if (fromPosition < tilesList.size() && toPosition < tilesList.size()) {
                Collections.swap(tilesList, fromPosition, toPosition);
                // Device ids are swapped at the same positions so they stay aligned with the
                // tiles, and the new order is cached per project.
                tiles.swapDeviceIds(fromPosition, toPosition);
                AppCache.getInstance().putTilesSort(projectId, tiles.getDeviceIds());
            }
        }

        void setTiles(int projectId, DeviceTiles deviceTiles) {
            this.projectId = projectId;
            this.tiles = deviceTiles;
        }

        @Override
        public void onTileClick(Tile tile) {
            // Tile and template clicks are reported as actions of this widget's id; when there is
            // no widget or no callbacks, they are dropped.
            if (tiles != null && callbacks != null) {
                callbacks.onAction(tiles.getId(), tile);
            }
        }

        @Override
        public void onTemplateClick(TileTemplate template) {
            if (tiles != null && callbacks != null) {
                callbacks.onAction(tiles.getId(), template);
            }
        }

        void setCallbacks(WidgetActionListener callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onClick(View v) {
            if (tiles == null) {
                return;
            }

            //noinspection SwitchIntDef
            switch (v.getId()) {
                // Only the sort button is handled; clicks on any other view id are ignored.
                case AppResources.ViewIds.action_sort: {
                    if (callbacks != null) {
                        callbacks.onAction(tiles.getId(), new WidgetAction(AppResources.ViewIds.action_sort));
                    }
                }
                break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (tiles != null) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();
                View firstView = recyclerView.getChildAt(0);
                // The offset is the first child's top measured from the padding edge, and it turns
                // negative once that child scrolls partly off; e.g. top -40 with padding 1 gives
                // -41. An empty list gives offset 0.
                int offset = firstView == null ? 0 : firstView.getTop() - recyclerView.getPaddingTop();

                // Saved on every scroll event under the project and widget ids, for onBindLayout
                // to restore with scrollToPositionWithOffset.
                AppCache.getInstance().putTileSize(projectId, tiles.getId(), position, offset);
            }
        }
    }
}
