/*
 * Slider renderer whose header uses the base logic when widget_value_enabled is true, and
 * otherwise shows only the slider's label.
 */
package cc.zenbefen.appexport.controls;

import android.content.res.Resources;
import android.view.View;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.controls.SliderWidget;

public class SliderRenderer extends SliderWidget {

    @Override
    protected void updateHeader(View view, Slider slider, String errorMessage) {
        Resources resources = view.getResources();
        boolean valueEnabled = resources.getBoolean(R.bool.widget_value_enabled);
        if (valueEnabled) {
            super.updateHeader(view, slider, errorMessage);
        } else {
            WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(R.id.header);
            setHeaderTitle(headerView, slider.getLabel());
        }
    }
}
