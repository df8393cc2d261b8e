/*
 * Renders an LCD widget on an LCDView, either from a raw pin-0 value in advanced mode or from two
 * line templates whose pin tokens are replaced by formatted pin values. onApplyTheme loads the
 * logo and resolves the theme's light and dark text colours into fields, which onAfterBind reuses
 * on every bind. Those fields therefore hold the theme this adapter instance applied last. In
 * simple mode formatLine is called once per line, and the integer it returns tells the call for
 * line two which pin tokens line one already used.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.PinValueMapper;
import com.zenbefen.android.utils.RegexPatterns;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.views.lcd.LCDView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LcdControl extends BaseWidgetAdapter {

    /**
     * Pin-0 and pin-1 token patterns for the line templates; formatLine matches the first against
     * the raw template and the second against the text left after the pin-0 replacement.
     */
    private final Pattern valuePattern1 = RegexPatterns.pin0Pattern();
    private final Pattern valuePattern2 = RegexPatterns.pin1Pattern();

    /**
     * Default text colours, used until onApplyTheme has run.
     */
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;

    public LcdControl() {
        super(AppResources.LayoutIds.control_lcd);
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        LCDStyle lcdStyle = appTheme.widget.lcd;

        ImageView logoImage = (ImageView) root.findViewById(AppResources.ViewIds.logo);
        if (logoImage != null) {
            String logoIcon = lcdStyle.getLogoImage();

            // A missing logo name, or a name getIdentifier cannot resolve to a drawable (result
            // 0), falls back to the built-in default logo.
            if (logoIcon == null) {
                logoImage.setImageResource(AppResources.DrawableIds.wdgt_lcd_china_logo);
            } else {
                Resources resources = context.getResources();
                int resId = resources.getIdentifier(logoIcon, "drawable", context.getPackageName());
                if (resId == 0) {
                    logoImage.setImageResource(AppResources.DrawableIds.wdgt_lcd_china_logo);
                } else {
                    logoImage.setImageResource(resId);
                }
            }
        }

        lightColor = appTheme.parseColor(lcdStyle.getLightColor());
        darkColor = appTheme.parseColor(lcdStyle.getDarkColor());

        LCDView lcd = (LCDView) root.findViewById(AppResources.ViewIds.lcd);

        LCD lcdWidget = (LCD) widget;
        lcd.setTextColor(lcdWidget.isTextLight() ? lightColor : darkColor);
    }

    @Override
    public void onRecycle(View root) {

    }

    @Override
    public void onAfterBind(View root, Project project, Widget widget) {
        super.onAfterBind(root, project, widget);

        LCD lcdWidget = (LCD) widget;

        LCDView lcd = (LCDView) root.findViewById(AppResources.ViewIds.lcd);
        // The text colour is set again here because the widget's light/dark flag can change
        // between binds without any theme change.
        lcd.setTextColor(lcdWidget.isTextLight() ? lightColor : darkColor);

        // Avoids setting an unchanged colour on every bind.
        if (lcd.getColor() != lcdWidget.getColor()) {
            lcd.setColor(lcdWidget.getColor());
        }

        if (lcdWidget.isAdvancedMode()) {
            String value = lcdWidget.getValue(0);
            // A missing pin or an empty value clears the display and stops.
            if (lcdWidget.getUiPin(0) == null || TextUtils.isEmpty(value)) {
                lcd.clear();
                return;
            }

            // The literal value "clr" clears the screen. A value that splits into exactly four
            // parts with a leading "p" writes the widget's text at the origin, and any other value
            // leaves the display as it is.
            if ("clr".equals(value)) {
                lcd.clear();
            } else {
                String[] bodyParts = HardwareMessage.split(value);
                if (bodyParts.length == 4 && "p".equals(bodyParts[0])) {
                    String text = lcdWidget.getText();
                    lcd.write(0, 0, text);
                }
            }
        } else {
            String line1 = lcdWidget.getTextFormatLine1();
            String line2 = lcdWidget.getTextFormatLine2();

            // When both templates are empty, line one shows pin 0 and line two shows pin 1.
            if (TextUtils.isEmpty(line1) && TextUtils.isEmpty(line2)) {
                line1 = "/pin0/";
                line2 = "/pin1/";
            }

            StringBuilder text = new StringBuilder();

            int matchedPatternId = 0;
            // matchedPatternId starts at 0, so line one may use both pins.
            matchedPatternId = formatLine(project, lcdWidget, line1, text, matchedPatternId);
            //pad up to 16 symbols
            if (text.length() >= 16) {
                // Line one is fixed at 16 characters: a 20-character result is cut to 16, and a
                // 5-character one gets 11 spaces. This makes line two always start at index 16 of
                // the single string written below.
                text.delete(16, text.length());
            } else {
                int length = text.length();
                for (; length < 16; length++) {
                    text.append(' ');
                }
            }
            formatLine(project, lcdWidget, line2, text, matchedPatternId);

            // The whole display is cleared, then both lines go out as one write at row 0, column
            // 0.
            lcd.clear();
            lcd.write(0, 0, text.toString());
        }
    }

    /**
     * Appends lineFormat to result with at most the first pin-0 token and the first pin-1 token
     * replaced, and returns the updated matchedPatternId: 0 allows both pins, 1 allows only pin 0,
     * 2 allows only pin 1. For example, if line one uses only pin 0, the id goes from 0 to 2 and
     * line two may replace only pin 1; if line one uses both, the id goes 0, 2, 0 and line two may
     * use both again. An empty lineFormat appends nothing and returns the id unchanged.
     */
    private int formatLine(Project project, LCD lcd, String lineFormat, StringBuilder result, int matchedPatternId) {
        if (!TextUtils.isEmpty(lineFormat)) {
            Matcher matcher;

            String formattedValue = lineFormat;

            if (matchedPatternId == 0 || matchedPatternId == 1) {
                String value1 = lcd.getValue(0);
                if (value1 == null) {
                    value1 = "";
                }

                matcher = valuePattern1.matcher(lineFormat);
                if (matcher.find()) {
                    // A formatted value is computed only when there is a pin and a non-empty
                    // value; otherwise the token is replaced by the raw value or by an empty
                    // string.
                    if (lcd.getUiPin(0) != null && !TextUtils.isEmpty(value1)) {
                        String pattern = matcher.group();
                        pattern = FormatUtils.getDecimalPattern(pattern);
                        Value value = new Value(lcd.getValue(0), lcd.getPinType(0));
                        value1 = PinValueMapper.formatPinValue(project, lcd.getTargetId(), lcd.getPin(0), value, pattern);
                    }
                    // quoteReplacement keeps a '$' or '\' in the value from being read as a group
                    // reference by replaceFirst.
                    formattedValue = matcher.replaceFirst(Matcher.quoteReplacement(value1));

                    if (matchedPatternId == 0) {
                        matchedPatternId = 2; //skip other pattern
                    } else {
                        matchedPatternId = 0; //skip other pattern and reset iterator
                    }
                }
            }

            if (matchedPatternId == 0 || matchedPatternId == 2) {
                String value2 = lcd.getValue(1);
                if (value2 == null) {
                    value2 = "";
                }

                // Matching against formattedValue keeps the pin-0 replacement made above.
                matcher = valuePattern2.matcher(formattedValue);
                if (matcher.find()) {
                    if (lcd.getUiPin(1) != null && !TextUtils.isEmpty(value2)) {
                        String pattern = matcher.group();
                        pattern = FormatUtils.getDecimalPattern(pattern);
                        Value value = new Value(lcd.getValue(1), lcd.getPinType(1));
                        value2 = PinValueMapper.formatPinValue(project, lcd.getTargetId(), lcd.getPin(1), value, pattern);
                    }
                    formattedValue = matcher.replaceFirst(Matcher.quoteReplacement(value2));

                    if (matchedPatternId == 0) {
                        matchedPatternId = 1; //skip other pattern
                    } else {
                        matchedPatternId = 0; //skip other pattern and reset iterator
                    }
                }
            }

            if (formattedValue != null) {
                result.append(formattedValue);
            }
        }
        return matchedPatternId;
    }

}
