/*
 * Helper for webhook widgets: a 2 by 1 size, and a copy holding the shared settings, the URL, the
 * body, the method and each header.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.webhook.Header;
import com.zenbefen.android.model.widget.other.webhook.WebHook;

public final class WebHookConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        WebHook weatherHook = (WebHook) widget;

        WebHook copy = new WebHook();
        WidgetCopier.copySettings(weatherHook, copy);

        copy.setUrl(weatherHook.getUrl());
        copy.setBody(weatherHook.getBody());
        copy.setMethod(weatherHook.getMethod());

        // Headers are added to the copy one at a time by name and value; an empty header list
        // leaves the copy with none.
        for (Header header : weatherHook.getHeaders()) {
            copy.putHeader(header.name, header.value);
        }

        return copy;
    }

}
