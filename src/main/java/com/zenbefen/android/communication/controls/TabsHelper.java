/*
 * Sets the tabs widget to eight by one cells and copies it by duplicating its tab array after the
 * shared settings are copied.
 */
package com.zenbefen.android.communication.controls;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Tabs;

import java.util.Arrays;

public class TabsHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(8, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Tabs srcWidget = (Tabs) widget;
        Tabs newWidget = new Tabs();
        WidgetCopier.copySettings(srcWidget, newWidget);

        // Arrays.copyOf sizes the copy to getTabsCount, so if the count is smaller than the array
        // the extra entries are cut off, and if it is larger the copy is padded with nulls.
        newWidget.setTabs(Arrays.copyOf(srcWidget.getTabs(), srcWidget.getTabsCount()));

        return newWidget;
    }

}
