/*
 * Shows the settings menu for a connected camera. Each row either opens a sub-screen or starts one
 * of two confirmed operations: initializing the SD card, or resetting the settings, which also
 * takes the camera offline. An operation runs in an AsyncTask whose worker thread queues PTP
 * commands through cameraSession and blocks on responseLatch for up to 16 seconds. Meanwhile
 * ResponseReceiver handles each response on the main thread, queues the next command in the chain
 * and finally counts the latch down, leaving its outcome in pendingMessageId. onPostExecute shows
 * that message and, for some outcomes, disconnects and closes the screen. If onPause dismisses the
 * progress dialog first, that result dialog is skipped.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.remote.CS2_1RmtRecSettingActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * As a click listener it dispatches by row id; as a touch listener it handles the flip switch. The
 * fields it uses without declaring them (items, deviceIds, receiver, bleReceiver, cameraSession,
 * app, bleHandle and the dialog flags) are inherited.
 */
public class T2_5ConnectCameraSettingActivity extends SettingBaseActivity implements View.OnClickListener, View.OnTouchListener
{
    private ActionBar actionBar = null;

    /**
     * Created fresh for each operation in doInBackground, counted down by the receiver, and set
     * back to null when the wait ends. It is volatile because the worker thread writes it and the
     * main thread reads it.
     */
    volatile CountDownLatch responseLatch;
    /**
     * Non-null only while an operation's progress dialog is up. onPause and onPostExecute each
     * check it and null it, so only the first of them to run acts on the operation.
     */
    ProgressDialog2 progressDialog2;
    /**
     * Result message chosen by the receiver during an operation. Zero means none was chosen, so
     * doInBackground returns its default message instead.
     */
    int pendingMessageId = 0;
    /**
     * Operation in progress: 0 none, 1 SD card initialize, 2 reset and go offline. The receiver
     * reads it to decide what an empty transaction means.
     */
    int operationType = 0;
    /**
     * True from the start of a reset until its result dialog is shown. If the screen pauses in
     * that window, onPause disconnects from the camera instead.
     */
    boolean needsDisconnect;

    /**
     * Copied from the "DuringTransfer" intent extra; when true, the SD card initialize row is
     * disabled.
     */
    private boolean duringTransfer = false;
    /**
     * Set when the final offline command of a reset is queued, and cleared on resume. While it is
     * set, an empty transaction during a reset counts as the offline step succeeding.
     */
    private boolean awaitingResponse = false;
    private int writeModeFlag = 0;

    /**
     * Counts down the latch of the wait in progress, if any. The field is read once, because the
     * waiting thread clears it when the wait ends.
     */
    private void releaseResponseLatch()
    {
        // Copying the field into a local means a concurrent reset to null can't cause a
        // NullPointerException between the check and the countDown. A release when no wait is
        // running does nothing.
        CountDownLatch latch = responseLatch;
        if (latch != null)
        {
            latch.countDown();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t2_5_connect_camera_setting);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4743);

        // These are the same six property codes, in the same order, that the property-backed rows
        // below pass as their first argument.
        deviceIds = new int[]{
            54048,
            54065,
            54041,
            54066,
            54067,
            54095
        };

        // Short constructors take (kind, row, separator). Long ones add a property code, a setting
        // id, a flag and the value view, plus the switch for kind 4. In this class kind 6 marks
        // the firmware version row and kind 5 marks the two rows that open confirmation dialogs.
        items = new ArrayList<SettingItem>()
        {{
                add(new SettingItem(0, findViewById(R.id.set_country_time), findViewById(R.id.daydate_setting_separator)));
                add(new SettingItem(2, findViewById(R.id.monitor_setting_container), findViewById(R.id.monitor_setting_separator)));
                add(new SettingItem(54048, 3, SettingIds.OPERATION_SOUND, true, findViewById(R.id.set_operation_sound), findViewById(R.id.sound_setting_separator), findViewById(R.id.operation_sound_value)));
                add(new SettingItem(54065, 3, SettingIds.AUTO_POWER_OFF, true, findViewById(R.id.set_auto_power_off), findViewById(R.id.auto_power_setting_separator), findViewById(R.id.auto_power_off_value)));
                add(new SettingItem(5, findViewById(R.id.sdcard_initialize), findViewById(R.id.sdcard_initialize_separator)));
                add(new SettingItem(2, findViewById(R.id.movie_recording_setting), findViewById(R.id.movie_recording_setting_shape_line)));
                add(new SettingItem(54041, 4, SettingIds.FLIP_VERTICALLY, true, findViewById(R.id.flip_vertically), findViewById(R.id.flip_vertically_shape_line), findViewById(R.id.flip_vertically_value), findViewById(R.id.flip_vertically_sw)));
                add(new SettingItem(54066, 3, SettingIds.LED_BRIGHTNESS, true, findViewById(R.id.set_led_brightness), findViewById(R.id.led_brightness_setting_separator), findViewById(R.id.led_brightness_value)));
                add(new SettingItem(54067, 3, SettingIds.USB_CHARGE, true, findViewById(R.id.set_usb_charge), findViewById(R.id.pc_charge_setting_separator), findViewById(R.id.usb_charge_value)));
                add(new SettingItem(54095, 3, SettingIds.MENU_LANGUAGE, true, findViewById(R.id.set_language), findViewById(R.id.set_language_shape_line), findViewById(R.id.language_value)));
                add(new SettingItem(0, findViewById(R.id.set_image_comment), findViewById(R.id.image_comment_setting_separator)));
                add(new SettingItem(0, findViewById(R.id.set_copyright_info), findViewById(R.id.copyright_setting_separator)));
                add(new SettingItem(0, findViewById(R.id.set_position_info), findViewById(R.id.location_setting_separator)));
                add(new SettingItem(5, findViewById(R.id.setting_clear), findViewById(R.id.setting_clear_separator)));
                add(new SettingItem(0, 6, null, false, findViewById(R.id.version_info), findViewById(R.id.firm_ver_separator), findViewById(R.id.farmversion_info)));
                add(new SettingItem(0, findViewById(R.id.communication_info), findViewById(R.id.communication_setting_separator)));
                add(new SettingItem(0, findViewById(R.id.record_setting), findViewById(R.id.record_setting_separator)));
            }
        };
        // A missing extra reads as false, so the SD card row stays enabled.
        writeModeFlag = 0;
        Intent ret = getIntent();
        duringTransfer = ret.getBooleanExtra("DuringTransfer", false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared before any new request is processed, so a flag left over from an earlier offline
        // step can't turn a later empty transaction into a success.
        awaitingResponse = false;
        processNextRequest();
    }

    @Override
    public final void hasLocationPermission()
    {
        super.hasLocationPermission();
        // Walks every row once. Only kinds 6 and 5 get extra handling here.
        for (int i = 0; i < items.size(); i++)
        {
            SettingItem item = items.get(i);
            switch (item.kind)
            {
                case 6:
                    // display-only item: show the camera's status text
                    item.container.setVisibility(View.VISIBLE);
                    if (item.caption != null)
                    {
                        item.caption.setVisibility(View.VISIBLE);
                    }
                    ((TextView) item.valueView).setText(cameraSession.firmwareVersion);
                    item.valueView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // the SD card cannot be initialized while a transfer is running
                    if (item.container == findViewById(R.id.sdcard_initialize))
                    {
                        if (duringTransfer)
                        {
                            LinearLayout cont = (LinearLayout)item.container;
                            int count = cont.getChildCount();
                            // Only the container and its direct children are disabled; deeper
                            // descendants keep their state.
                            cont.setEnabled(false);

                            for (int j = 0; j < count; j++)
                            {
                                cont.getChildAt(j).setEnabled(false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The null check keeps the receiver from being registered twice when this method runs
        // again.
        if (receiver == null)
        {
            receiver = new ResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause()
    {
        // A non-null progress dialog means an operation is still waiting for the camera.
        // Dismissing it and clearing the field here makes its onPostExecute skip the result
        // dialog.
        if (progressDialog2 != null)
        {
            progressDialog2.dismiss();
            progressDialog2 = null;

            // For a reset, this repeats the same disconnect and cleanup that onPostExecute
            // performs on success.
            if (needsDisconnect)
            {
                try
                {
                    app.backgroundService.disconnect();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }

                String cameraName = getServiceString(8);
                setCameraName(cameraName);
                Date date = new Date();

                setDateSetting(cameraName, date);

                if (app != null)
                {
                    app.clearDeviceInfo();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onStop()
    {

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Stays false if the service call fails, so every click is ignored while the service can't
        // be reached or isn't ready.
        boolean isReady = false;
        try
        {
            isReady = app.backgroundService.isReady();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if (isReady)
        {
            switch (v.getId())
            {
                case R.id.set_country_time:
                    Intent intentCountryAndTime = new Intent(T2_5ConnectCameraSettingActivity.this, T3_3AreaAndTimeSetting.class);
                    startActivity(intentCountryAndTime);
                    break;
                case R.id.set_operation_sound:
                    Intent intentButtonSound = new Intent(T2_5ConnectCameraSettingActivity.this, T3_4ButtonSoundSettingActivity.class);
                    startActivity(intentButtonSound);
                    break;
                case R.id.set_auto_power_off:
                    Intent intentAutoPowerOff = new Intent(T2_5ConnectCameraSettingActivity.this, T3_5AutoPowoffSettingActivity.class);
                    startActivity(intentAutoPowerOff);
                    break;
                // SD card initialize and settings reset don't open screens; they ask for
                // confirmation first, and showConfirmDialog picks the operation from the message
                // id.
                case R.id.sdcard_initialize:
                    showConfirmDialog(R.string.M_809);
                    break;
                case R.id.set_led_brightness:
                    Intent intentLedBrightness = new Intent(T2_5ConnectCameraSettingActivity.this, T3_6LedLevelSettingActivity.class);
                    startActivity(intentLedBrightness);
                    break;
                case R.id.set_usb_charge:
                    Intent intentUsbCharge = new Intent(T2_5ConnectCameraSettingActivity.this, T3_7ChargeWithPcSettingActivity.class);
                    startActivity(intentUsbCharge);
                    break;
                case R.id.set_language:
                    Intent intentLanguage = new Intent(T2_5ConnectCameraSettingActivity.this, T3_8MenuLanguageSettingActivity.class);
                    startActivity(intentLanguage);
                    break;
                case R.id.movie_recording_setting:
                {
                    Intent intent = new Intent(T2_5ConnectCameraSettingActivity.this, T3_20MovieRecordingSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.monitor_setting_container:
                    Intent intentMonitorSettings = new Intent(T2_5ConnectCameraSettingActivity.this, T3_16MonitorSettingActivity.class);
                    startActivity(intentMonitorSettings);
                    break;
                case R.id.set_image_comment:
                    Intent intentImageComment = new Intent(T2_5ConnectCameraSettingActivity.this, T3_17ImageCommentSettingActivity.class);
                    startActivity(intentImageComment);
                    break;
                case R.id.set_copyright_info:
                    Intent intentCopyrightSetting = new Intent(T2_5ConnectCameraSettingActivity.this, T3_18CopyrightInfoSettingActivity.class);
                    startActivity(intentCopyrightSetting);
                    break;
                case R.id.set_position_info:
                    Intent intentLocationSettings = new Intent(T2_5ConnectCameraSettingActivity.this, T3_9GetLocationSettingActivity.class);
                    startActivity(intentLocationSettings);
                    break;
                case R.id.setting_clear:
                    showConfirmDialog(R.string.M_812);
                    break;
                case R.id.communication_info:
                    Intent intentCommunication = new Intent(T2_5ConnectCameraSettingActivity.this, T3_12CommunicationSettingActivity.class);
                    startActivity(intentCommunication);
                    break;
                case R.id.record_setting:
                    // The extra tells the recording settings screen it was opened from this menu.
                    Intent intentConfiguration = new Intent(T2_5ConnectCameraSettingActivity.this,CS2_1RmtRecSettingActivity.class).putExtra("is_rmt_activity", true);
                    startActivity(intentConfiguration);
                default:
                	break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                {
                    // Runs on every press on any view this listener is set on, before the id is
                    // checked.
                    showLoadingDialog();
                    int id = v.getId();
                    // The touch arrives before the switch toggles, so the opposite of its current
                    // state is sent: an unchecked switch sends 1, a checked one sends 0.
                    if (id == R.id.flip_vertically_sw)
                    {
                        Switch sw = (Switch) v;
                        if (sw.isChecked())
                        {
                            setForegroundDispatch(false);
                        }
                        else
                        {
                            setForegroundDispatch(true);
                        }
                    }
                    break;
                }
        }
        // Returning true consumes the event, so the switch does not toggle itself; its state is
        // left to the camera's response.
        return true;
    }

    public final class ResponseReceiver extends BaseActivity.BleEventReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The base receiver sees every intent first; the code below acts only on PTP data
            // results.
            super.onReceive(context, intent);

            if ("act_service_res_ptp_data".equals(intent.getAction()))
            {

                int ret;
                // Defaults to 0 when absent, which never matches the success code 8193 checked
                // below.
                ret = intent.getIntExtra("act_service_key_ret", 0);
                StringBuilder sb = new StringBuilder();
                sb.append("SettingBaseActivity onReceive Response Arg1 = " + String.format("0x%04x", ret));

                Transaction t = intent.getParcelableExtra("act_service_key_controller_data");
                if (t == null)
                {
                    // With no transaction, any operation other than a reset keeps the SD card
                    // failure message, and the latch is not released here. During a reset, the
                    // empty result counts as success only once the final offline command has been
                    // queued.
                    if (operationType != 2)
                    {
                        pendingMessageId = R.string.M_816;
                    }
                    else if (awaitingResponse)
                    {
                        pendingMessageId = R.string.M_817;
                        releaseResponseLatch();
                    }
                    return;
                }

                DataPacket d = t.data;
                OperationPacket op = t.response;

                byte[] value = d.payload;
                int param;
                switch(op.code)
                {
                    case -27120:
                        // last step of taking the camera offline
                        if (bleReceiver != null)
                        {
                            // Stops BLE event handling before the camera drops the connection.
                            unregisterReceiver(bleReceiver);
                            bleReceiver = null;
                        }
                        // Any other result code leaves pendingMessageId unset, so the worker
                        // returns the reset's default message.
                        if (ret == 8193)
                        {
                            pendingMessageId = R.string.M_817;
                        }
                        releaseResponseLatch();
                        break;

                    case 4100:
                        // storage ID list: continue only when exactly one storage is present
                        byte[] buffer = value;
                        // The payload is a little-endian count followed by that many 32-bit
                        // storage IDs. Any trailing bytes short of four are dropped by the integer
                        // division.
                        ByteBuffer bbuf = ByteBuffer.wrap(buffer);
                        bbuf.order(ByteOrder.LITTLE_ENDIAN);
                        int[] params = new int[buffer.length / 4];
                        for (int i = 0; i < params.length; i++)
                        {
                            params[i] = (int) bbuf.getInt();
                        }
                        // Short-circuiting keeps params[0] from being read on an empty array.
                        // Example: the payload 01 00 00 00 01 00 01 00 gives {1, 65537}, so the
                        // format command is sent for storage 65537; a count of 2 stops here
                        // instead.
                        boolean error = params.length < 2;
                        error = error || params[0] != 1;
                        if (!error)
                        {
                            param = params[1];
                            int[] send = {param};
                            // The latch is still held: it is released when this command's response
                            // reaches the 4111 case. On the error branch it is released at once,
                            // and the default SD card failure message stands.
                            cameraSession.enqueueCommand((short) 4111, send, null);
                        }
                        else
                        {
                            releaseResponseLatch();
                        }
                        break;

                    case 4111:
                        // result of formatting the storage
                        if (ret == 8193)
                        {
                            pendingMessageId = R.string.M_815;
                        }
                        releaseResponseLatch();
                        break;

                    case 4118:
                        // result of setting a device property
                        param = op.params[0];
                        // These are plain property writes, such as the flip switch. The next
                        // queued request is processed right away and no latch is involved.
                        if (param == 54041 || param == 54093)
                        {
                            postNfcTagEvent();
                            processNextRequest();
                            break;
                        }
                        else if (param == 57187)
                        {
                            if (bleReceiver != null)
                            {
                                unregisterReceiver(bleReceiver);
                                bleReceiver = null;
                            }
                            // Set before the offline command is queued, so even an empty
                            // transaction in reply is treated as success. The result code of this
                            // property write is not checked.
                            awaitingResponse = true;
                            cameraSession.enqueueCommand((short) -27120, null, null);
                            break;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void setForegroundDispatch(boolean b)
    {
        byte[] value;

        // Writes one byte to property 54041, the flip row's property code, and returns without
        // waiting. The response is handled in the 4118 case of the receiver.
        int[] params = {54041};
        value = new byte[]{0};
        if (b)
        {
            value[0] = 1;
        }
        else
        {
            value[0] = 0;
        }
        cameraSession.enqueueCommand((short) 4118, params, value);
        return;
    }

    private void showConfirmDialog(final int messageId)
    {
        // Both buttons close the dialog; the negative one does nothing else. The dialog can't be
        // cancelled by back or by an outside touch.
        AlertDialog dialog = new AlertDialog.Builder(T2_5ConnectCameraSettingActivity.this)
            .setMessage(messageId)
            .setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 1: initialize the SD card, 2: reset the settings and take the camera offline
                final int operation = messageId == R.string.M_809 ? 1 : 2;
                // Set on the main thread before the task starts, so the receiver already knows the
                // operation when the first response arrives.
                operationType = operation;
                new AsyncTask<Void, Void, Integer>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        // For SD card initialize, the base class's dialogs and return-to-home
                        // behaviour are switched off for the duration. Only showDialogs is turned
                        // back on, at the end of onPostExecute.
                        if (operation == 1)
                        {
                            showDialogs = false;
                            showDisconnectDialog = false;
                            returnToHome = false;
                        }

                        progressDialog2 = new ProgressDialog2(T2_5ConnectCameraSettingActivity.this);
                        progressDialog2.setCancelable(false);
                        progressDialog2.show();

                        // Tells onPause to disconnect if the screen is paused during a reset.
                        needsDisconnect = operation == 2;
                    }

                    @Override
                    protected Integer doInBackground(Void... params)
                    {
                        int message;
                        // The previous result is cleared and the latch is created before any
                        // command is queued; otherwise a fast response could release an old latch
                        // or none at all.
                        pendingMessageId = 0;
                        responseLatch = new CountDownLatch(1);
                        message = 0;

                        switch (operation)
                        {
                            case 1:
                                // SDカード初期化情報を取得
                                message = R.string.M_816;
                                cameraSession.enqueueCommand((short) 4100, null, null);
                                break;
                            case 2:
                                // The reset's default message is what the user sees if the camera
                                // never confirms within the wait.
                                message = R.string.M_818;
                                if (bleReceiver != null)
                                {
                                    unregisterReceiver(bleReceiver);
                                    bleReceiver = null;
                                }

                                // This property write starts the reset chain. Its response,
                                // handled in the 4118 case, queues the offline command, and that
                                // command's response releases the latch.
                                int[] ids = {57187};
                                byte[] value = {1};
                                cameraSession.enqueueCommand((short) 4118, ids, value);

                                break;
                            default:
                                break;
                        }

                        try
                        {
                            // Waits up to 16 seconds. A timeout or an interrupt simply falls
                            // through with whatever message has been chosen by then.
                            boolean finished = responseLatch.await(16000, TimeUnit.MILLISECONDS);

                            if (!finished)
                            {
                                // Only a timed-out reset touches bleHandle, setting it to -1.
                                if (operation == 2)
                                {
                                    bleHandle = -1;
                                }
                            }

                        }
                        catch(InterruptedException e)
                        {
                            StringBuilder sb = new StringBuilder();
                            sb.append("timeout ").append(e.getMessage());
                        }

                        // Cleared so that a response arriving late finds no latch and can't count
                        // down a latch from a later operation.
                        responseLatch = null;
                        // For example, a successful format sets M_815 and returns it; if the
                        // camera reports other than exactly one storage, nothing is set and M_816
                        // is returned.
                        return pendingMessageId != 0 ? pendingMessageId : message;
                    }

                    @Override
                    protected void onPostExecute(Integer resId)
                    {

                        // 通信中ダイアログを閉じる
                        if (progressDialog2 != null)
                        {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                            // Only a confirmed offline step disconnects here. A timed-out reset
                            // returns M_818, which shows its message and finishes without this
                            // cleanup.
                            if (resId == R.string.M_817)
                            {
                                try
                                {
                                    if (app.backgroundService != null)
                                    {
                                        app.backgroundService.disconnect();
                                    }
                                }
                                catch (RemoteException e)
                                {
                                }
                                String cameraName = getServiceString(8);
                                setCameraName(cameraName);
                                Date date = new Date();
                                setDateSetting(cameraName, date);
                                if (app != null)
                                {
                                    app.clearDeviceInfo();
                                }
                            }
                            // The result dialog can't be cancelled; its one button closes it, and
                            // the dismiss listener decides what happens next.
                            AlertDialog dialog = new AlertDialog.Builder(T2_5ConnectCameraSettingActivity.this)
                            		.setMessage(resId)
                            		.setPositiveButton(R.string.I_4717, null)
                            		.setCancelable(false)
                                    .create();
                            dialog.setOnShowListener(new DialogInterface.OnShowListener()
                            {
                                @Override
                                public void onShow(DialogInterface dialog)
                                {
                                    // Each dialog in this class pairs these calls: locking
                                    // orientation and disabling notifications while shown, then
                                    // restoring both on dismiss.
                                    setLandscapeLock(true);
                                    if (app != null)
                                    {
                                        app.disableNotify();
                                    }
                                }
                            });


                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    setLandscapeLock(false);
                                    if (app != null)
                                    {
                                        app.refreshNotify();
                                    }

                                    // Both reset outcomes close the screen. Both SD card outcomes
                                    // stay on it only if the connection state is 3 or 4.
                                    if (resId == R.string.M_817 || resId == R.string.M_818)
                                    {
                                        finish();
                                    }
                                    else if (resId == R.string.M_815 || resId == R.string.M_816)
                                    {
                                        // If the service call fails, mode stays 0, so the offline
                                        // dialog is shown and the screen closes.
                                        int mode = 0;
                                        try
                                        {
                                            mode = app.backgroundService.getConnectionState();
                                        }
                                        catch (RemoteException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        if (mode == 3 ||
                                            mode == 4)
                                        {
                                            return;
                                        }
                                        // The camera is no longer in a connected state, so the
                                        // user is told, and dismissing that message closes the
                                        // screen.
                                        AlertDialog offlineDialog = new AlertDialog.Builder(T2_5ConnectCameraSettingActivity.this)
                                                .setMessage(R.string.M_825)
                                                .setPositiveButton(R.string.I_4717, null)
                                                .setCancelable(false)
                                                .create();
                                        offlineDialog.setOnShowListener(new DialogInterface.OnShowListener()
                                        {
                                            @Override
                                            public void onShow(DialogInterface dialog)
                                            {
                                                setLandscapeLock(true);
                                                if (app != null)
                                                {
                                                    app.disableNotify();
                                                }
                                            }
                                        });


                                        offlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                        {

                                            @Override
                                            public void onDismiss(DialogInterface dialog)
                                            {
                                                setLandscapeLock(false);
                                                if (app != null)
                                                {
                                                    app.refreshNotify();
                                                }
                                                finish();
                                            }
                                        });
                                        offlineDialog.setCanceledOnTouchOutside(false);
                                        offlineDialog.show();
                                        return;
                                    }
                                    else
                                    {
                                        return;
                                    }

                                }
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // The result has now been shown, so a later pause no longer needs to
                            // disconnect.
                            needsDisconnect = false;
                        }

                        // Re-enables the base class dialogs that onPreExecute turned off for SD
                        // card initialize.
                        if (operation == 1)
                        {
                            showDialogs = true;
                        }
                        // Runs even when onPause already handled the operation, so the receiver
                        // treats later empty transactions as outside an operation.
                        operationType = 0;
                    }

                }.execute();
            }
        })
            .setNegativeButton(R.string.I_4718, null)
            .setCancelable(false)
            .create();

        // Locks orientation and disables notifications while the confirmation is visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                setLandscapeLock(true);
                if (app != null)
                {
                    app.disableNotify();
                }
            }
        });

        // Restores both whichever button closed the dialog; a confirmed operation then shows its
        // own progress dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                setLandscapeLock(false);
                if (app != null)
                {
                    app.refreshNotify();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


}
