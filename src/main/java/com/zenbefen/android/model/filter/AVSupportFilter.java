/*
 * Keeps every pin except digital ones, so analog and virtual pins pass, in source order.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class AVSupportFilter implements PinFilter {

    @Override
    public List<Pin> filter(List<Pin> sourcePins) {
        // A fresh list is returned, so later changes to the result do not touch sourcePins.
        List<Pin> pins = new ArrayList<>(sourcePins.size());
        for (Pin pin : sourcePins) {
            if (pin.getType() != PinType.DIGITAL) {
                pins.add(pin);
            }
        }
        return pins;
    }

}
