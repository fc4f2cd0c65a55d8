package com.belvelia.snapbridge.cmruact.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Single number picker.
 */
public final class SingleNumberPicker
        extends FrameLayout {

    private int value;

    /**
     * Null until set. The value field is still updated on each change, but nothing is reported
     * while this is null.
     */
    private OnNumberChangedListener listener;

    private final NumberPicker numberPicker;

    /**
     * Constructor of SingleNumberPicker.
     * @param context Context of this class
     * @param value Value of this picker
     */
    public SingleNumberPicker(final Context context, final int value) {
        super(context);

        inflate(context, R.layout.numpicker_one_dialog, this);

        numberPicker = (NumberPicker) findViewById(R.id.num1);
        numberPicker.setOnValueChangedListener(valueChangeListener);
        // The range is 1 to 11, and it is set before setValue so the initial value is applied
        // against the final range.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(11);
        numberPicker.setValue(value);
    }

    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            // Reads the picker itself rather than newVal. Both hold the same value once the change
            // is applied.
            value = numberPicker.getValue();

            if (null != listener) {
                // Going through a string and parsing it back yields the same int. For example, 7
                // becomes "7" and then 7.
                String numStr = value + "";
                listener.onNumberChanged(Integer.parseInt(numStr));
            }
        }

    };

    /**
     * Sets the listener called when the number is changed.
     *
     * @param l The listener to set
     *
     * @see SingleNumberPicker.OnNumberChangedListener
     */
    public void setOnNumChangedListener(final OnNumberChangedListener l) {
        listener = l;
    }

    /**
     * Interface called when the number is changed.
     */
    public interface OnNumberChangedListener {

        /**
         * @param value Value
         */
        void onNumberChanged(int value);
    }
}
