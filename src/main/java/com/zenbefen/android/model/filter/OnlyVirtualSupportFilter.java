/*
 * Keeps only virtual pins, in source order, in a new list; an input with no virtual pins gives an
 * empty list.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class OnlyVirtualSupportFilter implements PinFilter {

    @Override
    public List<Pin> filter(List<Pin> sourcePins) {
        // Capacity matches the source size even when most pins are filtered out.
        List<Pin> pins = new ArrayList<>(sourcePins.size());
        for (Pin pin : sourcePins) {
            if (pin.getType() == PinType.VIRTUAL) {
                pins.add(pin);
            }
        }
        return pins;
    }

}
