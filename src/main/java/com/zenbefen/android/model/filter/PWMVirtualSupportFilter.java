/*
 * Keeps virtual pins and PWM-capable pins in a new list in source order, the same condition as
 * PVSupportFilter.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class PWMVirtualSupportFilter implements PinFilter {

    @Override
    public List<Pin> filter(List<Pin> sourcePins) {
        List<Pin> pins = new ArrayList<>(sourcePins.size());
        for (Pin pin : sourcePins) {
            // The virtual check runs first, so isPWM() is called only for non-virtual pins.
            if (pin.getType() == PinType.VIRTUAL || pin.isPWM()) {
                pins.add(pin);
            }
        }
        return pins;
    }

}
