/*
 * Turns pin values, times and time zones into display strings. Values from non-virtual pins are
 * cut to whole numbers and can be prefixed as "name: value". Times are zero-padded in 24-hour or
 * AM/PM form, with a dashed placeholder when the hour is unset. Decimal formats use fixed English
 * symbols, no grouping and half-up rounding, and getDecimalPattern derives a "#."-style pattern
 * from text for createPatternDecimalFormat.
 */
package com.zenbefen.android.utils;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.OnePinWidget;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class FormatUtils {

    /**
     * Only non-null, non-virtual pins are touched. Integer.MIN_VALUE serves as the "not parsed"
     * marker, and a float string is then truncated toward zero, so "3.7" gives "3" and "-2.5"
     * gives "-2". Text that parses neither way is returned as is.
     */
    private static String formatIntegerValue(Pin pin, String value) {
        if (pin != null && pin.getType() != PinType.VIRTUAL) {
            int intValue = NumberParser.parseIntOrDefault(value, Integer.MIN_VALUE);
            if (intValue == Integer.MIN_VALUE) {
                try {
                    intValue = (int) Float.parseFloat(value);
                } catch (NumberFormatException ignored) {
                }
            }
            if (intValue > Integer.MIN_VALUE) {
                value = String.valueOf(intValue);
            }
        }
        return value;
    }

    /**
     * Always reduces the value as in formatIntegerValue, and adds the name only when it is allowed
     * and a pin exists. Example: a non-virtual pin named "Temp" with "21.6" gives "Temp: 21".
     */
    public static String formatPinValueWithName(Pin pin, String value, boolean nameAllowed) {
        if (nameAllowed && pin != null) {
            String fullPinName = pin.getName();
            value = formatIntegerValue(pin, value);
            value = prefixWithName(fullPinName, value);
        } else {
            value = formatIntegerValue(pin, value);
        }
        return value;
    }

    /**
     * Unlike formatPinValueWithName, the value is reduced only on the path that shows the name. If
     * the name is not allowed or the pin is null, the value comes back untouched even when
     * formatValue is true.
     */
    public static String formatPinValueWithNameOptional(Pin pin, String value, boolean nameAllowed, boolean formatValue) {
        if (nameAllowed && pin != null) {
            String fullPinName = pin.getName();
            if (formatValue) {
                value = formatIntegerValue(pin, value);
            }
            value = prefixWithName(fullPinName, value);
        }
        return value;
    }

    private static String getPinNamePrefix(Pin pin, boolean nameAllowed) {
        String prefixName = "";
        if (nameAllowed && pin != null) {
            prefixName = pin.getName();
        }
        return prefixName;
    }

    /**
     * Always shows seconds and joins the suffix with ":". Example: 14:05:09 in 12-hour mode gives
     * "02:05:09:PM".
     */
    public static String formatTime(Time time, boolean is24h) {
        return buildTimeString(time, is24h, true, ":", "AM", "PM");
    }

    /**
     * Joins a lowercase suffix with a space. Example: 14:05 without seconds in 12-hour mode gives
     * "02:05 pm".
     */
    public static String formatTimeWithOptionalSeconds(Time time, boolean is24h, boolean withSeconds) {
        return buildTimeString(time, is24h, withSeconds, " ", "am", "pm");
    }

    /**
     * hourNumber marks the half of the day: 0 selects morningSuffix and 1 selects eveningSuffix.
     * Hours, minutes and seconds are each padded to two digits.
     */
    private static String buildTimeString(Time time, boolean is24h, boolean withSeconds, String timeSuffixSeparator, String morningSuffix, String eveningSuffix) {
        StringBuilder timeString = new StringBuilder();

        int hourNumber = 0;
        if (time.getHour() == Time.NEVER) {
            timeString.append(placeholderTime(is24h, withSeconds, timeSuffixSeparator));
        } else {
            int timeHour = time.getHour();
            // In 12-hour form, 0 and 24 both become 12 with the morning suffix, 12 stays 12 with
            // the evening suffix, and 13 to 23 drop by 12 (13 becomes 01 pm). In 24-hour form the
            // hour is printed as stored, so 24 shows as "24".
            if (!is24h) {
                if (timeHour == 24) {
                    hourNumber = 0;
                    timeHour = 12;
                } else if (timeHour >= 12) {
                    hourNumber = 1;
                    if (timeHour > 12) {
                        timeHour -= 12;
                    }
                } else if (timeHour == 0) {
                    timeHour = 12;
                    hourNumber = 0;
                }
            }

            if (timeHour < 10) {
                timeString.append('0');
            }
            timeString.append(timeHour);
            timeString.append(':');
            if (time.getMin() < 10) {
                timeString.append('0');
            }
            timeString.append(time.getMin());
            if (withSeconds) {
                timeString.append(':');

                if (time.getSec() < 10) {
                    timeString.append('0');
                }
                timeString.append(time.getSec());
            }

            if (!is24h) {
                timeString.append(timeSuffixSeparator).append(hourNumber == 0 ? morningSuffix : eveningSuffix);
            }
        }
        return timeString.toString();
    }

    public static String getWidgetPinName(OnePinWidget widget, boolean isPinNameVisible) {
        return getPinNamePrefix(widget.getUiPin(), isPinNameVisible);
    }

    public static String prefixWithName(String name, String value) {
        if (name != null) {
            value = name + ": " + value;
        }
        return value;
    }

    public static String prefixWithNameIf(String name, String value, boolean isVisible) {
        if (isVisible && name != null) {
            value = prefixWithName(name, value);
        }
        return value;
    }

    /**
     * Sets the given time zone on the caller's calendar as a side effect. The offset is taken at
     * the calendar's current instant, so daylight saving time is included. Both parts use absolute
     * values and the sign is added separately. Example: -34200000 ms gives hours -9 and minutes
     * -570 % 60 = -30, printed as "(GMT-09:30) ...".
     */
    public static String formatTimeZoneOffset(Calendar calendar, TimeZone timeZone) {
        calendar.setTimeZone(timeZone);
        // (GMT-08:00) America/Los_Angeles
        int offset = timeZone.getOffset(calendar.getTimeInMillis());

        String sOffset = String.format(Locale.ENGLISH, "%02d:%02d", Math.abs(offset / (3600 * 1000)),
                Math.abs((offset / (60 * 1000)) % 60));
        return "(GMT" + (offset >= 0 ? "+" : "-") + sOffset + ") " + timeZone.getID();
    }

    /**
     * Mirrors the layout of a real time. Example: without seconds and in 12-hour form with a space
     * separator, it gives "--:-- --".
     */
    private static String placeholderTime(boolean is24h, boolean withSeconds, String timeSuffixSeparator) {
        String timePlaceholder;
        if (withSeconds) {
            timePlaceholder = "--:--:--";
        } else {
            timePlaceholder = "--:--";
        }
        if (!is24h) {
            timePlaceholder += timeSuffixSeparator + "--";
        }
        return timePlaceholder;
    }

    /**
     * Fixed English symbols keep '.' and '-' whatever the device locale. Without grouping, 1234.5
     * prints as "1234.5" rather than "1,234.5". HALF_UP rounds 2.5 to 3, where the default
     * HALF_EVEN would give 2.
     */
    public static DecimalFormat createDecimalFormat() {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(createDecimalSymbols());
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat;
    }

    public static DecimalFormat createPatternDecimalFormat(String pattern) {
        DecimalFormatSymbols dfs = createDecimalSymbols();
        DecimalFormat df = new DecimalFormat(pattern, dfs);
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df;
    }

    /**
     * Takes the text from the first '.' up to the next '/' and prefixes '#'. Example: "/pin.##/"
     * gives "#.##", and "/pin./" gives "#.". It returns null when there is no '.' or no '/' after
     * it.
     */
    public static String getDecimalPattern(String text) {
        String pattern = null;
        int pointIndex = text.indexOf('.');
        if (pointIndex > -1) {
            int slashIndex = text.indexOf('/', pointIndex);
            if (slashIndex > pointIndex) {
                if (slashIndex - pointIndex == 1) {
                    pattern = "#.";
                } else {
                    pattern = '#' + text.substring(pointIndex, slashIndex);
                }
            }
        }
        return pattern;
    }

    private static DecimalFormatSymbols createDecimalSymbols() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        dfs.setMinusSign('-');
        return dfs;
    }

    /**
     * A null id uses the device default. TimeZone.getTimeZone returns GMT for an id it does not
     * recognize, so unknown ids format as "(GMT+00:00) GMT".
     */
    public static String getTimeZoneInfo(String timeZoneId) {
        TimeZone timeZone;
        if (timeZoneId == null) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }
        return formatTimeZoneOffset(GregorianCalendar.getInstance(timeZone), timeZone);
    }

}
