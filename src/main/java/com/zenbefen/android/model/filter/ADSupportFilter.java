/*
 * Keeps only non-virtual pins, so digital and analog pins pass, building a new list in source
 * order.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class ADSupportFilter implements PinFilter {

    @Override
    public List<Pin> filter(List<Pin> sourcePins) {
        // Sized to the input, because at most every pin is copied. An empty source gives an empty
        // list, and the source list is left unchanged.
        List<Pin> pins = new ArrayList<>(sourcePins.size());
        for (Pin pin : sourcePins) {
            if (pin.getType() != PinType.VIRTUAL) {
                pins.add(pin);
            }
        }
        return pins;
    }

}
