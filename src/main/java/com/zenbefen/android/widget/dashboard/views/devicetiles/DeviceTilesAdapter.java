/*
 * Feeds a RecyclerView in two modes that the editMode flag switches between. In edit mode there is
 * one cell per Tile (view type 1, id is the device id); otherwise a settings cell sits at position
 * 0, followed by one cell per TileTemplate (types 0 and 2, ids -1 and the template id). setData
 * copies templates and tiles from a DeviceTiles, derives layout values from its column count, and
 * picks either a full refresh or a DiffUtil pass. Cells store their adapter position as a view
 * tag, which the click listeners map back to a tile or template and forward to TileListener.
 * Reordering swaps tiles only in edit mode and reports each move to TileListener.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.reorder.SelectableReorderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectableReorderAdapter {

    /**
     * Holds copies of the old and new tile lists only while setData runs a diff, plus the pending
     * device id set by setSelectedPosition.
     */
    private final TileDiffCallback diffCallback = new TileDiffCallback();
    private final TileListener listener;
    private ArrayList<Tile> tiles = new ArrayList<>();
    private final View.OnClickListener tileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position set in onBindViewHolder; the bounds check drops
            // clicks whose tag no longer fits the tiles list.
            int position = (int) v.getTag();
            if (position >= 0 && position < tiles.size()) {
                Tile tile = tiles.get(position);
                listener.onTileClick(tile);
            }
        }
    };
    private ArrayList<TileTemplate> templates = new ArrayList<>();
    private final View.OnClickListener templateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position, so a tap at position 3 selects templates index 2.
            int position = (int) v.getTag();
            position--; //settings button is in first place
            if (position >= 0 && position < templates.size()) {
                TileTemplate tileTemplate = templates.get(position);
                listener.onTemplateClick(tileTemplate);
            }
        }
    };
    private Project project;
    /**
     * Holds the value derived in setData (2, 1 or 0), not the raw column count; the start value 2
     * is what a count of 3 or less yields.
     */
    private int columns = 2;
    private String themeName = ThemeManager.getInstance().getCurrentTheme().toString();
    private boolean editMode;
    private boolean squareTiles;
    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps on the settings cell do nothing.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };
    private View.OnClickListener clickListener;
    private int spanCount = 3;

    public DeviceTilesAdapter(TileListener listener) {
        // Stable ids come from getItemId: device ids in edit mode, template ids or -1 otherwise,
        // so these must be unique within a mode.
        setHasStableIds(true);
        this.listener = listener;
    }

    /**
     * Maps 1 to 3 columns to 3, exactly 4 to 2, and 5 or more to 1; for example 4 fails the first
     * test and passes the second.
     */
    private static int spanCountFor(int columns) {
        return columns < 4 ? 3 : columns < 5 ? 2 : 1;
    }

    /**
     * Linear search by id; returns null when no template matches, and bind receives that null.
     */
    private TileTemplate findTemplate(int templateId) {
        for (TileTemplate tileTemplate : templates) {
            if (tileTemplate.getId() == templateId) {
                return tileTemplate;
            }
        }
        return null;
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        // Outside edit mode the call leaves the pending id as it was; in edit mode NO_POSITION or
        // a position past the end resets it to -1.
        if (editMode) {
            if (selectedPosition != RecyclerView.NO_POSITION && tiles.size() > selectedPosition) {
                Tile tile = tiles.get(selectedPosition);
                diffCallback.setPendingDeviceId(tile.getDeviceId());
            } else {
                diffCallback.setPendingDeviceId(-1);
            }
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Templates are always replaced. Tiles are replaced in one of three ways, depending on whether
     * the layout values changed and whether edit mode is on.
     */
    public void setData(Project project, DeviceTiles deviceTiles) {
        this.project = project;
        templates.clear();
        templates.addAll(deviceTiles.getTemplates());

        int columns = deviceTiles.getColumns();
        boolean squareTiles = columns >= 3;

        // For example 3 columns gives 2, 4 or 5 give 1, and 6 gives 0; TileViewHolder.bind
        // receives this value together with spanCount.
        int columnsValue = columns <= 3 ? 2 : (columns > 5 ? 0 : 1);
        int spanCountValue = spanCountFor(columns);
        ArrayList<Tile> newTiles = deviceTiles.getTiles();

        // A change to any derived layout value affects every bound cell, so the list is replaced
        // and fully refreshed rather than diffed.
        if (this.squareTiles != squareTiles
                || this.columns != columnsValue
                || this.spanCount != spanCountValue) {
            this.squareTiles = squareTiles;
            this.columns = columnsValue;
            this.spanCount = spanCountValue;

            tiles.clear();
            tiles.addAll(newTiles);
            notifyDataSetChanged();
        } else if (editMode) {
            if (newTiles.isEmpty()) {
                tiles.clear();
                notifyDataSetChanged();
            } else {
                // Must run before tiles is overwritten, because tiles is the old list for the
                // diff.
                diffCallback.setLists(newTiles, tiles);
                tiles.clear();
                tiles.addAll(newTiles);

                notifyDataSetChanged();
                // DiffUtil matches tiles by device id, and its updates are dispatched after the
                // full refresh.
                DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
                // Drops the copies so the callback keeps no tiles between calls.
                diffCallback.clearLists();
            }
        } else {
            // Tiles are stored even though this mode shows only templates, so they are ready when
            // edit mode turns on.
            tiles.clear();
            tiles.addAll(newTiles);
            notifyDataSetChanged();
        }
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Only a repeated true is skipped; a repeated false still triggers a refresh. A real
        // switch changes both item count and view types, hence the full refresh.
        if (this.editMode && editMode) {
            return; //the same do nothing
        }
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        if (editMode) {
            // Tiles are swapped only when both positions are in range, yet the listener is told of
            // the move and true is returned whenever edit mode is on.
            if (fromPosition < tiles.size() && toPosition < tiles.size()) {
                Collections.swap(tiles, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
            listener.onTileMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    @Override
    public void removeItem(int position) {
    }

    /**
     * Layout values, theme and edit mode are kept; only data and the diff copies are dropped.
     */
    public void clear() {
        project = null;
        tiles.clear();
        templates.clear();
        diffCallback.clearLists();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example 4 templates outside edit mode give 5 items, the first being the settings
        // cell.
        return editMode ? tiles.size() : (templates.size() + 1);
    }

    @Override
    public long getItemId(int position) {
        if (editMode) {
            Tile tile = tiles.get(position);
            return tile.getDeviceId();
        }
        if (position == 0) { //settings view holder
            return -1;
        }
        // Shift past the settings cell so position 1 maps to templates index 0.
        position--;
        TileTemplate template = templates.get(position);
        return template.getId();
    }

    @Override
    public int getItemViewType(int position) {
        if (editMode) {
            return 1;
        }
        if (position == 0) { //settings view holder
            return 0;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Reapplied on every bind because a recycled view may have been created under an older
        // squareTiles value.
        if (view instanceof TileLayout) {
            ((TileLayout) view).setSquare(squareTiles);
        }
        if (holder instanceof TileViewHolder) {
            TileViewHolder tileViewHolder = (TileViewHolder) holder;
            Tile tile = tiles.get(position);
            tileViewHolder.bind(project, tile, findTemplate(tile.getTemplateId()), themeName, columns, spanCount);
            tileViewHolder.itemView.setTag(position);
        } else if (holder instanceof TemplateViewHolder) {
            position--;
            TemplateViewHolder templateHolder = (TemplateViewHolder) holder;
            templateHolder.bind(templates.get(position), themeName);
            // Stores the adapter position again, not the template index, and templateClickListener
            // undoes this.
            templateHolder.itemView.setTag(position + 1);
        } else if (holder instanceof SettingsViewHolder) {
            SettingsViewHolder settingsHolder = (SettingsViewHolder) holder;
            settingsHolder.applyTheme(themeName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Any type other than 1 or 2 gets the settings layout.
        if (viewType == 1) {
            View view = inflater.inflate(AppResources.LayoutIds.devicetiles_tile, parent, false);
            view.setOnClickListener(tileClickListener);
            holder = new TileViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(AppResources.LayoutIds.devicetiles_template, parent, false);
            view.setOnClickListener(templateClickListener);
            holder = new TemplateViewHolder(view);
        } else {
            View view = inflater.inflate(AppResources.LayoutIds.devicetiles_settings, parent, false);
            holder = new SettingsViewHolder(view);
            view.setOnClickListener(settingsClickListener);
        }
        View view = holder.itemView;
        if (view instanceof TileLayout) {
            ((TileLayout) view).setSquare(squareTiles);
        }
        return holder;
    }

    public TileListener getTileListener() {
        return listener;
    }

    /**
     * Receives tile taps, template taps and tile moves from the adapter.
     */
    public interface TileListener {
        void onTileMoved(int fromPosition, int toPosition);

        void onTileClick(Tile tile);

        void onTemplateClick(TileTemplate template);
    }

    /**
     * Treats two tiles as the same item when their device ids match; contents are judged only
     * against the pending device id.
     */
    private static final class TileDiffCallback extends DiffUtil.Callback {
        private final ArrayList<Tile> newTiles = new ArrayList<>();
        private final ArrayList<Tile> oldTiles = new ArrayList<>();
        /**
         * -1 means no pending device.
         */
        private volatile int pendingDeviceId = -1;

        void clearLists() {
            newTiles.clear();
            oldTiles.clear();
        }

        void setPendingDeviceId(int pendingDeviceId) {
            this.pendingDeviceId = pendingDeviceId;
        }

        /**
         * Copies both lists, so later changes to the adapter's tiles do not alter a diff in
         * progress.
         */
        void setLists(final List<Tile> newList, final List<Tile> oldList) {
            if (!newTiles.isEmpty()) {
                newTiles.clear();
            }
            newTiles.addAll(newList);

            if (!oldTiles.isEmpty()) {
                oldTiles.clear();
            }
            oldTiles.addAll(oldList);
        }

        @Override
        public int getOldListSize() {
            return oldTiles.size();
        }

        @Override
        public int getNewListSize() {
            return newTiles.size();
        }

        @Override
        public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
            Tile oldTile = oldTiles.get(oldItemPosition);
            Tile tile = newTiles.get(newItemPosition);
            return oldTile.getDeviceId() == tile.getDeviceId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Tile tile = newTiles.get(newItemPosition);
            // Every tile except the pending device's is reported as changed. For example, with
            // pending id 7 and tiles for devices 5 and 7 in both lists, DiffUtil emits a change
            // only for 5.
            return tile.getDeviceId() == pendingDeviceId;
        }

    }

}
