/*
 * Callbacks an adapter reports to: a value for a pin, or one or several server actions with inner
 * and repeat delays.
 */
package com.zenbefen.android.widget.dashboard.adapter;

import com.zenbefen.android.model.ServerAction;

import java.util.List;

public interface WidgetActionListener {

    void onAction(int pin, Object msg);

    void onServerAction(ServerAction serverAction);

    void onServerActions(List<ServerAction> serverActions, int innerDelay, int repeatDelay);

}
