/*
 * Draws a vertical level widget's header. When the widget_value_enabled boolean resource is false,
 * it skips the parent's header update and only sets the widget label as the title.
 */
package cc.zenbefen.appexport.controls;

import android.view.View;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.controls.VerticalLevelWidget;

public class LevelControl extends VerticalLevelWidget {

    @Override
    protected void updateHeader(View v, LevelDisplay levelWgt, String mappedValue) {
        if (v.getResources().getBoolean(R.bool.widget_value_enabled)) {
            super.updateHeader(v, levelWgt, mappedValue);
        } else {
            // The parent call is skipped here, so the mapped value never reaches the header.
            WidgetHeaderView header = (WidgetHeaderView) v.findViewById(R.id.header);
            setHeaderTitle(header, levelWgt.getLabel());
        }
    }
}
