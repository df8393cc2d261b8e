/*
 * Vertical level display built on LevelControl. It sets its level view's orientation at bind and
 * fills the header with the label and value name.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

public class VerticalLevelWidget extends LevelControl {

    public VerticalLevelWidget() {
        super(LayoutIds.control_vertical_level, WidgetType.VERTICAL_LEVEL_DISPLAY.getEmptyTitleResId());
    }

    @Override
    public void onBind(Context context, View view, Project project, Widget widget) {
        final LevelView levelView = (LevelView) view.findViewById(ViewIds.level);
        levelView.setOrientation(2);
    }

    @Override
    protected void updateHeader(View view, LevelDisplay levelDisplay, String valueName) {
        final WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(ViewIds.header);
        setHeaderTitle(headerView, levelDisplay.getLabel());
        headerView.setValueText(valueName);
        if (levelDisplay.getWidth() > 1) {
            headerView.setStyle(0);
        } else {
            headerView.setStyle(1);
        }
    }

}
