/*
 * Handles the table widget's grid sizes, its copying and its value reset. A copy carries the
 * row-click and reordering flags and its own copy of the column array but no rows, and clearing a
 * value empties the row list on top of the base class's clearing.
 */
package com.zenbefen.android.communication.controls;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Table;

import java.util.Arrays;

public final class TableHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(8, 3);
    }

    @Override
    public Size getDisplaySize() {
        return new Size(3, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Table srcWidget = (Table) widget;
        Table newWidget = new Table();
        WidgetCopier.copySettings(srcWidget, newWidget);

        newWidget.setClickableRows(srcWidget.isClickableRows());
        newWidget.setReoderingAllowed(srcWidget.isReoderingAllowed());

        // Only the columns array is duplicated; rows are left out, so a copied table starts empty.
        newWidget.setColumns(Arrays.copyOf(srcWidget.getColumns(), srcWidget.getColumns().length));

        return newWidget;
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        // The base reset runs first, then the row list is emptied in place rather than replaced,
        // so anything holding that list sees it empty.
        super.clearWidgetValue(project, widget);

        Table tableWidget = (Table) widget;
        tableWidget.getRows().clear();
    }

}
