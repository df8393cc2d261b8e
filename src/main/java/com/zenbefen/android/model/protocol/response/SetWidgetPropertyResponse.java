/*
 * Tells the client that a widget property was set, carrying the project id, the widget id and the
 * property name and value.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class SetWidgetPropertyResponse extends ServerResponse {

    public final int widgetId;
    public final String property;
    public final String value;

    public SetWidgetPropertyResponse(int id, int projectId, int widgetId, String property, String value) {
        // Status is always OK.
        super(id, ServerResponse.OK, (byte) 19);

        // The project id goes to the inherited setter and is not kept in a field here.
        setProjectId(projectId);

        this.widgetId = widgetId;
        this.property = property;
        this.value = value;
    }

}
