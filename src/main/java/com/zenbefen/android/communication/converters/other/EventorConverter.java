/*
 * Helper for eventor widgets: a 2 by 1 size, and a copy holding the shared settings plus the
 * source's rules.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.eventor.Eventor;
import com.zenbefen.android.model.widget.other.eventor.Rule;

import java.util.ArrayList;

public final class EventorConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Eventor eventor = (Eventor) widget;

        Eventor copy = new Eventor();
        WidgetCopier.copySettings(eventor, copy);

        // Rules are appended into the list the copy already owns, so getRules must return a
        // mutable list. The same Rule objects are added, so both widgets share them.
        ArrayList<Rule> rules = copy.getRules();
        for (Rule rule : eventor.getRules()) {
            rules.add(rule);
        }

        return copy;
    }
}
