/*
 * Drives an RGB color-picker widget in both directions, between a picker color and three pin
 * values. onBind attaches a ColorListener and an empty RgbTag to the picker view. onAfterBind
 * binds that tag to the widget's pins and decodes the stored values, either three separate strings
 * or one merged string held in the first value. It then maps and scales them to 0..255 and sets
 * the picker color and header. When the user drags, ColorListener turns the color back into
 * per-channel pin values through the same tag and sends them as WriteValueAction objects. The tag
 * created in onBind is read by onAfterBind, updateHeader and ColorListener alike.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.RGB;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.RGBStyle;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.adapter.pinrange.PinRangeMap;
import com.zenbefen.android.widget.dashboard.adapter.pinrange.PinRangeMapList;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBView;
import com.zenbefen.android.widget.dashboard.views.rgb.RGBWidgetHeader;

import java.util.ArrayList;

public class RgbWidget extends BaseWidgetAdapter {

    public RgbWidget() {
        super(AppResources.LayoutIds.control_rgb, WidgetType.RGB.getEmptyTitleResId());
    }

    /**
     * Per-view holder for three channel slots (0 red, 1 green, 2 blue); one instance lives as the
     * picker view's tag and is shared by onAfterBind, updateHeader and ColorListener.
     */
    private static class RgbTag extends PinRangeMapList {

        /**
         * Linear scale of a 0..255 channel into min..max, with integer division truncating the
         * result; e.g. pinValue 128 with min 0 and max 1023 gives 128*1023/255 = 513.
         */
        private final PinRangeMap.ValueMapper mapper = new PinRangeMap.ValueMapper() {
            @Override
            public int map(int pinValue, int min, int max) {
                return min + ((pinValue * (max - min)) / 255);
            }
        };

        /**
         * Three slots, all using the same linear mapper.
         */
        RgbTag() {
            super(3);

            setMapper(0, mapper);
            setMapper(1, mapper);
            setMapper(2, mapper);
        }

        /**
         * The unmap* and map* helpers only fix the slot index; sendColor picks map* for pins with
         * range mapping on and unmap* otherwise, while updateHeader always uses unmap*.
         */
        int unmapRed(int pinValue) {
            return getPinValue(0, pinValue);
        }

        int unmapGreen(int pinValue) {
            return getPinValue(1, pinValue);
        }

        int unmapBlue(int pinValue) {
            return getPinValue(2, pinValue);
        }

        int mapRed(int pinValue) {
            return getMappedValue(0, pinValue);
        }

        int mapGreen(int pinValue) {
            return getMappedValue(1, pinValue);
        }

        int mapBlue(int pinValue) {
            return getMappedValue(2, pinValue);
        }

        // Scales a value from the pin's min..max range to 0..255
        int scaleToPin(int pinValueOrMappedValue, SplitPin pin) {
            // Opposite direction to the mapper; e.g. 512 on a 0..1023 pin gives 512*255/1023 =
            // 127.
            int min = 0;
            int max = 255;

            int pinMin = pin.getMin();
            int pinMax = pin.getMax();

            int translated;
            // A zero-width range would divide by zero, so it yields 0. A reversed range (pinMin
            // above pinMax) still works because both differences change sign; e.g. 0 on a 255..0
            // pin gives 255.
            if (pinMax == pinMin) {
                translated = 0;
            } else {
                translated = min + (pinValueOrMappedValue - pinMin) * (max - min) / (pinMax - pinMin);
            }

            return translated;
        }

        /**
         * onAfterBind calls this on each bind before any value is read, so the slots follow the
         * widget's current target and pins.
         */
        public void bindPins(Project project, RGB rgb) {
            int deviceId = rgb.getTargetId();
            fill(project, 0, deviceId, rgb.getPin(0), 0, 255);
            fill(project, 1, deviceId, rgb.getPin(1), 0, 255);
            fill(project, 2, deviceId, rgb.getPin(2), 0, 255);
        }
    }

    /**
     * Builds "name : value" for split-mode channel labels; e.g. name "R" and 120 become "R : 120".
     */
    private static String formatLabel(String label, int pinValue) {
        return String.format("%s : %s", label, pinValue);
    }

    /**
     * Picker callback that writes the picked color into the RGB model and, when a send is due,
     * converts it to pin values and dispatches actions. It keeps the project, widget and header of
     * the bind that created it until clear is called.
     */
    private static class ColorListener implements RGBView.OnColorChangedListener {

        private RGB rgb;
        private Project project;
        private RGBWidgetHeader header;

        /**
         * Last color handled. It starts at the same opaque fallback color that onAfterBind uses,
         * so picking exactly that color first only counts as a change when forceEmit is set.
         */
        private int lastColor = 0xFF24C48E;

        /**
         * When set, actions go to this listener; when null, they are sent through
         * CommunicationService.
         */
        private WidgetActionListener listener;

        ColorListener(Project project, RGB rgb, RGBWidgetHeader header) {
            this.rgb = rgb;
            this.project = project;
            this.header = header;
        }

        /**
         * Called on recycle so a stale listener stops touching the old widget: both callbacks
         * return early once rgb or project is null. The action listener is kept.
         */
        public void clear() {
            rgb = null;
            project = null;
            header = null;
        }

        public void setListener(WidgetActionListener listener) {
            this.listener = listener;
        }

        /**
         * Fires while the user drags; it forces a send only when send-on-release is off, and marks
         * the action as not immediate.
         */
        @Override
        public void onColorChanging(RGBView colorView, int color) {
            if (rgb == null || project == null) {
                return;
            }

            sendColor(colorView, color, !rgb.isSendOnReleaseOn(), false);
        }

        /**
         * Fires on release; it forces a send only when send-on-release is on, and marks the action
         * immediate. With send-on-release off, a release still refreshes the header if the color
         * changed.
         */
        @Override
        public void onColorChanged(RGBView colorView, int color) {
            if (rgb == null || project == null) {
                return;
            }

            sendColor(colorView, color, rgb.isSendOnReleaseOn(), true);
        }

        /**
         * The model color is always stored first. The header refresh and the lastColor update
         * happen when the color differs from the last one or a send is forced; pin values are
         * computed and sent only when forceEmit is true.
         */
        private void sendColor(RGBView colorView, int color, boolean forceEmit, boolean immediate) {
            rgb.setColor(color);

            if (lastColor != color || forceEmit) {
                RgbTag rgbTag = (RgbTag) colorView.getTag();
                updateHeader(project, rgb, color, header, rgbTag);

                if (forceEmit) {
                    // Each channel becomes a pin value through the picker's RgbTag: the mapped
                    // form when that pin has range mapping on, the unmapped form otherwise. It is
                    // stored on the model as a string before any action is built.
                    int red = Color.red(color);
                    red = rgb.getPin(0).isRangeMappingOn() ?
                            rgbTag.mapRed(red) : rgbTag.unmapRed(red);
                    rgb.setValue(0, String.valueOf(red));

                    int green = Color.green(color);
                    green = rgb.getPin(1).isRangeMappingOn() ?
                            rgbTag.mapGreen(green) : rgbTag.unmapGreen(green);
                    rgb.setValue(1, String.valueOf(green));

                    int blue = Color.blue(color);
                    blue = rgb.getPin(2).isRangeMappingOn() ?
                            rgbTag.mapBlue(blue) : rgbTag.unmapBlue(blue);
                    rgb.setValue(2, String.valueOf(blue));

                    // Split mode writes each channel to its own pin. A channel whose UI pin is
                    // null is left out, and nothing is sent if all three are null.
                    if (rgb.isSplit()) {
                        ArrayList<ServerAction> actionList = new ArrayList<>();

                        Pin pin = rgb.getUiPin(0);
                        if (pin != null) {
                            WriteValueAction action = new WriteValueAction(rgb, rgb.getValue(0), pin, project.getId());
                            action.setImmediate(immediate);
                            actionList.add(action);
                        }
                        pin = rgb.getUiPin(1);
                        if (pin != null) {
                            WriteValueAction action = new WriteValueAction(rgb, rgb.getValue(1), pin, project.getId());
                            action.setImmediate(immediate);
                            actionList.add(action);
                        }
                        pin = rgb.getUiPin(2);
                        if (pin != null) {
                            WriteValueAction action = new WriteValueAction(rgb, rgb.getValue(2), pin, project.getId());
                            action.setImmediate(immediate);
                            actionList.add(action);
                        }

                        if (!actionList.isEmpty()) {
                            // With a listener each action goes out one by one; without one, the
                            // whole list is handed to CommunicationService in a single call.
                            if (listener != null) {
                                for (ServerAction action : actionList) {
                                    listener.onServerAction(action);
                                }
                            } else {
                                CommunicationService.startSendActions(colorView.getContext(), actionList);
                            }
                        }
                    } else {
                        // Merged mode sends one action on pin 0 carrying all three channel values
                        // joined by HardwareMessage.create, the form onAfterBind later splits;
                        // without pin 0 nothing is sent.
                        Pin pin = rgb.getUiPin(0);
                        if (pin != null) {
                            String value = HardwareMessage.create(new String[]{
                                    rgb.getValue(0), rgb.getValue(1), rgb.getValue(2)
                            });
                            WriteValueAction action = new WriteValueAction(rgb, value, pin, project.getId());
                            action.setImmediate(immediate);
                            if (listener != null) {
                                listener.onServerAction(action);
                            } else {
                                CommunicationService.startSendAction(colorView.getContext(), action);
                            }
                        }
                    }
                }

                lastColor = color;
            }
        }
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {
        RGB rgb = (RGB) widget;

        RGBView colorPickerView = (RGBView) root.findViewById(AppResources.ViewIds.select_color);
        RGBWidgetHeader header = (RGBWidgetHeader) root.findViewById(AppResources.ViewIds.rgb_header);
        colorPickerView.setOnColorChangedListener(new ColorListener(project, rgb, header));

        colorPickerView.setTag(new RgbTag());
    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        RGBStyle rgbWidgetStyle = appTheme.widget.rgb;
        TextStyle valuesTextStyle = appTheme.getTextStyle(rgbWidgetStyle.getPinValuesTextStyle());

        RGBWidgetHeader header = (RGBWidgetHeader) root.findViewById(AppResources.ViewIds.rgb_header);
        header.applyTheme(appTheme, valuesTextStyle);
        header.setRangeColors(
                appTheme.parseColor(appTheme.widgetSettings.rgb.getRangeValues1Color()),
                appTheme.parseColor(appTheme.widgetSettings.rgb.getRangeValues2Color()),
                appTheme.parseColor(appTheme.widgetSettings.rgb.getRangeValues3Color())
        );

        RGBView colorPickerView = (RGBView) root.findViewById(AppResources.ViewIds.select_color);
        colorPickerView.setStrokeWidth((int) UiUtil.dpToPx(rgbWidgetStyle.getHandleStrokeWidth(), colorPickerView.getContext()));
        colorPickerView.setStrokeColor(appTheme.parseColor(rgbWidgetStyle.getHandleStrokeColor()));
    }

    @Override
    public void onRecycle(View root) {
        RGBView colorPickerView = (RGBView) root.findViewById(AppResources.ViewIds.select_color);
        if (colorPickerView != null
                && colorPickerView.getOnColorChangedListener() instanceof ColorListener) {
            ((ColorListener) colorPickerView.getOnColorChangedListener()).clear();
        }
    }

    /**
     * Always uses the unmap* helpers, so the header shows the tag's unmapped values even for pins
     * with range mapping on. Pin names appear only while the project is not active.
     */
    private static void updateHeader(Project project, RGB rgb, int color, RGBWidgetHeader header, RgbTag rgbTag) {
        int red = Color.red(color);
        red = rgbTag.unmapRed(red);
        int green = Color.green(color);
        green = rgbTag.unmapGreen(green);
        int blue = Color.blue(color);
        blue = rgbTag.unmapBlue(blue);

        // Split mode hides the title and labels each channel with its own pin name when that pin
        // exists. Merged mode shows pin 0's name as the title and plain numbers per channel.
        if (rgb.isSplit()) {
            header.setShowTitle(false);

            boolean labelsOn = !project.isActive();
            if (rgb.getUiPin(0) != null && labelsOn) {
                header.setRed(formatLabel(rgb.getUiPin(0).getName(), red));
            } else {
                header.setRed(String.valueOf(red));
            }

            if (rgb.getUiPin(1) != null && labelsOn) {
                header.setGreen(formatLabel(rgb.getUiPin(1).getName(), green));
            } else {
                header.setGreen(String.valueOf(green));
            }

            if (rgb.getUiPin(2) != null && labelsOn) {
                header.setBlue(formatLabel(rgb.getUiPin(2).getName(), blue));
            } else {
                header.setBlue(String.valueOf(blue));
            }
        } else {
            header.setShowTitle(true);

            if (rgb.getUiPin(0) != null && !project.isActive()) {
                header.setTitle(rgb.getUiPin(0).getName());
            } else {
                header.setTitle("");
            }
            header.setRed(String.valueOf(red));
            header.setGreen(String.valueOf(green));
            header.setBlue(String.valueOf(blue));
        }
    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        RGB rgb = (RGB) widget;
        setTitle(root, rgb.getLabel());

        RGBWidgetHeader header = (RGBWidgetHeader) root.findViewById(AppResources.ViewIds.rgb_header);

        int color;
        int red;
        int green;
        int blue;
        boolean splitFailed = false;

        color = rgb.getColor();

        // Used when the merged value could not be split
        int colorWhenNoValue = 0xFF24C48E;

        RGBView colorPickerView = (RGBView) root.findViewById(AppResources.ViewIds.select_color);
        RgbTag rgbTag = (RgbTag) colorPickerView.getTag();
        // Must run before updateHeader below, whose unmap helpers read the tag's slots.
        rgbTag.bindPins(project, rgb);

        String valuePin0 = rgb.getValue(0);
        String valuePin1 = rgb.getValue(1);
        String valuePin2 = rgb.getValue(2);

        if (valuePin0 != null && valuePin2 != null && valuePin1 != null) {
            // A NUL character in the first value marks a merged value holding all three channels.
            // It must split into exactly three parts; otherwise the fallback color is used and
            // mapping and scaling are skipped.
            if (valuePin0.contains("\0")) {
                String[] values = HardwareMessage.split(valuePin0);
                if (values.length != 3) {
                    red = 0;
                    green = 0;
                    blue = 0;
                    color = colorWhenNoValue;
                    splitFailed = true;
                } else {
                    // Unparsable parts fall back to 0.
                    red = NumberParser.parseIntOrDefault(values[0], 0);
                    green = NumberParser.parseIntOrDefault(values[1], 0);
                    blue = NumberParser.parseIntOrDefault(values[2], 0);
                }
            } else {
                red = NumberParser.parseIntOrDefault(valuePin0, 0);
                green = NumberParser.parseIntOrDefault(valuePin1, 0);
                blue = NumberParser.parseIntOrDefault(valuePin2, 0);
            }

            // After a failed split, the mapping and scaling steps are skipped.
            if (!splitFailed) {
                // Each channel with range mapping on goes through PinValueMapper first, then
                // scaleToPin turns the pin-range value into 0..255; e.g. "512" on an unmapped
                // 0..1023 pin gives 127.
                if (rgb.isRangeMappingOn(0)) {
                    red = PinValueMapper.getPinMappedInt(project, rgb.getTargetId(),
                            rgb.getPin(0), red);
                }
                if (rgb.isRangeMappingOn(1)) {
                    green = PinValueMapper.getPinMappedInt(project, rgb.getTargetId(),
                            rgb.getPin(1), green);
                }
                if (rgb.isRangeMappingOn(2)) {
                    blue = PinValueMapper.getPinMappedInt(project, rgb.getTargetId(),
                            rgb.getPin(2), blue);
                }

                red = rgbTag.scaleToPin(red, rgb.getPin(0));
                green = rgbTag.scaleToPin(green, rgb.getPin(1));
                blue = rgbTag.scaleToPin(blue, rgb.getPin(2));

                color = Color.rgb(red, green, blue);
            }
        }

        // The decoded color is written to the model as well as the picker, so both agree after
        // every bind.
        rgb.setColor(color);

        colorPickerView.setColor(color);
        updateHeader(project, rgb, color, header, rgbTag);

        // Root tags record the widget id and the split flag for later lookup from the view.
        root.setTag(AppResources.ViewIds.tag_control_id, widget.getId());
        root.setTag(AppResources.ViewIds.tag_rgb_split, rgb.isSplit());
    }

    @Override
    public void setWidgetEnabled(View root, Project project, Widget widget, boolean enabled) {
        super.setWidgetEnabled(root, project, widget, enabled);

        RGBView colorPickerView = (RGBView) root.findViewById(AppResources.ViewIds.select_color);
        colorPickerView.setEnabled(enabled);
        colorPickerView.setClickable(enabled);
    }

    @Override
    public void setListener(View root, WidgetActionListener listener) {
        super.setListener(root, listener);

        RGBView colorPickerView = (RGBView) root.findViewById(AppResources.ViewIds.select_color);
        if (colorPickerView != null
                && colorPickerView.getOnColorChangedListener() instanceof ColorListener) {
            ((ColorListener) colorPickerView.getOnColorChangedListener()).setListener(listener);
        }
    }
}
