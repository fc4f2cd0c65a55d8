/*
 * Shows a date picker and a time picker together as one view and keeps the last chosen year,
 * month, day, hour and minute in fields. The constructor fills those fields from its arguments,
 * bounds the date, and sets up both pickers. It then registers one callback on each picker. Each
 * callback updates only its own part and then reports all five values to the optional
 * OnDateAndTimeChangedListener. A listener set after construction gets only later changes, not the
 * starting values.
 */
package com.belvelia.snapbridge.cmruact.ui.widget;

import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.belvelia.snapbridge.sb360170.R;

import java.util.GregorianCalendar;

/**
 * Date time picker.
 */
public final class DateAndTimePicker
        extends LinearLayout {

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    /**
     * Starts from the constructor arguments and is then overwritten by the picker callbacks. Month
     * is zero-based as DatePicker uses it, so 0 is January and 11 is December.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int hour;
    private int minute;

    /**
     * Stays null until setOnDateAndTimeChangedListener is called; both picker callbacks check for
     * null before reporting.
     */
    private OnDateAndTimeChangedListener dateTimeListener;

    /**
     * Constructor of DateAndTimePicker.
     * @param context Context
     * @param year Year
     * @param month Month
     * @param dayOfMonth Day of month
     * @param hour Hour of day
     * @param minute Minute
     */
    public DateAndTimePicker(final Context context, final int year, final int month, final int dayOfMonth,
            final int hour, final int minute) {
        super(context);

        // Attaches the inflated layout to this view, which must happen before findViewById can
        // locate the two pickers.
        inflate(context, R.layout.date_and_time_picker, this);

        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.hour = hour;
        this.minute = minute;

        datePicker = (DatePicker) findViewById(R.id.datePicker);
        // A new GregorianCalendar starts at the current moment, and set(year, month, day) changes
        // only the date fields. Both bounds therefore keep today's time of day. Month 11 is
        // December and month 0 is January, so the allowed range runs from 2000-01-01 to
        // 2037-12-31.
        GregorianCalendar maxdate = new GregorianCalendar();
        maxdate.set(2037, 11, 31);
        datePicker.setMaxDate(maxdate.getTimeInMillis());
        GregorianCalendar mindate = new GregorianCalendar();
        mindate.set(2000, 0, 1);
        datePicker.setMinDate(mindate.getTimeInMillis());
        // dateChangedListener is a field initializer, which Java runs after super() and before
        // this constructor body, so it is already non-null when passed here.
        datePicker.init(this.year, this.month, this.dayOfMonth, dateChangedListener);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        // setHour and setMinute exist only above LOLLIPOP_MR1, from API 23 on. Older devices need
        // the deprecated setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }

        timePicker.setOnTimeChangedListener(timeChangedListener);
    }

    /**
     * Stores the new date, then reports it together with the last stored hour and minute, so a
     * listener always receives a full date and time.
     */
    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(final DatePicker view, final int year, final int monthOfYear,
                final int dayOfMonth) {
            DateAndTimePicker.this.year = year;
            DateAndTimePicker.this.month = monthOfYear;
            DateAndTimePicker.this.dayOfMonth = dayOfMonth;
            OnDateAndTimeChangedListener listener = DateAndTimePicker.this.dateTimeListener;
            if (listener != null) {
                listener.onDateAndTimeChanged(DateAndTimePicker.this.year,
                                              DateAndTimePicker.this.month,
                                              DateAndTimePicker.this.dayOfMonth,
                                              DateAndTimePicker.this.hour,
                                              DateAndTimePicker.this.minute);
            }
        }
    };

    /**
     * Stores the new time, then reports it together with the last stored date.
     */
    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
            DateAndTimePicker.this.hour = hourOfDay;
            DateAndTimePicker.this.minute = minute;
            OnDateAndTimeChangedListener listener = DateAndTimePicker.this.dateTimeListener;
            if (listener != null) {
                listener.onDateAndTimeChanged(DateAndTimePicker.this.year,
                                              DateAndTimePicker.this.month,
                                              DateAndTimePicker.this.dayOfMonth,
                                              DateAndTimePicker.this.hour,
                                              DateAndTimePicker.this.minute);
            }
        }
    };

    /**
     * Sets the listener called when the date or time is changed.
     *
     * @param l The listener to set
     *
     * @see DateAndTimePicker.OnDateAndTimeChangedListener
     */
    public void setOnDateAndTimeChangedListener(final OnDateAndTimeChangedListener l) {
        // Replaces any earlier listener; passing null stops the reports, while the fields keep
        // updating.
        dateTimeListener = l;
    }

    /**
     * Interface called when the date or time is changed.
     */
    public interface OnDateAndTimeChangedListener {
        /**
         * @param year
         * year
         * @param month
         * month
         * @param dayOfMonth
         * day
         * @param hour
         * hour
         * @param minute
         * minute
         */
        void onDateAndTimeChanged(int year, int month, int dayOfMonth, int hour, int minute);
    }
}
