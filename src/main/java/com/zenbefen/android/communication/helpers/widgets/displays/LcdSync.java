/*
 * Supplies the LCD widget's 8 by 2 default size and a copy of its mode, text lightness and two
 * line formats. Clearing it nulls both line values. A theme change sets the text lightness from
 * the new theme when the base remap reports a change.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.themes.AppTheme;

public final class LcdSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(8, 2);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        LCD source = (LCD) widget;
        LCD destWidget = new LCD();
        WidgetCopier.copySettings(source, destWidget);
        destWidget.setAdvancedMode(source.isAdvancedMode());
        destWidget.setIsTextLight(source.isTextLight());
        destWidget.setTextFormatLine1(source.getTextFormatLine1());
        destWidget.setTextFormatLine2(source.getTextFormatLine2());
        return destWidget;
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        // Clears only the two line values, at indexes 0 and 1. The base class's clear is not
        // called here.
        LCD lcd = (LCD) widget;
        lcd.setValue(0, null);
        lcd.setValue(1, null);
    }

    @Override
    public boolean applyThemeToWidget(Widget widget, AppTheme oldTheme, AppTheme appTheme) {
        // The text lightness follows the new theme only when the base remap reports a change. The
        // method returns true whatever that outcome was.
        if (super.applyThemeToWidget(widget, oldTheme, appTheme)) {
            LCD lcd = (LCD) widget;
            lcd.setIsTextLight(appTheme.isLight());
        }
        return true;
    }

}
