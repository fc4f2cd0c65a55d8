/*
 * Plays one media file, named by the NAME and PATH intent extras, on a SurfaceView with play, step
 * and jump-to-tag buttons, two synced seek bars and tag markers drawn over the seek bar. onCreate
 * builds the views and a player. surfaceCreated prepares it, seeks to currentPosition and leaves
 * it paused. onPause releases it and onResume rebuilds it at the saved position. playState,
 * currentPosition and duration are shared by every control path, and the prepared flag gates
 * touch, click and menu input. Timed work goes through uiHandler message codes forwarded to
 * messageHandler, and subclasses fill in hooks such as onActionButton and postNfcTagEvent.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.util.DebugLog;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public abstract class MediaPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener
{

    /**
     * Simple name of the runtime subclass; used as the log tag and passed to the edit fragment as
     * the calling activity.
     */
    public final String tag = getClass().getSimpleName();
    protected MediaPlayer mediaPlayer;
    protected HighlightTagView highlightTagView;
    protected MenuItem actionMenuItem;
    /**
     * Message code for the delayed controls-hide request; scheduleControlsHide posts it and
     * cancelPendingMessages removes it.
     */
    protected final int fixedCode = 11;
    protected MenuItem editMenuItem = null;
    protected View returnButton = null;
    protected View forwardButton = null;
    protected ImageView playPauseButton = null;
    protected View preButton = null;
    protected View nextButton = null;
    protected TextView playBackTimeView = null;
    protected TextView endTimeView = null;
    protected SeekBar seekBar = null;
    protected SeekBar seekBarLine = null;
    protected String mediaPath = null;
    protected String mediaName = null;
    /**
     * 0 after playback starts or resumes, 1 after processNextRequest pauses, 2 after stopPlayback
     * or when updateProgress runs past the end, and -1 until the first of these; onClick and
     * onTouch branch on it.
     */
    protected int playState = -1;
    /**
     * Length in ms, read from the player in preparePlayer and proceedWithLocation; it is the upper
     * clamp for seeks and the value tag positions are scaled against.
     */
    protected int duration = 1;
    /**
     * Position in ms that every seek path writes; it is saved across recreation and sought back to
     * after the player is rebuilt.
     */
    protected int currentPosition = 0;
    protected Handler uiHandler = null;
    Handler messageHandler;
    /**
     * Zero until preparePlayer computes it; seekForward and seekBackward do nothing while it is
     * zero, which also keeps them from dividing by it.
     */
    protected double msPerStep = 0;
    protected boolean returnToCaller = false;
    /**
     * Screen bounds of the top and bottom control bars, captured once by layoutListener and read
     * by toggleControls to tell bar taps from taps on the video.
     */
    protected Rect topBarRect = new Rect();
    protected Rect bottomBarRect = new Rect();
    protected boolean controlsHidden = false;
    /**
     * Set only by preparePlayer on success and read as the input gate; onResume also clears it
     * while no tag markers have been added.
     */
    boolean prepared = false;
    protected boolean restoreOrientation = false;
    protected int lastRotation = 0;
    private boolean startEditOnResume = false;
    private View partsTopView;
    private View partsBottomView;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private View layoutRootView;
    protected ProgressDialog2 progressDialog;
    /**
     * Tag positions in ms, filled by loadHighlightPositions and used for markers and tag
     * navigation.
     */
    protected ArrayList<Integer> loadedPositions = new ArrayList<Integer>();
    /**
     * Saves one file through ImageFileManager as a manual transfer and puts its settings at the
     * front of transferSettings under that list's lock. Only movie and JPEG sizes are stored; any
     * other size returns true without saving. mediaPath must end with a separator because it is
     * concatenated with the name. An IOException returns false.
     */
    private boolean registerMedia(String mediaPath, String mediaName, TransferSettings.ImageSize imageSize) {
        TransferSettings settings = new TransferSettings();
        boolean result = true;
        ImageFileManager mgr = new ImageFileManager();
        mgr.initialize(getApplicationContext());
        settings.imageSize = imageSize;
        settings.lastFileName = mediaName;
        settings.transferMode = TransferSettings.TransferMode.NKL_MANUAL;
        settings.autoTransfer = true;

        try {
            switch (imageSize) {
                case NKL_ORI_MOVE: {
                    result = mgr.saveMovieData(mediaPath + mediaName, settings);
                    synchronized (transferSettings) {
                        transferSettings.add(0, settings);
                    }
                }
                break;
                case NKL_ORI_JPEG: {
                    byte[] byteArray = new byte[1024];
                    FileInputStream fileInputStream = new FileInputStream(mediaPath + mediaName);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        int readCount;
                        while ((readCount = fileInputStream.read(byteArray)) > 0) {
                            outputStream.write(byteArray, 0, readCount);
                        }
                    } finally {
                        outputStream.close();
                        fileInputStream.close();
                    }
                    result = mgr.saveImageData(settings, outputStream.toByteArray());
                    synchronized (transferSettings) {
                        transferSettings.add(0, settings);
                    }
                }
                break;
            }
        } catch (IOException e) {
            DebugLog.logError(tag, "registerDB Failed..." + e.toString());
            result = false;
        }
        return result;
    }
    /**
     * Splits the file into directory and name for registerMedia and adds the trailing separator it
     * needs; /sdcard/DCIM/a.jpg becomes /sdcard/DCIM/ and a.jpg.
     */
    protected final boolean registerFile(File file, TransferSettings.ImageSize kind)
    {
        return registerMedia(file.getParent() + "/", file.getName(), kind);
    }
    /**
     * Completes the pause-seek-resume cycle begun in seekTo: if the state still says playing but
     * the player stopped for the seek, it is started again.
     */
    protected MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public final void onSeekComplete(MediaPlayer mp) {
            if (playState == 0 && mediaPlayer != null && !MediaPlayerActivity.this.isPlayerPlaying()) {
                mediaPlayer.start();
            }
        }
    };
    /**
     * Runs after the first layout pass to record the bars' screen bounds, then unregisters itself
     * so later layouts leave the rects alone; the top bar is optional here, the bottom bar is not.
     */
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
            if (partsTopView != null) {
                MediaPlayerActivity.this.partsTopView.getGlobalVisibleRect(topBarRect);
            }
            MediaPlayerActivity.this.partsBottomView.getGlobalVisibleRect(bottomBarRect);
            layoutRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
    /**
     * Stops addHighlightTags from adding a second set of markers; clearHighlightTags resets it.
     */
    protected boolean highlightsAdded = false;
    abstract boolean postNfcTagEvent();
    /**
     * Starts playback from a prepared player. It refreshes duration, disables the menu items,
     * shows the total time and syncs both seek bars. It also hides the step buttons and posts
     * message 0 so progress updates begin.
     */
    protected void proceedWithLocation() {
        duration = mediaPlayer.getDuration();
        mediaPlayer.start();
        playState = 0;
        playPauseButton.setImageResource(R.drawable.gs_ac_6);
        setForegroundDispatch(false);
        endTimeView.setText(formatTime(duration));
        setProgressBoth(currentPosition);
        setMaxBoth(duration);
        if (forwardButton != null) {
            forwardButton.setVisibility(4);
        }
        if (returnButton != null) {
            returnButton.setVisibility(4);
        }
        uiHandler.sendEmptyMessage(0);
    }
    /**
     * Creates a fresh player with the seek-complete and completion listeners; setupSurface and
     * preparePlayer expect it to exist.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }
    protected void bindMenuItems(Menu menu) {
        actionMenuItem = menu.findItem(R.id.gs_action_btn);
        editMenuItem = menu.findItem(R.id.gs_editMenu_btn);
    }
    /**
     * Zeros only this player's volume; the music stream volume is written back at its current
     * level, so the device volume is unchanged. Errors are printed and ignored.
     */
    protected final void muteAudio() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                        0);
                mediaPlayer.setVolume(0f, 0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Does nothing at or past the end. Otherwise it jumps to the next tag, or to duration when
     * none follows, and never goes below 1 ms. Message 9 is posted 500 ms later, and onTouch
     * removes it on release, so it is delivered only while the button is still held.
     */
    protected void seekToNextTag() {
        if (currentPosition >= duration) return;
        currentPosition = findNextTagPosition();
        if (currentPosition <= 0) currentPosition = 1;
        seekAndUpdate(currentPosition);
        uiHandler.sendEmptyMessageDelayed(9, 500);
    }
    /**
     * Shared by every seek path so the player, both seek bars, the subclass hook and the time
     * label all show the same position.
     */
    protected final void seekAndUpdate(int pos) {
        seekTo(pos);
        setProgressBoth(pos);
        onPositionUpdated(pos);
        playBackTimeView.setText(formatTime(pos));
    }
    /**
     * Top edge of the window's visible display frame; getTopBarBottom adds it to the action bar
     * height.
     */
    private int getStatusBarTop() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top;
    }
    /**
     * Jumps to the last tag before currentPosition, or to 1 ms when none is earlier; message 8
     * follows the same hold-until-release pattern as seekToNextTag.
     */
    void jumpToPreviousTag() {
        currentPosition = findPreviousTagPosition();
        if (currentPosition <= 0) currentPosition = 1;
        seekAndUpdate(currentPosition);
        uiHandler.sendEmptyMessageDelayed(8, 500);
    }
    /**
     * The positive button finishes the activity and the negative one only closes the dialog; the
     * dialog is shown through DialogOrientationLock.
     */
    protected final void showExitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.I_5009);
        builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        builder.setNegativeButton(R.string.I_4718, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        DialogOrientationLock.showLockedDialog(builder, this);
    }
    protected final void toggleControls(MotionEvent une) {
        // Only taps on the top or bottom bars toggle the controls while they are visible
        if (!controlsHidden &&
                (getTopBarBottom() >= une.getY() || bottomBarRect.top <= une.getY())) {
            return;
        }
        // Reaching here means either the controls are hidden, so any tap shows them, or the tap's
        // y lies strictly between getTopBarBottom() and bottomBarRect.top, so it hides them; taps
        // on the bars themselves returned above.
        if (controlsHidden) {
            controlsHidden = false;
            ActionBar act = getActionBar();
            if (act != null) {
                act.show();
            }
            if (partsTopView != null) {
                partsTopView.setVisibility(View.VISIBLE);
            }
            partsBottomView.setVisibility(View.VISIBLE);
            onControlsVisibility(View.VISIBLE);
        } else {
            controlsHidden = true;
            ActionBar act = getActionBar();
            if (act != null) {
                act.hide();
            }
            if (partsTopView != null) {
                partsTopView.setVisibility(View.INVISIBLE);
            }
            partsBottomView.setVisibility(View.INVISIBLE);
            onControlsVisibility(View.INVISIBLE);
        }
    }

    // Element size in bytes for the given type code
    protected static int bitDepthOf(short type)
    {
        int bytes;
        // Several codes share a size, for example 3 and 8 both give 2, and any unlisted code gives
        // 0.
        switch (type) {
            case 1:
            case 2:
            case 7:
                bytes = 1;
                break;
            case 3:
            case 8:
                bytes = 2;
                break;
            case 4:
            case 9:
                bytes = 4;
                break;
            case 5:
            case 10:
                bytes = 8;
                break;
            case 224:
                bytes = 16;
                break;
            default:
                bytes = 0;
                break;
        }
        return bytes;
    }
    /**
     * Enables or disables the action and edit menu items once they are bound; playback start
     * passes false, and the pause, stop and end-of-media paths pass true.
     */
    protected void setForegroundDispatch(boolean enable) {
        if (actionMenuItem != null) {
            actionMenuItem.setEnabled(enable);
        }
        if (editMenuItem != null) {
            editMenuItem.setEnabled(enable);
        }
    }
    /**
     * Hook for the action menu item, reached only after the free-space, file-exists and
     * no-progress-dialog checks in onOptionsItemSelected.
     */
    protected void onActionButton() {

    }
    /**
     * Threshold compared with MediaFileUtil.availableBytes of external storage before the action
     * item runs; subclasses can override it.
     */
    protected int getMinFreeSpace() {
        return 100000000;
    }
    /**
     * Exits directly unless returnToCaller asks for a confirmation dialog first.
     */
    protected void finishOrConfirm() {
        if (returnToCaller) {
            showExitConfirm();
        } else {
            finish();
        }
    }
    /**
     * Steps back by 1000 / msPerStep ms, truncated when added to the int position, and clamps at
     * 0; with msPerStep 30, position 500 becomes 466. Message 5 is posted for the
     * hold-until-release pattern.
     */
    protected void seekBackward() {
        if (msPerStep == 0) {
            return;
        }
        currentPosition -= 1000 / msPerStep;
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        seekAndUpdate(currentPosition);
        uiHandler.sendEmptyMessageDelayed(5, 500);
    }
    /**
     * Steps forward by 1000 / msPerStep ms, clamped to duration; with msPerStep 30, position 500
     * becomes 533. The first check stops it once past the end, and message 6 follows the
     * hold-until-release pattern.
     */
    protected void seekForward() {
        if (currentPosition > duration) {
            return;
        }
        if (msPerStep == 0) {
            return;
        }
        currentPosition += 1000 / msPerStep;
        if (currentPosition > duration) {
            currentPosition = duration;
        }
        seekAndUpdate(currentPosition);
        uiHandler.sendEmptyMessageDelayed(6, 500);
    }
    /**
     * reset returns the player to idle so a data source can be set again. prepare is synchronous
     * on the calling thread. Failures are printed and leave prepared false. The touch, click and
     * menu handlers gate on that flag.
     */
    protected void preparePlayer() {
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(mediaPath);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            // Computed once per activity as the MediaFileUtil value times 1000 over duration; 300
            // and a 10000 ms file give 30, so one step is about 33 ms.
            if (msPerStep == 0) {
                msPerStep = MediaFileUtil.findGimbalIndex(mediaPath) * 1000L / duration;
            }
        } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
            e.printStackTrace();
            prepared = false;
            return;
        }
        // The completion listener is set again after the reset, and markers are placed now that
        // duration is known.
        mediaPlayer.setOnCompletionListener(completionListener);
        addHighlightTags();
        prepared = true;
    }
    /**
     * uiHandler is bound to the calling thread's looper, the main thread when onCreate calls it.
     * It hands every message to messageHandler, so that field must be assigned before the first
     * message.
     */
    protected void createHandler()
    {
        uiHandler = new Handler() {
            public final void handleMessage(Message msg) {
                messageHandler.handleMessage(msg);
            }
        };
    }
    /**
     * Hours appear only when non-zero and are not padded, while minutes and seconds always take
     * two digits: 65000 gives 01:05 and 3725000 gives 1:02:05.
     */
    public static String formatTime(int ms) {
        long hours = TimeUnit.MILLISECONDS.toHours((long)ms);
        long minutes = TimeUnit.MILLISECONDS.toMinutes((long)ms) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds((long)ms) % 60;
        StringBuilder result = new StringBuilder();
        if (hours > 0) {
            result.append(hours + ":");
            result.append((minutes < 10?"0" + minutes:Long.valueOf(minutes)) + ":");
            result.append(seconds < 10?"0" + seconds:Long.valueOf(seconds));
        } else {
            result.append((minutes < 10?"0" + minutes:Long.valueOf(minutes)) + ":");
            result.append(seconds < 10?"0" + seconds:Long.valueOf(seconds));
        }
        return result.toString();
    }
    protected void onUpdateTick() {

    }
    protected void onTimerTick() {

    }
    /**
     * Keeps child 0 of the container and removes every marker view added after it, so
     * addHighlightTags can run again.
     */
    protected void clearHighlightTags() {
        if (highlightsAdded) {
            if (highlightTagView.getChildCount() > 1) {
                highlightTagView.removeViews(1, highlightTagView.getChildCount() - 1);
            }
        }
        highlightsAdded = false;
    }
    protected void onLoaded() {

    }
    /**
     * Without storage permission the list stays as it was. Tags are read from the file and passed
     * through remapListForFile, and an empty result is only logged.
     */
    protected void loadHighlightPositions() {
        if (!hasStoragePermission()) return;
        loadedPositions = MediaFileUtil.readFrameTags(mediaPath);
        loadedPositions = MediaFileUtil.remapListForFile(loadedPositions, mediaPath);
        for (int i = 0; i < loadedPositions.size(); i++) {
            DebugLog.logDebug(tag, "LoadedList [" + i + "]: " + loadedPositions.get(i) + " msec");
        }
        if (loadedPositions.size() == 0) {
            DebugLog.logDebug(tag, "LoadedList is null");
        }
    }
    protected void onCompleted() {

    }

    /**
     * At the end of the media it pauses through processNextRequest, pins the position and both
     * bars to duration, then calls the two subclass hooks.
     */
    protected MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        public final void onCompletion(MediaPlayer mp) {
            processNextRequest();
            currentPosition = duration;
            setProgressBoth(currentPosition);
            playBackTimeView.setText(formatTime(currentPosition));
            onCompleted();
            onLoaded();
        }
    };
    /**
     * Registered on configuration or rotation change, and the work runs later on uiHandler. It
     * rebuilds the markers for the new width, refits the video and rereads the bottom bar bounds.
     * It then unregisters itself, so it runs once per change.
     */
    protected HighlightTagView.OnOrientationChangeListener orientationListener = new HighlightTagView.OnOrientationChangeListener() {
        public final void onOrientationChanged() {
            uiHandler.post(new Runnable() {
                public final void run() {
                    clearHighlightTags();
                    addHighlightTags();
                    resizeVideo();
                    highlightTagView.setOnOrientationChangeListener(null);
                    MediaPlayerActivity.this.partsBottomView.getGlobalVisibleRect(bottomBarRect);
                }

            });
        }
    };
    /**
     * Taken by onClick for any state other than playing or paused, that is -1 or 2.
     */
    protected void startPlayback() {
        proceedWithLocation();
        playState = 0;
    }
    public int getPlayState() {
        return playState;
    }
    /**
     * Looks up the surface once, registers this activity for surface callbacks and refits the
     * video when the player reports it is prepared; mediaPlayer must already exist.
     */
    protected void setupSurface() {
        if (surfaceView == null) {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {

            public final void onPrepared(MediaPlayer mp) {
                resizeVideo();
            }

        });
    }
    /**
     * Fits the video inside the root layout and keeps its aspect ratio. With a 1920x1080 root, a
     * 1440x1080 video stays 1440x1080, while a 3840x1920 video (ratio 2 above 1.78) becomes
     * 1920x960.
     */
    protected void resizeVideo() {
        if (mediaPlayer != null) {
            int surfaceHeight = layoutRootView.getHeight();
            int surfaceWidth = layoutRootView.getWidth();
            float layoutRatio = surfaceWidth / (float) surfaceHeight;
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            float videoRatio = videoWidth / (float) videoHeight;
            if (videoRatio > layoutRatio) {
                surfaceHeight = (int)(surfaceWidth / videoRatio);
            } else {
                surfaceWidth = (int)(surfaceHeight * videoRatio);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = surfaceWidth;
            params.height = surfaceHeight;
            surfaceView.setLayoutParams(params);
        }
    }
    /**
     * Called when a seek bar drag starts. It removes progress message 0 and messages 10 and 11 so
     * they do not fire mid-drag, and does nothing before preparation.
     */
    protected final void cancelPendingMessages() {
        if (!prepared) return;
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(10);
        uiHandler.removeMessages(11);
    }
    /**
     * While the top bar rect is still empty, it falls back to the action bar height plus the
     * visible-frame top; for example, 168 plus 72 gives 240.
     */
    protected final int getTopBarBottom() {
        if (topBarRect.bottom == 0) {
            if (getActionBar() != null) {
                return getActionBar().getHeight() + getStatusBarTop();
            } else {
                return topBarRect.bottom;
            }
        } else {
            return topBarRect.bottom;
        }
    }
    /**
     * Sets the action bar title to mediaName and enables its up button; no permission is checked.
     */
    protected void hasLocationPermission() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mediaName);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (!prepared) return;
        Intent fileIntent = new Intent();
        fileIntent.setType("image/*");
        fileIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The play button cycles: while playing it pauses, while paused it resumes, and any other
        // state calls startPlayback.
        if (v.getId() == R.id.playBack_btn) {
            if (playState == 0) {
                processNextRequest();
            } else if (playState == 1) {
                resumePlayback();
            } else {
                startPlayback();
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Registers the one-shot orientation listener so markers and video size are redone once
        // the tag view reports the change.
        super.onConfigurationChanged(newConfig);
        highlightTagView.setOnOrientationChangeListener(orientationListener);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaName = intent.getStringExtra("NAME");
        mediaPath = intent.getStringExtra("PATH");
        startEditOnResume = intent.getBooleanExtra("YOUTUBE_EDIT", false);
        File file = new File(mediaPath);
        // A missing file only shows a warning dialog; setup continues.
        if (!file.exists()) {
            GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
        }
        hasLocationPermission();
        returnButton = findViewById(R.id.return_btn);
        forwardButton = findViewById(R.id.forward_btn);
        playPauseButton = (ImageView) findViewById(R.id.playBack_btn);
        preButton = findViewById(R.id.pre_btn);
        nextButton = findViewById(R.id.next_btn);
        playPauseButton.setOnClickListener(this);
        preButton.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);
        if (returnButton != null) returnButton.setOnTouchListener(this);
        if (forwardButton != null) forwardButton.setOnTouchListener(this);
        playBackTimeView = (TextView) findViewById(R.id.playBackTime);
        endTimeView = (TextView) findViewById(R.id.endTime);
        highlightTagView = (HighlightTagView) findViewById(R.id.seek_bar_container);
        seekBarLine = (SeekBar) findViewById(R.id.seekBarLine);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        progressDialog = new ProgressDialog2(this);
        // Tag positions are loaded before any layout, and preparePlayer draws the markers later.
        loadHighlightPositions();
        layoutRootView = findViewById(R.id.layout_root);
        layoutRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        partsTopView = findViewById(R.id.parts_top);
        partsBottomView = findViewById(R.id.parts_bottom);
        // The player must exist before setupSurface sets its prepared listener, and messageHandler
        // must be assigned before uiHandler forwards to it.
        initPlayer();
        setupSurface();
        messageHandler = new PlaybackHandler(this);
        createHandler();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.gs_edit_actionbar, menu);
        bindMenuItems(menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pauses through processNextRequest before releasing; after onPause the player is already
        // null and this is skipped.
        if (mediaPlayer != null) {
            processNextRequest();
            mediaPlayer.release();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        DebugLog.logInfo(MediaPlayerActivity.this.tag, "onDestroy");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including home, is ignored until the player has been prepared.
        if (!prepared) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.gs_action_btn: {
                File directory = Environment.getExternalStorageDirectory();
                // The action runs only when external storage has more free space than
                // getMinFreeSpace, the file still exists and no progress dialog is showing.
                boolean spaceAvailable = MediaFileUtil.availableBytes(directory) > getMinFreeSpace();
                if (spaceAvailable) {
                    File file = new File(mediaPath);
                    if (file.exists()) {
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            onActionButton();
                        }
                    } else {
                        GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
                        return super.onOptionsItemSelected(item);
                    }
                } else {
                    GalleryDialogs.showInfoDialog(this);
                }
                return true;
            }

            case R.id.gs_editMenu_btn: {
                completeRequest(false);
                return true;
            }

            case android.R.id.home: {
                // Home is ignored while playing, so playback must be paused first.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    finishOrConfirm();
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);

        }
    }

   @Override
    public void onPause()
    {
        super.onPause();
        if (playState == 0) {
            processNextRequest();
        }
        // The player is released on every pause and rebuilt in onResume, with its listeners
        // detached first; currentPosition keeps the resume point.
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        DebugLog.logInfo(tag, "onPause");
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(10);
    }
    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses the key from onSaveInstanceState, and onResume seeks back to this position.
            currentPosition = savedInstanceState.getInt("CURRENT_POSITION");
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.logInfo(tag, "onresume");
        showDisconnectDialog = false;
        // Undoes the orientation request made in onUserLeaveHint.
        if (restoreOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            restoreOrientation = false;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // A rotation different from lastRotation registers the orientation listener so markers and
        // video size are redone.
        if (lastRotation != rotation) {
            highlightTagView.setOnOrientationChangeListener(orientationListener);
        }
        // If onPause released the player, it is rebuilt, prepared and returned to currentPosition.
        if (mediaPlayer == null) {
            initPlayer();
            preparePlayer();
            if (prepared) {
                seekAndUpdate(currentPosition);
            }
        }
        // While no markers are added, prepared is cleared, so the input handlers stay disabled.
        if (!highlightsAdded) {
            prepared = false;
        }
        // Opens the edit menu with the YouTube flag 500 ms later on the first resume only, because
        // the flag from the YOUTUBE_EDIT extra is then cleared.
        if (startEditOnResume) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public final void run() {
                    completeRequest(true);
                }
            }, 500);
            startEditOnResume = false;
        }
    }
    /**
     * Hook called after toggleControls shows or hides the bars, with VISIBLE or INVISIBLE.
     */
    protected void onControlsVisibility(int visibility) {

    }
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putInt("CURRENT_POSITION",currentPosition);
    }
    @Override
    public boolean onSingleTapUp(MotionEvent une) {
        toggleControls(une);
        return super.onSingleTapUp(une);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logInfo(tag, "onStop");
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!prepared) return true;
        // ACTION_DOWN performs one step or tag jump, and the step buttons act only while not
        // playing; ACTION_UP removes that button's delayed code (6, 5, 8 or 9). Every event is
        // consumed, and all are swallowed before preparation.
        if (event.getAction() == 0) {
            if (v.getId() == R.id.forward_btn) {
                if (playState != 0) {
                    seekForward();
                }
            } else if (v.getId() == R.id.return_btn) {
                    if (playState != 0) {
                        seekBackward();
                    }
            } else if (v.getId() == R.id.pre_btn) {
                jumpToPreviousTag();
            } else if (v.getId() == R.id.next_btn) {
                seekToNextTag();
            }
        }
        if (event.getAction() == 1) {
            if (v.getId() == R.id.forward_btn) {
                uiHandler.removeMessages(6);
            } else if (v.getId() == R.id.return_btn) {
                uiHandler.removeMessages(5);
            } else if (v.getId() == R.id.pre_btn) {
                uiHandler.removeMessages(8);
            } else if (v.getId() == R.id.next_btn) {
                uiHandler.removeMessages(9);
            }
        }
        return true;
    }
    @Override
    public void onUserLeaveHint() {
        // Paired with onResume, which resets the orientation to UNSPECIFIED when this flag is set.
        restoreOrientation = true;
        setRequestedOrientation(14);
        super.onUserLeaveHint();
    }
    /**
     * Called by SeekBarListener for user drags only, and every reported progress value seeks the
     * player.
     */
    protected void onSeekChanged(int progress, boolean fromUser) {
        if (!prepared) return;
        currentPosition = progress;
        seekAndUpdate(currentPosition);
    }
    /**
     * While playing, the player is paused before seeking, and seekCompleteListener starts it again
     * once the seek finishes.
     */
    protected void seekTo(int msec) {
        if (playState == 0) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }
    public final void setReturnToCaller(boolean returnToCaller)
    {
        this.returnToCaller = returnToCaller;
    }
    protected void onPositionUpdated(int pos) {

    }
    /**
     * Returns the first listed tag after currentPosition, or duration when none follows, and
     * raises currentPosition to at least 1. With tags 2000 and 5000, position 3000 gives 5000 and
     * 6000 gives duration; it is the next tag when the list is ascending.
     */
    protected int findNextTagPosition() {
        if (currentPosition <= 1) {
            currentPosition = 1;
        }
        int pos = duration;
        for (Integer position : loadedPositions) {
            if (currentPosition < position) {
                pos = position;
                break;
            }
        }
        return pos;
    }
    /**
     * Scans from the end for the first tag strictly before currentPosition and falls back to 1.
     * With tags 2000 and 5000, position 5000 gives 2000, so pressing at a tag moves to the earlier
     * one.
     */
    protected int findPreviousTagPosition() {
        int size = loadedPositions.size();
        for (int i = 0; i < size; i++) {
            int pos = loadedPositions.get(size - i - 1);
            if (pos < currentPosition) {
                return pos;
            }
        }
        return 1;
    }
    /**
     * Shows the edit menu fragment unless it is already added. It passes the name, path, the
     * subclass flag, tag count, duration, whether this is a VideoPlayerActivity, whether the file
     * has a video track, the caller's tag and the YouTube flag. The tag count comes from
     * readFrameTags filtered by removeFrameIndices, not from loadedPositions, and any exception is
     * only logged.
     */
    protected final void completeRequest(boolean isYouTubeUp) {
        try {
            EditMenuFragment fragment = EditMenuFragment.getInstance();
            if (fragment.isAdded()) {
                return;
            }
            if (fragment != null) {
                fragment.dismiss();
            }
            Bundle args = new Bundle();
            args.putString("extra_media_name", mediaName);
            args.putString("extra_media_path", mediaPath);
            args.putBoolean("extra_edit_flg", postNfcTagEvent());
            ArrayList<Integer> tags = MediaFileUtil.readFrameTags(mediaPath);
            tags = MediaFileUtil.removeFrameIndices(tags, mediaPath);
            args.putInt("extra_highlight_tag_num", tags.size());
            args.putInt("extra_media_duration", duration);
            args.putBoolean("extra_spherical_flg", this instanceof VideoPlayerActivity);
            boolean hasVideo = MediaFileUtil.checkVideoTrack(mediaPath);
            args.putBoolean("extra_trimming_flg", hasVideo);
            args.putString("extra_calling_activity", tag);
            args.putBoolean("extra_youtube_edit_flg", isYouTubeUp);
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "gs3_3m");
        } catch (Exception e) {
            ErrorLog.logStackTrace(MediaPlayerActivity.this.tag, e);
        }
    }
    /**
     * Removing before sending keeps only one pending hide request, so each call restarts the
     * delay.
     */
    protected final void scheduleControlsHide(int delayMs) {
        uiHandler.removeMessages(fixedCode);
        uiHandler.sendEmptyMessageDelayed(fixedCode, delayMs);
    }
    protected void onControlsHideTimeout() {

    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reattaches the stored holder to the player whenever the surface changes.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder)  {
        // Prepares against the new surface, seeks to currentPosition and starts, then a new
        // handler pauses 1 ms later. This leaves the player paused, state 1, at the restored
        // position with the step buttons shown.
        preparePlayer();
        if (!prepared) return;
        seekAndUpdate(currentPosition);
        proceedWithLocation();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public final void run() {
                processNextRequest();
            }
        }, 1);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    protected final boolean isPlayerPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
    protected final void showSaveDialog() {
        GalleryDialogs.showConfirmDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
    }
    // Returns the tag position close enough to pos, or -1 when none is
    protected final int findTagNear(int pos) {
        // Distances start beyond any real gap, so a side with no tag never wins.
        int minVal = duration + 1;
        int minLeft = minVal;
        int minRight = minVal;
        // The snap radius starts at 1/75 of duration, so 75000 ms gives 1000.
        int approximation = duration / 75;
        int minListValue = duration;
        int maxListValue = -1;
        Iterator<Integer> iterator = loadedPositions.iterator();
        while (iterator.hasNext()) {
            int left = iterator.next();
            if (left < minListValue) {
                minListValue = left;
            }
            if (left > maxListValue) {
                maxListValue = left;
            }
        }
        int nearestLeft = 0;
        int nearestRight = duration;
        // Keeps the last tag at or before pos and stops at the first at or after it, which gives
        // the two neighbours when the list is ascending.
        for (Integer left : loadedPositions) {
            if (left <= pos) {
                minLeft = pos - left;
                nearestLeft = left;
            }
            if (left >= pos) {
                nearestRight = left;
                minRight = left - pos;
                break;
            }
        }
        // Near either end the radius is capped at half the gap to 0 or to duration, and it never
        // falls below 1.
        if (nearestRight == minListValue) {
            if (approximation > (minListValue - 0) / 2) {
                approximation = (minListValue - 0) / 2;
            }
        }
        if (nearestLeft == maxListValue) {
            if (approximation > (duration - maxListValue) / 2) {
                approximation = (duration - maxListValue) / 2;
            }
        }
        if (approximation == 0) {
            approximation = 1;
        }
        // Ties go left. With duration 75000 and tags 10000 and 40000, pos 40600 is 600 from the
        // left tag and returns 40000. Pos 39500 is 500 from the right tag and also returns 40000.
        // Pos 20000 returns -1, and an empty list always returns -1.
        if (minLeft - minRight <= 0 && minLeft < approximation) {
            return nearestLeft;
        } else if (minRight - minLeft < 0 && minRight < approximation) {
            return nearestRight;
        } else {
            return -1;
        }
    }
    /**
     * Keeps the seek bar and the line bar on the same range; either may be absent from the layout.
     */
    protected final void setMaxBoth(int duration) {
        if (seekBar != null) seekBar.setMax(duration);
        if (seekBarLine != null) seekBarLine.setMax(duration);
    }
    /**
     * Adds one marker view per tag, centred on its spot along the seek bar track, and all markers
     * share one LayoutParams. With a 1000 px bar, 20 px padding each side and a tag at a quarter
     * of duration, x is 20 + 960 * 0.25 - width / 2. The bar's current width is used, so it must
     * already be laid out.
     */
    protected void addHighlightTags() {
        if (highlightsAdded) return;
        int paddingStart = seekBar.getPaddingStart();
        int paddingEnd = seekBar.getPaddingEnd();
        int availableLength = seekBar.getWidth() - paddingEnd - paddingStart;
        int width = (int) getResources().getDimension(R.dimen.highlight_tag_width);
        int height = (int) getResources().getDimension(R.dimen.highlight_tag_height);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        for (int progress : loadedPositions) {
            View tag = new View(this);
            tag.setBackgroundColor(color);
            tag.setLayoutParams(params);
            tag.setX(paddingStart + availableLength * (progress / (float) duration) - (width / 2));
            highlightTagView.addView(tag);
        }
        highlightsAdded = true;
    }
    protected final void setProgressBoth(int pos) {
        if (seekBar != null) seekBar.setProgress(pos);
        if (seekBarLine != null) seekBarLine.setProgress(pos);
    }
    /**
     * Called when a seek bar drag ends, and it restarts progress message 0 only if playback was
     * running.
     */
    protected void resumePlaybackUpdates() {
        if (!prepared) return;
        if (playState == 0) {
            uiHandler.sendEmptyMessage(0);
        }
    }
    /**
     * Up to duration it refreshes the bars and time, and posts message 0 again after 1000 ms while
     * short of the end, so it stops rescheduling exactly at duration. Past duration it switches to
     * the ended state: state 2, buttons shown, menu enabled and bars pinned to duration.
     */
    protected void updateProgress()
    {
        currentPosition = mediaPlayer.getCurrentPosition();
        if (currentPosition <= duration) {
            setProgressBoth(currentPosition);
            String str = formatTime(currentPosition);
            playBackTimeView.setText(str);
            if (currentPosition < duration) {
                uiHandler.sendEmptyMessageDelayed(0, 1000);
            }
        } else {
            playState = 2;
            onCompleted();
            playPauseButton.setImageResource(R.drawable.gs_ac_5);
            returnButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            setForegroundDispatch(true);
            currentPosition = duration;
            setProgressBoth(currentPosition);
            playBackTimeView.setText(formatTime(currentPosition));
        }
    }
    /**
     * Pauses playback. It cancels messages 0 and 10, enables the menu items and sets state 1, and
     * if the player was running it records and shows the paused position. Player errors while
     * pausing are ignored, and the step buttons are shown again.
     */
    protected void processNextRequest()
    {
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(10);
        setForegroundDispatch(true);
        playState = 1;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    currentPosition = mediaPlayer.getCurrentPosition();
                    setProgressBoth(currentPosition);
                    String str = formatTime(currentPosition);
                    playBackTimeView.setText(str);
                }
            } catch (Exception e) {
            }
            if (returnButton != null) {
                returnButton.setVisibility(View.VISIBLE);
            }
            if (forwardButton != null) {
                forwardButton.setVisibility(View.VISIBLE);
            }
            playPauseButton.setImageResource(R.drawable.gs_ac_5);
        }
    }
    /**
     * After stop the player cannot start until prepared again, so prepare runs at once; state
     * becomes 2 even if prepare fails.
     */
    protected void stopPlayback()
    {
        uiHandler.removeMessages(0);
        setForegroundDispatch(true);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
            } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
                e.printStackTrace();
            }
            playState = 2;
            if (returnButton != null) {
                returnButton.setVisibility(View.VISIBLE);
            }
            if (forwardButton != null) {
                forwardButton.setVisibility(View.VISIBLE);
            }
            playPauseButton.setImageResource(R.drawable.gs_ac_5);
            setForegroundDispatch(true);
        }
    }
    /**
     * Pauses and shows duration on both bars and the label without moving the player or
     * currentPosition.
     */
    protected void resetToEnd() {
        processNextRequest();
        setProgressBoth(duration);
        playBackTimeView.setText(formatTime(duration));
    }
    /**
     * Resumes from the paused position, first rewinding to 0 when at or past the end, then posts
     * progress message 0 and hides the step buttons.
     */
    protected void resumePlayback() {
        if (mediaPlayer != null) {
            if (currentPosition >= duration) {
                currentPosition = 0;
                seekAndUpdate(currentPosition);
            }
            mediaPlayer.start();
            playState = 0;
            playPauseButton.setImageResource(R.drawable.gs_ac_6);
            setForegroundDispatch(false);
            uiHandler.sendEmptyMessage(0);
            if (forwardButton != null) {
                forwardButton.setVisibility(View.INVISIBLE);
            }
            if (returnButton != null) {
                returnButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
