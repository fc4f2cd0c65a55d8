package com.belvelia.snapbridge.cmruact.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Dialog of DateAndTimePicker.
 */
public final class DateAndTimePickerDialog
        extends AlertDialog
        implements DialogInterface.OnClickListener {

    /**
     * Copy of the picker's latest values. It starts at the constructor arguments, so pressing the
     * first button without touching the picker reports those arguments unchanged.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int hour;
    private int minute;

    private DateAndTimePicker dateAndTimePicker;

    /**
     * constructor of DateAndTimePickerDialog
     * @param context Context
     * @param year Year
     * @param month Month
     * @param dayOfMonth Day of month
     * @param hour Hour of day
     * @param minute Minute
     */
    public DateAndTimePickerDialog(final Context context, final int year, final int month, final int dayOfMonth,
            final int hour, final int minute) {
        super(context);

        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.hour = hour;
        this.minute = minute;

        dateAndTimePicker = new DateAndTimePicker(context, year, month, dayOfMonth, hour, minute);
        setView(dateAndTimePicker);
        // Keeps the copied fields in step with every date or time change, because onClick reports
        // these fields rather than reading the picker.
        dateAndTimePicker.setOnDateAndTimeChangedListener(new DateAndTimePicker.OnDateAndTimeChangedListener() {
            @Override
            public void onDateAndTimeChanged(final int year, final int month, final int dayOfMonth,
                    final int hour, final int minute) {
                DateAndTimePickerDialog.this.year = year;
                DateAndTimePickerDialog.this.month = month;
                DateAndTimePickerDialog.this.dayOfMonth = dayOfMonth;
                DateAndTimePickerDialog.this.hour = hour;
                DateAndTimePickerDialog.this.minute = minute;
            }
        });

        // Only the first button is wired to onClick. The second has a null listener, so it closes
        // the dialog without notifying anyone.
        setButton(context.getString(R.string.I_4697), this);
        setButton2(context.getString(R.string.I_4718), (OnClickListener) null);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The public listener may be unset, in which case the click only closes the dialog. The
        // which argument is not checked because only one button reports here.
        if (null != listener) {
            listener.onDateAndTimeSet(year, month, dayOfMonth, hour, minute);
        }
    }

    /**
     * Interface called when OK button is clicked.
     */
    public interface OnDateAndTimeSetListener {
        /**
         * @param year Year
         * @param month Month
         * @param dayOfMonth Day of month
         * @param hour Hour of day
         * @param minute Minute
         */
        public void onDateAndTimeSet(int year, int month, int dayOfMonth, int hour, int minute);
    }

    /**
     * Listener object of DateAndTimeSetListener.
     */
    public OnDateAndTimeSetListener listener;
}
