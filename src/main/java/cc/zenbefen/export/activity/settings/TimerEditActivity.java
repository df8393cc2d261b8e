/*
 * Edits a Timer widget's start and stop times through two buttons that open a time picker with
 * seconds enabled. loadWidget converts the widget's UTC times into local Time objects.
 * onTimeSelected receives the picker's result, keyed by its "start" or "stop" tag, then clears the
 * widget's value and saves right away. saveWidget converts back to UTC seconds and pairs each time
 * with the widget's high or low value. The 12/24-hour format is read again in onResume, so button
 * labels follow the system setting.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zenbefen.export.R;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.pickers.TimePickerDialog;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.UiUtil;

public final class TimerEditActivity extends AbstractEditActivity implements TimePickerDialog.TimeSelectListener {

    public static Intent getStartIntent(Context context, int projectId, Timer widget) {
        Intent intent = new Intent(context, TimerEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", widget.getId());
        return intent;
    }

    /**
     * Start and stop times held in the default time zone; they are converted to UTC only in
     * saveWidget.
     */
    private Time startTime;
    private Time stopTime;
    private boolean is24Hour;

    private Button startButton;
    private TextView startLabel;
    private Button stopButton;
    private TextView stopLabel;

    private Timer timer;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_start) {
                showStartTimeDialog();
            } else {
                showStopTimeDialog();
            }
        }
    };

    /**
     * Both pickers share one fragment tag, so opening either one replaces whatever picker is
     * already showing. The purpose string comes back as the tag in onTimeSelected.
     */
    private void showTimeDialog(Time time, String purpose) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("time_select_dialog");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        TimePickerDialog newFragment = TimePickerDialog.newInstance(time, purpose)
                .setIs24Hour(is24Hour)
                .setSecOn(true);
        newFragment.show(ft, "time_select_dialog");
    }

    /**
     * Shows Start Time dialog.
     */
    private void showStartTimeDialog() {
        // Passes a new Time built from startTime rather than startTime itself.
        showTimeDialog(new Time(startTime), "start");
    }

    /**
     * Shows Stop Time dialog.
     */
    private void showStopTimeDialog() {
        showTimeDialog(new Time(stopTime), "stop");
    }

    /**
     * Tags other than "start" and "stop" change no time but still clear the value and save. Saving
     * here, rather than waiting for the base class, writes the new times to the widget straight
     * away.
     */
    @Override
    public void onTimeSelected(Time time, String tag) {
        if ("start".equals(tag)) {
            startTime = time;
            startButton.setText(FormatUtils.formatTime(startTime, is24Hour));
            // A button is marked selected only when its time is set to something other than
            // "never".
            startButton.setSelected(!startTime.isNever());
        } else if ("stop".equals(tag)) {
            stopTime = time;
            stopButton.setText(FormatUtils.formatTime(stopTime, is24Hour));
            stopButton.setSelected(!stopTime.isNever());
        }

        // sync
        HelperRegistry.getInstance().getHelperFor(timer).clearWidgetValue(project, timer);
        saveWidget();
    }

    @Override
    protected void loadWidget(Widget widget) {
        super.loadWidget(widget);

        timer = (Timer) widget;
        startTime = Time.createTimeFromUTCToDefaultTZ(timer.getStartTime());
        stopTime = Time.createTimeFromUTCToDefaultTZ(timer.getStopTime());

        is24Hour = DateFormat.is24HourFormat(this);
        startButton.setText(FormatUtils.formatTime(startTime, is24Hour));
        stopButton.setText(FormatUtils.formatTime(stopTime, is24Hour));
        startButton.setSelected(!startTime.isNever());
        stopButton.setSelected(!stopTime.isNever());
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();
        UiUtil.applyThemeToGroup(rootView, appTheme);
        WidgetSettings widgetSettings = appTheme.widgetSettings;

        int backgroundColor = appTheme.parseColor(widgetSettings.body.getBackgroundColor());
        rootView.setBackgroundColor(backgroundColor);

        int illustrationBackgroundColor = appTheme.parseColor(widgetSettings.body.getIllustrationsBackgroundColor());
        ImageView coverImg = (ImageView) findViewById(R.id.img_cover);
        if (coverImg != null) {
            // Stacks the illustration background color under the cover drawable and applies the
            // result to the cover image's parent.
            Drawable background = new LayerDrawable(new Drawable[]{
                    new ColorDrawable(illustrationBackgroundColor),
                    ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_settings_cover)
            });

            View settingsWrapView = (View) coverImg.getParent();
            // View.setBackground exists only from Jelly Bean on; older versions need the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                settingsWrapView.setBackgroundDrawable(background);
            } else {
                settingsWrapView.setBackground(background);
            }
        }

        UiUtil.applyInputButtonStyle(startButton, appTheme);
        UiUtil.applyInputButtonStyle(stopButton, appTheme);

        TextStyle labelStyle = appTheme.getTextStyle(appTheme.widgetSettings.timer.getIntervalBorderTextStyle());
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTextStyle(startLabel, appTheme, labelStyle);
        themeManager.applyTextStyle(stopLabel, appTheme, labelStyle);
    }

    @Override
    protected void initViews() {
        super.initViews();

        startButton = (Button) findViewById(R.id.button_start);
        stopButton = (Button) findViewById(R.id.button_stop);

        startLabel = (TextView) findViewById(R.id.label_start);
        stopLabel = (TextView) findViewById(R.id.label_stop);

        startButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_timer;
    }

    /**
     * The start time is paired with the widget's high value and the stop time with its low value;
     * both are stored as strings.
     */
    @Override
    protected void saveWidget() {
        int startSeconds = startTime.toSecondsInUTC();
        int stopSeconds = stopTime.toSecondsInUTC();

        timer.setStartTime(startSeconds);
        timer.setStartValue(String.valueOf(timer.getHigh()));
        timer.setStopTime(stopSeconds);
        timer.setStopValue(String.valueOf(timer.getLow()));
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.TIMER;
    }

    /**
     * Reads the 24-hour setting again because it may have changed while the activity was in the
     * background, then redraws both labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        is24Hour = DateFormat.is24HourFormat(this);
        startButton.setText(FormatUtils.formatTime(startTime, is24Hour));
        stopButton.setText(FormatUtils.formatTime(stopTime, is24Hour));
        startButton.setSelected(!startTime.isNever());
        stopButton.setSelected(!stopTime.isNever());
    }

}
