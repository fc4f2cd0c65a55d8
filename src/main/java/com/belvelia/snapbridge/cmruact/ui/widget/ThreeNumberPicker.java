/*
 * Picks a number from 0 to 255 as three digit wheels for hundreds, tens and ones. The constructor
 * splits the start value into the three digit fields, and updatePickers then sets each wheel's
 * range and value from those fields and the limit. Every wheel callback stores its digit and runs
 * updatePickers again, which can clamp the other digits. It then reports the rebuilt number to the
 * optional OnNumbersChangedListener. Because of this order, the reported number always matches
 * what the wheels show after clamping.
 */
package com.belvelia.snapbridge.cmruact.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Three number picker.
 */
public final class ThreeNumberPicker
        extends FrameLayout {

    /**
     * These fields hold the digits as shown on the wheels. For example, a value of 192 splits into
     * hundreds 1, tens 9 and ones 2.
     */
    private int hundreds;
    private int tens;
    private int ones;
    /**
     * Only the values 255 and 254 are tested in updatePickers. Any limit other than 255 caps the
     * ones digit at 4 when hundreds is 2. Only 254 also forbids 000.
     */
    private int limit;

    private OnNumbersChangedListener listener;

    private final NumberPicker hundredsPicker;
    private final NumberPicker tensPicker;
    private final NumberPicker onesPicker;

    /**
     * Constructor of ThreeNumberPicker.
     * @param context Context of this class
     * @param value Value of this picker
     * @param limit Limit value of this picker
     */
    public ThreeNumberPicker(final Context context, final int value, final int limit) {
        super(context);

        inflate(context, R.layout.numpicker_three_dialog, this);

        hundredsPicker = (NumberPicker) findViewById(R.id.num1);
        hundredsPicker.setOnValueChangedListener(hundredsListener);
        tensPicker = (NumberPicker) findViewById(R.id.num2);
        tensPicker.setOnValueChangedListener(tensListener);
        onesPicker = (NumberPicker) findViewById(R.id.num3);
        onesPicker.setOnValueChangedListener(onesListener);

        // The limit must be set before updatePickers runs, because it decides the ones range. For
        // example, value 299 with limit 254 gives the digits 2, 9, 9, which updatePickers clamps
        // to 2, 5, 4, shown as 254.
        this.limit = limit;
        this.ones = value % 10;
        this.tens = (value / 10) % 10;
        this.hundreds = value / 100;

        updatePickers();
    }

    /**
     * Reads the wheel rather than newVal, re-applies the ranges, and only then reports. For
     * example, moving hundreds from 1 to 2 while tens is 9 clamps tens to 5 before the report.
     */
    private NumberPicker.OnValueChangeListener hundredsListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            hundreds = hundredsPicker.getValue();

            updatePickers();

            if (null != listener) {
                // Joining the digits as text and parsing the result equals hundreds*100 + tens*10
                // + ones. For example, the digits 0, 0, 5 give "005", which parses to 5.
                String numStr =
                        hundreds + ""
                                + tens + ""
                                + ones + "";
                listener.onNumbersChanged(Integer.parseInt(numStr));
            }
        }
    };

    private NumberPicker.OnValueChangeListener tensListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            tens = tensPicker.getValue();

            updatePickers();

            if (null != listener) {
                String numStr =
                        hundreds + ""
                                + tens + ""
                                + ones + "";
                listener.onNumbersChanged(Integer.parseInt(numStr));
            }
        }
    };

    private NumberPicker.OnValueChangeListener onesListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            ones = onesPicker.getValue();

            updatePickers();

            if (null != listener) {
                String numStr =
                        hundreds + ""
                                + tens + ""
                                + ones + "";
                listener.onNumbersChanged(Integer.parseInt(numStr));
            }
        }
    };

    /**
     * Recomputes every wheel's range from the current digit fields and limit, and clamps those
     * fields into range. The constructor and all three callbacks call it, so the fields and wheels
     * stay in step.
     */
    private void updatePickers() {
        hundredsPicker.setMaxValue(2);
        hundredsPicker.setMinValue(0);
        // With hundreds at 2, tens is capped at 5. The ones digit is capped at 5 when the limit is
        // 255, otherwise at 4, whatever tens is.
        if (hundreds == 2) {
            hundredsPicker.setValue(hundreds);

            tensPicker.setMaxValue(5);
            tensPicker.setMinValue(0);
            if (tens > 5) {
                tens = 5;
            }
            tensPicker.setValue(tens);

            if (limit == 255) {
                onesPicker.setMaxValue(5);
                onesPicker.setMinValue(0);
                if (ones > 5) {
                    ones = 5;
                }
            } else {
                onesPicker.setMaxValue(4);
                onesPicker.setMinValue(0);
                if (ones > 4) {
                    ones = 4;
                }
            }
        } else if (hundreds == 0 && tens == 0 && limit == 254) {
            hundredsPicker.setValue(hundreds);

            tensPicker.setMaxValue(9);
            tensPicker.setMinValue(0);
            tensPicker.setValue(tens);

            onesPicker.setMaxValue(9);
            onesPicker.setMinValue(1);
            if (ones <= 0) {
                ones = 1;
            }
        } else {
            hundredsPicker.setValue(hundreds);

            tensPicker.setMaxValue(9);
            tensPicker.setMinValue(0);
            tensPicker.setValue(tens);

            onesPicker.setMaxValue(9);
            onesPicker.setMinValue(0);
        }
        // Set after all the branches so that the ones wheel shows the digit as clamped by
        // whichever branch ran.
        onesPicker.setValue(ones);
    }

    /**
     * Sets the listener called when numbers are changed.
     *
     * @param l The listener to set
     *
     * @see ThreeNumberPicker.OnNumbersChangedListener
     */
    public void setOnNumChangedListener(final OnNumbersChangedListener l) {
        // Replaces any earlier listener; passing null stops the reports, while the digit fields
        // keep updating.
        listener = l;
    }

    /**
     * Interface called when numbers are changed.
     */
    public interface OnNumbersChangedListener {
        /**
         * @param value Value
         */
        void onNumbersChanged(int value);
    }
}
