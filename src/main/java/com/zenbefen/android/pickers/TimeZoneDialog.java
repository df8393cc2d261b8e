/*
 * Lets the user pick a time zone from a wheel in a bottom sheet and reports the chosen zone id on
 * close. onCreateDialog takes the zone id from the arguments or saved state, and configureWheel
 * selects the matching entry. onChanged keeps the id in step with the wheel, and onClose passes it
 * to an activity or parent fragment implementing TimeZoneSelectListener.
 */
package com.zenbefen.android.pickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.picker.TimeZoneAdapter;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Time zone select dialog.
 */
public final class TimeZoneDialog extends WheelBottomSheetDialog {

    public static TimeZoneDialog newInstance(String timezone) {
        TimeZoneDialog dialog = new TimeZoneDialog();
        Bundle args = new Bundle(1);
        args.putString("tz", timezone);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Starts as the id that was passed in, is replaced by the adapter's zone id whenever the wheel
     * moves, and is saved under "tz".
     */
    private String timezone;

    @Override
    protected String getTitle() {
        return getString(AppResources.StringIds.prompt_timezone);
    }

    @Override
    protected AbstractWheelTextAdapter createAdapter(Context context) {
        return new TimeZoneAdapter(context);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        TimeZoneAdapter adapter = (TimeZoneAdapter) wheelAdapter;
        adapter.setSelectedIndex(newValue);
        timezone = adapter.getSelectedZoneId();
    }

    @Override
    protected void configureWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
        TimeZoneAdapter timeZoneAdapter = (TimeZoneAdapter) adapter;
        // The adapter entry is matched by the display name from FormatUtils.getTimeZoneInfo, not
        // by the raw id.
        timeZoneAdapter.selectByName(FormatUtils.getTimeZoneInfo(timezone));

        int seletedIndex = timeZoneAdapter.getSelectedIndex();
        // If no entry matched, the first entry is selected in both the adapter and the wheel so
        // they agree.
        if (seletedIndex < 0) {
            seletedIndex = 0;
            timeZoneAdapter.setSelectedIndex(seletedIndex);
        }
        wheel.setCurrentItem(seletedIndex);
    }

    @Override
    protected void onClose() {
        // If both the activity and the parent fragment implement the interface, both are called.
        // If the wheel never moved, timezone is still the id that was passed in.
        if (getActivity() instanceof TimeZoneSelectListener) {
            ((TimeZoneSelectListener) getActivity()).onTimeZoneSelected(timezone);
        }
        if (getParentFragment() instanceof TimeZoneSelectListener) {
            ((TimeZoneSelectListener) getParentFragment()).onTimeZoneSelected(timezone);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            this.timezone = savedInstanceState.getString("tz");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("tz", timezone);
    }

    public interface TimeZoneSelectListener {
        void onTimeZoneSelected(String timezone);
    }

}
