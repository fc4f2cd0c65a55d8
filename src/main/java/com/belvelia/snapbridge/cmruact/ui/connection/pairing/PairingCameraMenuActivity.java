/*
 * Shows pairing guidance for the camera model passed in the intent: a looping video sized to the
 * screen width and one or two explanation texts, with KeyMission 360 getting its own video source
 * and texts. The inherited camera search is enabled in onStart. When onCameraListUpdated gets a
 * non-empty list, it records that a name exists and ends the search. onConnectPrepared then opens
 * PairingCameraNameActivity, forwarding the selected model and the caller's name. Back and home
 * finish this screen with the close animation, and playback position and keep-screen-on are saved
 * and restored across pause and resume.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvelia.snapbridge.cmruact.ui.common.NkLConnectCameraActivity;
import com.belvelia.snapbridge.cmruact.util.ResourceUris;
import com.belvelia.snapbridge.sb360170.R;

import java.util.List;
import java.util.Locale;

/**
 * カメラ登録説明画面
 */

public class PairingCameraMenuActivity extends NkLConnectCameraActivity {
    /**
     * Null when the layout's guidance view is not a VideoView; every playback step checks for
     * that.
     */
    VideoView pairingVideo;
    /**
     * Model code from the intent, kept so onConnectPrepared can forward it.
     */
    private int selectedCamera = 0;
    /**
     * Set only by onCameraListUpdated and reset at the end of onCreate; onConnectPrepared does
     * nothing while it is false.
     */
    private boolean hasCameraName = false;
    /**
     * Playback position saved in onPause and sought to in onResume.
     */
    private int videoPosition = 0;


    /**
     * カメラ名の有効/無効を制御する。
     * @param list
     */
    @Override
    public final void onCameraListUpdated(List<String> list) {
        // An empty list leaves the flag and the search unchanged.
        if (list.size() > 0) {
            hasCameraName = true;
            endCameraSearch();
        }
    }

    /**
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only request code 27 with RESULT_OK restarts the search through
            // maybeStartCameraSearch; other results are ignored here.
            case 27:
                if (resultCode == Activity.RESULT_OK) {
                    maybeStartCameraSearch();
                }
                break;
            default:
                break;
        }
    }

    /**
     * カメラ登録説明画面を表示する。
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pairing_camera_menu);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setupActionBarTitle();
        }

        //カメライメージ
        int selectedCamera = getIntent().getIntExtra(
                "PairingSelectedCamera",
                PairingCameraType.UNKNOWN_CAMERA.modelCode);
        // The local value is copied to the field for later use by onConnectPrepared.
        this.selectedCamera = selectedCamera;
        final View dataView = findViewById(R.id.pairing_guidance_data);
        if (dataView != null && dataView instanceof VideoView) {
            pairingVideo = (VideoView) dataView;
            String filePath = getVideoPath(selectedCamera);
            MediaMetadataRetriever metaData = null;
            // These defaults apply when the file's metadata gives no width or height.
            int defaultWidth = 640;
            int defaultHeight = 408;
            int w = 0, h = 0;
            metaData = new MediaMetadataRetriever();
            // The file is opened only to read its size. An IllegalArgumentException or
            // SecurityException leaves w and h at 0, and the retriever is released in finally
            // either way.
            try {
                metaData.setDataSource(this, Uri.parse(filePath));
                String strW = metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (strW != null) {
                    w = Integer.parseInt(strW);
                }
                String strH = metaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (strH != null) {
                    h = Integer.parseInt(strH);
                }
            } catch (IllegalArgumentException e) {
                new StringBuilder().append("IllegalArgumentException file[").append(filePath).append("] ").append(e.getMessage());
            } catch (SecurityException e) {
                new StringBuilder().append("SecurityException file[").append(filePath).append("] ").append(e.getMessage());
            } finally {
                try {
                    metaData.release();
                } catch (Exception e) {
                    new StringBuilder().append("release failed file[").append(filePath).append("] ").append(e.getMessage());
                }
            }
            // A zero from a missing key or a failed read is replaced by the default, which also
            // keeps w from being 0 in the division below.
            if (w == 0) {
                w = defaultWidth;
            }
            if (h == 0) {
                h = defaultHeight;
            }

            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point sizePoint = new Point();
            display.getRealSize(sizePoint);
            // Height is scaled to keep the aspect ratio at full screen width, multiplying before
            // the integer division; a 640 by 408 video on a 1080-pixel-wide screen gets 408 * 1080
            // / 640 = 688 pixels.
            final int dispH = h * sizePoint.x / w;

            //setdisplaySize
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    sizePoint.x, dispH);
            pairingVideo.setLayoutParams(layoutParams);
            // The path is computed again from the same model, so it matches the one measured
            // above.
            pairingVideo.setVideoPath(getVideoPath(selectedCamera));
            // Seeking to 0 and starting again on completion makes the guidance loop.
            pairingVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mp) {
                    pairingVideo.seekTo(0);
                    pairingVideo.start();
                }
            });
            // Playback starts here; onResume then seeks and starts only when the video is not
            // already playing.
            pairingVideo.seekTo(0);
            pairingVideo.start();
            dataView.invalidate();
        } else {
            pairingVideo = null;
        }

        //メイン説明分(KeyMissionのみ表示)
        int messageMainId;
        // KeyMission 360 shows main text AM_6052 with sub text AM_6050. Every other model hides
        // the main text view and uses AM_6051 as sub text.
        if (selectedCamera == PairingCameraType.KEYMISSION_360.modelCode) {
            setTextFromResource(R.id.pairing_menu_textMain, R.string.AM_6052);
            messageMainId = R.string.AM_6050;
        } else {
            View textView = findViewById(R.id.pairing_menu_textMain);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            messageMainId = R.string.AM_6051;
        }
        //サブ説明
        setTextFromResource(R.id.pairing_menu_textSub, messageMainId);

        // Cleared last, so this instance waits for a fresh camera list before onConnectPrepared
        // acts.
        hasCameraName = false;
    }

    /**
     * 離される。
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean Result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //UI上の戻るアクション
                startCameraSearch();
                break;

            default:
                Result = super.onKeyUp(keyCode, event);
                break;
        }
        return Result;
    }

    /**
     * アクションバーのアイテムが選択されるたびに呼ばれる。
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // 戻るタップ
            case android.R.id.home:
                // Home takes the same path as the back key but reports the item as handled.
                startCameraSearch();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 一時停止。
     *
     */
    @Override
    public void onPause() {
        super.onPause();

        // The position is read after pausing, so onResume continues from where playback stopped.
        if (pairingVideo != null) {
            pairingVideo.pause();
            videoPosition = pairingVideo.getCurrentPosition();
        }

        // Keep-screen-on is off while paused and turned back on in onResume.
        setKeepScreenOn(false);
    }

    /**
     * 再開。
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pairingVideo != null) {
            if (!pairingVideo.isPlaying()) {
                pairingVideo.seekTo(videoPosition);
                pairingVideo.start();
            }
        }

        setKeepScreenOn(true);
    }

    /**
     * 起動。
     */
    @Override
    public void onStart() {
        // Set before super.onStart(), so the flag is already true when the superclass start
        // handling runs.
        searchEnabled = true;

        super.onStart();
    }

    /**
     *
     */
    @Override
    public final void onConnectPrepared() {
        // Nothing happens until a non-empty camera list has been seen since onCreate.
        if (hasCameraName) {
            Intent intent = new Intent(this, PairingCameraNameActivity.class);
            intent.putExtra("PairingSelectedCamera", selectedCamera);
            // The caller's name is passed on so PairingCameraNameActivity can later choose which
            // screen to return to.
            intent.putExtra("PairingCalledActivity", getIntent().getStringExtra("PairingCalledActivity"));
            startActivity(intent);
            overridePendingTransition(R.anim.act_open_enter_anim, R.anim.act_open_exit_anim);
        }
    }

    /**
     * テキストを設定する。
     *
     * @param viewId
     * @param text
     */
    private void setTextViewText(int viewId, String text) {
        final View textView = findViewById(viewId);
        // The text is set only when the view exists, is a TextView and the string is not null;
        // otherwise the view is left unchanged.
        if (textView != null && textView instanceof TextView && text != null) {
            ((TextView) textView).setText(text);
        } else {
            String.format(
                    Locale.getDefault(),
                    "textView(%d) is null or text is null or invalid",
                    viewId);
        }
    }

    /**
     * ビデオのパスを取得する。
     *
     * @param cameraType
     * @return
     */
    private String getVideoPath(int cameraType) {
        // KeyMission 360 uses the default resource URI, and every other model uses the localized
        // one.
        if (cameraType == PairingCameraType.KEYMISSION_360.modelCode) {
            return ResourceUris.getDefaultResourceUri(this);
        }
        return ResourceUris.getLocalizedResourceUri(this);
    }

    /**
     *
     * @param targetViewId
     * @param stringId
     */
    private void setTextFromResource(int targetViewId, int stringId) {
        setTextViewText(targetViewId, getString(stringId));
    }

    /**
     * 画面を閉じる。
     *
     */
    private void startCameraSearch() {
        finish();
        overridePendingTransition(R.anim.act_close_enter_anim, R.anim.act_close_exit_anim);
    }
}
