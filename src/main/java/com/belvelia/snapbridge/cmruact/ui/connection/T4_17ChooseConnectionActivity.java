/*
 * Shows the screen for choosing whether the camera links to the smartphone or to the remote
 * controller, with both rows bound to setting id 54084. The camera connection state is read once
 * from the launching intent. While disconnected, row taps are ignored and onResume greys out every
 * row; while connected, onResume hands over to the inherited processNextRequest. The smartphone
 * row opens the T4_18 confirmation screen. The remote controller row asks for confirmation, queues
 * a one-byte value of 1 for that id through cameraSession, and returns to CameraTopActivity.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * T4-17 Choosing Connection Screen
 */
public class T4_17ChooseConnectionActivity extends SettingBaseActivity implements View.OnClickListener {
    /**
     * Camera connection status
     */
    private boolean cameraConnected = false;
    private boolean isRetryPending = false;
    private boolean isLinkEstablished = false;
    private Handler handler32 = new Handler();

    @Override
    public void onClick(View view) {
        // Every tap is dropped while cameraConnected is false, so the rows act only when the
        // launching intent reported a connection.
        if (!cameraConnected) {
            return;
        }
        switch (view.getId()) {
            case R.id.remote_controller:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.M_939)
                       .setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The single payload byte is set to 1, which equals the third
                                // argument of the remote controller row built in onCreate; the
                                // smartphone row carries 0.
                                int[] ids = {54084};
                                byte[] serialized = {0};
                                serialized[0] = 1;
                                // The command is handed to cameraSession and navigation follows at
                                // once; no reply is awaited or checked here.
                                cameraSession.enqueueCommand((short) 4118, ids, serialized);
                                // Both inherited flags are set before startActivity, so they
                                // already hold their new values when this screen is left.
                                showDisconnectDialog = false;
                                returnToHome = true;
                                Intent intent = new Intent(getApplicationContext(), CameraTopActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, if CameraTopActivity is already in
                                // the task, the activities above it are finished, this one
                                // included, instead of stacking a second camera screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                T4_17ChooseConnectionActivity.this.startActivity(intent);
                            }
                        })
                       .setNegativeButton(R.string.I_4718, null);
                DialogOrientationLock.showLockedDialog(builder, this);
                break;
            // The smartphone row asks to confirm the switch back to the smartphone.
            case R.id.smartphone:
                startActivity(new Intent(this, T4_18SmartphoneConnection.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t4_17_choose_connection);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.I_5026);
        }
        Intent intent = getIntent();
        // A missing extra counts as not connected.
        cameraConnected = intent.getBooleanExtra("is_camera_connected", false);

        if (!cameraConnected) {
            findViewById(R.id.notify_text_area).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notify_text_area).setVisibility(View.INVISIBLE);
        }

        deviceIds = new int[]{54084};

        items = new ArrayList<SettingItem>() {
            {
                // Both rows share id 54084 and differ only in the third argument and their views.
                add(new SettingItem(54084, 7, 0, true, findViewById(R.id.smartphone), findViewById(R.id.smartphone_separator), findViewById(R.id.smartphone_image)));
                add(new SettingItem(54084, 7, 1, true, findViewById(R.id.remote_controller), findViewById(R.id.remote_controller_separator), findViewById(R.id.remote_controller_image)));
            }
        };
        mode = 1;
        returnToHome = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When connected, row states are left to processNextRequest. The branch below runs only
        // when disconnected.
        if (cameraConnected) {
            processNextRequest();
        } else {
            /** not connected => show all items disabled */
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    SettingItem si = items.get(i);
                    // Each row stays visible but is disabled together with every direct child, so
                    // it looks greyed out rather than hidden.
                    si.container.setVisibility(View.VISIBLE);
                    si.container.setEnabled(false);
                    // Each container must be a LinearLayout or this cast throws
                    // ClassCastException.
                    LinearLayout layout = (LinearLayout) si.container;
                    for (int k = 0, n = layout.getChildCount(); k < n; k++) {
                        View view = layout.getChildAt(k);
                        view.setEnabled(false);
                    }
                    if (si.caption != null) {
                        si.caption.setVisibility(View.VISIBLE);
                    }
                }
                // The remote controller image is forced visible even though the rows are disabled.
                findViewById(R.id.remote_controller_image).setVisibility(View.VISIBLE);
            }
        }
    }
}
