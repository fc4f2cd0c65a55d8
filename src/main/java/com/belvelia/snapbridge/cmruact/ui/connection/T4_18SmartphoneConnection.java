/*
 * Confirms switching the camera link back to the smartphone. OK asks the background service for a
 * smartphone connection. If that call does not throw, it resets the camera name to a
 * service-provided default, records the current date with that name, clears cached device info and
 * returns to CameraTopActivity. Cancel or Up closes the screen, which is kept awake from onStart
 * to onStop.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;

import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.Date;

/**
 * T4-18 Smartphone connection Confirmation Dialog
 */
public class T4_18SmartphoneConnection extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                try {
                    // A RemoteException is logged and the name, date and navigation below are
                    // skipped.
                    app.backgroundService.requestSmartphoneConnection();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    break;
                }
                // The same default string is both the new camera name and the name passed to
                // setDateSetting with the current time, so the two stay paired.
                String defaultCameraName = getServiceString(8);
                setCameraName(defaultCameraName);
                setDateSetting(defaultCameraName, new Date());
                if (app != null) {
                    app.clearDeviceInfo();
                }
                Intent intent = new Intent(getApplicationContext(), CameraTopActivity.class);
                // CLEAR_TOP returns to an existing CameraTopActivity in the task and finishes this
                // confirmation screen along with anything else above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.cancel_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t4_18_smartphone_connection);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.I_5092);
        }

        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On a restart while isForeground is false, startCameraTop is called with the application
        // context.
        if (!isForeground) {
            startCameraTop(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, this keeps the screen on only while the activity is visible.
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }
}
