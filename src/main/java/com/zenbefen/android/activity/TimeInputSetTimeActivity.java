/*
 * Edits the schedule of a time input widget: a start time, and optionally a stop time, a time zone
 * and days of the week. onCreate reads the ids from the saved state or the intent, finds the
 * widget, loads its values into fields, and sets up buttons that open the time picker and time
 * zone dialogs, whose callbacks update the fields and button texts. Edits stay in fields until OK,
 * when saveResult writes them into the widget, sends a WriteValueAction if the widget has a pin,
 * and returns the widget id. Home cancels without touching the widget.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.MenuIds;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.pickers.TimePickerDialog;
import com.zenbefen.android.pickers.TimeZoneDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeInputSetTimeActivity extends BaseActivity implements TimePickerDialog.TimeSelectListener, TimeZoneDialog.TimeZoneSelectListener {

    /**
     * Day numbers in button order for a Monday-first week: 1 is Monday and 7 is Sunday, matching
     * the names array at the same index.
     */
    private static final int[] DAY_VALUES_MON_FIRST = {1, 2, 3, 4, 5, 6, 7};

    private static final int[] DAY_NAMES_MON_FIRST = {StringIds.monday, StringIds.tuesday, StringIds.wednesday,
            StringIds.thusday, StringIds.friday, StringIds.saturday, StringIds.sunday
    };

    /**
     * Sunday-first order with the same numbering, so Sunday keeps the value 7 and only the button
     * positions move.
     */
    private static final int[] DAY_VALUES_SUN_FIRST = {7, 1, 2, 3, 4, 5, 6};

    private static final int[] DAY_NAMES_SUN_FIRST = {StringIds.sunday, StringIds.monday, StringIds.tuesday, StringIds.wednesday,
            StringIds.thusday, StringIds.friday, StringIds.saturday
    };

    private int projectId;
    private int widgetId;
    private TimeInput timeInput;
    private boolean is24Hour;
    private Time startTime;
    private Time stopTime;
    private String timezone;

    private StyledOffsetButton startButton;
    private StyledOffsetButton stopButton;
    private StyledOffsetButton timezoneButton;

    /**
     * TreeSet keeps days unique and sorted, so the joined value string lists them in ascending
     * order, e.g. "1,3,7".
     */
    private Set<Integer> selectedDays = new TreeSet<>();

    private final View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer day number that onCreate puts in place of the layout's string
            // tag.
            Integer day = (Integer) v.getTag();
            if (selectedDays.contains(day)) {
                selectedDays.remove(day);
                v.setSelected(false);
            } else {
                selectedDays.add(day);
                v.setSelected(true);
            }
        }
    };

    /**
     * Sunrise and sunset show their labels instead of a clock time, and the button is shown as
     * selected unless the time is "never".
     */
    private void updateTimeButton(StyledOffsetButton button, Time time) {
        if (time.isSunrise()) {
            button.setText(StringIds.sunrise);
        } else if (time.isSunset()) {
            button.setText(StringIds.sunset);
        } else {
            button.setText(FormatUtils.formatTimeWithOptionalSeconds(time, is24Hour, timeInput.isSecondsAllowed()));
        }

        boolean selected = !time.isNever();
        button.setSelected(selected);
    }

    /**
     * Any earlier picker is removed in the same transaction so only one is shown; the tag ("start"
     * or "stop") returns in onTimeSelected to pick the field to update.
     */
    private void showTimePicker(Time time, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("time_select_dialog");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }

        TimePickerDialog.newInstance(time,
                timeInput.isSunsetSunriseAllowed(),
                tag
        ).setIs24Hour(timeInput.is24HourFormat())
                .setSecOn(timeInput.isSecondsAllowed())
                .show(ft, "time_select_dialog");
    }

    private void loadTimeValues() {
        // Without a stored zone name, the device's default zone is used, and the stored start and
        // stop seconds are read in that zone.
        if (TextUtils.isEmpty(timeInput.getTzName())) {
            timezone = DateTimeZone.getDefault().getID();
        } else {
            timezone = timeInput.getTzName();
        }
        startTime = Time.createTimeFromTZ(timeInput.getStartAt(), timezone);
        stopTime = Time.createTimeFromTZ(timeInput.getStopAt(), timezone);

        // Days are added to the existing set, so this runs once, from onCreate, before the day
        // buttons read the set.
        selectedDays.addAll(timeInput.getDays());
    }

    private void saveResult() {
        // Copied into a list in ascending order for setDays.
        ArrayList<Integer> selectedDaysList = new ArrayList<>(selectedDays);
        Collections.sort(selectedDaysList, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        timeInput.setDays(selectedDaysList);
        // Times are stored as seconds in the chosen zone.
        timeInput.setStartAt(startTime.toSecondsInTZ(timezone));
        timeInput.setStopAt(stopTime.toSecondsInTZ(timezone));
        timeInput.setTzName(timezone);
        // The value string is built after the fields are set, from the same start, stop, zone and
        // days.
        timeInput.setValue(buildValueString());

        //send data to server
        if (timeInput.getUiPin() != null) {
            // Without a pin, the widget is changed locally and nothing is sent.
            WriteValueAction action = new WriteValueAction(timeInput, projectId);
            sendAction(action);
        }

        Intent result = new Intent();
        result.putExtra("widgetId", widgetId);
        setResult(Activity.RESULT_OK, result);
    }

    /**
     * Passes start seconds, stop seconds, the zone id, comma-joined days (empty when days are not
     * allowed) and the zone's current offset; getOffset gives milliseconds, so a +02:00 zone gives
     * 7200000 / 1000 = 7200 seconds.
     */
    private String buildValueString() {
        String validDaysString;
        if (timeInput.isDayOfWeekAllowed()) {
            validDaysString = TextUtils.join(",", selectedDays);
        } else {
            validDaysString = "";
        }

        return HardwareMessage.create(
                startTime.toSecondsInTZasString(timezone),
                stopTime.toSecondsInTZasString(timezone),
                timezone,
                validDaysString,
                DateTimeZone.forID(timezone).getOffset(DateTime.now()) / 1000);
    }

    @Override
    public void onTimeSelected(Time time, String id) {
        // Any id other than "start" or "stop" is ignored.
        if ("start".equals(id)) {
            startTime = time;
            updateTimeButton(startButton, time);
        } else if ("stop".equals(id)) {
            stopTime = time;
            updateTimeButton(stopButton, time);
        }
    }

    @Override
    public void onTimeZoneSelected(String timezoneId) {
        // Only the field and the button text change; start and stop are converted with the new
        // zone when they are saved.
        this.timezone = timezoneId;
        timezoneButton.setText(FormatUtils.getTimeZoneInfo(timezone));
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme theme = getAppTheme();

        //apply Ok menu item style override
        ActionMenuItemView menuItem = (ActionMenuItemView) toolbar.findViewById(ViewIds.action_ok);
        // The OK menu item gets the header text style instead of the toolbar default.
        TextStyle textStyle = theme.getTextStyle(theme.header.getTextStyle());
        ThemeManager.getInstance().applyTextStyle(menuItem, theme, textStyle);

        //apply background
        ScrollView scrollView = (ScrollView) findViewById(ViewIds.layout_top);
        UiUtil.applyThemeToGroup(scrollView, theme);

        scrollView.setBackgroundColor(theme.parseColor(theme.widgetSettings.body.getBackgroundColor()));

        // Day buttons are found by the Integer day tags that onCreate sets; iterating the
        // Monday-first values reaches all seven whatever their order on screen.
        if (timeInput.isDayOfWeekAllowed()) {
            View daysLayout = findViewById(ViewIds.layout_days);

            ButtonStyle.SelectableButtonStyleDetails style = theme.widgetSettings.button.selectableButton;

            for (int day : DAY_VALUES_MON_FIRST) {
                StyledOffsetButton button = (StyledOffsetButton) daysLayout.findViewWithTag(day);
                UiUtil.styleSelectableButton(button, theme, style);
            }
        }

        UiUtil.applyDefaultInputButtonStyle(startButton, theme);
        // The stop and time zone buttons are assigned only when those features are allowed, so
        // they may be null.
        if (stopButton != null) {
            UiUtil.applyDefaultInputButtonStyle(stopButton, theme);
        }
        if (timezoneButton != null) {
            UiUtil.applyDefaultInputButtonStyle(timezoneButton, theme);
        }
    }

    public void showTimezoneDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("tz_dialog");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }

        TimeZoneDialog.newInstance(timezone).show(ft, "tz_dialog");
    }

    @Override
    protected boolean usesAppState() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.act_time_input_set_time);
        setupBackNavigation();

        // After recreation the ids come from the bundle written in onSaveInstanceState, and
        // otherwise from the launch extras under the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        widgetId = savedInstanceState.getInt("widgetId");
        projectId = savedInstanceState.getInt("projectId");

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        Project project = app.getProject(projectId);
        if (project == null) {
            finish();
        } else {
            Widget widget = project.getWidget(widgetId);
            if (widget == null || widget.getType() != WidgetType.TIME_INPUT) {
                finish();
            } else {
                timeInput = (TimeInput) widget;

                is24Hour = timeInput.is24HourFormat();

                loadTimeValues();

                if (timeInput.isDayOfWeekAllowed()) {
                    View daysLayout = findViewById(ViewIds.layout_days);

                    //just a crutch to sync days and tags. need to be updated in case of android time days changes
                    //make it sunday first if needed
                    int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
                    // Layout buttons carry the string tags "1" to "7" by position, and each one
                    // takes the day value and name at that position from the arrays for the
                    // locale's first day. Example: Sunday first, position 1 gives value 7 and
                    // Sunday; Monday first, position 1 gives value 1 and Monday.
                    boolean sundayFirst = firstDayOfWeek == Calendar.SUNDAY;
                    //monday 2 tag 1
                    //sunday 1 tag 1

                    for (int i = 1; i <= 7; i++) {
                        StyledOffsetButton button = (StyledOffsetButton) daysLayout.findViewWithTag(String.valueOf(i));

                        int day;
                        if (sundayFirst) {
                            day = DAY_VALUES_SUN_FIRST[i - 1];
                        } else {
                            day = DAY_VALUES_MON_FIRST[i - 1];
                        }

                        int dayName;
                        if (sundayFirst) {
                            dayName = DAY_NAMES_SUN_FIRST[i - 1];
                        } else {
                            dayName = DAY_NAMES_MON_FIRST[i - 1];
                        }

                        button.setText(dayName);
                        button.setTag(day);

                        if (selectedDays.contains(day)) {
                            button.setSelected(true);
                        } else {
                            button.setSelected(false);
                        }
                        button.setOnClickListener(dayClickListener);
                    }
                } else {
                    findViewById(ViewIds.layout_days).setVisibility(View.GONE);
                }

                // When the stop time is not allowed, its row is hidden and stopButton stays null.
                if (timeInput.isStartStopAllowed()) {
                    stopButton = (StyledOffsetButton) findViewById(ViewIds.button_stop);
                    updateTimeButton(stopButton, stopTime);
                    stopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTimePicker(stopTime, "stop");
                        }
                    });
                } else {
                    findViewById(ViewIds.layout_stop).setVisibility(View.GONE);
                }

                if (timeInput.isTimezoneAllowed()) {
                    timezoneButton = (StyledOffsetButton) findViewById(ViewIds.button_timezone);
                    timezoneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTimezoneDialog();
                        }
                    });
                    timezoneButton.setText(FormatUtils.getTimeZoneInfo(timezone));
                } else {
                    findViewById(ViewIds.layout_timezone).setVisibility(View.GONE);
                }

                // The start button is always set up, and the picker opens with the current
                // startTime.
                startButton = (StyledOffsetButton) findViewById(ViewIds.button_start);
                updateTimeButton(startButton, startTime);
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimePicker(startTime, "start");
                    }
                });

                // The toolbar menu handles OK and Home the same way as onOptionsItemSelected.
                toolbar.inflateMenu(MenuIds.time_input_set_time);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean isHandled = true;
                        int itemId = item.getItemId();
                        // OK saves before finishing, so the widget update, any server write and
                        // the result all happen first.
                        if (itemId == ViewIds.action_ok) {
                            saveResult();
                            finish();
                        } else if (itemId == android.R.id.home) {
                            // Cancelling leaves the widget as it was.
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        } else {
                            isHandled = false;
                        }

                        return isHandled;
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(MenuIds.time_input_set_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int itemId = item.getItemId();
        if (itemId == ViewIds.action_ok) {
            saveResult();
            finish();
        } else if (itemId == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            // Other items go to the base class, which decides whether they are handled.
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate, so a recreated activity finds the same project and
        // widget.
        outState.putInt("projectId", projectId);
        outState.putInt("widgetId", widgetId);
    }

}
