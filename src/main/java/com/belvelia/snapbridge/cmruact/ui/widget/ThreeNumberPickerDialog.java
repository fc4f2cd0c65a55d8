package com.belvelia.snapbridge.cmruact.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Dialog of ThreeNumberPicker.
 */
public final class ThreeNumberPickerDialog
        extends AlertDialog
        implements DialogInterface.OnClickListener {

    /**
     * Holds the last number reported by the picker and starts at the constructor argument, so
     * confirming without changes reports that argument.
     */
    private int value;

    private ThreeNumberPicker threeNumberPicker;

    /**
     * Listener object of OnNumbersSetListener.
     */
    public OnNumbersSetListener listener;

    /**
     * Constructor of ThreeNumberPickerDialog.
     * @param context Context of this class
     * @param value Value of this dialog
     * @param limit Limit of this class
     */
    public ThreeNumberPickerDialog(final Context context, final int value, final int limit) {
        super(context);

        threeNumberPicker = new ThreeNumberPicker(context, value, limit);

        setView(threeNumberPicker);
        this.value = value;
        threeNumberPicker.setOnNumChangedListener(new ThreeNumberPicker.OnNumbersChangedListener() {
            @Override
            public void onNumbersChanged(final int value) {
                ThreeNumberPickerDialog.this.value = value;
            }
        });

        // Only the first button reports a value. The second has a null listener and just closes
        // the dialog.
        setButton(context.getString(R.string.I_4697), this);
        setButton2(context.getString(R.string.I_4718), (OnClickListener) null);
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {

        // Clearing focus first lets digits typed into an input field be committed before value is
        // reported.
        threeNumberPicker.clearFocus();

        if (null != listener) {
            listener.onNumbersSet(value);
        }
    }

    /**
     * Interface called when OK button is clicked.
     */
    public interface OnNumbersSetListener {
        /**
         * @param value Value
         */
        void onNumbersSet(int value);
    }
}
