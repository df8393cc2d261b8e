/*
 * Keeps pins that are PWM-capable or virtual, in source order, building a new list.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class PVSupportFilter implements PinFilter {

    @Override
    public List<Pin> filter(List<Pin> sourcePins) {
        List<Pin> pins = new ArrayList<>(sourcePins.size());
        for (Pin pin : sourcePins) {
            // A pin passes if either test holds; a virtual pin passes even if isPWM() is false.
            if (pin.isPWM() || pin.getType() == PinType.VIRTUAL) {
                pins.add(pin);
            }
        }
        return pins;
    }

}
