/*
 * Shows table rows in a RecyclerView, builds each row's layout from the configured columns, and
 * applies new row lists through DiffUtil against its own copies. Two selections coexist: one
 * highlighted "current" row tracked by id via setSelectedRow, and a per-row checked flag toggled
 * by clicks in selection mode and reported to RowListener. Row ids are the stable item ids, the
 * view tags that onClick reads back, and the diff identity, so duplicates would confuse all three.
 * moveItem swaps rows for drag reordering and reports the new order to the listener.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.widget.reorder.TouchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter implements View.OnClickListener, TouchAdapter {

    /**
     * Holds Row objects built through the Row(Row) constructor, so click toggles and swaps act on
     * these rather than on the instances the caller passed in.
     */
    private final ArrayList<Table.Row> rows = new ArrayList<>();
    private final Table.Column[] columns;
    private RowListener listener;
    private String themeName;

    private DiffCallback diffCallback;

    /**
     * Id of the highlighted current row; Integer.MIN_VALUE is the "none" sentinel.
     */
    private int selectedId = Integer.MIN_VALUE;

    private boolean selectionMode;
    private boolean reorderable;

    private static List<Table.Row> copyRows(List<Table.Row> rows) {
        LinkedList<Table.Row> copyRows = new LinkedList<>();
        for (Table.Row row : rows) {
            copyRows.add(new Table.Row(row));
        }
        return copyRows;
    }

    public TableAdapter(Table.Column[] columns) {
        super();
        // Row ids become item ids through getItemId.
        this.setHasStableIds(true);
        this.columns = columns;
        this.diffCallback = new DiffCallback();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    /**
     * With null columns the inflated layout is kept as is. Otherwise the three default views are
     * removed and re-added in column order, so any column count other than 2 or 3 leaves an empty
     * row; a column name viewForKey does not know is skipped.
     */
    public TableRowHolder createRowHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutIds.table_item, parent, false);

        TableRowHolder holder = new TableRowHolder(layout);
        if (columns != null) {

            //remove all default views from layout
            layout.removeView(holder.indicatorView);
            layout.removeView(holder.nameView);
            layout.removeView(holder.valueView);

            if (columns.length == 3) {
                View view;

                view = holder.viewForKey(columns[0].getName());
                if (view != null) {
                    layout.addView(view);
                }

                view = holder.viewForKey(columns[1].getName());
                if (view != null) {
                    layout.addView(view);
                }

                view = holder.viewForKey(columns[2].getName());
                if (view != null) {
                    layout.addView(view);
                }
            } else if (columns.length == 2) {
                String key1 = columns[0].getName();
                String key2 = columns[1].getName();

                // "name" with "icon" (either order) drops valueView and adds 2 to the name view's
                // weight; "name" with "value" drops indicatorView and adds 1. Any other pair keeps
                // weight 0, and bind skips a nulled valueView.
                int weight = 0;

                if ("name".equals(key1)) {
                    if ("icon".equals(key2)) {
                        holder.valueView = null;
                        weight = 2;
                    } else if ("value".equals(key2)) {
                        holder.indicatorView = null;
                        weight = 1;
                    }
                } else if ("name".equals(key2)) {
                    if ("icon".equals(key1)) {
                        holder.valueView = null;
                        weight = 2;
                    } else if ("value".equals(key1)) {
                        holder.indicatorView = null;
                        weight = 1;
                    }
                }

                View view;

                view = holder.viewForKey(key1);
                if (view != null) {
                    if (key1.equals("name")) {
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight += weight;
                    }
                    layout.addView(view);
                }

                view = holder.viewForKey(key2);
                if (view != null) {
                    if (key2.equals("name")) {
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight += weight;
                    }
                    layout.addView(view);
                }
            }
        }

        // One listener serves every row; onClick finds the row through the id tag set in bindRow.
        holder.itemView.setOnClickListener(this);

        return holder;
    }

    /**
     * One pass finds the positions of the new row and the previously selected row, stopping once
     * both are known, then refreshes only those two. Example: ids [5,7,9], selectedId 7, id 9: pos
     * 1 sets toDiscard, pos 2 sets toSelect and breaks, so items 1 and 2 rebind. If id equals
     * selectedId, only that row refreshes; an unknown id still clears the old highlight.
     */
    public void setSelectedRow(int id) {
        int toDiscard = Integer.MIN_VALUE;
        int toSelect = Integer.MIN_VALUE;
        int pos = 0;

        for (Table.Row row : rows) {
            int rowId = row.getId();
            if (rowId == id) {
                if (toDiscard != Integer.MIN_VALUE) {
                    toSelect = pos;
                    break;
                } else {
                    toSelect = pos;
                }
            } else if (rowId == selectedId) {
                if (toSelect != Integer.MIN_VALUE) {
                    toDiscard = pos;
                    break;
                } else {
                    toDiscard = pos;
                }
            }
            pos++;
        }

        selectedId = id;

        if (toDiscard != Integer.MIN_VALUE) {
            notifyItemChanged(toDiscard);
        }
        if (toSelect != Integer.MIN_VALUE) {
            notifyItemChanged(toSelect);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((TableRowHolder) holder, position);
    }

    public void bindRow(TableRowHolder holder, int pos) {
        final Table.Row row = rows.get(pos);
        final int id = row.getId();

        // The last argument marks the highlighted current row, separate from the row's own checked
        // flag.
        holder.bind(row, themeName, id == selectedId);
        holder.itemView.setTag(id);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position).getId();
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
        // Every row rebinds, since a holder restyles only when the theme name it last saw differs.
        notifyDataSetChanged();
    }

    public void setRows(List<Table.Row> newRows) {
        // null empties the list without diffing.
        if (newRows == null) {
            this.rows.clear();
            notifyDataSetChanged();
        } else {
            int oldRowsSize = rows.size();
            int newRowsSize = newRows.size();

            // Must run before rows.clear(): the callback copies the current contents as its old
            // list, while its new list holds the caller's objects, not the copies.
            this.diffCallback.setRows(newRows, rows);

            rows.clear();
            rows.addAll(copyRows(newRows));
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);

            // when rows were appended, refresh the previous last row if it is unchanged
            if (oldRowsSize > 0 && newRowsSize > oldRowsSize) {
                // Old and new lists are compared at the same index here, not through DiffUtil's
                // matching. Example: 3 rows grow to 5; index 2 has the same id and contents in
                // both, DiffUtil reports nothing for it, so this call makes it rebind. It must
                // come before diffCallback.clear() empties both lists.
                int lastIndex = oldRowsSize - 1;
                if (diffCallback.areItemsTheSame(lastIndex, lastIndex) && diffCallback.areContentsTheSame(lastIndex, lastIndex)) {
                    notifyItemChanged(lastIndex);
                }
            }

            diffCallback.clear();
        }
    }

    @Override
    public void onClick(View v) {
        if (selectionMode) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int id = (Integer) tag;

                Table.Row row = null;
                int pos = 0;
                for (Table.Row current : rows) {
                    if (current.getId() == id) {
                        row = current;
                        break;
                    }
                    pos++;
                }

                if (row != null) {
                    // The checked flag flips on the adapter's copy; the listener receives that
                    // same copy.
                    boolean selected = !row.isSelected();
                    row.setSelected(selected);
                    notifyItemChanged(pos);

                    if (listener != null) {
                        listener.onRowSelected(row);
                    }
                }
            }
        }
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        if (fromPosition < rows.size() && toPosition < rows.size()) {
            Collections.swap(rows, fromPosition, toPosition);
            if (listener != null) {
                listener.onRowsReordered(rows);
            }
            notifyItemMoved(fromPosition, toPosition);
            notifyItemChanged(toPosition);
            notifyItemChanged(fromPosition);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void removeItem(int position) {
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setReorderable(boolean reorderable) {
        this.reorderable = reorderable;
    }

    boolean isReorderable() {
        return reorderable;
    }

    public RowListener getListener() {
        return listener;
    }

    public Table.Column[] getColumns() {
        return columns;
    }

    /**
     * Same effect as setRows(null): the list empties and everything rebinds.
     */
    public void clearRows() {
        rows.clear();
        notifyDataSetChanged();
    }

    public interface RowListener {
        void onRowSelected(final Table.Row row);

        void onRowsReordered(final ArrayList<Table.Row> rows);
    }

    /**
     * Holds both lists for one calculateDiff run; the positions DiffUtil passes in index these
     * lists, not the adapter's rows.
     */
    private static final class DiffCallback extends DiffUtil.Callback {

        private final ArrayList<Table.Row> oldRows = new ArrayList<>();
        private final ArrayList<Table.Row> newRows = new ArrayList<>();

        void clear() {
            newRows.clear();
            oldRows.clear();
        }

        /**
         * Both lists are copied into the callback's own ArrayLists, so clearing the adapter's rows
         * afterwards does not affect the diff.
         */
        void setRows(List<Table.Row> newRows, List<Table.Row> oldRows) {
            if (!this.newRows.isEmpty()) {
                this.newRows.clear();
            }
            this.newRows.addAll(newRows);

            if (!this.oldRows.isEmpty()) {
                this.oldRows.clear();
            }
            this.oldRows.addAll(oldRows);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Table.Row oldRow = oldRows.get(oldItemPosition);
            Table.Row newRow = newRows.get(newItemPosition);
            return TextUtils.equals(oldRow.getName(), newRow.getName())
                    && TextUtils.equals(oldRow.getValue(), newRow.getValue())
                    && oldRow.isSelected() == newRow.isSelected();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldRows.get(oldItemPosition).getId() == newRows.get(newItemPosition).getId();
        }

        @Override
        public int getNewListSize() {
            return newRows.size();
        }

        @Override
        public int getOldListSize() {
            return oldRows.size();
        }

    }
}
