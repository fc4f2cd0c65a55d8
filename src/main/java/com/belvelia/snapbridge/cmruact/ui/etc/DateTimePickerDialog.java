/*
 * Edits a date and a 24-hour time in one AlertDialog, and keeps the Calendar being edited when the
 * fragment is recreated. The host activity must implement DateTimeListener, since both onAttach
 * overloads cast it. onSaveInstanceState stores the calendar and the title. onCreateDialog takes
 * them back only when setDateTime left calendar null, then seeds both pickers from it and limits
 * the dates to the years 2000 through 2099. Cancel only closes the dialog, leaving the calendar
 * untouched and the listener uncalled.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.os.Bundle;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.belvelia.snapbridge.sb360170.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date and time picker whose OK button writes the picked values into the Calendar given to
 * setDateTime, then notifies the listener. Call setDateTime before the dialog is built, because
 * onCreateDialog reads the calendar at once.
 */
public final class DateTimePickerDialog extends android.support.v4.app.DialogFragment
{
    /**
     * OK callback. It receives this fragment, so the host can read the changed calendar through
     * getDateTime.
     */
    public interface DateTimeListener
    {
        void onConfirm(final android.support.v4.app.DialogFragment dialog);
    }

    /**
     * Bundle keys that onSaveInstanceState writes and onCreateDialog reads back.
     */
    private static final String KEY_CALENDAR = "calendar";
    private static final String KEY_TITLE_RES_ID = "titleResId";

    private Calendar calendar;
    private int titleResId;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Set in onAttach from the host, which must implement DateTimeListener or attaching throws
     * ClassCastException.
     */
    DateTimeListener listener;

    /**
     * On SDK levels above 22 the Context overload below sets the listener, so this one returns at
     * once. Below that level it casts the activity in the same way.
     */
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return;
        }

        try
        {
            listener = (DateTimeListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // A host that does not implement DateTimeListener fails here, when the fragment attaches,
        // not later when OK is pressed.
        try
        {
            listener = (DateTimeListener)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * The calendar is kept by reference, not copied, so OK changes the caller's own object. After
     * the fragment is recreated, OK changes a copy restored from the saved state.
     */
    public void setDateTime(final Calendar calendar, final int titleResId)
    {
        this.calendar = calendar;
        this.titleResId = titleResId;
    }

    /**
     * The calendar OK writes into: the caller's own object, or the restored copy after the
     * fragment is recreated.
     */
    public Calendar getDateTime()
    {
        return calendar;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Calendar is Serializable, so the object goes into the bundle whole, and titleResId goes
        // in as a plain int.
        outState.putSerializable(KEY_CALENDAR, calendar);
        outState.putInt(KEY_TITLE_RES_ID, titleResId);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // Restores only when this instance got no setDateTime call, so a value set by the caller
        // wins over saved state. From here on calendar must be non-null, since the pickers are
        // seeded from it.
        if (calendar == null && savedInstanceState != null)
        {
            calendar = (Calendar)savedInstanceState.getSerializable(KEY_CALENDAR);
            titleResId = savedInstanceState.getInt(KEY_TITLE_RES_ID);
        }

        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_datetime_picker, null);

        datePicker = (DatePicker)view.findViewById(R.id.datePicker);

        // DatePicker counts months from zero like Calendar.MONTH, so the value passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Each bound starts at the current moment, and set changes only year, month and day, so
        // both limits carry today's clock time. Month 11 is December and month 0 is January, both
        // counted from zero.
        final GregorianCalendar maxGregorianCalendar = new GregorianCalendar();
        maxGregorianCalendar.set(2099, 11, 31);

        final GregorianCalendar minGregorianCalendar = new GregorianCalendar();
        minGregorianCalendar.set(2000, 0, 1);

        datePicker.setMaxDate(maxGregorianCalendar.getTimeInMillis());
        datePicker.setMinDate(minGregorianCalendar.getTimeInMillis());

        timePicker = (TimePicker)view.findViewById(R.id.timePicker);
        // In 24-hour view the hour runs from 0 to 23 and matches HOUR_OF_DAY directly.
        timePicker.setIs24HourView(true);

        // setHour and setMinute exist from SDK 23. Older levels use setCurrentHour and
        // setCurrentMinute, and the OK handler makes the same split.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        }
        else
        {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        builder.setTitle(titleResId);
        builder.setView(view)
            .setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    // set writes only year, month, day, hour and minute, so seconds and
                    // milliseconds keep their old values. For example, a calendar at 10:15:42
                    // picked to 08:30 ends at 08:30:42.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute());
                    }
                    else
                    {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }

                    // Called after the write, so the listener sees the new values through
                    // getDateTime.
                    listener.onConfirm(DateTimePickerDialog.this);
                }
            })
            .setNegativeButton(R.string.IDS_COMMON_CANCEL, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                }
            });

        final Dialog returnDialog = builder.create();

        // getWindow may return null, hence the check before the window background is made
        // transparent.
        final Window window = returnDialog.getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return returnDialog;
    }
}
