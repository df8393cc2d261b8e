/*
 * Helper for image widgets. Copying keeps the shared settings and the image id. The helper reports
 * a 4 by 3 size and a separate 1 by 1 display size.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Image;

public final class ImageConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(4, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Image image = (Image) widget;

        Image copy = new Image();
        WidgetCopier.copySettings(image, copy);
        copy.setImageId(image.getImageId());

        return copy;
    }

    /**
     * This differs from getSize, so callers asking for the display size get 1 by 1 rather than 4
     * by 3.
     */
    @Override
    public Size getDisplaySize() {
        return new Size(1, 1);
    }
}
