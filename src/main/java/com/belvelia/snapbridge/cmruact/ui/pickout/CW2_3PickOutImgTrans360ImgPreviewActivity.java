/*
 * Shows one 360-degree image in a GL panorama view, where the user can pan, pinch-zoom, reset the
 * view, hide the controls, and start a transfer or deletion of that image. onCreate takes the
 * image bytes from the launching intent. It uses a serialized JPEG buffer if one is present.
 * Otherwise it takes an image id, asks the shared reader's controller for the size, and then pulls
 * the bytes in 1 MB chunks. The bytes are downsampled and handed to PanoramaRenderer. Touches pass
 * through a scale detector and a gesture detector, which change the renderer's fov, roll and
 * pitch. FinishHandler reacts to replies, and requestState gates the reply to the command that
 * onSetupComplete sends.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;
import com.ixsavo.liveview.CameraController;
import com.ixsavo.liveview.ChunkedFileWriter;
import com.ixsavo.liveview.PanoramaRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 360画像転送プレビュー画面
 */
public class CW2_3PickOutImgTrans360ImgPreviewActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * タグ
     */
    private static final String TAG = "CW2_3PickOutImg360Img";

    /**
     * 画像インデックス
     */
    private int imageIndex = -1;

    /**
     * 画面幅
     */
    private int viewWidth = 0;

    /**
     * 画面高さ
     */
    private int viewHeight = 0;

    /**
     * 下部のViewGroup
     */
    private View bottomLayout;

    /**
     * ActionBar
     */
    private ActionBar actionBar;

    /**
     * GLSurfaceView
     */
    private GLSurfaceView glView;

    /**
     * ScaleGestureDetector
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * GestureDetector
     */
    private GestureDetector gestureDetector4;

    /**
     * UIを隠すかどうか
     */
    private boolean uiHidden = false;


    /** Renderer */
    private PanoramaRenderer renderer;

    /**
     * Finishハンドラ
     */
    private FinishHandler finishHandler = null;

    /**
     * メッセージハンドラ
     */
    private StatusHandler statusHandler = null;

    /** CameraController instance */
    private CameraController cameraController;

    /**
     * 転送要求の状態（1: 応答待ち）
     */
    private int requestState = 0;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw2_3_pick_out_img_trans360_img_preview);

        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        findViewById(R.id.gs_viewReset_btn).setOnClickListener(this);

        infoText = findViewById(R.id.info);
        bottomLayout = findViewById(R.id.pick_out_parts_bottom_layout);

        glView = findViewById(R.id.videoView);
        // GLSurfaceView requires the OpenGL ES version to be chosen before setRenderer is called,
        // so these two calls must stay in this order.
        glView.setEGLContextClientVersion(2);

        renderer = new PanoramaRenderer(getApplicationContext(), null);
        glView.setRenderer(renderer);

        // Stays null if the intent has no usable image or if any step below throws; the renderer
        // then receives no image.
        Bitmap source = null;

        try {

            getApplicationContext();
            final Intent data = getIntent();

            if (data != null) {
                imageIndex = data.getIntExtra("IMAGE_360_INDEX", -1);
                // hasLocationPermission loads infoShown from preferences, and postNfcTagEvent then
                // applies it to infoText, so the two calls must keep this order.
                if (infoText != null) {
                    infoText.setText(data.getStringExtra("IMAGE_360_INFO"));
                    hasLocationPermission();
                    postNfcTagEvent();
                }
                String s = data.getStringExtra("IMAGE_360_NAME");
                if (s != null) {
                    actionBar.setTitle(s);
                }
                int id = data.getIntExtra("IMAGE_360_ID", 0);
                // An id of 0 (the default when the extra is missing) skips loading entirely.
                if (id != 0) {
                    byte[] data2;
                    ImageBuffer jpeg = (ImageBuffer) getIntent().getSerializableExtra("IMAGE_360_JPEG");
                    // A serialized buffer from the caller is used as-is; the camera is queried
                    // only when that extra is absent.
                    if (jpeg == null) {
                        // 画像情報を取得してファイルサイズを求める
                        ChunkedFileWriter reader = CW1PickOutImgTransActivity.imageReader;
                        int[] params = new int[1];
                        byte[] info = new byte[400];
                        params[0] = id;
                        // The return value is the response length written into info. A negative
                        // value is recorded as size -1.
                        int infoLength = reader.controller.sendCommand((short) 4104, 1, params, info);
                        long size;
                        if (infoLength < 0) {
                            size = -1L;
                        } else {
                            // The response begins with a big-endian header length. It is accepted
                            // only when that length is at least 12, leaves 14 more bytes, and the
                            // second block's length field ends exactly at infoLength. The ints at
                            // offsets 4 and headerLength+4 must also equal 12 and 7. The ints from
                            // offset 12 up to the header end become values. For example,
                            // headerLength 24 yields (24-12)/4 = 3 values, read at offsets 12, 16
                            // and 20.
                            int headerLength = CameraController.readBigEndianInt(info, 0);
                            int[] values;
                            if (headerLength >= 12 && headerLength + 14 <= infoLength
                                    && CameraController.readBigEndianInt(info, headerLength) + headerLength == infoLength
                                    && CameraController.readBigEndianInt(info, 4) == 12
                                    && CameraController.readBigEndianInt(info, headerLength + 4) == 7) {
                                values = new int[(headerLength - 12) / 4];
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = CameraController.readBigEndianInt(info, i * 4 + 12);
                                }
                            } else {
                                values = null;
                            }
                            // Each rejection gets its own negative code (-2, -3, -4). Any size
                            // that is not positive skips the chunk reads and leaves data2 null.
                            // Only values[2] is used as the byte count.
                            if (values == null) {
                                size = -2L;
                            } else if (values[0] != 65537) {
                                size = -3L;
                            } else if ((values[1] & 0xffff) == 12289) {
                                size = -4L;
                            } else {
                                size = values[2];
                            }
                        }
                        if (size > 0L) {
                            // 1MBずつ画像データを読み出す
                            data2 = new byte[(int) size];
                            ChunkedFileWriter chunkReader = CW1PickOutImgTransActivity.imageReader;
                            // The parameters are the image id, the current byte offset, and the
                            // requested chunk length of 1048576.
                            int[] chunkParams = {0, 0, 0};
                            // 1048606 bytes is the largest response accepted below. The payload is
                            // copied from offset 12.
                            byte[] chunk = new byte[1048606];
                            chunkParams[0] = id;
                            chunkParams[1] = 0;
                            chunkParams[2] = 1048576;
                            while (true) {
                                int readLength = chunkReader.controller.sendCommand((short) 4123, 1, chunkParams, chunk);
                                if (readLength < 0) {
                                    break;
                                }
                                if (readLength <= 1048606) {
                                    // wrapPayload returns the payload length. It must be
                                    // non-negative, must fit after the 12-byte head, and must not
                                    // run past the end of data2 from the current offset. Otherwise
                                    // data2 is dropped and nothing is previewed.
                                    int length = ChunkedFileWriter.wrapPayload(readLength, null, chunk);
                                    if (length < 0 || length > chunk.length - 12
                                            || chunkParams[1] < 0 || length > data2.length - chunkParams[1]) {
                                        data2 = null;
                                        break;
                                    }
                                    System.arraycopy(chunk, 12, data2, chunkParams[1], length);
                                    // A full 1048576-byte chunk means more may follow, so the
                                    // offset advances. A shorter chunk ends the loop. For example,
                                    // 2,500,000 bytes are read as two full chunks at offsets 0 and
                                    // 1048576, then 402,848 bytes at offset 2097152.
                                    if (length >= 1048576) {
                                        chunkParams[1] += 1048576;
                                        continue;
                                    }
                                    break;
                                }
                            }
                        } else {
                            data2 = null;
                        }
                    } else {
                        data2 = jpeg.data;
                    }
                    if (data2 != null) {
                        // This is a two-pass decode. The first pass reads only the bounds. The
                        // second pass decodes with a sample size of ceil(outWidth*8/4096). For
                        // example, an outWidth of 1376 gives 11008/4096 = 2.6875, which rounds up
                        // to 3.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                        options.inSampleSize = 8;
                        BitmapFactory.decodeByteArray(data2, 0, data2.length, options);
                        options.inSampleSize = (int) Math.ceil((options.outWidth * 8) / 4096.0);
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        source = BitmapFactory.decodeByteArray(data2, 0, data2.length, options);
                    }
                }
            }

            if (source != null) {
                renderer.setImage(source, 0);
                // Seeds the placeholder size that onScroll swaps for the real view size on the
                // first drag.
                viewWidth = 1024;
                viewHeight = 512;
            }

        } catch (Throwable ignored) {
            // 画像を読み込めない場合はプレビューを表示しない
        }

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public final boolean onScale(ScaleGestureDetector detector) {
                // Dividing by the scale factor narrows fov when the fingers spread. For example,
                // fov 60 with factor 1.2 becomes 50.
                renderer.setFov(renderer.fov / detector.getScaleFactor(), 0);
                return true;
            }

            @Override
            public final boolean onScaleBegin(ScaleGestureDetector detector) {
                return super.onScaleBegin(detector);
            }

            @Override
            public final void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }
        };
        scaleDetector = new ScaleGestureDetector(glView.getContext(), scaleListener);

        GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // On the first scroll, an unknown size becomes the 1024x512 placeholder. The
                // placeholder is then replaced by the glView size once the view has been measured.
                if (viewWidth == 0) {
                    viewWidth = 1024;
                    viewHeight = 512;
                } else if (viewWidth == 1024 && glView.getWidth() != 0) {
                    viewWidth = glView.getWidth();
                    viewHeight = glView.getHeight();
                }
                if (viewWidth != 0) {
                    double maxLength;
                    // The drag distance is scaled by fov over a reference length, which is the
                    // longer side divided by 1.5 in landscape. For example, with width 1500,
                    // maxLength is 1000, so a 100-pixel drag at fov 60 adds 6 to roll.
                    if (viewHeight < viewWidth) {
                        maxLength = viewWidth / 1.5;
                    } else {
                        maxLength = viewWidth;
                    }

                    final double newYaw = renderer.roll + ((renderer.fov * distanceX) / maxLength);
                    renderer.roll = newYaw;
                } else {
                    renderer.roll = renderer.roll + (distanceX / 3.0f);
                }
                double pitch = renderer.pitch;
                // At pitch 90 or -90, a scroll that would push pitch further past that limit skips
                // the pitch update. The super result is still returned.
                if (pitch == 90.0f && distanceY < 0.0f) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                } else if (pitch == -90.0f && distanceY > 0.0f) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                } else {
                    if (viewHeight != 0) {
                        double maxLength;
                        if (viewWidth < viewHeight) {
                            maxLength = viewHeight / 1.5;
                        } else {
                            maxLength = viewHeight;
                        }
                        // If setPitch returns false, onScroll returns false without calling super.
                        if (!renderer.setPitch(renderer.pitch - ((renderer.fov * distanceY) / maxLength))) {
                            return false;
                        }
                    } else if (!renderer.setPitch(renderer.pitch - (distanceY / 2.0f))) {
                        return false;
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            }

            @Override
            public final boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles between PanoramaRenderer.doubleTapFov and 0.0.
                if (renderer.fov == PanoramaRenderer.doubleTapFov) {
                    renderer.setFov(0.0, 0);
                } else {
                    renderer.setFov(PanoramaRenderer.doubleTapFov, 0);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public final boolean onSingleTapConfirmed(MotionEvent e1) {
                // A confirmed single tap toggles the action bar and the bottom controls together.
                // INVISIBLE keeps the bottom layout's space, so the GL view does not resize.
                if (uiHidden) {
                    uiHidden = false;
                    if (actionBar != null) {
                        actionBar.show();
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    uiHidden = true;
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
                return super.onSingleTapConfirmed(e1);
            }
        };
        gestureDetector4 = new GestureDetector(glView.getContext(), listener);

        // finishHandler goes to the base class through setHandler, and statusHandler becomes the
        // camera controller's client handler. Both hold this activity only weakly.
        finishHandler = new FinishHandler(this);

        cameraController = CameraController.getInstance();
        statusHandler = new StatusHandler(this);
        cameraController.clientHandler = statusHandler;

        setHandler(finishHandler);
    }

    @Override
    public final void onSetupComplete() {
        // Runs only when currentRequest is 16, the same number the delete menu item passes to
        // launchDialogActivity. It sends command 4107 with the intent's image id, shows progress,
        // and sets requestState so that FinishHandler accepts the 1001 reply.
        if (currentRequest == 16) {
            final Intent data = getIntent();
            if (data != null) {
                int[] ints = new int[1];
                byte[] readData = new byte[40];
                ints[0] = data.getIntExtra("IMAGE_360_ID", 0);
                super.showTitledProgressDialog(-1, false);
                cameraController.sendCommand((short) 4107, 1, ints, readData);
                requestState = 1;
            }
        }
    }

    /**
     * ボタンクリックイベントリスナー
     * @param v ボタンのview
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gs_viewReset_btn) {
            // The reset restores roll 90 and pitch 0 but leaves fov unchanged.
            renderer.roll = 90.0;
            renderer.setPitch(0.0);
        }
    }

    @Override
    public final void onBleCommand(int cmd) {

        // The storage permission check comes first. Without the permission, dialog 28 is shown and
        // no request below is made.
        if (!hasStoragePermission()) {
            //外部ストレージへの保存権限がないため、ダイアログを表示する
            launchDialogActivity(
                    28,
                    this.getApplicationContext().getString(R.string.AM_6134)
            );
            return;
        }
        int no = 0;
        // 14 is the number the transfer menu item gives launchCommonDialog when there is enough
        // space. cmd 0 requests mode 1. cmd 1 checks the service's connection state: state 4
        // requests mode 0, state 3 opens common dialog 13, and any other state does nothing.
        if (currentRequest == 14) {
            if (cmd == 0) {
                super.showTitledProgressDialog(-1, false);
                requestImage(imageIndex, 1);
            } else if ((cmd == 1) && app.backgroundService != null) {
                try {
                    no = app.backgroundService.getConnectionState();
                } catch (RemoteException e) {
                    ErrorLog.logStackTrace(TAG, e);
                }

                if (4 == no) {
                    super.showTitledProgressDialog(-1, false);
                    requestImage(imageIndex, 0);
                } else if (3 == no) {
                    launchCommonDialog(13);
                }
            }
        }
        // 13 is the dialog opened for connection state 3. It passes a one-element list holding the
        // selected camera entry at imageIndex to requestTransfer.
        if ((currentRequest == 13) && app.backgroundService != null) {
            List pickedImages = new ArrayList<>();
            pickedImages.add(getSelectedCameras().get(imageIndex));
            try {
                app.backgroundService.requestTransfer(pickedImages, 0, true);
            } catch (RemoteException e) {
                ErrorLog.logStackTrace(TAG, e);
            }
        }

    }

    /**
     * 指定インデックスの画像の転送を開始する。
     */
    private void requestImage(int index, int mode) {
        // Forwards the index, the entry at that index, the mode, and the constant 2 to the base
        // class's sendCameraCommand.
        sendCameraCommand(index, getSelectedCameras().get(index), mode, 2);
    }

    /**
     * 全画面情報の表示設定を読み込む。
     */
    private void hasLocationPermission() {
        // The default of 1 means the info text is shown when the preference has never been
        // written.
        infoShown = getIntPrefOr("act_key_full_screen_info_show", 1) == 1;
    }

    private TextView infoText;

    private boolean infoShown;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_camera_fullscreen, menu);
        // findItem returns null when the inflated menu lacks the item. The resulting
        // NullPointerException inside updateInfoIcon is logged instead of crashing.
        updateInfoIcon(menu.findItem(R.id.gs_info_btn));

        return super.onCreateOptionsMenu(menu);
    }

    private void updateInfoIcon(final MenuItem item) {
        try {
            if (infoShown) {
                item.setIcon(R.drawable.gs_7a);
            } else {
                item.setIcon(R.drawable.gs_7b);
            }

        } catch (NullPointerException e) {
            ErrorLog.logStackTrace(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.menu_camera_fullscreen_delete:
                launchDialogActivity(16,
                        getResources().getString(R.string.M_672, 1));
                break;
            case R.id.menu_camera_fullscreen_transfer:
                // 外部ストレージの空き容量（MB）
                String storageState = Environment.getExternalStorageState();
                // Usable bytes are converted to whole MB, and storage not mounted writable counts as 0. For
                // example, 52428800 usable bytes gives 50 MB, which is below 100 and shows the
                // warning.
                long availableMb = "mounted".equals(storageState)
                        ? Environment.getExternalStorageDirectory().getUsableSpace() / 1048576L
                        : 0L;
                // 100 MB or more opens common dialog 14. Less than that shows a warning whose OK
                // button only closes it.
                if (100L <= availableMb) {
                    launchCommonDialog(14);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.I_5010);
                    // OKボタン押下時の処理
                    builder.setPositiveButton(R.string.IDS_COMMON_OK, null);
                    DialogOrientationLock.showLockedDialog(builder, this);
                }
                break;
            case R.id.gs_info_btn:
                // Flips infoShown and persists it to the preference that hasLocationPermission
                // reads. It then reapplies the text visibility and the menu icon.
                if (infoShown) {
                    infoShown = false;
                    putIntPref("act_key_full_screen_info_show", 0);
                } else {
                    infoShown = true;
                    putIntPref("act_key_full_screen_info_show", 1);
                }
                postNfcTagEvent();
                updateInfoIcon(item);
                break;
            default:
                break;
        }
        // Every branch, including home and the dialog launches, still passes the item to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        returnToHome = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads infoShown on each start so the menu icon follows the stored preference. The
        // screen stays on until onStop turns it off.
        hasLocationPermission();
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        setKeepScreenOn(false);
        // When the activity is no longer foreground, it clears the camera cache, returns RESULT_OK
        // with action "finish" to the caller, and closes itself.
        if (!isForeground) {
            clearCameraCache();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("action", "finish");
            setResult(Activity.RESULT_OK, resultIntent);
            this.finish();
        }
    }

    /**
     * Handles request outcomes through a weak reference, so a pending message neither keeps the
     * activity alive nor acts on one that is finishing.
     */
    static final class FinishHandler extends Handler {
        /**
         * アクティビティの弱参照
         */
        private final WeakReference<Activity> activityRef;

        /**
         * コンストラクタ
         * @param activity アクティビティ
         */
        public FinishHandler(final Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            CW2_3PickOutImgTrans360ImgPreviewActivity curActivity =
                    (CW2_3PickOutImgTrans360ImgPreviewActivity) activityRef.get();
            if (curActivity == null || curActivity.isFinishing()) {
                //非同期処理だが、既に消えている場合、処理しない
                return;
            }


            // Message 121 dismisses progress and notifies the background service with null,
            // regardless of requestState.
            if (msg.what == 121) {
                curActivity.dismissProgressDialog();
                try {
                    curActivity.app.backgroundService.notifyCameraUpdated(null);
                } catch (RemoteException e) {
                    ErrorLog.logStackTrace(TAG, e);
                }
                return;
            }
            if ((msg.what == 1001) && (curActivity.requestState == 1)) {
                curActivity.dismissProgressDialog();
                curActivity.requestState = 0;
                int errorCode2 = msg.arg1;
                AlertDialog.Builder builder;
                DialogInterface.OnClickListener listener;
                // arg1 8193 selects message M_815, and any other code selects M_816. Both buttons
                // return action "finish" and close the screen. The dialog cannot be cancelled, so
                // a button press is the only way out.
                if (errorCode2 == 8193) {
                    builder = new AlertDialog.Builder(curActivity).setMessage(R.string.M_815);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface arg0, int arg1) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("action", "finish");
                            curActivity.setResult(Activity.RESULT_OK, resultIntent);
                            curActivity.finish();
                        }
                    };
                } else {
                    builder = new AlertDialog.Builder(curActivity).setMessage(R.string.M_816);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("action", "finish");
                            curActivity.setResult(Activity.RESULT_OK, resultIntent);
                            curActivity.finish();
                        }
                    };
                }
                builder.setPositiveButton(R.string.I_4717, listener);
                builder.setCancelable(false);
                DialogOrientationLock.showLockedDialog(builder, curActivity);
            }
        }
    }

    /**
     * Installed as the camera controller's client handler. It reacts to no message: every what
     * value returns after the activity check.
     */
    static final class StatusHandler extends Handler {
        /**
         * アクティビティの弱参照
         */
        private final WeakReference<Activity> activityRef;

        public StatusHandler(final Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final CW2_3PickOutImgTrans360ImgPreviewActivity curActivity =
                    (CW2_3PickOutImgTrans360ImgPreviewActivity) activityRef.get();
            if (curActivity == null || curActivity.isFinishing()) {
                //非同期処理だが、既に消えている場合、処理しない
                return;
            }

            switch (msg.what) {
                default:
                    return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The scale detector sees every event first. While a pinch is in progress, the gesture
        // detector is skipped, so pinching does not also pan or tap.
        boolean ret = scaleDetector.onTouchEvent(event);
        if (ret) {
            if (scaleDetector.isInProgress()) {
                return super.onTouchEvent(event);
            }
            ret = gestureDetector4.onTouchEvent(event);
            if (ret) {
                return super.onTouchEvent(event);
            }
        }
        return ret;
    }


    /**
     * 情報テキストの表示状態を設定に合わせる。
     */
    private void postNfcTagEvent() {
        // INVISIBLE keeps the text's layout space, so toggling the info text does not shift the
        // other views.
        if (infoText != null) {
            infoText.setVisibility(infoShown ? View.VISIBLE : View.INVISIBLE);
            infoText.requestLayout();
        }
    }
}
