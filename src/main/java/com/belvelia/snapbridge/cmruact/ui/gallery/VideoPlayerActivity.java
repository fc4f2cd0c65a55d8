/*
 * Plays a local 360-degree video: a MediaPlayer decodes mediaPath and a PanoramaRenderer draws its
 * frames into a GL view. Pinch and double tap change the renderer's fov, and dragging changes its
 * roll and pitch. onCreate builds the player and renderer and wires their callbacks; the
 * renderer's ready callback runs initPlayer, and its surface-ready callback seeks to show a frame.
 * onPause releases the player and onResume builds and prepares a new one, so mediaPlayer is null
 * between them. playState is 0 after starting, 1 after pausing, and 2 after stopping or reaching
 * the end.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.ixsavo.liveview.PanoramaRenderer;
import com.belvelia.snapbridge.cmruact.rec.glutils.VideoGLView;
import com.belvelia.snapbridge.cmruact.util.DebugLog;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.IOException;

public abstract class VideoPlayerActivity extends MediaPlayerActivity implements View.OnClickListener, View.OnTouchListener {
    PanoramaRenderer renderer;
    protected VideoGLView glView;
    protected ImageView resetButton;
    /**
     * Bundle keys under which onSaveInstanceState stores the renderer's roll and pitch for
     * onRestoreInstanceState.
     */
    private final String angleXKey = "VIDEO_ANGLE_X";
    private final String angleYKey = "VIDEO_ANGLE_Y";
    /**
     * Size of glView, read on the first scroll. 0 means not yet measured, and onScroll then uses
     * its fixed-divisor fallback.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Set in onPause, and cleared in onResume only when restoreOrientation is set and
     * highlightsAdded is not. While it is true, onTimerTick does nothing.
     */
    protected boolean paused = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Created with the activity on the main thread, so renderer callbacks can post player work
     * back to that thread.
     */
    private Handler mainHandler = new Handler();
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            DebugLog.logDebug("PinchGesture", "onScale : " + detector.getScaleFactor());
            // Dividing by the pinch factor narrows fov when the fingers spread. For example, 80 /
            // 1.25 = 64, which zooms in, while a pinch factor of 0.8 gives 100.
            renderer.setFov(renderer.fov / detector.getScaleFactor(), 0);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            DebugLog.logDebug("PinchGesture", "onScaleBegin : " + detector.getScaleFactor());
            // The base class returns true, so the detector keeps delivering onScale for this
            // pinch.
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            DebugLog.logDebug("PinchGesture", "onScaleEnd : " + detector.getScaleFactor());
            super.onScaleEnd(detector);
        }
    };
    GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double tap switches between doubleTapFov and 0. Any other fov value goes to
                    // doubleTapFov.
                    renderer.setFov(renderer.fov == PanoramaRenderer.doubleTapFov ? 0d : PanoramaRenderer.doubleTapFov, 0);
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    DebugLog.logDebug("SimpleGesture", "onSingleTap: ");
                    // Runs only after the double-tap timeout has passed, so a double tap changes
                    // fov without also toggling the controls.
                    VideoPlayerActivity.super.toggleControls(e);
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    DebugLog.logDebug("SimpleGesture", "onFling : " + velocityX + ":" + velocityY);
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    DebugLog.logDebug("SimpleGesture", "onScroll : " + distanceX + ":" + distanceY);

                    if (viewWidth == 0) {
                        viewWidth = glView.getWidth();
                        viewHeight = glView.getHeight();
                    }

                    double facX;
                    if (viewWidth != 0) {
                        // Roll moves by fov times the drag taken as a fraction of the view, using
                        // two thirds of the width when the view is landscape. For example, fov 90,
                        // a 1920x1080 view and a 32 px drag give 90 * 32 / 1280 = 2.25.
                        facX = renderer.fov * distanceX / (viewHeight < viewWidth ? viewWidth / 1.5 : viewWidth);
                        renderer.roll += facX;
                    } else {
                        // Before glView has a measured size, a third of the pixel distance is used
                        // instead.
                        facX = distanceX / 3f;
                        renderer.roll += facX;
                    }

                    // At the +90 or -90 pitch limit, a drag that would push further leaves pitch
                    // unchanged, but the roll change above has already been applied.
                    if (renderer.pitch == 90d && distanceY < 0) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    } else if (renderer.pitch == -90d && distanceY > 0) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }

                    if (viewHeight != 0) {
                        // Same scaling vertically, using two thirds of the height in portrait. A
                        // false return from setPitch makes the scroll report unhandled.
                        double facY = renderer.fov * distanceY / (viewWidth < viewHeight ? viewHeight / 1.5 : viewHeight);
                        if (!renderer.setPitch(renderer.pitch - facY)) {
                            return false;
                        }
                    } else if (!renderer.setPitch(renderer.pitch - distanceY / 2f)) {
                        return false;
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            };

    private void initPlayer() {
        if (mediaPlayer != null) {
            if (msPerStep == 0) {
                // Computed only while it is 0: 1000 times findGimbalIndex for the file, divided by
                // the duration in ms with integer truncation. For example, 300 and 10000 ms give
                // 30. A result that truncates to 0 is recomputed on the next call.
                msPerStep = (1000L * MediaFileUtil.findGimbalIndex(mediaPath)) / mediaPlayer.getDuration();
            }
            duration = mediaPlayer.getDuration();
            uiHandler.sendEmptyMessage(7);
        }
    }

    @Override
    protected void onUpdateTick() {
        if (hasStoragePermission()) {
            if (renderer != null) {
                // A nonzero renderer.playbackState fills in the end time. While it is still 0, the
                // same message 4 that onCreate posts is sent again after 200 ms.
                if (renderer.playbackState != 0) {
                    endTimeView.setText(formatTime(duration));
                } else {
                    // Renderer not ready yet, check again shortly
                    uiHandler.sendEmptyMessageDelayed(4, 200L);
                }
            }
        }
    }

    @Override
    protected void onCompleted() {}

    @Override
    public final void startPlayback() {
        // Requires a non-null mediaPlayer, because proceedWithLocation uses it directly, and it is
        // null between onPause and onResume.
        proceedWithLocation();
        if (renderer != null) {
            renderer.playbackState = 0L;
        }
        playState = 0;
    }

    @Override
    public final int getPlayState() {
        return this.playState;
    }

    @Override
    protected final void setupSurface() { }

    @Override
    protected final void resizeVideo() { }

    @Override
    protected void updateProgress() {
        currentPosition = mediaPlayer.getCurrentPosition();
        // Before the end, this refreshes the seek bars and clock and schedules message 0 again in
        // one second.
        if (currentPosition < duration) {
            if (currentPosition > duration) {
                currentPosition = duration;
            }
            setProgressBoth(currentPosition);
            playBackTimeView.setText(formatTime(currentPosition));
            uiHandler.sendEmptyMessageDelayed(0, 1000L);
        } else if (currentPosition != 0) {
            if (currentPosition >= duration) {
                playState = 2;
                onCompleted();
                playPauseButton.setImageResource(R.drawable.gs_ac_5);
                if (returnButton != null) {
                    returnButton.setVisibility(View.VISIBLE);
                }
                if (forwardButton != null) {
                    forwardButton.setVisibility(View.VISIBLE);
                }
                setForegroundDispatch(true);
                currentPosition = duration;
                setProgressBoth(duration);
                playBackTimeView.setText(formatTime(duration));
            }
        }
    }

    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        if (renderer != null) {
            // Passes the same millisecond target to the renderer, keeping its frame in step with
            // the player.
            renderer.seekToFrame(msec);
        }
    }

    @Override
    protected final void onControlsVisibility(int visibility) {
        super.onControlsVisibility(visibility);
        // The reset button follows the visibility of the superclass's controls.
        resetButton.setVisibility(visibility);
    }

    @Override
    abstract boolean postNfcTagEvent();

    @Override
    public void onClick(View v) {
        // prepared is set by onTimerTick; until then every click, including reset, is ignored.
        if (!prepared) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.gs_viewReset_btn) {
            // Reset restores roll 90 and pitch 0 and leaves fov unchanged.
            renderer.roll = 90d;
            renderer.setPitch(0d);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the reset button's layout for the new configuration.
        resetButton.setLayoutParams(adjustResetButtonLayout(getResources(), resetButton));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mediaPath);
            DebugLog.logInfo("Path", mediaPath);
        } catch (IOException e) {
            // A failure is only logged, and the player is left without a data source.
            DebugLog.logErrorThrowable("RemoteRec", e.getMessage(), e);
        }
        float[] gimbalData;
        gimbalData = MediaFileUtil.readGimbalData(mediaPath);
        mediaPlayer.setOnCompletionListener(completionListener);

        // Without gimbal data the renderer is given the file's gimbal index; otherwise it is given
        // the data array.
        renderer = (gimbalData == null) ? new PanoramaRenderer(getApplicationContext(), mediaPlayer, gimbalData, MediaFileUtil.findGimbalIndex(mediaPath)) : new PanoramaRenderer(getApplicationContext(), mediaPlayer, gimbalData);
        glView = (VideoGLView) findViewById(R.id.videoView);
        // GLSurfaceView requires the client version to be set before setRenderer, which starts the
        // GL thread.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        scaleDetector = new ScaleGestureDetector(glView.getContext(), scaleListener);
        // onReady runs initPlayer, which needs the player's duration.
        renderer.readyListener = new PanoramaRenderer.OnLoadedListener() {
            @Override
            public void onReady() {
                VideoPlayerActivity.this.initPlayer();
            }
        };
        renderer.captureListener = new PanoramaRenderer.OnPlaybackListener() {
            @Override
            public void onCaptureStart() {
            }

            @Override
            public void onSurfaceReady() {
                // Briefly start and pause the player so the current frame is shown
                VideoPlayerActivity.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivity.this.seekAndUpdate(VideoPlayerActivity.this.currentPosition);
                        if (VideoPlayerActivity.this.mediaPlayer != null) {
                            VideoPlayerActivity.this.mediaPlayer.start();
                            VideoPlayerActivity.this.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayerActivity.this.mediaPlayer.pause();
                                }
                            }, 1l);
                        }
                    }
                });
            }

            @Override
            public void onCaptureDone() {
            }

            @Override
            public void onSaveFailed() {
            }
        };
        gestureDetector = new GestureDetector(glView.getContext(), gestureListener);
        // First readiness check. onUpdateTick re-sends this message every 200 ms while
        // renderer.playbackState is still 0.
        uiHandler.sendEmptyMessageDelayed(4, 100L);

        resetButton = (ImageView) findViewById(R.id.gs_viewReset_btn);
        resetButton.setOnClickListener(this);
        resetButton.setLayoutParams(adjustResetButtonLayout(getResources(), this.resetButton));
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Pauses and records the position before release; after onPause the player is already
            // null and this block is skipped.
            processNextRequest();
            mediaPlayer.release();
        }
        if (renderer != null) {
            // Clearing both listeners stops later renderer callbacks from reaching this activity.
            renderer.readyListener = null;
            renderer.captureListener = null;
        }
        super.onDestroy();
        DebugLog.logInfo("360movie", "onDestroy");
    }

    @Override
    public void onPause() {
        // While playing, processNextRequest pauses and saves currentPosition, so the position
        // survives the release below.
        if (playState == 0) {
            processNextRequest();
        }
        if (mediaPlayer != null) {
            stopPlayback();

            glView.onPause();
            // Detaches the player from the renderer before release, so the renderer no longer
            // refers to it.
            renderer.mediaPlayer = null;
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = true;
        super.onPause();
        DebugLog.logInfo("360movie", "onPause");
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // renderer already exists here, because onCreate runs before this callback.
            renderer.roll = savedInstanceState.getDouble(angleXKey);
            renderer.setPitch(savedInstanceState.getDouble(angleYKey));
        }
    }

    @Override
    public void onResume() {
        // True only after an onPause. The new player is prepared synchronously and given to the
        // renderer before glView resumes.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            try {
                mediaPlayer.setDataSource(mediaPath);
                DebugLog.logInfo("Path", mediaPath);
            } catch (Exception e) {
                DebugLog.logErrorThrowable("RemoteRec", e.getMessage(), e);
            }
            try {
                // Each failure is printed, and resume continues with whatever state the player
                // reached.
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            renderer.mediaPlayer = mediaPlayer;
            glView.onResume();
        }

        if (restoreOrientation && !highlightsAdded) {
            paused = false;
            initPlayer();
        }

        super.onResume();
        showDisconnectDialog = false;
        DebugLog.logInfo("360movie", "onresume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only roll and pitch are saved; fov is not stored.
        outState.putDouble(angleXKey, renderer.roll);
        outState.putDouble(angleYKey, renderer.pitch);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logInfo("360movie", "onStop");
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // While controls are shown, gestures only apply between the top and bottom bars
        if (controlsHidden || getTopBarBottom() < motionEvent.getY() &&
                bottomBarRect.top > motionEvent.getY()) {
            // The pinch detector sees every event first. While a pinch is in progress the gesture
            // detector is skipped, so two fingers do not also scroll.
            if (!scaleDetector.onTouchEvent(motionEvent)) {
                return false;
            }
            if (scaleDetector.isInProgress()) {
                return super.onTouchEvent(motionEvent);
            }

            if (!gestureDetector.onTouchEvent(motionEvent)) {
                return false;
            }
            return super.onTouchEvent(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void proceedWithLocation() {
        // Re-reads the duration and restarts from 0 if the previous run reached the end. For
        // example, a duration of 60000 with currentPosition 60000 seeks to 0 before start.
        duration = mediaPlayer.getDuration();
        if (renderer != null) {
            renderer.playbackState = 0L;
        }
        if (currentPosition >= duration) {
            currentPosition = 0;
            seekAndUpdate(currentPosition);
        }
        mediaPlayer.start();
        playState = 0;
        playPauseButton.setImageResource(R.drawable.gs_ac_6);
        setForegroundDispatch(false);
        endTimeView.setText(formatTime(duration));
        // The skip buttons stay hidden while playing. processNextRequest, stopPlayback and
        // completion in updateProgress show them again.
        if (forwardButton != null) {
            forwardButton.setVisibility(View.INVISIBLE);
        }
        if (returnButton != null) {
            returnButton.setVisibility(View.INVISIBLE);
        }
        // Sends message 0 at once; updateProgress re-sends it every second while the position is
        // before the end.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    protected void processNextRequest() {
        // Dropping pending messages 0 and 10 stops the progress loop before pausing.
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(10);
        if (mediaPlayer != null) {
            // Any exception in this block ends the method without rethrowing, and the remaining UI
            // steps are left undone.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                playState = 1;
                playPauseButton.setImageResource(R.drawable.gs_ac_5);
                setForegroundDispatch(true);
                if (forwardButton != null) {
                    forwardButton.setVisibility(View.VISIBLE);
                }
                if (returnButton != null) {
                    returnButton.setVisibility(View.VISIBLE);
                }
                currentPosition = mediaPlayer.getCurrentPosition();
                setProgressBoth(currentPosition);
                playBackTimeView.setText(formatTime(currentPosition));
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void stopPlayback() {
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(10);
        if (mediaPlayer != null) {
            // After stop, the MediaPlayer must be prepared again before it can start.
            // currentPosition is not touched here, so the value saved by processNextRequest is
            // kept.
            mediaPlayer.stop();
            playState = 2;
            playPauseButton.setImageResource(R.drawable.gs_ac_5);
            setForegroundDispatch(true);

            if (forwardButton != null) {
                forwardButton.setVisibility(View.VISIBLE);
            }
            if (returnButton != null) {
                returnButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void resumePlayback() {
        if (mediaPlayer != null) {
            playState = 0;
            // Wraps to the start when the previous run reached the end, then seeks before start so
            // playback begins at currentPosition.
            if (currentPosition >= duration) {
                currentPosition = 0;
            }
            seekAndUpdate(currentPosition);
            mediaPlayer.start();
            if (forwardButton != null) {
                forwardButton.setVisibility(View.INVISIBLE);
            }
            if (returnButton != null) {
                returnButton.setVisibility(View.INVISIBLE);
            }
            playPauseButton.setImageResource(R.drawable.gs_ac_6);
            setForegroundDispatch(false);
            uiHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onTimerTick() {
        // When not paused, this fills the clocks and seek bars from the duration, adds highlight
        // tags, and sets prepared, which onClick requires.
        if (!paused) {
            playBackTimeView.setText(formatTime(currentPosition));
            endTimeView.setText(formatTime(duration));
            setProgressBoth(0);
            setMaxBoth(duration);
            addHighlightTags();
            prepared = true;
        }
    }
}
