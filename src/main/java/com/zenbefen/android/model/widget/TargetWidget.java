/*
 * Adds the id of the device a widget talks to, serialized under the JSON name "deviceId" through
 * Gson's SerializedName and defaulting to 0. It also declares update and updateByPinType, which
 * subclasses implement to resolve their pins against a HardwareModel.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.annotations.SerializedName;

public abstract class TargetWidget extends Widget {

    /**
     * isSame in OnePinWidget and MultiPinWidget compares this with the incoming device id.
     */
    @SerializedName(value = "deviceId")
    private int targetId = 0;

    public TargetWidget() {
        super();
    }

    public TargetWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
    }

    public TargetWidget(WidgetType widgetType, PinMode pinMode, int w, int h) {
        super(widgetType, pinMode, w, h);
    }

    public int getTargetId() {
        return targetId;
    }

    public abstract void update(HardwareModel hardwareModel);

    public abstract void updateByPinType(HardwareModel hardwareModel, PinType pinType);

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

}
