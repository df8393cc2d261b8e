/*
 * Gson target for a board's pin groups. It turns the digital, analog and virtual groups into one
 * Pin list sorted by index, and marks PWM pins by name. It also supplies the analog range defaults
 * used when there is no analog group.
 */
package com.zenbefen.android.model.boards.json;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PinMappings {

    /**
     * Ascending by index. Collections.sort is stable, so pins with the same index stay in
     * insertion order: digital, then analog, then virtual.
     */
    private static final Comparator<Pin> PIN_COMPARATOR = new Comparator<Pin>() {
        @Override
        public int compare(Pin pin, Pin pin2) {
            final int i = pin.getIndex();
            final int ii = pin2.getIndex();
            return (i < ii) ? -1 : ((i == ii) ? 0 : 1);
        }
    };

    public PwmGroup pwm;
    public PinsGroup analog;
    public PinsGroup digital;
    public VirtualGroup virtual;

    private static Pin createAnalog(String name, int index, boolean isPwm) {
        return new Pin(name, index, PinType.ANALOG, isPwm);
    }

    private static Pin createDigital(String name, int index, boolean isPwm) {
        return new Pin(name, index, PinType.DIGITAL, isPwm);
    }

    private static Pin createVirtual(String name, int index) {
        return new Pin(name, index, PinType.VIRTUAL, false);
    }

    public int getAnalogMax() {
        // With no analog group the range is 0 to 1023, the same default PinsGroup uses when
        // arRange is missing.
        return analog == null ? 1023 : analog.getMax();
    }

    public int getAnalogMin() {
        return analog == null ? 0 : analog.getMin();
    }

    public List<Pin> preparePins() {
        List<Pin> pins = new ArrayList<>();

        if (digital != null) {
            for (Map.Entry<String, Integer> entry : digital.pins.entrySet()) {
                String title = entry.getKey();
                // A pin is marked PWM when its title is in the PWM name set. The match is by name,
                // not by index.
                pins.add(createDigital(title, entry.getValue(), pwm != null && pwm.pins.contains(title)));
            }
        }

        if (analog != null) {
            for (Map.Entry<String, Integer> entry : analog.pins.entrySet()) {
                String title = entry.getKey();
                pins.add(createAnalog(title, entry.getValue(), pwm != null && pwm.pins.contains(title)));
            }
        }

        if (virtual != null) {
            // pinsRange must hold at least two values, and both bounds are inclusive. For example,
            // [0, 127] gives V0 to V127, which is 128 pins; if min is greater than max, no pins
            // are added.
            final int min = virtual.pinsRange[0];
            final int max = virtual.pinsRange[1];

            for (int i = min; i <= max; i++) {
                pins.add(createVirtual("V" + i, i));
            }
        }

        Collections.sort(pins, PIN_COMPARATOR);
        return pins;
    }

}
