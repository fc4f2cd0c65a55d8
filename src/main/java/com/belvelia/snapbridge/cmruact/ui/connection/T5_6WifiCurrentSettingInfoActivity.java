/*
 * Lists the camera's current Wi-Fi settings in rows for SSID, security method, passphrase,
 * channel, subnet mask and DHCP server address. onCreate names six properties in deviceIds with
 * one SettingItem for each, and onResume calls processNextRequest. hasLocationPermission then
 * clears the passphrase text when the cached security method value begins with the byte 0.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class T5_6WifiCurrentSettingInfoActivity extends SettingBaseActivity {
    @Override
    public final void hasLocationPermission() {
        super.hasLocationPermission();
        // 54073 is 0xD339, the security method item. The first byte of its cached value decides,
        // and a 0 there blanks the passphrase row's text. The cache must already hold an entry for
        // 54073 when this runs.
        if (dataCache.get(Integer.valueOf(54073))[0] == 0) {
            ((TextView) findViewById(R.id.pass_phrase_value_current_text)).setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        setContentView(R.layout.t5_6_wifi_current_setting_info);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4908);
        // The item codes below are these six properties in the same order: 0xD338=54072,
        // 0xD339=54073, 0xD340=54080, 0xD341=54081, 0xD343=54083, 0xD342=54082. Note that 0xD343
        // comes before 0xD342.
        deviceIds = new int[]{0xD338, 0xD339, 0xD340, 0xD341, 0xD343, 0xD342};
        this.items = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(54072, 3, null, false,
                        findViewById(R.id.ssid_current),
                        findViewById(R.id.ssid_current_separator),
                        findViewById(R.id.ssid_current_text)));
                // Only the security method item has a value table; the other items pass null.
                add(new SettingItem(54073, 3, SettingIds.securityMethodValues, false,
                        findViewById(R.id.security_method_current),
                        findViewById(R.id.security_method_current_separator),
                        findViewById(R.id.security_method_current_text)));
                add(new SettingItem(54080, 3, null, false,
                        findViewById(R.id.pass_phrase_current),
                        findViewById(R.id.pass_phrase_current_separator),
                        findViewById(R.id.pass_phrase_value_current_text)));
                add(new SettingItem(54081, 3, null, false,
                        findViewById(R.id.channel_current),
                        findViewById(R.id.channel_current_separator),
                        findViewById(R.id.channel_current_text)));
                add(new SettingItem(54083, 3, null, false,
                        findViewById(R.id.subnet_mask_current_container),
                        findViewById(R.id.subnet_mask_current_separator),
                        findViewById(R.id.subnet_mask_current_text)));
                add(new SettingItem(54082, 3, null, false,
                        findViewById(R.id.dhcp_server_ip_current_container),
                        findViewById(R.id.dhcp_server_ip_current_separator),
                        findViewById(R.id.dhcp_server_ip_current_text)));
            }
        };
        mode = 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first one.
        processNextRequest();
    }
}
