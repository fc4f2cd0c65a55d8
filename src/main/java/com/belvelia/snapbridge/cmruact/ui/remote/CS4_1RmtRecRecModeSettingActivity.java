/*
 * Runs a camera settings screen where the user picks a recording mode with one sub-option and
 * turns the AEL switch on or off; each choice goes to the camera as property writes through
 * cameraSession. onCreate ties every option row to a property id and a parameter value. onResume
 * calls processNextRequest. proceedWithLocation shows only the rows the camera describes, enables
 * only those it supports, checks the row matching the cached mode and registers ResponseReceiver.
 * A click enqueues a mode write to 54020 and then, where needed, a sub-option write;
 * ResponseReceiver caches read results and, on write results, clears the selections and calls
 * processNextRequest again. The normalModeSelected flag and the loading dialog are state shared
 * between the click, touch and receiver paths.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.PtpProperty;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows in the option groups get onClick as their listener in applyItemAvailability, and onTouch
 * handles the AEL Switch. The fields items, deviceIds, mode, dataCache, valueCache, cameraSession,
 * receiver and app come from SettingBaseActivity.
 */
public class CS4_1RmtRecRecModeSettingActivity extends SettingBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Normal 설정
     */
    protected List<SettingItem> normalSpeedItems = null;
    /**
     * Holds the single 54020 row with param 4; clicking it selects the slow frame-rate form of the
     * normal mode.
     */
    protected List<SettingItem> normalFramerateItems = null;

    /**
     * Speed Option
     */
    protected List<SettingItem> speedItems = null;

    /**
     * Loop / Time Lapse Option
     */
    protected List<SettingItem> loopItems = null;
    /**
     * Its last row uses param -1 (starry sky); proceedWithLocation treats that value specially
     * when it sets the AEL state.
     */
    protected List<SettingItem> timeLapseItems = null;

    /**
     * MoviePhoto Option
     */
    protected List<SettingItem> movieSnapItems = null;

    /**
     * AEL_SWITCH
     */
    protected List<SettingItem> aelSwitchItems = null;

    /**
     * ALL_LAYOUT
     */
    private ArrayList<List<SettingItem>> allItemGroups = null;

    /**
     * NORMAL Checker
     */
    private boolean normalModeSelected = false;

    /**
     * onCreate
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        setContentView(R.layout.cs4_1_rmt_rec_rec_mode_setting);

        /* ActionBar */
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.I_4931);
        }

        // Get Target Device
        deviceIds = new int[]{54020, 54088, 54050, 54051, 54052, 54089};
        // The mode frames carry params 0 to 5, the same values onClick writes to 54020: 0 normal,
        // 1 speed rows, 2 loop, 3 time lapse, 4 slow frame rate, 5 movie photo.
        items = new ArrayList<SettingItem>() {
            {
                // Mode
                add(new SettingItem(54020, 8, 0x0000, false, findViewById(R.id.normal_movie_frame), null, null));
                add(new SettingItem(54020, 8, 0x0004, false, findViewById(R.id.add_slow_motion_frame), null, null));
                add(new SettingItem(54020, 8, 0x0005, false, findViewById(R.id.movie_photo_frame), null, null));
                add(new SettingItem(54020, 8, 0x0001, false, findViewById(R.id.super_lapse_movie_frame), null, null));
                add(new SettingItem(54020, 8, 0x0002, false, findViewById(R.id.loop_movie_frame), null, null));
                add(new SettingItem(54020, 8, 0x0003, false, findViewById(R.id.time_lapse_movie_frame), null, null));
            }
        };

        // Normal のDeviceを設定
        normalSpeedItems = new ArrayList<SettingItem>() {
            {
                // Because this row's property is 54020 itself, clicking it sends only the mode
                // write, with value 0.
                add(new SettingItem(54020, 7, 0x0000, true, findViewById(R.id.normal_speed), null, findViewById(R.id.normal_speed_check_mark)));
            }
        };

        // Normal のDeviceを設定
        normalFramerateItems = new ArrayList<SettingItem>() {
            {
                // Like the normal speed row, this 54020 row leads to a single mode write, here
                // with value 4.
                add(new SettingItem(54020, 7, 0x0004, true, findViewById(R.id.normal_framerate), null, findViewById(R.id.normal_framerate_check_mark)));
            }
        };

        // Movie Snap Option のDeviceを設定
        movieSnapItems = new ArrayList<SettingItem>() {
            {
                // Each row's param (0x0032, 0x0064, 0x012C, 0x0258) is the exact value compared
                // with property 54088 and written to it; only the first row has no separator view.
                add(new SettingItem(54088, 7, 0x0032, true, findViewById(R.id.movie_photo_five_second), null, findViewById(R.id.movie_photo_five_second_check_mark)));
                add(new SettingItem(54088, 7, 0x0064, true, findViewById(R.id.movie_photo_ten_second), findViewById(R.id.movie_photo_ten_second_separator), findViewById(R.id.movie_photo_ten_second_check_mark)));
                add(new SettingItem(54088, 7, 0x012C, true, findViewById(R.id.movie_photo_thirty_second), findViewById(R.id.movie_photo_thirty_second_separator), findViewById(R.id.movie_photo_thirty_second_check_mark)));
                add(new SettingItem(54088, 7, 0x0258, true, findViewById(R.id.movie_photo_sixty_second), findViewById(R.id.movie_photo_sixty_second_separator), findViewById(R.id.movie_photo_sixty_second_check_mark)));
            }
        };

        // Speed Option のDeviceを設定
        speedItems = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(54050, 7, 0x0014, true, findViewById(R.id.double_speed), null, findViewById(R.id.double_speed_check_mark)));
                add(new SettingItem(54050, 7, 0x0028, true, findViewById(R.id.four_speed), findViewById(R.id.four_speed_separator), findViewById(R.id.four_speed_check_mark)));
                add(new SettingItem(54050, 7, 0x003C, true, findViewById(R.id.six_speed), findViewById(R.id.six_speed_separator), findViewById(R.id.six_speed_check_mark)));
                add(new SettingItem(54050, 7, 0x0064, true, findViewById(R.id.ten_speed), findViewById(R.id.ten_speed_separator), findViewById(R.id.ten_speed_check_mark)));
                add(new SettingItem(54050, 7, 0x0096, true, findViewById(R.id.fifteen_speed), findViewById(R.id.fifteen_speed_separator), findViewById(R.id.fifteen_speed_check_mark)));
            }
        };

        // Loop Option のDeviceを設定
        loopItems = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(54051, 7, 0x0032, true, findViewById(R.id.five_min_loop), null, findViewById(R.id.five_min_loop_check_mark)));
                add(new SettingItem(54051, 7, 0x0064, true, findViewById(R.id.ten_min_loop), findViewById(R.id.ten_min_loop_separator), findViewById(R.id.ten_min_loop_check_mark)));
                add(new SettingItem(54051, 7, 0x012C, true, findViewById(R.id.thirty_min_loop), findViewById(R.id.thirty_min_loop_separator), findViewById(R.id.thirty_min_loop_check_mark)));
                add(new SettingItem(54051, 7, 0x0258, true, findViewById(R.id.one_h_loop), findViewById(R.id.one_h_loop_separator), findViewById(R.id.one_h_loop_check_mark)));
            }
        };

        // Time Lapse Option のDeviceを設定
        timeLapseItems = new ArrayList<SettingItem>() {
            {
                add(new SettingItem(54052, 7, 0x0014, true, findViewById(R.id.two_sec_time_lapse), findViewById(R.id.two_sec_time_lapse_separator), findViewById(R.id.two_sec_time_lapse_check_mark)));
                add(new SettingItem(54052, 7, 0x0032, true, findViewById(R.id.five_sec_time_lapse), findViewById(R.id.five_sec_time_lapse_separator), findViewById(R.id.five_sec_time_lapse_check_mark)));
                add(new SettingItem(54052, 7, 0x0064, true, findViewById(R.id.ten_sec_time_lapse), findViewById(R.id.ten_sec_time_lapse_separator), findViewById(R.id.ten_sec_time_lapse_check_mark)));
                add(new SettingItem(54052, 7, 0x012C, true, findViewById(R.id.thirty_sec_time_lapse), findViewById(R.id.thirty_sec_time_lapse_separator), findViewById(R.id.thirty_sec_time_lapse_check_mark)));
                // Param -1 marks the starry-sky row; when it is the cached value, the AEL frame is
                // disabled again after being enabled.
                add(new SettingItem(54052, 7, -1, true, findViewById(R.id.starry_sky_lapse), findViewById(R.id.starry_sky_lapse_separator), findViewById(R.id.starry_sky_lapse_check_mark)));
            }
        };

        // AEL Switch
        aelSwitchItems = new ArrayList<SettingItem>() {
            {
                // The AEL row is kept out of allItemGroups, so onClick lookups and
                // clearAllSelections never cast its views to RadioButton.
                add(new SettingItem(54089, 4, 0x00, SettingIds.aelClickable, findViewById(R.id.AEL_FrameLayout), null, findViewById(R.id.ael_SwitchText), findViewById(R.id.ael_switch)));
            }
        };

        // Every item in these groups must have a RadioButton as valueView, because onClick,
        // proceedWithLocation and clearAllSelections cast it without checking.
        allItemGroups = new ArrayList<List<SettingItem>>() {
            {
                add(normalSpeedItems);
                add(normalFramerateItems);
                add(movieSnapItems);
                add(speedItems);
                add(loopItems);
                add(timeLapseItems);
            }
        };

         /* Mode Set */
        mode = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen starts the base class request sequence again.
        processNextRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Home finishes the screen; every item still goes on to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles a tap on an option row. A tap on a row that is already checked does nothing.
     * Otherwise it writes the mode value to 54020 and, for rows whose property is not 54020,
     * writes the row's param to that property. The screen refreshes when the receiver sees the
     * matching 4118 result.
     */
    @Override
    public void onClick(final View v) {
        // The same one-element array is reused: first for the 54020 mode write, then overwritten
        // with the sub-option property id.
        int[] targetDevice = {54020};
        byte[] value = {0};
        // Reset on every tap; it is set again only for the two rows whose property is 54020, which
        // tells the receiver to refresh on the 54020 result.
        normalModeSelected = false;

        boolean loopCheck = false;
        for (int list = 0; list < allItemGroups.size(); list++) {

            List<SettingItem> itemList = allItemGroups.get(list);
            boolean presentFlg = false;
            for (int itemIndex = 0, itemSize = itemList.size(); itemIndex < itemSize; itemIndex++) {
                SettingItem item = itemList.get(itemIndex);
                // A checked RadioButton under the tapped container means the camera already has
                // this value, so the method exits before the dialog and any write.
                if((item.container.getId() == v.getId()) && ((RadioButton) item.valueView).isChecked()) {
                    // Checked
                    presentFlg = true;
                    break;
                }
            }

            if (presentFlg) {
                loopCheck = true;
                break;
            }

        }

        if (loopCheck) {
            return;
        }

        // The dialog is shown only once the tap is known to change something, before any write is
        // enqueued.
        showLoadingDialog();

        // Maps the tapped row to its mode value, for example six_speed gives 1 and
        // starry_sky_lapse gives 3; an id not listed leaves value 0.
        switch (v.getId()) {
            case R.id.normal_speed:
                // モード・通常
                value[0] = 0;
                normalModeSelected = true;
                break;
            case R.id.double_speed:
            case R.id.four_speed:
            case R.id.six_speed:
            case R.id.ten_speed:
            case R.id.fifteen_speed:
                // モード・スピード
                value[0] = 1;
                break;
            case R.id.five_min_loop:
            case R.id.ten_min_loop:
            case R.id.thirty_min_loop:
            case R.id.one_h_loop:
                // モード・ループ
                value[0] = 2;
                break;
            case R.id.two_sec_time_lapse:
            case R.id.five_sec_time_lapse:
            case R.id.ten_sec_time_lapse:
            case R.id.thirty_sec_time_lapse:
            case R.id.starry_sky_lapse:
                // モード・タイムラプス
                value[0] = 3;
                break;
            case R.id.movie_photo_five_second:
            case R.id.movie_photo_ten_second:
            case R.id.movie_photo_thirty_second:
            case R.id.movie_photo_sixty_second:
                // モード・ムビ切り
                value[0] = 5;
                break;
            case R.id.normal_framerate:
                // モード・スロー
                value[0] = 4;
                normalModeSelected = true;
                break;
        }

        // The mode write is enqueued before the sub-option write below, so the queue holds them in
        // that order.
        cameraSession.enqueueCommand((short) 4118, targetDevice, value);

        for (int list = 0; list < allItemGroups.size(); list++) {

            List<SettingItem> itemList = allItemGroups.get(list);
            // Cleared for each group, so a group with no match leaves no stale id behind.
            targetDevice[0] = 0;
            boolean presentFlg = false;
            for (int itemIndex = 0, itemSize = itemList.size(); itemIndex < itemSize; itemIndex++) {
                SettingItem item = itemList.get(itemIndex);
                // Only visible rows can match; applyItemAvailability makes visible only rows whose
                // param is in the camera's descriptor list.
                if((item.container.getVisibility() == View.VISIBLE)
                        && (item.container.getId() == v.getId())) {
                    // Rows on 54020 already had their value sent as the mode write, so they need
                    // no second command.
                    if (item.itemId != 54020) {
                        targetDevice[0] = item.itemId;
                        PtpProperty property = cameraSession.getPropertyDesc(targetDevice[0]);
                        // The buffer takes the descriptor's data size and writeValue fills it
                        // little-endian; for example, with a size of 2, speed param 0x003C becomes
                        // bytes 0x3C 0x00.
                        byte[] data = new byte[property.getDataSize()];
                        ByteBuffer target = ByteBuffer.wrap(data);
                        target.order(ByteOrder.LITTLE_ENDIAN);
                        property.writeValue(item.param, target);

                        cameraSession.enqueueCommand((short) 4118, targetDevice, data);
                    }

                    // One row per tap; stopping here also ends the outer group loop.
                    presentFlg = true;
                    break;
                }
            }

            if (presentFlg) {
                break;
            }

        }

    }

    /**
     * Registered once by proceedWithLocation. It reacts only to "act_service_res_ptp_data"
     * broadcasts and branches on the response operation code.
     */
    public final class ResponseReceiver extends BaseActivity.BleEventReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if ("act_service_res_ptp_data".equals(intent.getAction())) {
                // Defaults to 0 when the extra is missing; the value is stored in valueCache next
                // to the data.
                int ret = intent.getIntExtra("act_service_key_ret", 0);
                Transaction data = intent.getParcelableExtra("act_service_key_controller_data");
                // A broadcast without a transaction is ignored.
                if (data == null) {
                    return;
                }

                DataPacket dataPacket = data.data;
                OperationPacket operationPacket = data.response;

                byte[] responseData = dataPacket.payload;
                switch (operationPacket.code) {
                    // Read result: the payload is cloned so the cache keeps its own bytes, keyed
                    // by the property id in the first response parameter.
                    case 4117:
                        int arg[] = operationPacket.params;
                        responseData = responseData.clone();
                        dataCache.put(arg[0], responseData);
                        valueCache.put(arg[0], ret);

                        if (arg[0] == 54089) {
                            Switch toggle = (Switch) findViewById(R.id.ael_switch);

                            // Only a first byte of 1 counts as on; any other value shows the
                            // switch as off.
                            if (responseData[0] == 1) {
                                toggle.setChecked(true);
                                ((TextView) findViewById(R.id.ael_SwitchText)).setText(R.string.I_4889);
                            } else {
                                toggle.setChecked(false);
                                ((TextView) findViewById(R.id.ael_SwitchText)).setText(R.string.I_4890);
                            }

                            toggle.setVisibility(View.VISIBLE);
                            findViewById(R.id.ael_SwitchText).setVisibility(View.VISIBLE);

                            // Closes the dialog that onTouch opened while the switch was hidden.
                            hideLoadingDialog();
                        }
                        break;
                    // Write result, keyed by the property id that was written.
                    case 4118:
                        arg = operationPacket.params;
                        switch (arg[0]) {
                            case 54020:
                                // For a non-normal mode tap, the 54020 result is skipped and the
                                // refresh waits for the sub-option result, so the screen reloads
                                // once both writes are through.
                                if (normalModeSelected) {
                                    clearAllSelections();
                                    processNextRequest();
                                }
                                break;
                            case 54050:
                            case 54051:
                            case 54052:
                            case 54088:
                                // Unchecks every row and requests values again, so the rows are
                                // checked again from fresh camera values.
                                clearAllSelections();
                                processNextRequest();
                                break;
                            case 54089:
                                Switch toggle = (Switch) findViewById(R.id.ael_switch);

                                // Flips the shown state instead of reading the value back; this
                                // matches the write, because onTouch sent the opposite of the
                                // shown state.
                                if (toggle.isChecked()) {
                                    toggle.setChecked(false);
                                    ((TextView) findViewById(R.id.ael_SwitchText)).setText(R.string.I_4890);
                                } else {
                                    toggle.setChecked(true);
                                    ((TextView) findViewById(R.id.ael_SwitchText)).setText(R.string.I_4889);
                                }

                                // Shows the switch and its text again after onTouch hid them.
                                findViewById(R.id.ael_switch).setVisibility(View.VISIBLE);
                                findViewById(R.id.ael_SwitchText).setVisibility(View.VISIBLE);

                                hideLoadingDialog();
                            default:
                                break;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Enqueues a one-byte write to AEL property 54089: 1 for on, 0 for off. It always returns
     * true, and onTouch ignores the result.
     */
    private boolean setForegroundDispatch(boolean state) {
        int[] targetDevice = {54089};
        byte[] value = {0};
        if (state) {
            // ON
            value[0] = 0x01;
        } else {
            // OFF
            value[0] = 0x00;
        }

        cameraSession.enqueueCommand((short) 4118, targetDevice, value);

        return true;
    }

    /**
     * On ACTION_DOWN it hides the switch and its text, shows the dialog and asks the camera for
     * the opposite state. Returning true for every event consumes it, so the Switch never toggles
     * itself; its shown state changes only in the receiver's 54089 write branch.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Switch toggle = (Switch) v;

            // The hidden switch blocks another touch until the receiver shows it again.
            v.setVisibility(View.INVISIBLE);
            findViewById(R.id.ael_SwitchText).setVisibility(View.INVISIBLE);
            showLoadingDialog();

            if (toggle.isChecked()) {
                // OFF
                setForegroundDispatch(false);
            } else {
                // ON
                setForegroundDispatch(true);
            }
        }

        return true;
    }

    /**
     * Sets up the screen from the camera's property data. It runs applyItemAvailability on each
     * radio group, shows the AEL row if a stored flag allows it, and checks the row that matches
     * the cached mode and sub-option. It sets the AEL frame's enabled state through
     * completeRequest and registers the receiver if needed.
     */
    @Override
    public final void proceedWithLocation() {
        super.proceedWithLocation();

        /* Items Set */
        for (int index = 0; index < normalSpeedItems.size(); index++) {
            SettingItem item = normalSpeedItems.get(index);
            applyItemAvailability(item);
        }

        for (int index = 0; index < normalFramerateItems.size(); index++) {
            SettingItem item = normalFramerateItems.get(index);
            applyItemAvailability(item);
        }

        for (int index = 0; index < movieSnapItems.size(); index++) {
            SettingItem item = movieSnapItems.get(index);
            applyItemAvailability(item);
        }

        for (int index = 0; index < speedItems.size(); index++) {
            SettingItem item = speedItems.get(index);
            applyItemAvailability(item);
        }

        for (int index = 0; index < loopItems.size(); index++) {
            SettingItem item = loopItems.get(index);
            applyItemAvailability(item);
        }

        for (int index = 0; index < timeLapseItems.size(); index++) {
            SettingItem item = timeLapseItems.get(index);
            applyItemAvailability(item);
        }

        // The AEL row shows only when "devInfoPref" holds true under the key "54089"; a missing
        // key counts as false and leaves the row as laid out.
        SharedPreferences pref = app.getApplicationContext().getSharedPreferences("devInfoPref", Context.MODE_PRIVATE);
        SettingItem item = aelSwitchItems.get(0);
        if (pref.getBoolean(String.valueOf(item.itemId), false)) {
            item.container.setVisibility(View.VISIBLE);
            if (item.caption != null) {
                item.caption.setVisibility(View.VISIBLE);
            }

            updateValueText(item);
            updateSwitch(item);
        }

        // Expects dataCache to already hold the 54020 bytes; the decoded mode picks which group to
        // check below.
        byte[] respData = dataCache.get(54020);
        ByteBuffer target = ByteBuffer.wrap(respData);
        target.order(ByteOrder.LITTLE_ENDIAN);
        PtpProperty property = cameraSession.getPropertyDesc(54020);
        int modeVal = property.readInt(target);

        // A mode value outside 0 to 5 checks no row and leaves the AEL frame's enabled state
        // unchanged.
        switch (modeVal) {
            case 0:
                // Modes 0 and 4 have one-row groups, so that row is checked with no value
                // comparison.
                for (int i = 0; i < normalSpeedItems.size(); i++) {
                    SettingItem item1 = normalSpeedItems.get(i);
                    ((RadioButton) item1.valueView).setChecked(true);
                }

                // Every mode except time lapse grays out the AEL frame.
                completeRequest(false);
                break;
            case 1:
                respData = dataCache.get(54050);
                target = ByteBuffer.wrap(respData);
                target.order(ByteOrder.LITTLE_ENDIAN);
                property = cameraSession.getPropertyDesc(54050);
                modeVal = property.readInt(target);
                for (int i = 0; i < speedItems.size(); i++) {
                    SettingItem item1 = speedItems.get(i);
                    if (item1.param == modeVal) {
                        ((RadioButton) item1.valueView).setChecked(true);
                    }
                }
                completeRequest(false);
                break;
            case 2:
                respData = dataCache.get(54051);
                target = ByteBuffer.wrap(respData);
                target.order(ByteOrder.LITTLE_ENDIAN);
                property = cameraSession.getPropertyDesc(54051);
                modeVal = property.readInt(target);
                for (int i = 0; i < loopItems.size(); i++) {
                    SettingItem item1 = loopItems.get(i);
                    if (item1.param == modeVal) {
                        ((RadioButton) item1.valueView).setChecked(true);
                    }
                }
                completeRequest(false);
                break;
            case 3:
                respData = dataCache.get(54052);
                target = ByteBuffer.wrap(respData);
                target.order(ByteOrder.LITTLE_ENDIAN);
                property = cameraSession.getPropertyDesc(54052);
                modeVal = property.readInt(target);
                // Time lapse enables AEL first. For example, cached 54052 value 0x0032 keeps it
                // enabled, while -1 checks the starry-sky row and then disables it again.
                completeRequest(true);
                for (int i = 0; i < timeLapseItems.size(); i++) {
                    SettingItem item1 = timeLapseItems.get(i);
                    if (item1.param == modeVal) {
                        ((RadioButton) item1.valueView).setChecked(true);

                        // 夜空タイムラプスの特殊処理
                        if (modeVal == -1) {
                            completeRequest(false);
                        }
                    }
                }
                break;
            case 4:
                for (int i = 0; i < normalFramerateItems.size(); i++) {
                    SettingItem item1 = normalFramerateItems.get(i);
                    ((RadioButton) item1.valueView).setChecked(true);
                }

                completeRequest(false);
                break;
            case 5:
                respData = dataCache.get(54088);
                target = ByteBuffer.wrap(respData);
                target.order(ByteOrder.LITTLE_ENDIAN);
                property = cameraSession.getPropertyDesc(54088);
                modeVal = property.readInt(target);
                for (int i = 0; i < movieSnapItems.size(); i++) {
                    SettingItem item1 = movieSnapItems.get(i);
                    if (item1.param == modeVal) {
                        ((RadioButton) item1.valueView).setChecked(true);
                    }
                }
                completeRequest(false);
                break;
        }

        /* Receiver set */
        if (receiver == null) {
            receiver = new ResponseReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, mIntentFilter);
        }

    }

    /**
     * Sets the enabled state of the AEL frame and its direct children to slowMode. The switch is
     * dimmed to alpha 0.3 when disabled and shown at 1.0 when enabled.
     */
    private void completeRequest(final boolean slowMode) {
        LinearLayout item = (LinearLayout) findViewById(R.id.AEL_FrameLayout);
        int size = item.getChildCount();
        item.setEnabled(slowMode);
        for (int index = 0; index < size; index++) {
            item.getChildAt(index).setEnabled(slowMode);
        }
        if (slowMode) {
            findViewById(R.id.ael_switch).setAlpha(1.0f);
        } else {
            findViewById(R.id.ael_switch).setAlpha(0.3f);
        }
    }

    /**
     * Uses two lists for one row: the property descriptor from getPropertyDesc and the list from
     * getSupportedProperty. A row appears only if its param is in the descriptor list. It is
     * enabled only if the param is also in the supported list; otherwise it is disabled and loses
     * its click listener.
     */
    private void applyItemAvailability(final SettingItem item) {

        int deviceId = item.itemId;
        PtpProperty property = cameraSession.getPropertyDesc(deviceId);
        PtpProperty property1 = cameraSession.getSupportedProperty(deviceId);

        // With no descriptor, or a dataType other than 2, the row keeps its layout visibility and
        // gets no listener.
        if ((property == null) || (property.dataType != 2)) {
            return;
        }

        int value = 0;
        value = item.param;

        byte[] respData = property.arrayData;
        ByteBuffer target = ByteBuffer.wrap(respData);
        target.order(ByteOrder.LITTLE_ENDIAN);
        byte[] respData1 = null;
        ByteBuffer target1 = null;
        // target1 stays null when the supported list has no arrayData.
        if (property1.arrayData != null) {
            respData1 = property1.arrayData;
            target1 = ByteBuffer.wrap(respData1);
            target1.order(ByteOrder.LITTLE_ENDIAN);
        }


        // Reads the descriptor's arrayCount values in turn, looking for the row's param.
        for (int count = 0, size = property.arrayCount; count < size; count++) {
            int val = property.readInt(target);
            if (value == val) {

                item.container.setVisibility(View.VISIBLE);
                if (item.caption != null) {
                    item.caption.setVisibility(View.VISIBLE);
                }

                // Only clickable rows get the listener, so only they reach onClick.
                if (item.clickable) {
                    item.container.setOnClickListener(this);
                }

                int valIndex = 0;
                // Reuses size: after this loop it holds the supported list's arrayCount, which the
                // test below compares against. The outer loop exits through the break below, so
                // the overwrite does not affect its iteration.
                for (valIndex = 0, size = property1.arrayCount; valIndex < size; valIndex++) {
                    int propVal = property1.readInt(target1);
                    if (val == propVal) {
                        break;
                    }
                }

                int layoutSize = ((LinearLayout) item.container).getChildCount();
                // No match leaves valIndex at the count. For example, param 0x003C with a
                // supported list of 0x0014 and 0x0028 ends at valIndex 2 == size 2, so the row is
                // disabled.
                if (valIndex == size) {
                    item.container.setEnabled(false);
                    for (int index = 0; index < layoutSize; index++) {
                        ((LinearLayout) item.container).getChildAt(index).setEnabled(false);
                    }
                    if (item.clickable) {
                        item.container.setOnClickListener(null);
                    }
                } else {
                    ((LinearLayout) item.container).setEnabled(true);
                    for (int index = 0; index < layoutSize; index++) {
                        ((LinearLayout) item.container).getChildAt(index).setEnabled(true);
                    }
                }

                break;
            }
        }
    }

    /**
     * Unchecks every radio row and hides the AEL switch and its text. The receiver calls it before
     * processNextRequest; the switch reappears when a 4117 result for 54089 arrives.
     */
    protected final void clearAllSelections() {
        for (int list = 0; list < allItemGroups.size(); list++) {
            List<SettingItem> itemList = allItemGroups.get(list);
            for (int index = 0, size = itemList.size(); index < size; index++) {
                SettingItem item = itemList.get(index);
                ((RadioButton) item.valueView).setChecked(false);
            }
            // Runs once per group, which repeats the hide; the end state is the same.
            findViewById(R.id.ael_SwitchText).setVisibility(View.INVISIBLE);
            findViewById(R.id.ael_switch).setVisibility(View.INVISIBLE);
        }
    }

}
