/*
 * A color one-pin input field widget, four by one in size, whose pin is created in OUT mode.
 */
package com.zenbefen.android.model.widget.interfaces;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

public class InputField extends ColorOnePinWidget {

    public InputField() {
        super(WidgetType.FIELD_INPUT, PinMode.OUT);
        setWidth(4);
        setHeight(1);
    }
}
