/*
 * Lets the user pick a date and a 24-hour time in one dialog and hands both to a listener when OK
 * is tapped. Callers set the starting values with initDatePicker and initTimePicker before the
 * view is created. onViewCreated loads those values into the pickers and registers this class as
 * their change listener, so every change is written back into the same fields. The OK handler,
 * attached in onCreateView, reads the fields, and the base class dismisses the dialog after the
 * handler runs.
 */
package cn.cyvevo.app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.cyvevo.app.R;

public class LHBDateTimePickerDialog extends LHBNewAlertDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;
    private int mHourOfDay;
    private int mMinute;
    private OnDateTimeSetListener mOnDateTimeSetListener;

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
    }

    public static LHBDateTimePickerDialog build() {
        LHBDateTimePickerDialog dialog = new LHBDateTimePickerDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME, R.style.LHBAlertDialog);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.dialog_datetime_picker);
        // The base class runs this listener and then dismisses the dialog; the values come from
        // the fields, not from the picker views.
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnDateTimeSetListener != null) {
                    mOnDateTimeSetListener.onDateTimeSet(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute);
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * monthOfYear follows DatePicker's convention, with 0 for January. The fields are read only in
     * onViewCreated, so calling this after the view exists does not move the picker.
     */
    public void initDatePicker(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonthOfYear = monthOfYear;
        mDayOfMonth = dayOfMonth;
    }

    public void initTimePicker(int currentHour, int currentMinute) {
        mHourOfDay = currentHour;
        mMinute = currentMinute;
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
        mOnDateTimeSetListener = onDateTimeSetListener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // init both sets the start date and registers onDateChanged in a single call.
        datePicker.init(mYear, mMonthOfYear, mDayOfMonth, LHBDateTimePickerDialog.this);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mHourOfDay);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * For example, turning the minute wheel to 30 sets mMinute to 30, and the OK handler then
     * reports 30.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonthOfYear = monthOfYear;
        mDayOfMonth = dayOfMonth;
    }

}
