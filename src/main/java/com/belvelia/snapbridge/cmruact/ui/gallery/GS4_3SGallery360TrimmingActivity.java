/*
 * Shows a 360 image, whose file path arrives in the intent, on an OpenGL ES 2 surface through
 * PanoramaRenderer, and lets the user drag, pinch and double-tap to change the view, then save it
 * with the run menu item. onCreate loads a bitmap sized to the device's GL ES version, applies any
 * roll, pitch and field-of-view extras, and builds the scale and gesture detectors that
 * onTouchEvent feeds. A save only sets request fields on the renderer. The renderer then reports
 * back through captureListener, which is this activity, calling onCaptureStart, onCaptureDone or
 * onSaveFailed. The running flag stops a second request until onCaptureDone clears it, and the
 * view angles survive recreation through the instance-state bundle.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.belvelia.snapbridge.cmruact.image.BitmapLoader;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.util.exif.ExifContext;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;
import com.ixsavo.liveview.PanoramaRenderer;

import java.io.File;

public class GS4_3SGallery360TrimmingActivity extends BaseActivity implements View.OnClickListener, PanoramaRenderer.OnPlaybackListener {
    private final String logTag = "GS4_3S";
    private GLSurfaceView mediaView;
    private PanoramaRenderer renderer;
    /**
     * Created on the thread that builds the activity, so posted runnables run there;
     * onCaptureStart and onSaveFailed use it to build their dialogs on that thread.
     */
    public Handler handler36 = new Handler();
    private GestureDetector gestureDetector3;
    private ScaleGestureDetector scaleDetector;
    private String mediaPath;
    private String mediaFileName;
    /**
     * Zero until onCreate sets 1024 by 512; onScroll later replaces these with the surface's real
     * size once it reports a nonzero width.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    ProgressDialog2 progressDialog6 = null;
    private boolean barsHidden=false;
    private ActionBar actionBar = null;

    /**
     * Free bytes on external storage must exceed this before a save is requested; an exact
     * 100,000,000 still counts as too little.
     */
    private static int minFreeSpace = 100000000;  // 100MB

    /**
     * Set when a save is requested and cleared only in onCaptureDone, so repeated run taps during
     * a save are ignored.
     */
    private boolean running = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs4_3s_gallery_trimming_360);

        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.I_4927);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //アクティビティ生成時に渡されたデータを取得
        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("PATH");
        mediaFileName = intent.getStringExtra("NAME");

        // A missing file only shows the dialog; onCreate does not return, so the surface, renderer
        // and detectors below are still set up.
        File targetFile = new File(mediaPath);
        if (!targetFile.exists()) {
            GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
        }
        mediaView = (GLSurfaceView) findViewById(R.id.gs4_3_mediaoView);
        mediaView.setEGLContextClientVersion(2); // OpenGL ES 2

        renderer = new PanoramaRenderer(getApplicationContext(), null);
        renderer.captureListener = this;
        mediaView.setRenderer(renderer);

        try {
            // GL ESのバージョンで読み込むサイズを切り替える
            ActivityManager activityManager =
                    (ActivityManager)getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Chooses the decode size: 4096 by 2048 when the reported GL ES version passes
            // isVersionAtLeast30, otherwise 1024 by 512, both 2:1.
            boolean supportsLargeTexture = PanoramaRenderer.isVersionAtLeast30(
                    activityManager.getDeviceConfigurationInfo().getGlEsVersion());

            Bitmap mediaBitmap = null;
            if (supportsLargeTexture) {
                mediaBitmap = BitmapLoader.getInstance(this).loadBitmap(mediaPath, 4096, 2048);
            } else {
                mediaBitmap = BitmapLoader.getInstance(this).loadBitmap(mediaPath, 1024, 512);
            }
            // Set to 1024 by 512 whichever size was decoded; onScroll treats a width of exactly
            // 1024 as not yet measured.
            viewWidth = 1024;
            viewHeight = 512;
            if (mediaBitmap != null) {
                // A null bitmap leaves the renderer without an image and shows no dialog; any
                // throw in this block shows the warning instead.
                renderer.setImage(mediaBitmap, -1);
            }
        } catch (Throwable e) {
            GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
        }
        // 表示リセットボタン
        findViewById(R.id.gs_viewReset_btn).setOnClickListener(this);
        // 渡された表示角度を反映する
        double value = intent.getDoubleExtra("ANGLE_X", 90.0);
        // Each extra is applied only when it differs from its default, so roll 90, pitch 0 and
        // defaultFov leave the renderer as constructed.
        if (value != 90.0) {
            renderer.roll = value;
        }
        value = intent.getDoubleExtra("ANGLE_Y", 0.0);
        if (value != 0.0) {
            renderer.setPitch(value);
        }
        value = intent.getDoubleExtra("ANGLE_F", PanoramaRenderer.defaultFov);
        if (value != PanoramaRenderer.defaultFov) {
            renderer.setFov(value, 1);
        }

        ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Dividing by the pinch factor narrows the field of view as the fingers spread:
                // fov 60 with factor 1.2 requests 50, and factor 0.8 requests 75.
                renderer.setFov(renderer.fov / detector.getScaleFactor(), 0);
                return true;
            }
        };
        scaleDetector = new ScaleGestureDetector(mediaView.getContext(), onScaleGestureListener);

        GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            // タッチ↓ → 移動 → タッチ↑
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The width is read once the surface has one. For a 1080 by 1920 portrait view the
                // divisor is the width, 1080, so fov 60 and an 18-pixel drag add 60 * 18 / 1080 =
                // 1 degree of roll. A 1920 by 1080 landscape view divides by 1920 / 1.5 = 1280
                // instead.
                if (viewWidth == 0) {
                    viewWidth = 1024;
                    viewHeight = 512;
                } else if (viewWidth == 1024 && 0 != mediaView.getWidth()) {
                    viewWidth = mediaView.getWidth();
                    viewHeight = mediaView.getHeight();
                }
                if (viewWidth != 0) {
                    renderer.roll = renderer.roll + renderer.fov * distanceX / (viewHeight < viewWidth ? viewWidth / 1.5 : viewWidth);
                } else {
                    renderer.roll = renderer.roll + distanceX / 3;
                }
                // At exactly plus or minus 90 pitch, a drag further past that pole skips the pitch
                // update, but the roll change above has already been applied.
                if (renderer.pitch == 90.0 && distanceY < 0) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                } else if (renderer.pitch == -90.0 && distanceY > 0) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                if (viewHeight != 0) {
                    // Dragging down gives a negative distanceY and raises pitch; when setPitch
                    // returns false, the method returns false without calling the superclass.
                    if (!renderer.setPitch(renderer.pitch - renderer.fov * distanceY / (viewWidth < viewHeight ? viewHeight / 1.5 : viewHeight))) {
                        return false;
                    }
                } else {
                    if (!renderer.setPitch(renderer.pitch - distanceY / 2)) {
                        return false;
                    }
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap toggles the action bar and the bottom panel together, and
                // barsHidden records which state is showing.
                if (barsHidden) {
                    barsHidden = false;
                    actionBar.show();
                    findViewById(R.id.parts_bottom).setVisibility(View.VISIBLE);
                } else {
                    barsHidden = true;
                    actionBar.hide();
                    findViewById(R.id.parts_bottom).setVisibility((View.GONE));
                }

                return super.onSingleTapConfirmed(e);
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between doubleTapFov and 0.0. The exact comparison
                // only matches if the angle was set to that constant.
                if (PanoramaRenderer.doubleTapFov == renderer.fov) {
                    renderer.setFov(0.0, 0);
                } else {
                    renderer.setFov(PanoramaRenderer.doubleTapFov, 0);
                }
                return super.onDoubleTap(e);
            }
        };

        gestureDetector3 = new GestureDetector(mediaView.getContext(), onGestureListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // showDisconnectDialog is inherited from BaseActivity and is cleared each time the
        // activity resumes.
        showDisconnectDialog = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener keeps later renderer callbacks from reaching this destroyed
        // activity, and a dialog still showing is dismissed with it.
        renderer.captureListener = null;
        if (progressDialog6 != null && progressDialog6.isShowing()) {
            progressDialog6.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (renderer != null) {
            // onRestoreInstanceState runs after onCreate has applied the intent extras, so these
            // saved angles override the ones passed in.
            outState.putDouble("angle_x", renderer.roll);
            outState.putDouble("angle_y", renderer.pitch);
            outState.putDouble("f_angle", renderer.fov);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && renderer != null) {
            renderer.roll = savedInstanceState.getDouble("angle_x");
            renderer.setPitch(savedInstanceState.getDouble("angle_y"));
            renderer.setFov(savedInstanceState.getDouble("f_angle"), 0);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /** 戻る*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_run:
                // availableBytes is measured on the external storage root, not on the directory
                // that holds mediaPath.
                if (MediaFileUtil.availableBytes(Environment.getExternalStorageDirectory()) <= minFreeSpace) {
                    GalleryDialogs.showInfoDialog(this);
                } else {
                    File targetFile = new File(mediaPath);
                    if (!targetFile.exists()) {
                        GalleryDialogs.showWarningDialog(this, null);
                    } else if (!running) {
                        running = true;
                        // ExifContext is static, shared state, and is given the source path, image
                        // type and a reset before the renderer is asked to capture.
                        ExifContext.setPath(mediaPath);
                        ExifContext.setImageType(2);
                        ExifContext.reset();
                        // The renderer acts on captureRequested by itself; this method only sets
                        // the request fields and returns.
                        renderer.captureRequested = true;
                        renderer.fileName = mediaFileName;
                        renderer.filePath = mediaPath;
                    }
                }
                break;
            default:
                break;
        }
        // Both handled and unhandled items still fall through to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * アクションバーを作成する.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_run_actionbar, menu);
        return true;
    }

    /**
     * Viewにタッチ処理 (Global)
     *
     * @param aMotionEvent MotionEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent aMotionEvent) {
        // Every event goes to the scale detector first; while a pinch is in progress the gesture
        // detector gets nothing, so a pinch does not also pan or tap.
        if (!scaleDetector.onTouchEvent(aMotionEvent)) {
            return false;
        }
        // 移動中ならタッチ処理しない
        if (scaleDetector.isInProgress()) {
            return false;
        }
        gestureDetector3.onTouchEvent(aMotionEvent);
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gs_viewReset_btn) {
            // Reset restores roll 90 and pitch 0, the same defaults onCreate checks, and leaves
            // the field of view unchanged.
            renderer.roll = 90;
            renderer.setPitch(0);
        }
    }

    @Override
    public final void onCaptureDone() {
        // Clearing running lets the next run tap request another save.
        running = false;
        if (progressDialog6 != null) {
            progressDialog6.dismiss();
        }
        if (renderer.lastSaved != null) {
            // transferSettings is shared, so it is locked while the new item is inserted at the
            // front, newest first.
            synchronized (transferSettings) {
                transferSettings.add(0, renderer.lastSaved);
            }
            // Clearing lastSaved keeps the same item from being added twice if this callback fires
            // again.
            renderer.lastSaved = null;
        }
    }

    @Override
    public final void onSaveFailed() {
        // Posting through handler36 builds the dialog on the activity's thread; its listener
        // returns the user to the gallery.
        handler36.post(new Runnable() {
            @Override
            public final void run() {
                GalleryDialogs.showConfirmDialog(GS4_3SGallery360TrimmingActivity.this, GalleryDialogs.createReturnToGalleryListener(GS4_3SGallery360TrimmingActivity.this));
            }
        });
    }

    @Override
    public final void onCaptureStart() {
        // The progress dialog is built on the handler's thread and cannot be cancelled.
        // onCaptureDone dismisses it.
        handler36.post(new Runnable() {
            @Override
            public final void run() {
                progressDialog6 = new ProgressDialog2(GS4_3SGallery360TrimmingActivity.this);
                progressDialog6.setCancelable(false);
                progressDialog6.show();
            }
        });
    }

    @Override
    public final void onSurfaceReady() {
        // nop
    }
}
