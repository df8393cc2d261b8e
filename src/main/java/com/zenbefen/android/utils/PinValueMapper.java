/*
 * Converts pin and widget values between a hardware board's native range and the min..max chosen
 * on a split pin or ranged widget, in float, int and long forms, and formats them as text. Each
 * mapping entry point first checks that a UI pin exists, that the project has a board model for
 * the target and that range mapping is on; otherwise the value passes through unchanged. The pin
 * type then picks the board range: analog pins use the board's analog-read bounds, PWM pins its
 * PWM bounds, and virtual pins a fixed -9999..9999; any other pin is returned as is. The plain
 * methods map board range to user range; the Alt methods map user range back to board range.
 */
package com.zenbefen.android.utils;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.RangedOnePinWidget;

import java.text.DecimalFormat;

public final class PinValueMapper {

    // maps value from [minVal, maxVal] onto [newMin, newMax]
    private static float mapFloatLinear(float value, int newMin, int newMax, int minVal, int maxVal) {
        // A zero-width source range would divide by zero, so every input collapses to newMin.
        if (maxVal == minVal)
            return newMin;

        return (value - minVal) * (newMax - newMin) / (maxVal - minVal) + newMin;
    }

    // maps value from [newMin, newMax] onto [minVal, maxVal]
    private static float mapFloatLinearLong(float value, long newMin, long newMax, int minVal, int maxVal) {
        if (newMax == newMin)
            return minVal;

        // Computed in float, so fractions survive. For example, analog board 0..1023 onto widget
        // 0..100 maps 512 to 512 * 100 / 1023 + 0 ≈ 50.05.
        return (value - newMin) * (maxVal - minVal) / (newMax - newMin) + minVal;
    }

    /**
     * Maps from the pin's board range onto [newMin, newMax]. A pin that is both analog and PWM
     * uses the analog bounds.
     */
    private static float mapPinFloat(Pin dataPin, HardwareModel board, float value, int newMin, int newMax) {
        PinType pinType = dataPin.getType();
        boolean isAnalog = pinType == PinType.ANALOG;
        if (dataPin.isPWM() || isAnalog) {
            int min = isAnalog ? board.getArMin() : board.getPwmMin();
            int max = isAnalog ? board.getArMax() : board.getPwmMax();

            return mapFloatLinearLong(value, min, max, newMin, newMax);
        } else if (pinType == PinType.VIRTUAL) {
            // Virtual pins have no hardware bounds, so a fixed symmetric range is used and 0 lands
            // halfway, e.g. 50 on a 0..100 widget.
            return mapFloatLinearLong(value, -9999L, 9999L, newMin, newMax);
        }

        // Digital pins without PWM are returned unscaled.
        return value;
    }

    public static float getPinMappedFloat(Project project, int deviceId, SplitPin splitPin, Value value) {
        HardwareModel board = project.getModelByTargetId(deviceId);
        Pin uiPin = splitPin.getUiPin();
        if (uiPin != null && board != null && splitPin.isRangeMappingOn()) {
            // Long values are mapped too, through getFloat; any other kind of value falls back to
            // the split pin's min.
            if (value.isFloat() || value.isLong()) {
                return mapPinFloat(uiPin, board, value.getFloat(), splitPin.getMin(), splitPin.getMax());
            } else {
                return splitPin.getMin();
            }
        } else if (value.isFloat() || value.isLong()) {
            return value.getFloat();
        } else {
            return splitPin.getMin();
        }
    }

    public static float getWidgetMappedFloat(Project project, RangedOnePinWidget widget, float value) {
        Pin uiPin = widget.getUiPin();
        HardwareModel board = project.getModelByTargetId(widget.getTargetId());
        if (uiPin != null && board != null && widget.isRangeMappingOn()) {
            return mapPinFloat(uiPin, board, value, widget.getMin(), widget.getMax());
        } else {
            return value;
        }
    }

    /**
     * Non-numeric values become the widget min before any mapping takes place.
     */
    public static float getWidgetValueFloat(Project project, RangedOnePinWidget widget, Value value) {
        if (value.isFloat() || value.isLong()) {
            return getWidgetMappedFloat(project, widget, value.getFloat());
        } else {
            return widget.getMin();
        }
    }

    // maps value from [newMin, newMax] onto [minVal, maxVal]
    private static int mapIntLinear(int value, int newMin, int newMax, int minVal, int maxVal) {
        if (newMax == newMin)
            return minVal;

        // Integer division truncates: analog 0..1023 onto 0..100 maps 512 to 51200 / 1023 = 50,
        // and 1023 to exactly 100.
        return minVal + (value - newMin) * (maxVal - minVal) / (newMax - newMin);
    }

    private static int mapPinInt(Pin dataPin, HardwareModel board, int value, int newMin, int newMax) {
        PinType pinType = dataPin.getType();
        boolean isAnalog = pinType == PinType.ANALOG;
        if (dataPin.isPWM() || isAnalog) {
            int min = isAnalog ? board.getArMin() : board.getPwmMin();
            int max = isAnalog ? board.getArMax() : board.getPwmMax();

            return mapIntLinear(value, min, max, newMin, newMax);
        } else if (pinType == PinType.VIRTUAL) {
            // 0 maps to (0 + 9999) * 100 / 19998 = 50 on a 0..100 widget; -9999 maps to 0 and 9999
            // to 100.
            return mapIntLinear(value, -9999, 9999, newMin, newMax);
        }

        return value;
    }

    public static int getPinMappedInt(Project project, int deviceId, SplitPin splitPin, int value) {
        Pin uiPin = splitPin.getUiPin();
        HardwareModel board = project.getModelByTargetId(deviceId);
        if (uiPin != null && board != null && splitPin.isRangeMappingOn()) {
            return mapPinInt(uiPin, board, value, splitPin.getMin(), splitPin.getMax());
        } else {
            return value;
        }
    }

    public static int getWidgetMappedInt(Project project, RangedOnePinWidget widget, int value) {
        Pin uiPin = widget.getUiPin();
        HardwareModel board = project.getModelByTargetId(widget.getTargetId());
        if (uiPin != null && board != null && widget.isRangeMappingOn()) {
            return mapPinInt(uiPin, board, value, widget.getMin(), widget.getMax());
        } else {
            return value;
        }
    }

    // maps value from [newMin, newMax] onto [minVal, maxVal]
    private static long mapLongLinear(long value, long newMin, long newMax, int minVal, int maxVal) {
        if (newMax == newMin)
            return minVal;

        // Same formula in long arithmetic, so long inputs keep integer precision. The result still
        // truncates toward zero.
        return (value - newMin) * (maxVal - minVal) / (newMax - newMin) + minVal;
    }

    private static long mapPinLong(Pin dataPin, HardwareModel board, long value, int newMin, int newMax) {
        PinType pinType = dataPin.getType();
        boolean isAnalog = pinType == PinType.ANALOG;
        if (dataPin.isPWM() || isAnalog) {
            int min = isAnalog ? board.getArMin() : board.getPwmMin();
            int max = isAnalog ? board.getArMax() : board.getPwmMax();

            return mapLongLinear(value, min, max, newMin, newMax);
        } else if (pinType == PinType.VIRTUAL) {
            return mapLongLinear(value, -9999L, 9999L, newMin, newMax);
        }

        return value;
    }

    public static long getPinMappedLong(Project project, int deviceId, SplitPin splitPin, long value) {
        HardwareModel board = project.getModelByTargetId(deviceId);
        Pin uiPin = splitPin.getUiPin();
        if (uiPin != null && board != null && splitPin.isRangeMappingOn()) {
            return mapPinLong(uiPin, board, value, splitPin.getMin(), splitPin.getMax());
        } else {
            return value;
        }
    }

    /**
     * Takes the UI pin from the caller instead of the split pin. formatPinValue passes
     * splitPin.getUiPin(), so there it matches the public overload.
     */
    private static long getPinMappedLong(Project project, int deviceId, SplitPin splitPin, Pin uiPin, long value) {
        HardwareModel board = project.getModelByTargetId(deviceId);
        if (uiPin != null && board != null && splitPin.isRangeMappingOn()) {
            return mapPinLong(uiPin, board, value, splitPin.getMin(), splitPin.getMax());
        } else {
            return value;
        }
    }

    /**
     * Only long values are mapped. A float value yields the widget min, even when mapping is off,
     * rather than a truncated number.
     */
    public static long getWidgetMappedLong(Project project, RangedOnePinWidget widget, Value value) {
        Pin uiPin = widget.getUiPin();
        HardwareModel board = project.getModelByTargetId(widget.getTargetId());
        if (uiPin != null && board != null && widget.isRangeMappingOn()) {
            if (value.isLong()) {
                return mapPinLong(uiPin, board, value.getLong(), widget.getMin(), widget.getMax());
            } else {
                return widget.getMin();
            }
        } else if (value.isLong()) {
            return value.getLong();
        } else {
            return widget.getMin();
        }
    }

    //FORMATTING
    //=================================

    private static String formatFloat(float value, String srcValueStr, String format) {
        return formatFloatWithDigits(value, srcValueStr, format, 0);
    }

    /**
     * minFrs matters only in the DecimalFormat branch; the other two branches ignore it.
     */
    private static String formatFloatWithDigits(float value, String srcValueStr, String format, int minFrs) {
        String result;
        if (format == null) {
            // With no format, the source text is kept and only commas are swapped for dots, so no
            // rounding happens.
            result = srcValueStr.contains(",") ? srcValueStr.replaceAll(",", ".") : srcValueStr;
        } else if ("#.".equals(format)) {
            // "#." means no decimals. Math.round rounds half up: 2.5 becomes 3 and -2.5 becomes
            // -2.
            result = String.valueOf(Math.round(value));
        } else {
            DecimalFormat decimalFormat = FormatUtils.createDecimalFormat();

            decimalFormat.setMinimumFractionDigits(minFrs);
            int indexOfPoint = format.indexOf('.');
            // The number of characters after the first point sets the maximum fraction digits:
            // "#.##" gives 4 - 1 - 1 = 2. With no point, indexOf is -1, so "#" gives 1.
            decimalFormat.setMaximumFractionDigits(format.length() - indexOfPoint - 1);

            result = decimalFormat.format(value);
        }
        return result;
    }


    public static String formatPinValue(Project project, int deviceId, SplitPin splitPin, Value value, String format) {
        String result;
        if (value.isLong()) {
            // Long values are mapped but skip the format, so they always print as plain integers.
            long longValue = getPinMappedLong(project, deviceId, splitPin, splitPin.getUiPin(), value.getLong());
            result = String.valueOf(longValue);
        } else if (value.isFloat()) {
            float floatValue = getPinMappedFloat(project, deviceId, splitPin, value);
            // With mapping on, the mapped float is used. Otherwise the value's own body text feeds
            // the null-format branch, so its original digits are shown.
            result = formatFloat(floatValue, splitPin.isRangeMappingOn() ? String.valueOf(floatValue) : value.getBody(), format);
        } else {
            result = value.toString();
        }
        return result;
    }

    /**
     * Widget counterpart of formatPinValue; each branch overwrites the empty starting result.
     */
    public static String formatWidgetValue(Project project, RangedOnePinWidget widget, Value value, String format) {
        String result = "";
        if (value.isLong()) {
            long longValue = getWidgetMappedLong(project, widget, value);
            result = String.valueOf(longValue);
        } else if (value.isFloat()) {
            float floatValue = getWidgetValueFloat(project, widget, value);
            String srcValue = widget.isRangeMappingOn() ? String.valueOf(floatValue) : value.getBody();
            result = formatFloat(floatValue, srcValue, format);
        } else {
            result = value.toString();
        }
        return result;
    }

    /**
     * Goes the opposite way to getWidgetMappedFloat, from the widget's min..max back to the board
     * range.
     */
    public static float getWidgetMappedFloatAlt(Project project, RangedOnePinWidget widget, float value) {
        Pin uiPin = widget.getUiPin();
        HardwareModel board = project.getModelByTargetId(widget.getTargetId());
        if (uiPin != null && board != null && widget.isRangeMappingOn()) {
            return mapPinFloatInt(uiPin, board, value, widget.getMin(), widget.getMax());
        } else {
            return value;
        }
    }

    private static float mapPinFloatInt(Pin dataPin, HardwareModel board, float value, int newMin, int newMax) {
        PinType pinType = dataPin.getType();
        boolean isAnalog = pinType == PinType.ANALOG;
        if (dataPin.isPWM() || isAnalog) {
            int min = isAnalog ? board.getArMin() : board.getPwmMin();
            int max = isAnalog ? board.getArMax() : board.getPwmMax();

            // mapFloatLinear receives the board bounds as newMin/newMax and the widget bounds as
            // minVal/maxVal. For example, PWM board 0..255 with widget 0..100 maps 50 to 50 * 255
            // / 100 + 0 = 127.5.
            return mapFloatLinear(value, min, max, newMin, newMax);
        } else if (pinType == PinType.VIRTUAL) {
            return mapFloatLinear(value, -9999, 9999, newMin, newMax);
        }

        return value;
    }

    //INV
    // maps value from [minVal, maxVal] onto [newMin, newMax]
    private static int mapIntLinearInverse(int value, int newMin, int newMax, int minVal, int maxVal) {
        if (maxVal == minVal)
            return newMin;

        // Called with the board bounds first. For widget 0..100 and board 0..1023, 50 gives 0 + 50
        // * 1023 / 100 = 511 after truncation; a widget with equal min and max returns the board
        // minimum.
        return newMin + (value - minVal) * (newMax - newMin) / (maxVal - minVal);
    }

    /**
     * Integer counterpart of mapPinFloatInt; virtual pins map the widget range onto -9999..9999.
     */
    private static int mapPinIntAlt(Pin dataPin, HardwareModel board, int value, int newMin, int newMax) {
        PinType pinType = dataPin.getType();
        boolean isAnalog = pinType == PinType.ANALOG;
        if (dataPin.isPWM() || isAnalog) {
            int min = isAnalog ? board.getArMin() : board.getPwmMin();
            int max = isAnalog ? board.getArMax() : board.getPwmMax();

            return mapIntLinearInverse(value, min, max, newMin, newMax);
        } else if (pinType == PinType.VIRTUAL) {
            return mapIntLinearInverse(value, -9999, 9999, newMin, newMax);
        }

        return value;
    }

    /**
     * The split pin's min and max form the source range, and the result is in board units.
     */
    public static int getPinMappedIntAlt(Project project, int deviceId, SplitPin splitPin, int value) {
        Pin uiPin = splitPin.getUiPin();
        HardwareModel board = project.getModelByTargetId(deviceId);
        if (uiPin != null && board != null && splitPin.isRangeMappingOn()) {
            return mapPinIntAlt(uiPin, board, value, splitPin.getMin(), splitPin.getMax());
        } else {
            return value;
        }
    }

    /**
     * Same pass-through conditions as the other widget entry points.
     */
    public static int getWidgetMappedIntAlt(Project project, RangedOnePinWidget widget, int value) {
        Pin uiPin = widget.getUiPin();
        HardwareModel board = project.getModelByTargetId(widget.getTargetId());
        if (uiPin != null && board != null && widget.isRangeMappingOn()) {
            return mapPinIntAlt(uiPin, board, value, widget.getMin(), widget.getMax());
        } else {
            return value;
        }
    }

}
