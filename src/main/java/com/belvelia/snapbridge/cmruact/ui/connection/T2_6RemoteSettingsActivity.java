/*
 * Shows remote-control settings: changing the connection, the remote Fn button, and registering a
 * remote control. onCreate gives the base class a list of setting items and their device IDs.
 * onResume reads the connection state from the background service and counts states 3 and 4 as
 * connected. When connected, it hands off to processNextRequest; otherwise it greys out the Fn and
 * register rows and puts a disabled placeholder in the connection value. The register row asks for
 * confirmation, sends one command to the camera session, and closes the screen after two timed
 * progress stages.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class T2_6RemoteSettingsActivity extends SettingBaseActivity implements View.OnClickListener {

    /**
     * Connection state from the latest onResume; it is 0 when there is no service or the call
     * throws RemoteException.
     */
    private int mCameraStatus;
    /**
     * True only for states 3 and 4; this value is passed to the connection chooser as
     * is_camera_connected.
     */
    private boolean mCameraConnectFlag = false;
    private boolean requestPending = false;
    private boolean responsePending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.t2_6_remote_control_setting);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.I_5146);
        }

        // These two IDs match the first argument of the first two SettingItems below.
        this.deviceIds = new int[]{54084, 54094};
        this.items = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(54084, 3, SettingIds.CONNECTION_CHANGE, true, findViewById(R.id.connection_change), findViewById(R.id.connection_change_separator),
                        findViewById(R.id.connection_change_value)));
                add(new SettingItem(54094, 3, SettingIds.REMOTE_FN_BUTTON, true, findViewById(R.id.remote_fn_button), findViewById(R.id.remote_fn_button_shape_line), findViewById(R.id.remote_fn_button_value)));
                // The register row uses the shorter constructor, with no setting code and no value
                // view.
                add(new SettingItem(5, findViewById(R.id.register_remote_control), findViewById(R.id.register_remote_control_separator)));
            }
        };
        this.mode = 0;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.connection_change:
                intent = new Intent(this, T4_17ChooseConnectionActivity.class);
                // Sends the flag as it stood at the last onResume, not a fresh reading.
                intent.putExtra("is_camera_connected", mCameraConnectFlag);
                startActivity(intent);
                break;

            case R.id.register_remote_control:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(R.string.M_950)
                        .setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // On a supported model the plain progress dialog shows for 15000
                                // ms, is swapped for the titled one, and the screen closes 5000 ms
                                // later, about 20 s in total. On an unsupported model the swap
                                // happens at once and the close comes after 10000 ms.
                                showProgressDialog();
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressSilently();
                                        showTitledProgress(-1, R.string.AM_6110);
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, (isUnsupportedModel() ? 10000 : 5000));
                                    }
                                }, (isUnsupportedModel() ? 0 : 15000));

                                // The command is queued right away, while the first delay is still
                                // running, and both pending flags are cleared straight after.
                                cameraSession.enqueueCommand((short) -27119, null, null);
                                requestPending = false;
                                responsePending = false;
                            }
                        })
                        .setNegativeButton(R.string.I_4718, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                DialogOrientationLock.showLockedDialog(builder, this);
                break;

            case R.id.remote_fn_button:
                intent = new Intent(this, T3_10RemoteFnButtonActivity.class);
                startActivity(intent);
                break;

            default:
                break;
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
    public void onPause() {
        // Hides any progress dialog before pausing. The delayed runnables posted from onClick stay
        // queued, so finish can still run after this.
        hideProgress();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        int status;
        // A missing service and a failed call both end up as state 0, so both take the
        // disconnected path below.
        if (app.backgroundService != null) {
            try {
                status = app.backgroundService.getConnectionState();
            } catch (RemoteException e) {
                e.printStackTrace();
                status = 0;
            }
        } else {
            status = 0;
        }
        mCameraStatus = status;
        // statuses 3 and 4 count as a connected camera
        mCameraConnectFlag = status == 3 || status == 4;
        // The connected case returns here, so everything below runs only when the camera is not
        // connected.
        if (mCameraConnectFlag) {
            processNextRequest();
            return;
        }

        if (mCameraConnectFlag) {
            hasLocationPermission();
        }

        if (!mCameraConnectFlag) {
            // Disabling a LinearLayout does not disable its children, so each child is also turned
            // off to grey out the whole row; a hidden row is left alone.
            if (findViewById(R.id.remote_fn_button).getVisibility() == View.VISIBLE) {
                LinearLayout fn = (LinearLayout) findViewById(R.id.remote_fn_button);
                int child = fn.getChildCount();
                findViewById(R.id.remote_fn_button).setEnabled(false);
                for (int i = 0; i < child; i++) {
                    fn.getChildAt(i).setEnabled(false);
                }
            }

            findViewById(R.id.register_remote_control).setEnabled(false);
            findViewById(R.id.register_remote_control_text).setEnabled(false);
        }

        if (!mCameraConnectFlag) {
            // When disconnected, the connection value shows a fixed string that is visible but
            // disabled, and the row's label is disabled too.
            TextView connectionValue = (TextView) findViewById(R.id.connection_change_value);
            connectionValue.setText(R.string.I_5032);
            connectionValue.setEnabled(false);
            connectionValue.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.connection_change_text)).setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
