/*
 * Builds a horizontal bar in code from a label and a Switch. The switch reports each change to
 * onCheckedChanged, which refreshes the label and then calls each listener. A change made through
 * setChecked follows the same path, but only when the state actually differs.
 */
package com.belvelia.snapbridge.cmruact.ui.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.List;

/**
 * On/off bar of the settings screens: an On/Off label and a switch. A tap anywhere on the bar
 * toggles the switch; every change of the switch, by the user or by setChecked, goes to the
 * registered listeners.
 */
public class SwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface SwitchBarListener {
        /**
         * Receives the switch's new state after every change.
         */
        void setForegroundDispatch(boolean isChecked);
    }

    private final TextView label;
    private final Switch switchView;
    private final List<SwitchBarListener> listeners = new ArrayList<>();

    public SwitchBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels, so a density of 2.0 gives 32 px on each side.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        this.label = new TextView(context);
        // Width 0 with weight 1 lets the label fill all the width left beside the switch.
        addView(this.label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        this.switchView = new Switch(context);
        addView(this.switchView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.switchView.setOnCheckedChangeListener(this);
        // Catches taps on the label and the padding; the switch handles taps on itself.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                SwitchBar.this.switchView.toggle();
            }
        });
        // Sets the label for the switch's starting state before anyone calls setChecked.
        updateView();
    }

    public final void setChecked(final boolean checked) {
        this.switchView.setChecked(checked);
    }

    public final boolean isChecked() {
        return this.switchView.isChecked();
    }

    public final void addSwitchBarListener(final SwitchBarListener listener) {
        // A listener that is added again, as on each onResume, is still called once per change.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeSwitchBarListener(final SwitchBarListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Shows the label of the switch's current state.
     */
    public final void updateView() {
        this.label.setText(this.switchView.isChecked() ? R.string.IDS_COMMON_ON : R.string.IDS_COMMON_OFF);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        updateView();
        // Iterates over a copy, so a listener can add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (final SwitchBarListener listener : new ArrayList<>(this.listeners)) {
            listener.setForegroundDispatch(isChecked);
        }
    }
}
