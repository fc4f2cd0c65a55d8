/*
 * Builds a movie settings screen with five camera setting rows, each tied to a numeric property
 * code listed in the same order in deviceIds and items. onCreate builds both lists, onResume calls
 * the inherited processNextRequest, and the hasLocationPermission override chooses one of two
 * resolution item variants from the cached value of code 54053 before calling the base method and
 * registering PtpDataReceiver. Three button rows open sub-screens, while touching either switch
 * shows a loading dialog and enqueues command 4118 for property 54036 or 53418. The receiver waits
 * for the 4118 reply for either switch code, then calls postNfcTagEvent and processNextRequest.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity.SettingItem;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * 動画設定画面(CS3-1)のクラスです。<br>
 */
public class CS3_1RmtRecMovieSettingActivity extends SettingBaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Sent to the resolution screen as extra "BEFOREID_CS42".
     */
    int resolutionSettingValue;
    /**
     * Sent to the recording mode screen as extra "BEFOREID_CS41".
     */
    int movieModeValue;
    /**
     * Sent to the resolution screen as extra "NTSCPAL_CS42" together with resolutionSettingValue.
     */
    int videoSystemValue;

    /**
     * 電子手ブレ補正のON/OFFを設定します。
     *
     * @param on true:On false:Off
     * @return 常にtrue
     */
    private boolean setForegroundDispatch(boolean on) {
        // Nothing in the method changes ret, so the caller always gets true whether or not the
        // command is later accepted.
        boolean ret = true;
        int propCode = 54036;
        int req = 0;
        // The flag becomes a one-byte payload for property 54036, so true sends 1 and false sends
        // 0.
        if (on) {
            req = 1;
        } else {
            req = 0;
        }
        // 4118 = PTP SetDevicePropValue
        cameraSession.enqueueCommand((short) 4118, new int[]{propCode}, new byte[]{(byte)req});
        return ret;
    }

    /**
     * 風切り音低減のON/OFFを設定します。
     *
     * @param on true:On false:Off
     * @return 常にtrue
     */
    private boolean completeRequest(boolean on) {
        // As in setForegroundDispatch, ret stays true, and the payload goes to property 53418
        // instead.
        boolean ret = true;
        int propCode = 53418;
        int req = 0;
        if (on) {
            req = 1;
        } else {
            req = 0;
        }
        // 4118 = PTP SetDevicePropValue
        cameraSession.enqueueCommand((short) 4118, new int[]{propCode}, new byte[]{(byte)req});
        return ret;
    }

    /**
     * 解像度設定項目を更新し、受信レシーバーを登録します。<br>
     */
    @Override
    public final void hasLocationPermission() {
        // 映像信号設定の値に応じて解像度設定の選択肢を切り替える
        if(dataCache.get(deviceIds[2])[0] == 0) {
            // Index 1 is the resolution row, and deviceIds[2] is 54053, the VIDEO_SIGNAL row, so a
            // cached first value of 0 selects RESOLUTION_SIGNAL_DEFAULT and any other value
            // selects RESOLUTION_SIGNAL_OTHER, with the same code and views.
            items.set(1, new SettingItem(53408, 3,SettingIds.RESOLUTION_SIGNAL_DEFAULT,true,
                    findViewById(R.id.resolution_setting_btn),
                    findViewById(R.id.resolution_setting_separator),
                    findViewById(R.id.resolution_setting_val)));

        } else {
            items.set(1, new SettingItem(53408, 3,SettingIds.RESOLUTION_SIGNAL_OTHER,true,
                    findViewById(R.id.resolution_setting_btn),
                    findViewById(R.id.resolution_setting_separator),
                    findViewById(R.id.resolution_setting_val)));
        }
        // The resolution item is replaced before this base call runs.
        super.hasLocationPermission();
        // レシーバー新規登録
        if (receiver == null) {
            // The null check makes repeated calls reuse the first receiver instead of registering
            // another.
            receiver = new PtpDataReceiver();
            IntentFilter recvFilter = new IntentFilter();
            // This action string must match the one onReceive checks.
            recvFilter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, recvFilter);
        }
    }

    /**
     * Lets the switch rows move on only after the camera replies to the property write.
     */
    public final class PtpDataReceiver extends BaseActivity.BleEventReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The base BLE handling runs first for every intent, including ones that are not PTP
            // data.
            super.onReceive(context, intent);
            if("act_service_res_ptp_data".equals(intent.getAction())) {
                int ret = intent.getIntExtra("act_service_key_ret", 0);

                final Transaction transaction = intent.getParcelableExtra("act_service_key_controller_data");
                // An intent with no transaction is dropped without starting the next request.
                if(transaction == null) {
                    return;
                }
                final OperationPacket response = transaction.response;
                // 4118 = PTP SetDevicePropValue
                if (response.code == 4118) {
                    int[] params = response.params;
                    // Only replies for the two switch properties continue the queue here, and
                    // replies for other codes are ignored.
                    if(params[0] == 53418
                            || params[0] == 54036) {
                        // postNfcTagEvent runs before processNextRequest, so it always comes
                        // before the next queued request is started.
                        CS3_1RmtRecMovieSettingActivity.this.postNfcTagEvent();
                        CS3_1RmtRecMovieSettingActivity.this.processNextRequest();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three button rows start a screen, and any other view returns before
        // startActivity is called.
        Intent intent = null;
        int id = v.getId();

        if(id==R.id.movie_mode_btn){
            intent = new Intent(this,CS4_1RmtRecRecModeSettingActivity.class);
            intent.putExtra("BEFOREID_CS41", movieModeValue);
        }
        else if(id == R.id.resolution_setting_btn){
            intent = new Intent(this,CS4_2RmtRecResolutionSettingActivity.class);
            intent.putExtra("BEFOREID_CS42", resolutionSettingValue);
            intent.putExtra("NTSCPAL_CS42", videoSystemValue);
        }
        else if(id == R.id.video_signal_setting_btn){
            // The video signal screen is opened with no extras.
            intent = new Intent(this,CS4_5RmtRecVideoSignalSettingActivity.class);
        }
        else{
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs3_1_rmt_rec_movie_setting);

        final ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4904);

        // hasLocationPermission reads index 2 here, so reordering this array changes which setting
        // controls the resolution choice.
        deviceIds = new int[]{
                54020,
                53408,
                54053,
                54036,
                53418
        };

        // The anonymous subclass fills the list in an instance initializer, and findViewById can
        // find the views because setContentView has already run.
        items = new ArrayList<SettingItem>() {{
            // Rows built with type 3 pass three views, and the two switch rows built with type 4
            // pass a fourth view, the Switch.
            add(new SettingItem(54020, 3,SettingIds.MOVIE_MODE,true,
                    findViewById(R.id.movie_mode_btn),
                    findViewById(R.id.movie_mode_separator),
                    findViewById(R.id.movie_mode_val)));
            add(new SettingItem(53408, 3,SettingIds.RESOLUTION_SIGNAL_DEFAULT,true,
                    findViewById(R.id.resolution_setting_btn),
                    findViewById(R.id.resolution_setting_separator),
                    findViewById(R.id.resolution_setting_val)));
            add(new SettingItem(54053, 3,SettingIds.VIDEO_SIGNAL,true,
                    findViewById(R.id.video_signal_setting_btn),
                    findViewById(R.id.video_signal_setting_separator),
                    findViewById(R.id.video_signal_setting_val)));
            add(new SettingItem(54036, 4,SettingIds.ELECTRONIC_VR,true,
                    findViewById(R.id.electronic_vr_btn),
                    findViewById(R.id.electronic_vr_shape_line),
                    findViewById(R.id.electronic_vr_val),
                    findViewById(R.id.electronic_vr_sw)));
            add(new SettingItem(53418, 4,SettingIds.WIND_NOISE,true,
                    findViewById(R.id.wind_noise_setting),
                    findViewById(R.id.wind_noise_setting_separator),
                    findViewById(R.id.wind_noise_setting_val),
                    findViewById(R.id.wind_noise_setting_sw)));

        }};
        mode = 0;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // After the home case finishes the activity, the item is still passed to the base class.
        switch (item.getItemId()) {
            // アプリケーションアイコン押下時に呼ばれる
            case android.R.id.home:
                // アクティビティ終了
                finish();
                break;
            default:
                break;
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
        // Starts the request queue each time the screen comes back to the foreground.
        processNextRequest();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled, so a touch sends at most one command.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The loading dialog is shown for any touched view that uses this listener, not
                // only the two switches.
                showLoadingDialog();
                // The write uses the state before the switch flips, so a checked wind noise switch
                // calls completeRequest(false) and writes 0 to property 53418.
                if (v.getId() == R.id.wind_noise_setting_sw) {
                    boolean flg = ((Switch)v).isChecked();
                    // 押下時点の状態と逆の値を設定する
                    if (flg) {
                        completeRequest(false);
                    } else {
                        completeRequest(true);
                    }
                } else if(v.getId() == R.id.electronic_vr_sw) {
                    boolean flg = ((Switch)v).isChecked();
                    if (flg) {
                        setForegroundDispatch(false);
                    } else {
                        setForegroundDispatch(true);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event, so the Switch does not toggle itself.
        return true;
    }
}
