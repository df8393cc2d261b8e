/*
 * Helper for a placeholder widget type with a fixed Size(1, 1) that cannot be copied.
 */
package com.zenbefen.android.communication.helpers.widgets;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;

public final class PlaceholderHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(1, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        // Any call to copy a placeholder fails with a RuntimeException.
        throw new RuntimeException("method should not be called");
    }
}
