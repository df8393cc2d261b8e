/*
 * Lets the user view and change the time zone of an RTC widget. loadWidget shows the stored zone
 * on a button, and a tap on that button opens a TimeZoneDialog preset to the current zone.
 * onTimeZoneSelected writes the chosen zone straight into the widget and updates the button, which
 * is why saveWidget has nothing left to do.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cc.zenbefen.export.R;
import com.zenbefen.android.pickers.TimeZoneDialog;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.utils.UiUtil;

public final class RTCEditActivity extends AbstractEditActivity implements TimeZoneDialog.TimeZoneSelectListener {

    public static Intent getStartIntent(Context context, int projectId, RTC widget) {
        Intent intent = new Intent(context, RTCEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", widget.getId());
        return intent;
    }

    private RTC rtc;
    private Button timezoneButton;

    @Override
    protected void loadWidget(Widget widget) {
        super.loadWidget(widget);
        rtc = (RTC) getWidget();
        timezoneButton.setText(FormatUtils.getTimeZoneInfo(rtc.getTzName()));
    }

    /**
     * Updates the widget at once, so the change holds even though saveWidget is empty.
     */
    @Override
    public void onTimeZoneSelected(String tzName) {
        rtc.setTzName(tzName);
        timezoneButton.setText(FormatUtils.getTimeZoneInfo(tzName));
    }


    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();
        UiUtil.applyInputButtonStyle(timezoneButton, appTheme);
    }

    @Override
    protected void initViews() {
        super.initViews();
        timezoneButton = (Button) findViewById(R.id.button_timezone);
        timezoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_rtc;
    }

    @Override
    protected void saveWidget() {
        //nothing to save
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.RTC;
    }

    /**
     * Shows Time Zones dialog
     */
    public void showTimezoneDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("tz_dialog");
        FragmentTransaction ft = fm.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }

        TimeZoneDialog dialogFragment = TimeZoneDialog.newInstance(rtc.getTzName());
        dialogFragment.show(ft, "tz_dialog");
    }

}
