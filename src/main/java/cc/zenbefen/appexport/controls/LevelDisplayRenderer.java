/*
 * Level display renderer that keeps the base header, including any value and error message, only
 * when widget_value_enabled is true. Otherwise the header shows just the label.
 */
package cc.zenbefen.appexport.controls;

import android.content.res.Resources;
import android.view.View;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.controls.LevelControl;

public class LevelDisplayRenderer extends LevelControl {

    @Override
    protected void updateHeader(View view, LevelDisplay levelDisplay, String errorMessage) {
        Resources resources = view.getResources();
        boolean valueEnabled = resources.getBoolean(R.bool.widget_value_enabled);
        if (valueEnabled) {
            super.updateHeader(view, levelDisplay, errorMessage);
        } else {
            WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
            setHeaderTitle(headerView, levelDisplay.getLabel());
        }
    }
}
