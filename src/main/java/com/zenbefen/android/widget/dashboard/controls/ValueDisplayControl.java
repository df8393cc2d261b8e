/*
 * Shows a labeled value widget: the pin value is placed into a format template, and the text
 * colour comes from the widget colour, which may be one of the gradient constants resolved against
 * the theme palette. onApplyTheme sets the text style. On each bind, onAfterBind sets the header,
 * fills the value text through updateValueView and applies the text alignment. pickColor turns a
 * gradient constant into one end of its gradient whenever no position along the gradient can be
 * computed.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.utils.RegexPatterns;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueDisplayControl extends BaseWidgetAdapter {

    /**
     * Pin token pattern; as a public static field, one compiled instance is shared.
     */
    public static final Pattern valuePattern = RegexPatterns.pinPattern();

    public ValueDisplayControl() {
        super(AppResources.LayoutIds.control_valuedisplay, WidgetType.LABELED_VALUE_DISPLAY.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        TextView valueView = (TextView) root.findViewById(AppResources.ViewIds.value);

        TextStyle valueTextStyle = appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle());
        themeManager.applyTextStyle(valueView, appTheme, valueTextStyle);
    }

    @Override
    public void onRecycle(View root) {

    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        LabeledValueDisplay valueDisplay = (LabeledValueDisplay) widget;

        WidgetHeaderView widgetHeaderView = (WidgetHeaderView) root.findViewById(AppResources.ViewIds.header);
        TextView valueTextView = (TextView) root.findViewById(AppResources.ViewIds.value);

        setHeaderTitle(widgetHeaderView, widget.getLabel());
        widgetHeaderView.setValueText(FormatUtils.getWidgetPinName(valueDisplay, !project.isActive()));

        updateValueView(project, valueDisplay, valueTextView);

        int gravity;
        // LEFT and RIGHT keep vertical centering, and any other alignment is centered both ways.
        switch (valueDisplay.getTextAlignment()) {
            case LEFT:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case RIGHT:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        valueTextView.setGravity(gravity);
    }

    private void updateValueView(Project project, LabeledValueDisplay widget, TextView valueTextView) {
        int color = widget.getColor();
        final String value = widget.getValue();
        String format = widget.getValueFormatting();
        ThemeManager themeManager = ThemeManager.getInstance();
        ThemePalette themePalette = themeManager.getThemeForProject(project).getPalette();

        // An empty template defaults to the bare pin token, so only the value is shown.
        if (TextUtils.isEmpty(format)) {
            format = "/pin/";
        }

        Value pinValue = null;

        // With no value, every pin token is removed and the rest of the template is trimmed and
        // shown as a label, in the gradient's last colour.
        if (TextUtils.isEmpty(value)) {
            Matcher matcher = valuePattern.matcher(format);

            if (matcher.find()) {
                format = matcher.replaceAll("");
                format = format.trim();
            }

            color = pickColor(themePalette, color, false);
            valueTextView.setText(format);
            valueTextView.setTextColor(color);
            return;
        }

        final String valueText;
        // Digital pins show HIGH for "1" and LOW for anything else; "1" takes the gradient's first
        // colour and any other value its last.
        if (widget.getPinType() == PinType.DIGITAL) {
            valueText = "1".equals(value) ? "HIGH" : "LOW";
            color = pickColor(themePalette, color, "1".equals(value));
        } else {
            Pin pin = widget.getUiPin();
            // Without a pin, the raw value is shown unformatted in the gradient's last colour;
            // with a pin, formatting is left to the template step below.
            if (pin == null) {
                valueText = value;
                color = pickColor(themePalette, color, false);
            } else {
                pinValue = new Value(value, pin.getType());
                valueText = null;
            }
        }

        Matcher matcher = valuePattern.matcher(format);
        if (matcher.find()) {
            // pinValue is null exactly when valueText was set above.
            if (pinValue == null) {
                format = matcher.replaceAll(Matcher.quoteReplacement(valueText));
            } else {
                // The decimal pattern comes from the first matched token, yet replaceAll puts the
                // same formatted value in place of every token.
                String pattern = matcher.group();
                pattern = FormatUtils.getDecimalPattern(pattern);
                String formatedWidgetValue = PinValueMapper.formatWidgetValue(project, widget, pinValue, pattern);

                // A formatted value that is not a number yields the Float.MIN_VALUE sentinel and
                // the gradient's last colour. A number picks its place between the widget's min
                // and max; for example, min 0, max 100 and value 25 sit a quarter of the way
                // along.
                float preciseValue = NumberParser.parseFloatOrDefault(formatedWidgetValue, Float.MIN_VALUE);
                if (preciseValue == Float.MIN_VALUE) {
                    color = pickColor(themePalette, color, false);
                } else {
                    int min = widget.getMin();
                    int max = widget.getMax();
                    color = BitmapUtil.resolveGradientColor(min, max, preciseValue, color, themePalette);
                }

                format = matcher.replaceAll(Matcher.quoteReplacement(formatedWidgetValue));
            }
        } else {
            // A template without a pin token is shown as written.
            color = pickColor(themePalette, color, false);
        }

        valueTextView.setText(format);
        valueTextView.setTextColor(color);
    }

    /**
     * For the four gradient constants, returns the last colour of the matching palette gradient
     * when isGradient is false and the first when it is true; a three-colour gradient, for
     * example, gives index 2 or index 0. Any other colour, or a gradient the palette lacks, is
     * returned unchanged.
     */
    private int pickColor(ThemePalette themePalette, int color, boolean isGradient) {
        if (color == GradientColorWidget.GRADIENT_WARM) {
            int colors[] = themePalette.getWarmGradient();
            if (colors != null) {
                color = colors[!isGradient ? colors.length - 1 : 0];
            }
        } else if (color == GradientColorWidget.GRADIENT_COLD) {
            int colors[] = themePalette.getColdGradient();
            if (colors != null) {
                color = colors[!isGradient ? colors.length - 1 : 0];
            }
        } else if (color == GradientColorWidget.GRADIENT_WARM_INVERTED) {
            int colors[] = themePalette.getWarmGradientReversed();
            if (colors != null) {
                color = colors[!isGradient ? colors.length - 1 : 0];
            }
        } else if (color == GradientColorWidget.GRADIENT_COLD_INVERTED) {
            int colors[] = themePalette.getColdGradientReversed();
            if (colors != null) {
                color = colors[!isGradient ? colors.length - 1 : 0];
            }
        }

        return color;
    }

}
