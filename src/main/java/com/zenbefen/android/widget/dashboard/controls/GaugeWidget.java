/*
 * Renders a gauge dashboard widget. onAfterBind reads the Gauge model and sets the header title
 * and pin name. It copies min and max to the GaugeView and picks an animation duration from the
 * widget frequency. It then sets progress and text through setGaugeValue, and finally colours the
 * arc and the value from a gradient at the current progress. onApplyTheme separately applies the
 * theme's label fonts, sizes and colours and the path background to the same GaugeView.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Gauge;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GaugeStyle;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.utils.RegexPatterns;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.gauge.GaugeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GaugeWidget extends BaseWidgetAdapter {

    /**
     * One shared compiled pin pattern; each use calls matcher() for a fresh matcher, so no match
     * state carries over between widgets.
     */
    public static final Pattern formatPattern = RegexPatterns.pinPattern();

    public GaugeWidget() {
        super(AppResources.LayoutIds.control_gauge, WidgetType.GAUGE.getEmptyTitleResId());
    }

    /**
     * Sets the needle position and the displayed text for one value. Float values take their
     * position from getWidgetValueFloat and long values from getWidgetMappedLong. Any other value
     * leaves the gauge at the widget minimum with the empty-field prompt. Without value formatting
     * the text is the value formatted as "#.##". With formatting, the first pin-pattern match in
     * the formatting string is replaced by the formatted value, and the text falls back to plain
     * "#.##" when nothing matches.
     */
    private void setGaugeValue(GaugeView gauge, Project project, Gauge widget, Value value) {
        String inputFormatting = widget.getValueFormatting();

        if (TextUtils.isEmpty(inputFormatting)) {
            if (value.isFloat()) {
                gauge.setProgressAnimated(PinValueMapper.getWidgetValueFloat(project, widget, value), project.isActive());
                gauge.setProgressText(PinValueMapper.formatWidgetValue(project, widget, value, "#.##"));
            } else if (value.isLong()) {
                gauge.setProgressAnimated(PinValueMapper.getWidgetMappedLong(project, widget, value), project.isActive());
                gauge.setProgressText(PinValueMapper.formatWidgetValue(project, widget, value, "#.##"));
            } else {
                // Neither float nor long, so there is no number to show: the needle sits at min
                // and the text is the empty-field prompt.
                gauge.setProgressAnimated(widget.getMin(), project.isActive());
                gauge.setProgressText(gauge.getResources().getString(AppResources.StringIds.prompt_field_empty));
            }
        } else {
            if (value.isFloat()) {
                gauge.setProgressAnimated(PinValueMapper.getWidgetValueFloat(project, widget, value), project.isActive());

                // find() locates the first pin token. replaceFirst below resets the matcher and
                // replaces that same first match, so matcher.start() still gives the index where
                // the value is inserted.
                Matcher matcher = formatPattern.matcher(inputFormatting);
                if (matcher.find()) {
                    // For float values the matched token itself decides the decimal pattern; the
                    // long branch below always uses "#.##".
                    String formatting = FormatUtils.getDecimalPattern(matcher.group());

                    String progress = PinValueMapper.formatWidgetValue(project, widget, value, formatting);
                    int start = matcher.start();
                    // quoteReplacement keeps any $ or \ in the formatted value literal instead of
                    // being read as group references. The range marks the value inside the full
                    // text: with a match at index 3 and progress "21.5", the span is 3 to 7.
                    gauge.setValueText(matcher.replaceFirst(Matcher.quoteReplacement(progress)), progress, start, start + progress.length());
                } else {
                    gauge.setProgressText(PinValueMapper.formatWidgetValue(project, widget, value, "#.##"));
                }
            } else if (value.isLong()) {
                gauge.setProgressAnimated(PinValueMapper.getWidgetMappedLong(project, widget, value), project.isActive());

                Matcher matcher = formatPattern.matcher(inputFormatting);
                if (matcher.find()) {
                    String progress = PinValueMapper.formatWidgetValue(project, widget, value, "#.##");

                    int start = matcher.start();
                    gauge.setValueText(matcher.replaceFirst(Matcher.quoteReplacement(progress)), progress, start, start + progress.length());
                } else {
                    gauge.setProgressText(PinValueMapper.formatWidgetValue(project, widget, value, "#.##"));
                }
            } else {
                gauge.setProgressAnimated(widget.getMin(), project.isActive());
                gauge.setProgressText(gauge.getResources().getString(AppResources.StringIds.prompt_field_empty));
            }
        }
    }

    /**
     * Nothing is prepared here; all value-dependent work is done in onAfterBind.
     */
    @Override
    protected void onBind(Context context, View convertView, Project project, Widget inWidget) {
    }

    /**
     * The min/max labels and the value label each resolve a TextStyle from the theme. The sp size
     * is converted to pixels and the font to a typeface, both for this view's context.
     */
    @Override
    protected void onApplyTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        GaugeView gaugeView = (GaugeView) convertView.findViewById(AppResources.ViewIds.gauge);

        GaugeStyle gaugeStyle = appTheme.widget.gauge;

        TextStyle labelTextStyle = appTheme.getTextStyle(gaugeStyle.getMinMaxLabelTextStyle());
        gaugeView.setMinMaxTextColor(appTheme.parseColor(labelTextStyle.getColor(), labelTextStyle.getAlpha()));
        gaugeView.setMinMaxTextSize(themeManager.spToPx(convertView.getContext(), labelTextStyle.getSize()));
        gaugeView.setMinMaxLabelFont(themeManager.getTypeface(convertView.getContext(), labelTextStyle.getFont(appTheme)));

        TextStyle valueTextStyle = appTheme.getTextStyle(gaugeStyle.getValueLabelTextStyle());
        gaugeView.setValueTextColor(appTheme.parseColor(valueTextStyle.getColor(), valueTextStyle.getAlpha()));
        gaugeView.setValueTextSize(themeManager.spToPx(convertView.getContext(), valueTextStyle.getSize()));
        gaugeView.setValueLabelFont(themeManager.getTypeface(convertView.getContext(), valueTextStyle.getFont(appTheme)));

        gaugeView.setBackgroundColor(appTheme.parseColor(gaugeStyle.getPathBackgroundColor(),
                gaugeStyle.getPathBackgroundAlpha()));
    }

    @Override
    public void onRecycle(View convertView) {
        //do nothing
    }

    @Override
    public void onAfterBind(View convertView, Project project, Widget inWidget) {
        Gauge widget = (Gauge) inWidget;

        WidgetHeaderView widgetHeader = (WidgetHeaderView) convertView.findViewById(AppResources.ViewIds.header);
        GaugeView gauge = (GaugeView) convertView.findViewById(AppResources.ViewIds.gauge);

        gauge.setDesignSize(widget.getWidth(), widget.getHeight());
        setHeaderTitle(widgetHeader, inWidget.getLabel());

        // The second argument is the inverse of project.isActive(), so it is true while the
        // project is not active.
        widgetHeader.setValueText(FormatUtils.getWidgetPinName(widget, project.isActive() ? false : true));
        // Min and max are set before any progress, so setGaugeValue and the gradient lookup below,
        // which reads gauge.getMin() and getMax(), see this widget's range.
        gauge.setMin(widget.getMin());
        gauge.setMax(widget.getMax());

        int duration;
        // A zero frequency uses the platform medium animation time. Otherwise the duration is four
        // fifths of the frequency, capped at the platform long animation time. Example: frequency
        // 1000 gives 800 before the cap, and integer maths makes frequency 3 give 2.
        if (widget.getFrequency() == 0) {
            duration = convertView.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            duration = Math.min(widget.getFrequency() * 4 / 5,
                    convertView.getResources().getInteger(android.R.integer.config_longAnimTime));
        }

        // The duration is only written when it differs from the current one.
        if (gauge.getMaxAnimationDuration() != duration) {
            gauge.setMaxAnimationDuration(duration);
        }

        // Without a pin there is no value, so the gauge sits at min with the empty-field prompt.
        if (widget.getUiPin() == null) {
            gauge.setProgressAnimated(widget.getMin(), project.isActive());
            gauge.setProgressText(gauge.getResources().getString(AppResources.StringIds.prompt_field_empty));
        } else {
            // Wraps the stored raw value with the pin's type so setGaugeValue can test isFloat and
            // isLong on it.
            Value value = new Value(widget.getValue(), widget.getUiPin().getType());
            setGaugeValue(gauge, project, widget, value);
        }

        // The colour is resolved from the widget colour and the project theme palette at the
        // current progress, with min and max truncated to int. The same colour goes to both the
        // arc and the value text, so both follow the value on every bind.
        int color = BitmapUtil.resolveGradientColor((int) gauge.getMin(), (int) gauge.getMax(), gauge.getProgress(),
                widget.getColor(), ThemeManager.getInstance().getThemeForProject(project).getPalette());
        gauge.setProgressColor(color);
        gauge.setValueTextColor(color);
    }

}
