/*
 * Lists two Wi-Fi rows: one opens the connection setting screen and the other opens the current
 * setting info screen. Neither row is tied to a camera setting id. When isWifiOn reports true at
 * creation, the connection setting row and its children are disabled and its click listener is
 * cleared. Each resume calls the inherited hasLocationPermission.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * T4-6 Wi-Fi Settings Screen
 */
public class T4_6WifiSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    private ActionBar actionBar = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.connection_setting:
                startActivity(new Intent(this, T5_7WifiSettingActivity.class));
                break;
            case R.id.current_setting:
                startActivity(new Intent(this, T5_6WifiCurrentSettingInfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t4_6_wifi_setting);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4900);

        // The deviceIds array is empty and both items use id 0, so no camera setting id is
        // attached to this screen.
        deviceIds = new int[0];

        items = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(0, findViewById(R.id.connection_setting), findViewById(R.id.connection_setting_separator)));
                add(new SettingItem(0, findViewById(R.id.current_setting), findViewById(R.id.current_setting_separator)));
            }
        };
        mode = 0;

        // Wi-Fi設定済の場合は Wi-Fi接続設定を選択できない
        if (isWifiOn()) {
            // This check runs only in onCreate, so a Wi-Fi change while the screen stays open does
            // not update the row. The view must be a LinearLayout for the cast.
            LinearLayout layout = (LinearLayout) findViewById(R.id.connection_setting);
            int n = layout.getChildCount();
            layout.setEnabled(false);
            for (int i = 0; i < n; i++) {
                layout.getChildAt(i).setEnabled(false);
            }
            // Besides disabling the views, the listener is cleared so a tap on this row no longer
            // reaches onClick.
            findViewById(R.id.connection_setting).setOnClickListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not just once, so it runs again each time the user returns to
        // this screen.
        hasLocationPermission();
    }
}
