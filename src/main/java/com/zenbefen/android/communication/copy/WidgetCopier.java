/*
 * Copies the user-editable configuration of one widget onto another widget of the same type. It
 * copies the common size, tab and label first, then each extra group of settings for every widget
 * interface the source implements. The types are checked to be equal up front, so each cast of the
 * target to the source's interface is expected to succeed.
 */
package com.zenbefen.android.communication.copy;

import com.zenbefen.android.model.widget.ColorWidget;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.RangedOnePinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;

/**
 * Util for copying widget config.
 */
public final class WidgetCopier {

    public static void copySettings(Widget from, Widget to) {
        if (from.getType() != to.getType()) {
            throw new IllegalArgumentException("not the same types");
        }

        to.setWidth(from.getWidth());
        to.setHeight(from.getHeight());
        to.setTabId(from.getTabId());
        to.setLabel(from.getLabel());

        // These checks are independent ifs, not else-ifs, so a widget that implements several of
        // these interfaces gets every matching group copied.
        if (from instanceof ColorWidget) {
            ((ColorWidget) to).setColor(((ColorWidget) from).getColor());
            ((ColorWidget) to).setDefaultColor(((ColorWidget) from).isDefaultColor());
        }

        if (from instanceof FrequencyWidget) {
            ((FrequencyWidget) to).setFrequency(((FrequencyWidget) from).getFrequency());
        }

        if (from instanceof TargetWidget) {
            ((TargetWidget) to).setTargetId(((TargetWidget) from).getTargetId());
        }

        if (from instanceof RangedOnePinWidget) {
            RangedOnePinWidget fromRanged = ((RangedOnePinWidget) from);
            RangedOnePinWidget toRanged = ((RangedOnePinWidget) to);

            toRanged.setMax(fromRanged.getMax());
            toRanged.setMin(fromRanged.getMin());
            toRanged.setRangeMappingOn(fromRanged.isRangeMappingOn());
        }

        if (from instanceof MultiPinWidget) {
            MultiPinWidget fromMulti = ((MultiPinWidget) from);
            MultiPinWidget toMulti = ((MultiPinWidget) to);

            int fromSize = fromMulti.getPinsCount();
            int toSize = toMulti.getPinsCount();
            // Per-pin ranges are copied only when both widgets have the same pin count. Otherwise
            // the method returns and the target's pin settings stay as they were, although
            // everything above has already been copied.
            if (fromSize != toSize) {
                return;
            }

            for (int i = 0; i < fromSize; i++) {
                toMulti.setPinMax(i, fromMulti.getPinMax(i));
                toMulti.setPinMin(i, fromMulti.getPinMin(i));
                toMulti.setRangeMappingOn(i, fromMulti.isRangeMappingOn(i));
            }
        }
    }
}
