/*
 * Returns a widget looked up by id. The id is always kept, so a failed reply still says which
 * widget it concerned.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.widget.Widget;

public class GetWidgetResponse extends ServerResponse {

    private Widget widget;
    private int widgetId;

    /**
     * Id-only form; widget stays null, as when the lookup fails.
     */
    public GetWidgetResponse(int id, short status, int widgetId) {
        super(id, status, (byte) 70);

        this.widgetId = widgetId;
    }

    /**
     * Chains to the id-only constructor so status and widgetId are set the same way, then attaches
     * the widget.
     */
    public GetWidgetResponse(int id, short status, int widgetId, Widget widget) {
        this(id, status, widgetId);

        this.widget = widget;
    }

    public Widget getWidget() {
        return widget;
    }

    public int getWidgetId() {
        return widgetId;
    }
}
