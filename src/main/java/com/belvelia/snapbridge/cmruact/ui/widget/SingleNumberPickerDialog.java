package com.belvelia.snapbridge.cmruact.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Dialog of SingleNumberPicker.
 */
public final class SingleNumberPickerDialog
        extends AlertDialog
        implements DialogInterface.OnClickListener {

    private int value;

    private SingleNumberPicker numberPicker;

    /**
     * Listener object of OnNumberSetListener.
     */
    public OnNumberSetListener listener;

    /**
     * Constructor of SingleNumberPickerDialog.
     * @param context Context of this class
     * @param value Value of this dialog
     */
    public SingleNumberPickerDialog(final Context context, final int value) {
        super(context);

        numberPicker = new SingleNumberPicker(context, value);

        setView(numberPicker);
        // Starts at the constructor argument, so confirming without changing anything reports that
        // value.
        this.value = value;
        numberPicker.setOnNumChangedListener(new SingleNumberPicker.OnNumberChangedListener() {
            @Override
            public void onNumberChanged(final int value) {
                SingleNumberPickerDialog.this.value = value;
            }
        });

        // The second button has no listener, so it closes the dialog without calling onNumberSet.
        setButton(context.getString(R.string.I_4697), this);
        setButton2(context.getString(R.string.I_4718), (OnClickListener) null);

    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {

        // Clearing focus before reading the value lets a number typed into the picker's input
        // field be committed first, so it is included in what gets reported.
        numberPicker.clearFocus();

        if (null != listener) {
            listener.onNumberSet(value);
        }
    }

    /**
     * Interface called when OK button is clicked.
     */
    public interface OnNumberSetListener {
        /**
         * @param value Value
         */
        void onNumberSet(int value);
    }

}
