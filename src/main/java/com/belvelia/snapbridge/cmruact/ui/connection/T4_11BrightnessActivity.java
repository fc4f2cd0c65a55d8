/*
 * Presents brightness as five radio rows that all bind property 0xD34B, each standing for its own
 * value from 5 down to 1. mode is set to 1 here, where the switch screens use 0. A tap on a row
 * goes to the base class's onRadioClick. proceedWithLocation reads the cached property value,
 * shows every row and checks the row whose value matches it.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class T4_11BrightnessActivity extends SettingBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.t4_11_brightness);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.I_5019);
        }

        // Only one property backs all five rows.
        deviceIds = new int[]{
                0xD34B
        };

        items = new ArrayList<SettingItem>() {
            {
                // The third argument is the value this row stands for; proceedWithLocation
                // compares it with the camera's value.
                add(new SettingItem(0xD34B, 7, 5, true,
                        findViewById(R.id.brightness_5_container),
                        findViewById(R.id.brightness_5_separator),
                        findViewById(R.id.brightness_5_image)));
                add(new SettingItem(0xD34B, 7, 4, true,
                        findViewById(R.id.brightness_4_container),
                        findViewById(R.id.brightness_4_separator),
                        findViewById(R.id.brightness_4_image)));
                add(new SettingItem(0xD34B, 7, 3, true,
                        findViewById(R.id.brightness_3_container),
                        findViewById(R.id.brightness_3_separator),
                        findViewById(R.id.brightness_3_image)));
                add(new SettingItem(0xD34B, 7, 2, true,
                        findViewById(R.id.brightness_2_container),
                        findViewById(R.id.brightness_2_separator),
                        findViewById(R.id.brightness_2_image)));
                add(new SettingItem(0xD34B, 7, 1, true,
                        findViewById(R.id.brightness_1_container),
                        findViewById(R.id.brightness_1_separator),
                        findViewById(R.id.brightness_1_image)));
            }
        };
        mode = 1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continues the queued requests each time the screen returns to the foreground.
        processNextRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // All row clicks are handed to the base class's radio handling.
        onRadioClick(v);
    }

    @Override
    public final void proceedWithLocation() {
        // All items share one code, so the first item's itemId names the cached value; dataCache
        // must already hold it.
        int deviceCode = items.get(0).itemId;
        ByteBuffer buffer = ByteBuffer.wrap(dataCache.get(deviceCode));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Only the first byte is read, so the byte order set above has no effect. get returns a
        // signed byte, e.g. 3 matches the item built with 3, the third in the list.
        int value = buffer.get();

        for(int idx = 0; idx < items.size(); idx++) {

            SettingItem item = items.get(idx);
            item.container.setVisibility(View.VISIBLE);

            if(item.caption != null) {
                item.caption.setVisibility(View.VISIBLE);
            }
            // Rows marked clickable send taps to onClick and so on to onRadioClick.
            if(item.clickable) {
                item.container.setOnClickListener(this);
            }
            if(item.valueView != null) {
                if(item.param == value) {
                    ((RadioButton) item.valueView).setChecked(true);
                }
            }
        }
    }
}
