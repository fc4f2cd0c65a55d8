/*
 * Builds an alert dialog around the three number pickers of numpicker_three_dialog, each started
 * at the value passed in. The dialog is itself the click handler of its first button, and that
 * handler reads the three pickers and passes the values to the listener.
 */
package com.belvelia.snapbridge.cmruact.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Dialog of an hour, minute and second picker (0-23, 0-59, 0-59). OK reports the picked time to
 * the listener; the second button only closes the dialog.
 */
public final class TimePickerWidget
        extends AlertDialog
        implements DialogInterface.OnClickListener {

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private final OnTimeSetListener listener;

    public TimePickerWidget(final Context context, final OnTimeSetListener listener,
                            final int hour, final int minute, final int second) {
        super(context);
        this.listener = listener;
        final View view = View.inflate(context, R.layout.numpicker_three_dialog, null);
        hourPicker = initPicker(view, R.id.num1, 23, hour);
        minutePicker = initPicker(view, R.id.num2, 59, minute);
        secondPicker = initPicker(view, R.id.num3, 59, second);
        setView(view);
        setButton(context.getString(R.string.I_4697), this);
        // A null handler means the second button only dismisses the dialog.
        setButton2(context.getString(R.string.I_4718), (OnClickListener) null);
    }

    private static NumberPicker initPicker(final View view, final int id, final int max, final int value) {
        final NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    /**
     * Only the first button is wired to this handler, so the button index is not checked.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // Clearing focus commits any value still being typed into a picker's text field, so
        // getValue returns it.
        hourPicker.clearFocus();
        minutePicker.clearFocus();
        secondPicker.clearFocus();
        // With no listener, OK only closes the dialog.
        if (null != listener) {
            listener.onTimeSet(hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
        }
    }

    /**
     * Interface called when OK button is clicked.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute, int second);
    }
}
