/*
 * Shows a dialog of wheels for the hour, the minute, an optional second and, where the layout has
 * one, an AM/PM period, and edits a Time object in place as the wheels turn. onCreateDialog fills
 * the fields from the arguments or from saved state, and createContentView builds the wheels from
 * those fields, turning a 0–23 hour into 12-hour form for display. As each wheel moves, onChanged
 * converts back and writes the position into the shared time. The close action hands that same
 * time to an activity or parent fragment implementing TimeSelectListener, while reset hands over a
 * fresh Time. With the sunset flag, a negative hour value hides the minute, second and period
 * wheels.
 */
package com.zenbefen.android.pickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.dialog.PickerDialogFragment;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.picker.AmPmAdapter;
import com.zenbefen.android.widget.picker.NumberAdapter;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Time picker dialog.
 */
public final class TimePickerDialog extends PickerDialogFragment implements OnWheelChangedListener {

    /**
     * These are looked up in createContentView; periodWheel is null when the chosen layout has no
     * period wheel, and the code checks for that before using it.
     */
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secWheel;
    private WheelView periodWheel;

    /**
     * Edited in place by onChanged and passed as is to listeners on close; createContentView
     * replaces a null value, so it is set once the view exists.
     */
    private Time time;
    private boolean is24Hour;
    private String tag;
    /**
     * Kept so onChanged can map the hour wheel's index to its value in sunset mode.
     */
    private NumberAdapter hourAdapter;

    /**
     * Created only when the period wheel exists, so onChanged uses a null value to skip the
     * 12-hour conversion.
     */
    private AmPmAdapter amPmAdapter;
    /**
     * When set, the hour adapter gets a larger count and negative hour values hide the other
     * wheels.
     */
    private boolean sunset;
    /**
     * Not part of the arguments: it comes from setSecOn or saved state, and when false the seconds
     * wheel is removed from the layout.
     */
    private boolean secOn;

    public interface TimeSelectListener {
        void onTimeSelected(Time time, String tag);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        // The layout is picked by is24Hour, and every wheel below is looked up in that layout.
        final View view = inflater.inflate(is24Hour ? AppResources.LayoutIds.dlg_time_select_24h
                : AppResources.LayoutIds.dlg_time_select_12h, null);

        hourWheel = view.findViewById(AppResources.ViewIds.wheel_hour);
        minuteWheel = view.findViewById(AppResources.ViewIds.wheel_minute);
        secWheel = view.findViewById(AppResources.ViewIds.wheel_sec);
        periodWheel = view.findViewById(AppResources.ViewIds.wheel_period);

        // A missing time starts at 00:00:00, and a time whose isNever is true gets hour 0 so the
        // hour wheel has a valid starting value.
        if (time == null) {
            time = new Time();
            time.setHour(0);
            time.setMin(0);
            time.setSec(0);
        } else if (time.isNever()) {
            time.setHour(0);
        }

        int hour = time.isNever() ? 0 : time.getHour();
        boolean am = true;

        int hourCount;
        if (is24Hour) {
            // The count passed to NumberAdapter depends on both the 24-hour mode and the sunset
            // flag; in either mode, sunset adds two.
            hourCount = sunset ? 4 : 2;
        } else {
            hourCount = sunset ? 5 : 3;
        }
        hourAdapter = new NumberAdapter(context, hourCount);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(true);

        // Splits the 0–23 hour into a 12-hour value and a period, for example 12 stays 12 PM, 15
        // becomes 3 PM and 9 stays 9 AM; negative hours and 24-hour mode skip this.
        if (hour >= 0 && !is24Hour) {
            // 00:00 is 12 AM
            if (hour == 0) {
                am = true;
                hour = 12;
            } else if (hour >= 12) {
                am = false;
                if (hour > 12) {
                    hour -= 12;
                }
            } else {
                am = true;
            }
        }

        // The wheel is positioned at the adapter index of the hour value, not at the value itself.
        int index = hourAdapter.indexOfValue(hour);
        hourWheel.setCurrentItem(index);
        // The selected index is read back from the wheel after positioning. The listener is added
        // only afterwards, so this setup is not written back into time through onChanged.
        hourAdapter.setSelectedIndex(hourWheel.getCurrentItem());
        hourWheel.addChangingListener(this);

        //Min
        NumberAdapter minAdapter = new NumberAdapter(context, 1);
        minuteWheel.setViewAdapter(minAdapter);
        minuteWheel.setCyclic(true);

        // Minute and second wheels use the value directly as the item index, with negatives
        // clamped to 0; minute 45 puts the wheel at item 45.
        int min = time.getMin();
        min = Math.max(min, 0);
        minuteWheel.setCurrentItem(min);
        minAdapter.setSelectedIndex(minuteWheel.getCurrentItem());
        minuteWheel.addChangingListener(this);

        //Sec
        NumberAdapter secAdapter = new NumberAdapter(context, 0);
        secWheel.setViewAdapter(secAdapter);
        secWheel.setCyclic(true);

        int sec = time.getSec();
        sec = Math.max(sec, 0);
        secWheel.setCurrentItem(sec);
        secAdapter.setSelectedIndex(secWheel.getCurrentItem());
        secWheel.addChangingListener(this);

        //Extra period
        if (periodWheel != null) {
            amPmAdapter = new AmPmAdapter(context);
            periodWheel.setViewAdapter(amPmAdapter);

            amPmAdapter.setAm(am);
            // Item 0 is AM and item 1 is PM, following the am flag worked out above.
            int currentPeriod = am ? 0 : 1;
            periodWheel.setCurrentItem(currentPeriod);

            periodWheel.addChangingListener(this);
        }

        // Without seconds, the wheel and its separator become GONE and the weight sum drops by
        // one, so the remaining wheels share the freed width.
        if (!secOn) {
            LinearLayout layout = view.findViewById(AppResources.ViewIds.layout_wheels);
            layout.setWeightSum(layout.getWeightSum() - 1);
            secWheel.setVisibility(View.GONE);
            layout.findViewById(AppResources.ViewIds.separator_sec).setVisibility(View.GONE);
        }

        // A sunrise or sunset time leaves only the hour wheel visible, and INVISIBLE keeps the
        // other wheels' space. The seconds wheel is changed only with secOn, so a GONE wheel is
        // not pulled back into the layout.
        if (sunset) {
            if (time.isSunset() || time.isSunrise()) {
                minuteWheel.setVisibility(View.INVISIBLE);
                if (secOn) {
                    secWheel.setVisibility(View.INVISIBLE);
                }
                if (periodWheel != null) {
                    periodWheel.setVisibility(View.INVISIBLE);
                }
            }
        }

        Toolbar toolbar = view.findViewById(AppResources.ViewIds.toolbar);
        UiUtil.addToolbarTitle(toolbar);
        toolbar.inflateMenu(AppResources.menu.time_dialog);

        // Close reports the edited time before dismissing; dismissAllowingStateLoss lets the
        // dismissal go through even after state has been saved.
        ActionMenuItemView actionClose = (ActionMenuItemView) view.findViewById(AppResources.ViewIds.action_close);
        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyTimeSet();
                dismissAllowingStateLoss();
            }
        });

        // Reset reports a freshly constructed Time instead of the edited one.
        ActionMenuItemView actionReset = (ActionMenuItemView) view.findViewById(AppResources.ViewIds.action_reset);
        actionReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyTimeReset();
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    /**
     * If both the host activity and the parent fragment implement the listener, both are called,
     * and each gets the same time instance that the wheels edited.
     */
    private void notifyTimeSet() {
        if (getActivity() instanceof TimeSelectListener) {
            ((TimeSelectListener) getActivity()).onTimeSelected(time, tag);
        }
        if (getParentFragment() instanceof TimeSelectListener) {
            ((TimeSelectListener) getParentFragment()).onTimeSelected(time, tag);
        }
    }

    /**
     * Each listener receives its own new Time, not the edited one.
     */
    private void notifyTimeReset() {
        if (getActivity() instanceof TimeSelectListener) {
            ((TimeSelectListener) getActivity()).onTimeSelected(new Time(), tag);
        }
        if (getParentFragment() instanceof TimeSelectListener) {
            ((TimeSelectListener) getParentFragment()).onTimeSelected(new Time(), tag);
        }
    }

    /**
     * Builds a 12-hour picker without sunset values.
     */
    public static TimePickerDialog newInstance(Time time, String tag) {
        return newInstance(time, false, tag).setIs24Hour(false);
    }

    /**
     * Only tag, time and sunset go into the arguments. 24-hour mode and seconds stay false unless
     * set with the chained setters, which write the fields directly.
     */
    public static TimePickerDialog newInstance(Time time, boolean sunset, String tag) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle(3);
        args.putString("tag", tag);
        args.putParcelable("timerdate", time);
        args.putBoolean("sunset", sunset);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this so it can be chained after newInstance; it affects the wheels only if called
     * before createContentView runs.
     */
    public TimePickerDialog setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
        return this;
    }

    public TimePickerDialog setSecOn(boolean secOn) {
        this.secOn = secOn;
        return this;
    }

    @Override
    protected void applyTheme(View dialogView, AppTheme appTheme) {
        super.applyTheme(dialogView, appTheme);

        Toolbar toolbar = dialogView.findViewById(AppResources.ViewIds.toolbar);
        UiUtil.setToolbarTitle(toolbar, getString(AppResources.StringIds.title_time_picker), false, appTheme);
        UiUtil.styleHeaderText((ActionMenuItemView) dialogView.findViewById(AppResources.ViewIds.action_close), appTheme);
        UiUtil.styleHeaderText((ActionMenuItemView) dialogView.findViewById(AppResources.ViewIds.action_reset), appTheme);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A period change shifts the stored hour. Switching to AM turns 12 into 0 and 21 into 9.
        // Switching to PM adds 12 to hours below 12 (9 becomes 21, 0 becomes 12) and sets any
        // other hour to 12. Negative hours are left alone.
        if (wheel == periodWheel) {
            amPmAdapter.setSelectedIndex(newValue);
            if (time.getHour() >= 0) {
                boolean am = amPmAdapter.isAm();
                if (am) {
                    if (time.getHour() == 12) {
                        time.setHour(0);
                    } else if (time.getHour() > 12) {
                        time.setHour(time.getHour() - 12);
                    }
                } else {
                    if (time.getHour() < 12) {
                        time.setHour(time.getHour() + 12);
                    } else {
                        time.setHour(12);
                    }
                }
            }
        } else {
            NumberAdapter adapter = (NumberAdapter) wheel.getViewAdapter();
            adapter.setSelectedIndex(newValue);

            if (wheel == hourWheel) {
                if (sunset) {
                    // Only in sunset mode is the wheel index turned into its value through
                    // hourAdapter; otherwise the index itself is treated as the hour.
                    newValue = hourAdapter.getSelectedValue();

                    // A negative value hides the minute, second and period wheels, and zero or
                    // more shows them again. Seconds change only with secOn, so a GONE wheel stays
                    // out of the layout.
                    if (newValue < 0) {
                        minuteWheel.setVisibility(View.INVISIBLE);
                        if (secOn) {
                            secWheel.setVisibility(View.INVISIBLE);
                        }
                        if (periodWheel != null) {
                            periodWheel.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        minuteWheel.setVisibility(View.VISIBLE);
                        if (secOn) {
                            secWheel.setVisibility(View.VISIBLE);
                        }
                        if (periodWheel != null) {
                            periodWheel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // When a period wheel exists, the 12-hour value is turned back into 0–23 using the
                // current period, for example 12 AM becomes 0, 12 PM stays 12 and 3 PM becomes 15.
                // Negative values are stored unchanged.
                if (newValue >= 0 && amPmAdapter != null) {
                    // convert the 12-hour value to 24-hour
                    boolean am = amPmAdapter.isAm();
                    if (am) {
                        if (newValue == 12) {
                            newValue = 0;
                        }
                    } else {
                        if (newValue == 12) {
                            newValue = 12;
                        } else {
                            newValue = newValue + 12;
                        }
                    }
                }

                time.setHour(newValue);
            } else if (wheel == minuteWheel) {
                // The minute and second item indexes are stored as the values directly.
                time.setMin(newValue);
            } else if (wheel == secWheel) {
                time.setSec(newValue);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A first creation reads the arguments. A recreation reads saved state, where 24-hour mode
        // and seconds default to true if absent. createContentView reads these fields, so they are
        // set before delegating.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        } else {
            //restore
            is24Hour = savedInstanceState.getBoolean("24Hour", true);
            secOn = savedInstanceState.getBoolean("secOn", true);
        }

        if (savedInstanceState != null) {
            tag = savedInstanceState.getString("tag");
            time = (Time) savedInstanceState.getParcelable("timerdate");
            sunset = savedInstanceState.getBoolean("sunset", false);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hourWheel.removeChangingListener(this);
        minuteWheel.removeChangingListener(this);
        secWheel.removeChangingListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // time holds every wheel edit so far, so recreation restores the edited value. 24Hour and
        // secOn are saved here because the arguments do not carry them.
        savedInstanceState.putParcelable("timerdate", time);
        savedInstanceState.putString("tag", tag);
        savedInstanceState.putBoolean("sunset", sunset);
        savedInstanceState.putBoolean("24Hour", is24Hour);
        savedInstanceState.putBoolean("secOn", secOn);
    }

}
