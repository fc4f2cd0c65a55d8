/*
 * Runs the communication settings screen, which opens three sub-screens and runs a two-step
 * settings reset on the camera. A tap on the reset item asks for confirmation. An AsyncTask then
 * sends the first command and blocks on a background thread until the broadcast receiver sees the
 * reply chain finish, or until 16 seconds pass. The receiver answers the first reply by sending a
 * second command, and the reply to that releases the shared latch. The result dialog then resets
 * local state and returns to the camera top screen.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Items are clickable; onClick routes each item id to its sub-screen or to the reset flow.
 */
public class T3_12CommunicationSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    private ActionBar actionBar = null;
    private com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2 loadingDialog2;

    /**
     * Set to zero at the start of each reset request.
     */
    int pendingCount3 = 0;
    /**
     * Written by the AsyncTask's background thread and read by the receiver on the main thread, so
     * it is volatile; it is null whenever no reset is waiting.
     */
    volatile CountDownLatch replyLatch;

    /**
     * Receives PTP response broadcasts and advances the reset chain: the first reply triggers the
     * second command, and the second reply wakes the waiting task.
     */
    public final class CommunicationResponseReceiver extends BaseActivity.BleEventReceiver {

        public CommunicationResponseReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Transaction transaction;

            super.onReceive(context, intent);

            if ("act_service_res_ptp_data".equals(intent.getAction())) {

                int key = intent.getIntExtra("act_service_key_ret", 0);
                StringBuilder sb = new StringBuilder();
                sb.append("SettingBaseActivity onReceive Response Arg1 = ");
                sb.append(String.format("0x%04x", Integer.valueOf(key)));

                transaction = intent.getParcelableExtra("act_service_key_controller_data");
                // A broadcast without a transaction carries nothing to match, so it is ignored.
                if (transaction == null) {
                    return;
                }
                OperationPacket responsePacket = transaction.response;
                int responseId = responsePacket.code;
                switch (responseId) {
                    case 4118:
                        int[] params = responsePacket.params;
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("T3-12 onReceive ");
                        sb5.append(String.format("Device = 0x%x", Integer.valueOf(params[0])));
                        switch (params[0]) {
                            // The first reset step was acknowledged; the BLE receiver is dropped
                            // before the follow-up command goes out, and the method returns
                            // without checking the latch.
                            case 57187:
                                if (bleReceiver != null) {
                                    // The receiver is unregistered before the field is nulled, and
                                    // the null check above keeps a repeated reply from
                                    // unregistering it twice.
                                    unregisterReceiver(T3_12CommunicationSettingActivity.this.bleReceiver);
                                    bleReceiver = null;
                                }
                                // The second step of the reset; its reply arrives under case
                                // -27120 below.
                                cameraSession.enqueueCommand((short) -27120, null, null);
                                return;
                            default:
                        }
                        break;
                    case -27120:
                        // Copied to a local because waitForResponse may set the field to null
                        // between the check and countDown.
                        CountDownLatch latch = replyLatch;
                        if (latch != null) {
                            latch.countDown();
                        }
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.setting_init:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.M_810);
                builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        new AsyncTask<Void, Void, Integer>() {
                            ProgressDialog2 progressDialog;

                            // Creates the latch, sends the first reset command and blocks until
                            // the receiver counts down or 16000 ms pass, whichever comes first.
                            private Integer waitForResponse() {
                                pendingCount3 = 0;

                                // The latch exists before the command is queued, so a reply that
                                // arrives at once still finds it.
                                replyLatch = new CountDownLatch(1);
                                // 送信
                                int[] props = { 57187 };
                                byte[] values = new byte[] { 0x03 };
                                // The first reset command carries one property id with the
                                // one-byte value 0x03.
                                cameraSession.enqueueCommand((short) 4118, props, values);

                                // 応答待ち
                                int retStr = R.string.M_819;
                                try {
                                    // The boolean result of await is not checked, so a timeout
                                    // also returns M_819, the same as a real reply.
                                    replyLatch.await(16000L, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("timeout ");
                                    sb.append(e.getMessage());
                                    // M_820 is returned only when the wait is interrupted.
                                    retStr = R.string.M_820;

                                }
                                // Cleared so that a reply arriving after the timeout finds no
                                // latch and is skipped.
                                replyLatch = null;
                                return retStr;


                            }

                            // Runs on the UI thread after the background wait; it replaces the
                            // progress spinner with a non-cancelable result dialog.
                            private void showDialog(final Integer retStr) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                AlertDialog dialog = new AlertDialog.Builder(T3_12CommunicationSettingActivity.this)
                                        .setMessage(retStr)
                                        .setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // waitForResponse returns only these two values, so
                                                // pressing OK always runs the local reset below.
                                                if (retStr == R.string.M_820 || retStr == R.string.M_819) {
                                                    try {
                                                        // A RemoteException is only printed; the camera
                                                        // name, date and device info are still reset after
                                                        // it.
                                                        app.backgroundService.initializeSettings();
                                                    } catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The camera name is read from service string 8 and
                                                    // stored together with the current time as its date
                                                    // setting.
                                                    String localCameraName = getServiceString(8);
                                                    setCameraName(localCameraName);
                                                    Date currentDate = new Date();
                                                    setDateSetting(localCameraName, currentDate);

                                                    if (app != null) {
                                                        app.clearDeviceInfo();
                                                    }


                                                    Intent intent = new Intent(T3_12CommunicationSettingActivity.this, CameraTopActivity.class);
                                                    // CLEAR_TOP removes the activities above an existing
                                                    // camera top screen, so Back does not return to this
                                                    // settings screen.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            }
                                        })
                                        .setCancelable(false)
                                        .create();
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        // The orientation stays locked and notifications stay off
                                        // while the result is shown; onDismiss undoes both.
                                        setLandscapeLock(true);
                                        if (app != null) {
                                            app.disableNotify();
                                        }
                                    }
                                });
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setLandscapeLock(false);
                                        if (app != null) {
                                            app.refreshNotify();
                                        }
                                    }
                                });

                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                // Marks that a dialog is up again, after onPreExecute cleared the
                                // flag.
                                showDialogs = true;
                            }

                            // Resets the base-class dialog and navigation flags, then shows a
                            // spinner that cannot be cancelled while the background wait runs.
                            protected void onPreExecute() {
                                showDialogs = false;
                                showDisconnectDialog = false;
                                returnToHome = false;
                                progressDialog = new ProgressDialog2(T3_12CommunicationSettingActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            protected Integer doInBackground(Void... params) {
                                // Runs off the UI thread, because the latch wait can block for up
                                // to 16 seconds.
                                return waitForResponse();
                            }

                            protected void onPostExecute(final Integer retStr) {
                                showDialog(retStr);
                            }
                        }.execute();
                    }
                });
                builder.setNegativeButton(R.string.I_4718, new DialogInterface.OnClickListener() {
                    // Cancel only closes the confirmation; nothing is sent to the camera.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                DialogOrientationLock.showLockedDialog(builder, this);
                break;
            case R.id.wifi:
                intent = new Intent(this, T4_6WifiSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.photography_image_send:
                intent = new Intent(this, T4_5PhotoSendSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.bluetooth:
                intent = new Intent(this, T4_7BluetoothSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t3_12_communication_setting);

        // get action bar
        actionBar = this.getActionBar();
        // set display
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4847);

        loadingDialog2 = new com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2(this);
        // The array is empty because this screen has no device properties of its own.
        deviceIds = new int[] {};
        // Each item binds a row view to its separator; the reset row uses type 5, and the three
        // navigation rows use 0.
        items = new ArrayList<SettingItem>() {{
            add(new SettingItem(0, findViewById(R.id.photography_image_send), findViewById(R.id.photography_image_send_separator)));
            add(new SettingItem(0, findViewById(R.id.wifi), findViewById(R.id.wifi_separator)));
            add(new SettingItem(0, findViewById(R.id.bluetooth), findViewById(R.id.bluetooth_separator)));
            add(new SettingItem(5, findViewById(R.id.setting_init), findViewById(R.id.setting_init_separator)));
        }};
        mode = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume; its null check keeps the receiver from being registered twice.
        hasLocationPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() runs first, and the event is still passed to the base class.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void hasLocationPermission() {
        super.hasLocationPermission();
        // The receiver is created and registered only once per activity instance, for the PTP
        // response action alone.
        if (receiver == null) {
            receiver = new CommunicationResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, filter);
        }
    }

}
