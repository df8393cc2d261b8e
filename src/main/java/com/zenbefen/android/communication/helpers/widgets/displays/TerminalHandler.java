/*
 * Handles the terminal widget: it copies terminal settings, resets the widget's line buffer on
 * add, update and clear, and appends each non-empty hardware message as a new line. Its default
 * size is 8 by 3, with a separate display size of 4 by 2. Theme changes set the light-text flag
 * only when the base helper reports a change.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Terminal;
import com.zenbefen.android.themes.AppTheme;

public final class TerminalHandler extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(8, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Terminal src = (Terminal) widget;
        Terminal newWidget = new Terminal();

        WidgetCopier.copySettings(src, newWidget);

        newWidget.setAutoScrollOn(src.isAutoScrollOn());
        newWidget.setTerminalInputOn(src.isTerminalInputOn());
        newWidget.setTextLightOn(src.isTextLightOn());

        return newWidget;
    }

    /**
     * On add only the lines are cleared and the stored value is kept, unlike update and clear,
     * which also reset the value to null.
     */
    @Override
    public void onWidgetAdded(Context context, Project project, Widget w) {
        Terminal terminal = (Terminal) w;
        terminal.clearLines();
    }

    @Override
    public void onWidgetUpdated(Context context, Project project, Widget w, int tabId) {
        Terminal terminal = (Terminal) w;
        terminal.setValue(null);
        terminal.clearLines();
    }

    @Override
    public void clearWidgetValue(Project project, Widget w) {
        Terminal terminal = (Terminal) w;
        terminal.setValue(null);
        terminal.clearLines();
    }

    /**
     * Each non-empty body becomes one line and the value is reset to null, so the lines hold the
     * content. A null or empty body is refused and false is returned.
     */
    @Override
    public boolean canHandlePin(Project project, Widget w, int deviceId, PinType pinType, int pin, String body) {
        if (!TextUtils.isEmpty(body)) {
            Terminal terminal = (Terminal) w;
            terminal.addLine(body);
            terminal.setValue(null);
            return true;
        }
        return false;
    }

    /**
     * The light-text flag follows the new theme only when the base helper changed something;
     * otherwise false is returned and the terminal is left as is.
     */
    @Override
    public boolean applyThemeToWidget(Widget widget, AppTheme prevTheme, AppTheme newTheme) {
        boolean isNeedUpdate = false;
        if (super.applyThemeToWidget(widget, prevTheme, newTheme)) {
            Terminal terminal = (Terminal) widget;
            terminal.setTextLightOn(newTheme.isLight());
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    @Override
    public Size getDisplaySize() {
        return new Size(4, 2);
    }

}
