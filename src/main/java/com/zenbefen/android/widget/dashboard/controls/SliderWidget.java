/*
 * Binds a slider widget whose view works in progress units, from 0 to the width of its min..max
 * range, and converts between that progress and the pin value. onAfterBind turns the stored value
 * into progress and header text, and caches min, max, range mapping, send-on-release and pin name
 * as view tags. SliderListener reads those tags to turn each new progress back into a value,
 * stores it on the model and sends a WriteValueAction. onAfterBind must have run before any slider
 * callback, because applyProgress unboxes the min and max tags.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Slider;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.views.slider.AbstractSliderView;

public class SliderWidget extends BaseWidgetAdapter {

    public SliderWidget() {
        this(AppResources.LayoutIds.control_slider);
    }

    /**
     * The public constructor supplies the default slider layout; any layout passed here needs the
     * seek and header views this class looks up.
     */
    SliderWidget(int layoutId) {
        super(layoutId, AppResources.StringIds.widget_slider_title);
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
        AbstractSliderView seekArc = (AbstractSliderView) root.findViewById(AppResources.ViewIds.seek);
        seekArc.setOnSliderChangedListener(new SliderListener(this, project, (Slider) widget));
    }

    /**
     * The applied color is cached in a view tag, so the slider is recolored only when the model
     * color differs from it; a missing tag always counts as different.
     */
    private void updateColor(Slider slider, AbstractSliderView seekArc) {
        int color = slider.getColor();
        Integer currentColor = (Integer) seekArc.getTag(AppResources.ViewIds.tag_control_color);
        if (currentColor == null || currentColor != color) {
            seekArc.setColor(color);
            seekArc.setTag(AppResources.ViewIds.tag_control_color, color);
        }
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        AbstractSliderView seekArcView = (AbstractSliderView) root.findViewById(AppResources.ViewIds.seek);
        seekArcView.applyTheme(appTheme);

        int color = ((Slider) widget).getColor();
        seekArcView.setColor(color);
        seekArcView.setTag(AppResources.ViewIds.tag_control_color, color);
    }

    @Override
    public void onRecycle(View root) {
        AbstractSliderView seekArcView = (AbstractSliderView) root.findViewById(AppResources.ViewIds.seek);
        if (seekArcView != null
                && seekArcView.getOnSliderChangedListener() instanceof SliderListener) {
            ((SliderListener) seekArcView.getOnSliderChangedListener()).clear();
        }
    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        Slider slider = (Slider) widget;

        AbstractSliderView seekArcView = (AbstractSliderView) root.findViewById(AppResources.ViewIds.seek);
        updateColor(slider, seekArcView);

        int min = slider.getMin();
        int max = slider.getMax();
        boolean isMappingOn = slider.isRangeMappingOn();

        // Progress runs from 0 to the width of the range, whichever way round min and max are;
        // e.g. min 100 and max 0 give 100.
        seekArcView.setMax(Math.abs(max - min));

        // A null or unparsable value leaves progress at 0 and shows min.
        int progress = 0;
        String value = String.valueOf(min);

        String widgetValue = slider.getValue();
        if (widgetValue != null) {
            boolean parsed = true;
            float parsedValue = 0;
            try {
                parsedValue = Float.parseFloat(widgetValue);
            } catch (NumberFormatException e) {
                parsed = false;
                AppLog.logError(SliderWidget.class.getSimpleName(), "parse progress", e);
            }

            if (parsed) {
                // Fractions are truncated; e.g. "127.8" becomes 127.
                int pinValue = (int) parsedValue;

                if (isMappingOn) {
                    pinValue = PinValueMapper.getWidgetMappedInt(project, slider, pinValue);
                }

                value = String.valueOf(pinValue);

                // Progress is the distance from min toward max; e.g. min 100, max 0 and value 30
                // give 70, while min 0, max 255 and value 127 give 127.
                progress = min > max ? min - pinValue : pinValue - min;
            }
        }
        seekArcView.setProgress(progress);

        // The pin name is cached for the listener's header updates; null clears any name left from
        // an earlier bind.
        if (slider.getUiPin() != null) {
            seekArcView.setTag(AppResources.ViewIds.tag_control_pin_name, slider.getUiPin().getName());
        } else {
            seekArcView.setTag(AppResources.ViewIds.tag_control_pin_name, null);
        }

        // The pin name is prefixed only while the project is not active.
        value = FormatUtils.formatPinValueWithName(slider.getUiPin(), value,
                !project.isActive());
        updateHeader(root, slider, value);

        // Min, max and mapping are read back by SliderListener.applyProgress to convert progress
        // into a value.
        seekArcView.setTag(AppResources.ViewIds.tag_slider_min, min);
        seekArcView.setTag(AppResources.ViewIds.tag_slider_max, max);
        seekArcView.setTag(AppResources.ViewIds.tag_slider_mapping, isMappingOn);
        seekArcView.setTag(AppResources.ViewIds.tag_slider_release_send, slider.isSendOnReleaseOn());
    }

    /**
     * Shared with SliderListener, so live updates and binds fill the same header view.
     */
    protected void updateHeader(View root, Slider slider, String stringValue) {
        WidgetHeaderView widgetHeaderView = (WidgetHeaderView) root.findViewById(AppResources.ViewIds.header);
        setHeaderTitle(widgetHeaderView, slider.getLabel());
        widgetHeaderView.setValueText(stringValue);
    }

    @Override
    public void setListener(View root, WidgetActionListener listener) {
        super.setListener(root, listener);

        AbstractSliderView seekArcView = (AbstractSliderView) root.findViewById(AppResources.ViewIds.seek);
        if (seekArcView != null
                && seekArcView.getOnSliderChangedListener() instanceof SliderListener) {
            ((SliderListener) seekArcView.getOnSliderChangedListener()).setListener(listener);
        }
    }

    /**
     * Turns slider movement into model values and send actions. It holds the project and widget of
     * the bind that created it until clear is called.
     */
    private static class SliderListener implements AbstractSliderView.OnSliderChangedListener {

        /**
         * Starts at Integer.MAX_VALUE, so the first onProgressChanged normally passes the
         * duplicate check.
         */
        private int lastProgress = Integer.MAX_VALUE;

        private Project project;
        private Slider slider;
        private SliderWidget owner;

        private WidgetActionListener listener;

        SliderListener(SliderWidget owner, Project project, Slider slider) {
            this.project = project;
            this.slider = slider;
            this.owner = owner;
        }

        /**
         * After clear, both callbacks return early; owner and listener are kept.
         */
        void clear() {
            project = null;
            slider = null;
        }

        void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        /**
         * Inverts the progress formula of onAfterBind: value = min + sign * progress, with sign -1
         * for a reversed range; e.g. min 100, max 0 and progress 70 give 30. The header shows this
         * raw value even when range mapping then changes what is stored on the model.
         */
        void applyProgress(AbstractSliderView seekArcView, int progress) {
            boolean isMapping = Boolean.TRUE.equals(seekArcView.getTag(AppResources.ViewIds.tag_slider_mapping));

            int min = (Integer) seekArcView.getTag(AppResources.ViewIds.tag_slider_min);
            int max = (Integer) seekArcView.getTag(AppResources.ViewIds.tag_slider_max);

            int sign = min < max ? 1 : -1;
            progress = min + sign * progress;
            String rawValue = String.valueOf(progress);

            if (isMapping) {
                progress = PinValueMapper.getWidgetMappedIntAlt(project, slider, progress);
            }
            slider.setValue(String.valueOf(progress));

            updateHeaderText(seekArcView, rawValue);
        }

        void updateHeaderText(AbstractSliderView seekArcView, String text) {
            // The header root is taken as the slider view's parent.
            if (owner != null) {
                text = FormatUtils.prefixWithNameIf((String) seekArcView.getTag(AppResources.ViewIds.tag_control_pin_name),
                        text, !project.isActive());
                View root = (View) seekArcView.getParent();
                owner.updateHeader(root, slider, text);
            }
        }

        /**
         * Sends only when the widget has a UI pin and a listener is set; the action carries the
         * value that applyProgress just stored.
         */
        void sendValue(boolean immediate) {
            if (slider.getUiPin() != null) {
                WriteValueAction action = new WriteValueAction(slider, project.getId());
                action.setImmediate(immediate);

                if (listener != null) {
                    listener.onServerAction(action);
                }
            }
        }

        @Override
        public void onProgressChanged(AbstractSliderView seekArcView, int progress) {
            if (project == null || slider == null) {
                return;
            }

            // Repeated callbacks with the same progress are dropped before any work.
            if (progress != lastProgress) {
                lastProgress = progress;
            } else {
                return;
            }

            applyProgress(seekArcView, progress);

            // Live sends are non-immediate and happen only when send-on-release is off.
            if (!slider.isSendOnReleaseOn()) {
                sendValue(false);
            }
        }

        @Override
        public void onProgressStopped(AbstractSliderView seekArcView, int progress) {
            if (project == null || slider == null) {
                return;
            }

            // Release bypasses the duplicate check and records the progress, so an identical
            // change callback right after is dropped. It sends immediately only when
            // send-on-release is on.
            this.lastProgress = progress;
            applyProgress(seekArcView, progress);

            if (slider.isSendOnReleaseOn()) {
                sendValue(true);
            }
        }
    }
}
