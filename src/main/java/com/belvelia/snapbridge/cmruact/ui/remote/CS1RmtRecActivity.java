package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;
import com.ixsavo.liveview.CameraController;

import java.nio.ByteBuffer;

/**
 * Remote shooting, opened by CameraTopActivity once the camera's Wi-Fi session is open. It shows
 * the camera's live view (PTP 0x9201 starts it, each 0x9203 answer carries a frame: a 384-byte
 * big-endian header with the JPEG length at offset 4, then the JPEG) and the shutter button
 * releases (0x9207); a busy camera is told with dialog 19. The commands go one at a time through
 * CameraController; each answer's end (what -1) sends the next. While the screen is shown the
 * service is in camera mode 1, so it receives the pictures taken when "Send to smartphone" is on.
 * The settings button opens CS2_1RmtRecSettingActivity with its remote controls ("is_rmt_activity").
 */
public class CS1RmtRecActivity extends BaseActivity implements View.OnClickListener {
    private static final short START_LIVE_VIEW = (short) 0x9201;
    private static final short END_LIVE_VIEW = (short) 0x9202;
    private static final short LIVE_VIEW_IMAGE = (short) 0x9203;
    private static final short RELEASE = (short) 0x9207;
    private CameraController camera;
    private boolean liveView = false;
    private boolean releaseRequested = false;
    private short sent = 0;

    private final Handler replies = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == LIVE_VIEW_IMAGE && msg.obj instanceof byte[]) {
                showFrame((byte[]) msg.obj);
            } else if (msg.what == -1) {
                if (sent == RELEASE && msg.arg1 == 0x2019) {
                    launchCommonDialog(19);
                }
                sent = 0;
                next();
            }
        }
    };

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
        camera = CameraController.getInstance();
        camera.clientHandler = replies;
        liveView = true;
        setCameraMode(1);
        send(START_LIVE_VIEW, null);
    }

    @Override
    public void onPause() {
        liveView = false;
        camera.sendCommand(END_LIVE_VIEW, 1, null, null);
        if (camera.clientHandler == replies) {
            camera.clientHandler = null;
        }
        sent = 0;
        setCameraMode(0);
        super.onPause();
    }

    private void setCameraMode(final int mode) {
        try {
            if (app.backgroundService != null) {
                app.backgroundService.setCameraMode(mode);
            }
        } catch (RemoteException e) {
            Log.e("CS1RmtRecActivity", "setCameraMode " + mode + " failed", e);
        }
    }

    /** The next command once the camera answered the last one: a release asked for, else a frame. */
    private void next() {
        if (releaseRequested) {
            releaseRequested = false;
            send(RELEASE, new int[]{0xFFFFFFFF, 0});
        } else if (liveView) {
            replies.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (liveView && sent == 0) {
                        send(LIVE_VIEW_IMAGE, null);
                    }
                }
            }, 100L);
        }
    }

    private void send(final short code, final int[] params) {
        if (sent == 0 && camera != null && camera.sendCommand(code, 1, params, null) == 0) {
            sent = code;
        }
    }

    private void showFrame(final byte[] data) {
        if (data.length <= 384) {
            return;
        }
        final int length = Math.min(ByteBuffer.wrap(data).getInt(4), data.length - 384);
        final Bitmap frame = BitmapFactory.decodeByteArray(data, 384, length);
        if (frame != null) {
            ((ImageView) findViewById(R.id.rmt_rec_live_view)).setImageBitmap(frame);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.rmt_rec_shutter) {
            releaseRequested = true;
            if (sent == 0) {
                next();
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
