/*
 * Binds a table widget's rows into a vertical RecyclerView that supports row selection and
 * drag-to-reorder. onBind builds the adapter, spacing decoration and ItemTouchHelper and stores
 * the decoration and helper as view tags, so onApplyTheme, onAfterBind and onRecycle can find them
 * again. onAfterBind pushes the model's rows, selection mode and reorder flag into the adapter,
 * replaces the adapter and helper when the columns differ and a helper tag is present, toggles the
 * empty-table message and scrolls to the current row. A private listener applies moves and
 * selections to the Table model and sends writes through CommunicationService when the table has a
 * UI pin.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Table;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.table.ItemSpacingDecoration;
import com.zenbefen.android.widget.dashboard.views.table.TableAdapter;
import com.zenbefen.android.widget.dashboard.views.table.TableDragCallback;
import com.zenbefen.android.widget.reorder.DragCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class TableWidgetBinder extends BaseWidgetAdapter {

    public TableWidgetBinder() {
        super(AppResources.LayoutIds.control_table);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        Table table = (Table) widget;

        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.ViewIds.table);
        recyclerView.setNestedScrollingEnabled(true);
        // The RecyclerView's own size does not depend on adapter contents, so row changes skip a
        // full re-measure of the view.
        recyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, an updated row such as a selection toggle is redrawn in
        // place instead of cross-fading between two holders.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // One listener serves both the adapter's row selection and the drag callback's moves; it
        // holds the context and table until clear() runs in onRecycle.
        TableRowListener listener = new TableRowListener(context, table, project.getId());
        TableAdapter tableAdapter = new TableAdapter(table.getColumns());
        tableAdapter.setListener(listener);
        recyclerView.setAdapter(tableAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        ItemSpacingDecoration simpleItemDecorator = new ItemSpacingDecoration();
        recyclerView.addItemDecoration(simpleItemDecorator);
        // onBind adds a decoration on every bind, and onRecycle removes the one found under this
        // tag; without that removal, spacing would pile up each time the view is reused.
        recyclerView.setTag(AppResources.ViewIds.tag_decoration, simpleItemDecorator);

        TableDragCallback tableDragCallback = new TableDragCallback(tableAdapter);
        tableDragCallback.setMoveListener(listener);
        ItemTouchHelper touchHelper = new ItemTouchHelper(tableDragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // The helper is kept under a tag so onRecycle can detach it and onAfterBind can swap in a
        // new one bound to a new adapter.
        recyclerView.setTag(AppResources.ViewIds.tag_touchhelper, touchHelper);

        // Below API 21, a touch down asks the parent not to intercept, so vertical drags scroll
        // the table rather than the enclosing dashboard; up, cancel or outside hands interception
        // back.
        if (Build.VERSION.SDK_INT < 21) {
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (rv.isEnabled()) {
                        switch (e.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                rv.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_OUTSIDE:
                                rv.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    // Returning false means the listener never consumes the gesture, so the
                    // RecyclerView still scrolls and drags normally.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
        }
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme themeForProject, Widget widget) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.ViewIds.table);
        // The cast relies on onBind having already set a TableAdapter on this view.
        TableAdapter adapter = (TableAdapter) recyclerView.getAdapter();
        adapter.setThemeName(themeForProject.getName());

        Object decoration = recyclerView.getTag(AppResources.ViewIds.tag_decoration);
        if (decoration instanceof ItemSpacingDecoration) {
            ItemSpacingDecoration simpleItemDecorator = (ItemSpacingDecoration) decoration;
            // The theme's divider height is in dp and is truncated to whole pixels, e.g. 1.5dp at
            // density 2 gives 3px; invalidateItemDecorations then re-lays rows with the new
            // offsets.
            float dpToPx = UiUtil.dpToPx(themeForProject.widget.table.dividerHeight, context);
            simpleItemDecorator.setSpacing((int) dpToPx);
            recyclerView.invalidateItemDecorations();
        }

        TextView messageView = (TextView) view.findViewById(AppResources.ViewIds.message);
        themeManager.applyTextStyle(messageView, themeForProject, themeForProject.getTextStyle(themeForProject.widget.table.messageTextStyle));
    }

    @Override
    public void onRecycle(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.ViewIds.table);
        if (recyclerView != null) {
            Object object = recyclerView.getTag(AppResources.ViewIds.tag_touchhelper);
            // Detaching the helper and clearing the pool before reuse keeps drags and cached
            // holders from the old table off the next widget bound to this view.
            if (object instanceof ItemTouchHelper) {
                ItemTouchHelper touchHelper = (ItemTouchHelper) object;
                touchHelper.attachToRecyclerView(null);
                recyclerView.getRecycledViewPool().clear();
            }

            Object decoration = recyclerView.getTag(AppResources.ViewIds.tag_decoration);
            if (decoration instanceof ItemSpacingDecoration) {
                ItemSpacingDecoration simpleItemDecorator = (ItemSpacingDecoration) decoration;
                recyclerView.removeItemDecoration(simpleItemDecorator);
            }

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof TableAdapter) {
                TableAdapter tableAdapter = (TableAdapter) adapter;
                // Nulling the listener's context and table makes any late drag or selection
                // callback return early instead of writing to a table no longer shown.
                tableAdapter.clearRows();
                if (tableAdapter.getListener() != null) {
                    ((TableRowListener) tableAdapter.getListener()).clear();
                }
            }
        }
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        Table table = (Table) widget;

        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.ViewIds.table);

        TableAdapter adapter = (TableAdapter) recyclerView.getAdapter();
        List<Table.Row> rows = table.getRows();

        // TableAdapter takes its columns only in its constructor, so differing column arrays
        // (compared element by element) need a fresh adapter instead of setRows.
        if (!Arrays.equals(adapter.getColumns(), table.getColumns())) {
            Object object = recyclerView.getTag(AppResources.ViewIds.tag_touchhelper);

            if (object instanceof ItemTouchHelper) {
                ItemTouchHelper touchHelper = (ItemTouchHelper) object;
                TableAdapter newTableAdapter = new TableAdapter(table.getColumns());
                newTableAdapter.setRows(rows);
                newTableAdapter.setSelectionMode(table.isClickableRows());
                newTableAdapter.setReorderable(table.isReoderingAllowed());
                newTableAdapter.setThemeName(project.getTheme());

                TableRowListener listener = new TableRowListener(view.getContext(), table, project.getId());
                newTableAdapter.setListener(listener);

                // The old helper is detached before swapAdapter, which removes and recycles the
                // existing views; the pool is cleared so holders laid out for the old columns are
                // not reused, and a new helper is built on a callback for the new adapter.
                touchHelper.attachToRecyclerView(null);
                recyclerView.swapAdapter(newTableAdapter, true);
                recyclerView.getRecycledViewPool().clear();

                TableDragCallback tableDragCallback = new TableDragCallback(newTableAdapter);
                tableDragCallback.setMoveListener(listener);
                touchHelper = new ItemTouchHelper(tableDragCallback);
                touchHelper.attachToRecyclerView(recyclerView);

                recyclerView.setTag(AppResources.ViewIds.tag_touchhelper, touchHelper);
                ((TableRowListener) adapter.getListener()).clear();
                adapter.clearRows();
            } else {
                // Without a helper tag, the existing adapter is updated in place even though its
                // columns differ.
                adapter.setRows(rows);
                adapter.setSelectionMode(table.isClickableRows());
                adapter.setReorderable(table.isReoderingAllowed());
            }
        } else {
            adapter.setRows(rows);
            adapter.setSelectionMode(table.isClickableRows());
            adapter.setReorderable(table.isReoderingAllowed());
        }

        adapter.setSelectedRow(table.getCurrentRowIndex());

        TextView messageView = (TextView) view.findViewById(AppResources.ViewIds.message);
        // The message is shown only for an empty table and is hidden only when visible, so a
        // non-empty rebind makes no redundant visibility call.
        if (rows.isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
        } else if (messageView.getVisibility() == View.VISIBLE) {
            messageView.setVisibility(View.GONE);
        }

        // The value from getCurrentRowIndex is matched against row ids below; a negative value
        // means there is no current row and nothing is scrolled.
        int currentRowID = table.getCurrentRowIndex();
        if (currentRowID >= 0) {
            // The keyless view tag remembers the last row scrolled to, so the list jumps only when
            // the current row changes and not on every rebind.
            Object object = recyclerView.getTag();

            if (!(object instanceof Integer) || !(((Integer) object).intValue() == currentRowID)) {
                recyclerView.setTag(currentRowID);

                int position = 0;
                // The empty-bodied loop advances position until a row's id matches; e.g. ids [4,
                // 7, 9] with current 7 give position 1, while current 5 leaves position at 3, the
                // size, so no scroll happens.
                for (Iterator<Table.Row> iterator = rows.iterator(); iterator.hasNext() && iterator.next().getId() != currentRowID; position++)
                    ;

                if (position < rows.size()) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visibleItemFrom = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int visibleItemTo = layoutManager.findLastCompletelyVisibleItemPosition();

                    // A row already fully visible is left alone; otherwise it is scrolled to the
                    // top with zero offset.
                    if (position < visibleItemFrom || position > visibleItemTo) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        }
    }

    /**
     * Bridges adapter selections and drag moves into the Table model and the communication
     * service, for one bound table and project.
     */
    private static final class TableRowListener implements DragCallback.RowEventListener, TableAdapter.RowListener {

        private Context context;
        private Table table;
        private int projectId;

        TableRowListener(Context context, Table table, int projectId) {
            this.context = context;
            this.table = table;
            this.projectId = projectId;
        }

        /**
         * Only context and table are dropped; both callbacks check them first, so a cleared
         * listener does nothing.
         */
        void clear() {
            this.context = null;
            this.table = null;
        }

        @Override
        public void onRowsReordered(ArrayList<Table.Row> newRows) {

        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (context == null) {
                return;
            }

            if (table == null) {
                return;
            }

            // The row is removed and reinserted, appending when the target is past the shortened
            // end; e.g. three rows moving 0 to 2 leave size 2 after removal, so the row is
            // appended last.
            List<Table.Row> rows = table.getRows();
            Table.Row row = rows.remove(fromPosition);
            if (toPosition < rows.size()) {
                rows.add(toPosition, row);
            } else {
                rows.add(row);
            }

            // The local order always changes, but the position write goes out only when the table
            // has a UI pin.
            if (table.getUiPin() != null) {
                CommunicationService.startSendAction(context, Table.createPositionChangeWrite(table, projectId, fromPosition, toPosition));
            }
        }

        @Override
        public void onRowSelected(Table.Row row) {
            if (context == null) {
                return;
            }

            if (table == null) {
                return;
            }

            // Without a UI pin, a selection neither updates the model nor sends anything; with
            // one, the selected flag is copied onto the model row equal to the given row before
            // the write is sent.
            if (table.getUiPin() != null) {
                List<Table.Row> rows = table.getRows();
                int index = rows.indexOf(row);
                if (index >= 0 && index < rows.size()) {
                    rows.get(index).setSelected(row.isSelected());
                }

                CommunicationService.startSendAction(context, Table.createSelectionWrite(table, projectId, row));
            }
        }
    }

}
