/*
 * Lets the user pick one of two camera types before pairing, then starts the next pairing screen
 * for that choice. A tap first asks for location permission. If hasPendingRequests() reports true,
 * the choice is parked in selectedCamera instead of navigating. onStart asks to turn Bluetooth on
 * when it is off, and that request's callback either carries out the parked choice or drops it.
 * The caller extra received by this screen is forwarded to whichever screen comes next.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.sb360170.R;

/* ========================================
 * 接続構成：カメラ選択画面
 * ======================================== */
public class PairingCameraSelectActivity extends NkLBackgroundServiceNotifyActivity {
    // 確認処理中に選択されたカメラ（遷移待ち）
    PairingCameraType selectedCamera = PairingCameraType.UNKNOWN_CAMERA;

    /**
     * The back key and the home button both use this, so both close with the same vertical
     * animation, applied right after finish() so it governs this close.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.act_vertical_enter_anim, R.anim.act_vertical_close_anim);
    }

    @Override
    public final void onReady() {
        super.onReady();
        // Do nothing here so far.
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_pairing_camera_select);

        // Setup ActionBar
        final ActionBar ab = this.getActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.com_1);
            this.setupActionBarTitle();
        }

        // KeyMission 360
        final View v360 = findViewById(R.id.pairing_camera_select_360);
        if (v360 instanceof FrameLayout) {
            final FrameLayout fl360 = (FrameLayout)v360;
            fl360.setOnClickListener(new View.OnClickListener() {
                public final void onClick(final View v) {
                    requestLocationPermission(new BaseActivity.ResultCallback() {
                        @Override
                        public final void onSuccess() {
                            // When a request is still outstanding, the choice is only remembered,
                            // and the Bluetooth callback in onStart navigates with it later.
                            if(hasPendingRequests()){
                                selectedCamera = PairingCameraType.KEYMISSION_360;
                            }else {
                                PairingCameraSelectActivity.this.selectCamera(PairingCameraType.KEYMISSION_360);
                            }
                        }

                        // A denied permission leaves selectedCamera unchanged and keeps the user
                        // on this screen.
                        @Override
                        public final void onFailure() {

                        }
                    });
                }
            });
        }

        // KeyMission 170
        final View v170 = this.findViewById(R.id.pairing_camera_select_170);
        if (v170 instanceof FrameLayout) {
            final FrameLayout fl170 = (FrameLayout)v170;
            fl170.setOnClickListener(new View.OnClickListener() {
                public final void onClick(final View v) {
                    requestLocationPermission(new BaseActivity.ResultCallback() {
                        @Override
                        public final void onSuccess() {
                            // This is the same deferral as the other tile, but with the 170 type.
                            if(hasPendingRequests()){
                                selectedCamera = PairingCameraType.KEYMISSION_170;
                            }
                            else {
                                PairingCameraSelectActivity.this.selectCamera(PairingCameraType.KEYMISSION_170);
                            }
                        }

                        @Override
                        public final void onFailure() {

                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finishWithAnimation();
                // Returning false after finishing reports the key as not handled and skips
                // super.onKeyUp.
                return false;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finishWithAnimation();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * It is called when the activity has become visible.
     * */
    @Override
    public void onStart() {
        super.onStart();
        // Bluetooth is only requested when it is off.
        if(!isBluetoothEnabled()){
            // Both outcomes leave selectedCamera at UNKNOWN_CAMERA, so a parked choice is used at
            // most once.
            requestBluetoothEnable(new BaseActivity.ResultCallback() {
                @Override
                public final void onSuccess() {

                    // UNKNOWN_CAMERA means nothing was parked, for example because the tap came
                    // with no pending request and already navigated.
                    if(selectedCamera != PairingCameraType.UNKNOWN_CAMERA) {
                        PairingCameraSelectActivity.this.selectCamera(selectedCamera);
                        // The reset comes after navigating so that a later successful Bluetooth
                        // request does not repeat this choice.
                        selectedCamera = PairingCameraType.UNKNOWN_CAMERA;
                    }
                }

                @Override
                public final void onFailure() {
                    selectedCamera = PairingCameraType.UNKNOWN_CAMERA;
                }
            });
        }
    }

    /*
     * Start an activity according to selected camera.
     * */
    private void selectCamera(PairingCameraType cameraType) {
        final Intent intent;

        // This may be null when the screen was started without the extra, and it is still
        // forwarded as is.
        String calledActivity = getIntent().getStringExtra("PairingCalledActivity");

        // Only the 360 type goes through the power-off guide. UNKNOWN_CAMERA and the 170 type go
        // straight to the camera menu; for example, KEYMISSION_170 sends model code 2 to
        // PairingCameraMenuActivity.
        if (PairingCameraType.KEYMISSION_360 == cameraType) {
            intent = new Intent(this, PairingPowerOffGuideActivity.class);
        } else {
            intent = new Intent(this, PairingCameraMenuActivity.class);
        }
        intent.putExtra("PairingSelectedCamera", cameraType
                .modelCode);
        intent.putExtra("PairingCalledActivity", calledActivity);

        this.startActivity(intent);
        overridePendingTransition(R.anim.act_open_enter_anim, R.anim.act_open_exit_anim);
    }
}
