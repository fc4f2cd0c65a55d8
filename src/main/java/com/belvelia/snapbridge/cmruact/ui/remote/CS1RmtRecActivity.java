package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.PtpCommandThread;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Remote shooting, opened by CameraTopActivity once the camera's Wi-Fi session is open. The
 * shutter button asks the camera to capture (PTP InitiateCapture 0x100E); the settings button
 * opens CS2_1RmtRecSettingActivity with its remote controls ("is_rmt_activity"). The live-view
 * area stays empty: the live view belongs to the remote screens' own issue.
 */
public class CS1RmtRecActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs1_rmt_rec);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.I_4595);
        }
        findViewById(R.id.rmt_rec_shutter).setOnClickListener(this);
        findViewById(R.id.rmt_rec_settings).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraSession = PtpCommandThread.getInstance(app, app.backgroundService);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.rmt_rec_shutter) {
            if (cameraSession != null) {
                cameraSession.enqueueCommand((short) 0x100E, new int[]{0, 0}, null);
            }
        } else if (v.getId() == R.id.rmt_rec_settings) {
            final Intent intent = new Intent(this, CS2_1RmtRecSettingActivity.class);
            intent.putExtra("is_rmt_activity", true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
