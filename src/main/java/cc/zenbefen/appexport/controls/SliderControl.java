/*
 * A vertical slider widget whose header update is a no-op, so slider changes never rewrite the
 * header.
 */
package cc.zenbefen.appexport.controls;

import android.view.View;

import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.widget.dashboard.controls.VerticalSliderWidget;

public class SliderControl extends VerticalSliderWidget {
    @Override
    protected void updateHeader(View v, Slider sliderWgt, String mappedValue) {
        // header is left unchanged
    }
}
