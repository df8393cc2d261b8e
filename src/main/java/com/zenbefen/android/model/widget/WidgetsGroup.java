/*
 * Lets a container of widgets report whether it holds a widget and expose its widget list.
 */
package com.zenbefen.android.model.widget;

import java.util.List;

public interface WidgetsGroup {

    boolean contains(Widget widget);

    List<Widget> getWidgets();

}
