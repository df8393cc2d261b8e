/*
 * Gives the menu widget a four-by-one default size and copies it: the shared settings go through
 * WidgetCopier, then the hint, the current value and the label list.
 */
package com.zenbefen.android.communication.controls;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.Menu;

import java.util.Arrays;

public final class MenuHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(4, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Menu srcWidget = (Menu) widget;
        Menu newWidget = new Menu();
        WidgetCopier.copySettings(srcWidget, newWidget);

        newWidget.setHint(srcWidget.getHint());
        newWidget.setValue(srcWidget.getValue());

        // The labels array is duplicated so the two widgets do not share it; a null array is
        // skipped, leaving the new Menu with whatever default its constructor sets.
        String[] labels = srcWidget.getLabels();
        if (labels != null) {
            newWidget.setLabels(Arrays.copyOf(labels, labels.length));
        }

        return newWidget;
    }

}
