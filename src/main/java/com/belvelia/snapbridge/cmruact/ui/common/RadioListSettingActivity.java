package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Radio list for one camera property (mode 1), as T4_11BrightnessActivity, with one row per
 * value of a SettingIds label map. The base shows the rows whose value the camera offers, checks
 * the current one and writes a tapped one with 0x1016.
 */
public abstract class RadioListSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    /**
     * Called from onCreate after super.onCreate.
     */
    protected final void showRadioList(final int title, final int code, final Map<Integer, Integer> labels) {
        setContentView(R.layout.setting_radio_list);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }
        deviceIds = new int[]{code};
        items = new ArrayList<>();
        final ViewGroup list = (ViewGroup) findViewById(R.id.radio_list);
        for (final Map.Entry<Integer, Integer> label : new TreeMap<>(labels).entrySet()) {
            final View row = getLayoutInflater().inflate(R.layout.setting_radio_row, list, false);
            row.setId(View.generateViewId());
            ((TextView) row.findViewById(R.id.radio_row_text)).setText(label.getValue());
            list.addView(row);
            items.add(new SettingItem(code, 7, label.getKey(), true, row, null,
                    row.findViewById(R.id.radio_row_button)));
        }
        mode = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        processNextRequest();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View v) {
        onRadioClick(v);
    }
}
