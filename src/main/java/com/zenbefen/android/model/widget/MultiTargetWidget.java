/*
 * Base for widgets tied to several devices. Subclasses list their device ids through getTargets,
 * give the pins for one device through getPins, and rebind pins per device through reset and the
 * updateByTargetId methods. The selected target id is kept in a transient field that starts at -1.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

public abstract class MultiTargetWidget extends Widget {

    private transient int targetId = -1;

    public MultiTargetWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
    }

    public abstract int[] getTargets();

    public int getTargetId() {
        return targetId;
    }

    public abstract void reset(int targetId, HardwareModel hardwareModel);

    /**
     * Scans getTargets linearly and returns false when the array is empty.
     */
    public boolean hasTarget(int targetId) {
        boolean hasTarget = false;
        for (int id : getTargets()) {
            if (id == targetId) {
                hasTarget = true;
                break;
            }
        }
        return hasTarget;
    }

    public abstract Pin[] getPins(int targetId);

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public abstract void updateByTargetId(int targetId, HardwareModel hardwareModel);

    public abstract void updateByTargetIdAndPinType(int targetId, HardwareModel hardwareModel, PinType pinType);
}
