/*
 * Lets the user choose the camera's Wi-Fi security method from two rows, with request handling and
 * row selection left to SettingBaseActivity. onCreate binds both rows to device value 54073
 * through SettingItem entries. onResume starts request processing with processNextRequest, and
 * clicks on either row go to onRadioClick.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class T6_3WifiSecurityMethodSettingActivity extends SettingBaseActivity
        implements View.OnClickListener {


    private ActionBar actionBar = null;


    @Override
    public void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //ビューを設定する
        setContentView(
                R.layout.t6_3_wifi_security_method_setting);

        //アクションバーの基本設定を行う
        this.actionBar = getActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(
                true);
        this.actionBar.setHomeButtonEnabled(
                true);
        this.actionBar.setTitle(
                R.string.I_4915);

        // Both items share device value 54073 and differ only in the value they carry: 0 for the
        // open row and 1 for the WPA row. Each item is given its row, separator and image views,
        // so deviceIds must be set before the list is built.
        deviceIds = new int[]{54073};
        items = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(deviceIds[0], 7, 0, true,
                        findViewById(R.id.subnet_mask_open),
                        findViewById(R.id.subnet_mask_open_separator),
                        findViewById(R.id.security_method_open_image)));
                add(new SettingItem(deviceIds[0], 7, 1, true,
                        findViewById(R.id.security_method_wpa),
                        findViewById(R.id.security_method_wpa_separator),
                        findViewById(R.id.security_method_wpa_image)));
            }
        };

        // The inherited mode field is set to 1 only after deviceIds and items are filled.
        mode = 1;

    }


    @Override
    public void onResume() {
        super.onResume();
        processNextRequest();
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(
                item);
    }


    @Override
    public void onClick(View v) {
        onRadioClick(v);
    }
}
