/*
 * Pushes a synced widget value to a project. The constructor sets the widget id, value and project
 * id under OK status. The pin index and pin type are filled in afterwards through setters, so
 * readers must call those first or get defaults.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class SyncValueResponse extends ServerResponse {

    private int widgetId;
    private String value;

    /**
     * Not set by the constructor: pinIndex stays 0 and pinType stays null until setPinIndex and
     * setPinType are called.
     */
    private int pinIndex;
    private PinType pinType;

    public SyncValueResponse(int messageId, int projectId, int widgetId, String value) {
        super(messageId, ServerResponse.OK, (byte) 25);

        this.widgetId = widgetId;
        this.value = value;

        // The project id is handed to the inherited setter and is not stored in this class.
        setProjectId(projectId);
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public String getValue() {
        return value;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

}
