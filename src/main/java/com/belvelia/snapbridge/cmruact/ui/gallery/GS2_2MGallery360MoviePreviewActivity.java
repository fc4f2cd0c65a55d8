/*
 * Plays a panoramic movie from the intent's PATH extra: a MediaPlayer feeds a PanoramaRenderer
 * inside a VideoGLView, and drags, pinches, double taps and, in HMD mode, accelerometer and
 * gyroscope readings steer the renderer's roll, pitch and fov. A PlaybackHandler (playHandler)
 * runs the one-second progress tick, hides the controls 3 s after a touch, and repeats held seek
 * and highlight buttons; it reads and writes position, duration, seekStep and the views shared
 * here. Three seek bars and two time labels are kept in step by every seek. The rendered view can
 * be recorded into a new MP4 through a MovieMuxer with video and audio encoders, which a
 * background task finishes. onPause releases the player and onResume rebuilds it, with the
 * renderer's onSurfaceReady callback seeking back to the saved position.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.rec.encoder.AudioEncoder;
import com.belvelia.snapbridge.cmruact.rec.encoder.MediaEncoder;
import com.belvelia.snapbridge.cmruact.rec.encoder.MovieMuxer;
import com.belvelia.snapbridge.cmruact.rec.encoder.VideoEncoder;
import com.belvelia.snapbridge.cmruact.rec.glutils.VideoGLView;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.PhotoInfoLines;
import com.belvelia.snapbridge.cmruact.ui.widget.WaitDialogFragment;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.util.exif.ExifContext;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;
import com.ixsavo.liveview.PanoramaRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GS2_2MGallery360MoviePreviewActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
  ActionBar actionBar = null;
  private VideoGLView videoView;
  String mediaPath;
  private String mediaName;
  PanoramaRenderer renderer;
  /**
   * Set to null in onPause and recreated in onResume, which is why several methods test it before
   * use.
   */
  MediaPlayer mediaPlayer;
  /**
   * These match the codes handle360 dispatches (7 seekBackward, 8 seekForward, 9 hide controls, 10
   * pausePlayback); the methods below pass the literal numbers, and 3000 ms appears literally in
   * scheduleHideControls.
   */
  private final int MSG_SEEK_BACKWARD = 7;
  private final int MSG_SEEK_FORWARD = 8;
  private final int MSG_HIDE_CONTROLS = 9;
  private final int MSG_PAUSE = 10;
  private final int HIDE_DELAY_MS = 3000;
  private RelativeLayout playLayout = null;
  private View editButton = null;
  private ImageView returnButton = null;
  private ImageView forwardButton = null;
  private ImageView playButton = null;
  private ImageView viewResetButton = null;
  private ImageView hmdButton = null;
  private RelativeLayout hmdLayout = null;
  private TextView playbackTimeHmd = null;
  TextView endTimeHmd = null;
  private SeekBar seekBarHmd = null;
  private ImageView playHmdButton = null;
  private TextView playbackTime = null;
  TextView endTime = null;
  private SeekBar seekBar = null;
  private SeekBar seekBarLine = null;
  Handler playHandler = null;
  private ImageView infoButton = null;
  /**
   * Movie length in ms from MediaPlayer.getDuration, read when playback starts and by handler code
   * 4; it is also the max of every seek bar.
   */
  int duration = 0;
  /**
   * Current position in ms, shared with PlaybackHandler: the code 0 tick, the seek methods and
   * user drags write it, and onResume copies it into resumePosition.
   */
  int position = 0;
  /**
   * -1 before the first play, 0 playing, 1 paused, 2 after onPause stopped the player; the play
   * buttons in onClick branch on these values.
   */
  private int playState = -1;
  private int viewWidth = 0;
  private int viewHeight = 0;
  private boolean hmdMode = false;
  /**
   * True while the normal or HMD control layer is hidden; setForegroundDispatch flips it.
   */
  private boolean controlsHidden = false;
  private SensorManager sensorManager;
  private Sensor accelerometer;
  private Sensor gyroscope;
  /**
   * Nanosecond time of the previous gyroscope event; 0 means the next event only records its time
   * and applies no rotation.
   */
  private long lastGyroTimestamp = 0;
  private float[] gyroDelta = new float[3];
  /**
   * False until the first accelerometer event after enterHmdMode sets the starting pitch from
   * gravity.
   */
  private boolean pitchInitialized = false;
  private float accelX = 0.0F;
  private float accelY = 0.0F;
  /**
   * Pitch beyond plus or minus 90 accumulated while the renderer is held at a limit; 0 means no
   * overflow is being tracked.
   */
  private double overflowPitch = 0.0D;
  private boolean infoVisible = false;
  private TextView infoText;
  private View recIcon;
  private HighlightTagView highlightTagView;
  /**
   * Computed by handler code 4; each seek repeat moves 1000 / seekStep ms, and 0 makes the seek
   * buttons do nothing.
   */
  double seekStep = 0.0D;
  /**
   * Screen rectangle of the playback control bar; onTouchEvent hands touches below its top to the
   * views instead of the gesture detectors.
   */
  private Rect controlBarRect = new Rect();
  private View rootLayout;
  private boolean tagsDrawn = false;
  /**
   * Tag positions on the same millisecond scale as position and duration.
   */
  private ArrayList<Integer> highlightTags = new ArrayList<Integer>();
  /**
   * Delay in ms between repeats of a held seek or highlight button.
   */
  private int repeatDelay = 500;
  private ImageView recButton;
  private boolean recording = false;
  /**
   * Position onSurfaceReady seeks to after onResume rebuilt the player.
   */
  private int resumePosition = 0;
  private Handler uiHandler = new Handler();
  /**
   * Set by onPause; onSurfaceReady then leaves the movie paused at resumePosition instead of
   * resuming it.
   */
  private boolean paused = false;
  /**
   * Set by onUserLeaveHint, which locks the orientation; onResume unlocks it and clears this.
   */
  private boolean leftByUser = false;
  private boolean inBackground = false;
  /**
   * onResume compares it with the display rotation to decide whether to arm orientationListener.
   */
  private int lastRotation = 0;
  private WaitDialogFragment waitDialog = null;
  /**
   * Non-null from the start of a recording until the stop task's onPostExecute; isRecording reads
   * it, so back and home stay blocked while the file is being finished.
   */
  private MovieMuxer muxer;
  private ScaleGestureDetector scaleDetector;
  private GestureDetector gestureDetector;
  /**
   * Whether editing may be enabled once nothing is playing or recording.
   */
  private boolean editable;

  /**
   * Captures the control bar's on-screen rectangle after the first layout pass and then
   * unregisters itself, so later layouts do not recompute it; orientationListener refreshes it
   * after a rotation.
   */
  final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
  {
    @Override
    public final void onGlobalLayout()
    {
      findViewById(R.id.playBackControlBar).getGlobalVisibleRect(GS2_2MGallery360MoviePreviewActivity.this.controlBarRect);
      GS2_2MGallery360MoviePreviewActivity.this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(GS2_2MGallery360MoviePreviewActivity.this.layoutListener);
    }
  };

  /**
   * Attaches the video encoder to the GL view once it is prepared and detaches it when it stops,
   * so the view holds an encoder only between those two events; audio encoders are ignored.
   */
  private final MediaEncoder.Listener encoderListener = new MediaEncoder.Listener()
  {
    @Override
    public final void onPrepared(MediaEncoder encoder)
    {
      if (encoder instanceof VideoEncoder) {
        GS2_2MGallery360MoviePreviewActivity.this.videoView.setVideoEncoder((VideoEncoder)encoder);
      }
    }

    @Override
    public final void onStopped(MediaEncoder encoder)
    {
      if (encoder instanceof VideoEncoder) {
        GS2_2MGallery360MoviePreviewActivity.this.videoView.setVideoEncoder(null);
      }
    }
  };

  /**
   * Armed by onConfigurationChanged and by onResume after a rotation; when the tag container
   * reports the change it redraws the markers on the UI thread for the new seek bar width,
   * unregisters itself and refreshes controlBarRect.
   */
  private HighlightTagView.OnOrientationChangeListener orientationListener = new HighlightTagView.OnOrientationChangeListener()
  {
    @Override
    public final void onOrientationChanged()
    {
      GS2_2MGallery360MoviePreviewActivity.this.uiHandler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // Clearing first resets tagsDrawn, without which drawHighlightTags would return at once.
          clearHighlightTags();
          drawHighlightTags();
          GS2_2MGallery360MoviePreviewActivity.this.highlightTagView.setOnOrientationChangeListener(null);
          findViewById(R.id.playBackControlBar).getGlobalVisibleRect(GS2_2MGallery360MoviePreviewActivity.this.controlBarRect);
        }
      });
    }
  };

  /**
   * Runs from the player's completion listener. pausePlayback copies the player's position, which
   * is then replaced by duration so bars and labels show the end and resumePlayback will restart
   * from 0.
   */
  private void onPlaybackCompleted()
  {
    pausePlayback();
    this.position = this.duration;
    setSeekBarsProgress(this.position);
    this.playbackTime.setText(formatTime(this.duration));
    this.playbackTimeHmd.setText(formatTime(this.duration));
    // In normal mode with hidden controls the controls come back; otherwise only the pending hide
    // (code 9) is cancelled, so the controls stay as they are at the end.
    if ((!this.hmdMode) && (this.controlsHidden))
    {
      setForegroundDispatch(true);
      return;
    }
    this.playHandler.removeMessages(9);
  }

  // hidden tells whether the controls are hidden now; the call toggles them
  void setForegroundDispatch(boolean hidden)
  {
    this.controlsHidden = hidden;
    // Any pending auto-hide is cancelled first, whichever way the toggle goes.
    this.playHandler.removeMessages(9);
    // onCreate passes false so the controls start hidden, and onSingleTapConfirmed passes the
    // current flag so each tap flips them.
    if (this.controlsHidden)
    {
      this.controlsHidden = false;
      if (this.hmdMode)
      {
        // In HMD mode only the HMD bar is shown and no auto-hide is scheduled.
        this.hmdLayout.setVisibility(0);
        return;
      }
      this.actionBar.show();
      this.playLayout.setVisibility(0);
      if (this.infoVisible) {
        this.infoText.setVisibility(0);
      }
      // Hides them again after 3 s, but only while normal-mode playback is running.
      scheduleHideControls();
      return;
    }
    this.controlsHidden = true;
    if (this.hmdMode)
    {
      this.hmdLayout.setVisibility(4);
      return;
    }
    this.actionBar.hide();
    this.playLayout.setVisibility(4);
    this.infoText.setVisibility(4);
  }

  private void clearHighlightTags()
  {
    // the first child is kept, only the tag markers are removed
    if ((this.tagsDrawn) && (this.highlightTagView.getChildCount() > 1)) {
      this.highlightTagView.removeViews(1, this.highlightTagView.getChildCount() - 1);
    }
    // Reset even when nothing was removed, so drawHighlightTags will add the markers again.
    this.tagsDrawn = false;
  }

  /**
   * Steps back 1000 / seekStep ms, clamps at 0 and reposts code 7 after repeatDelay, so holding
   * the button keeps stepping until onTouch removes code 7 on release. With seekStep 5 each step
   * is 200 ms, and a press held 2 s seeks five times.
   */
  final void seekBackward()
  {
    // seekStep is 0 until handler code 4 computes it, or when that long division rounds down to 0;
    // then nothing moves and no repeat is posted.
    if (this.seekStep != 0.0D)
    {
      this.position = (int)(this.position - 1000.0D / this.seekStep);
      if (this.position < 0) {
        this.position = 0;
      }
      seekTo(this.position);
      this.playHandler.sendEmptyMessageDelayed(7, this.repeatDelay);
    }
  }

  final void seekForward()
  {
    // Only a position already past duration returns early; after the clamp below the position
    // equals duration, so a held button keeps reposting code 8 at the end until release.
    if (this.position > this.duration) {
      return;
    }
    if (this.seekStep != 0.0D)
    {
      this.position = (int)(this.position + 1000.0D / this.seekStep);
      if (this.position < 0) {
        this.position = 0;
      }
      if (this.position > this.duration) {
        this.position = this.duration;
      }
      seekTo(this.position);
      this.playHandler.sendEmptyMessageDelayed(8, this.repeatDelay);
    }
  }

  /**
   * Follows the muxer rather than the recording flag: recording turns false when stop is tapped,
   * but the muxer stays set until the background wait in stopRecording completes.
   */
  private boolean isRecording()
  {
    return this.muxer != null;
  }

  /**
   * Posts code 9, which handle360 turns into setForegroundDispatch(false), only when the controls
   * are visible, not in HMD mode and the player is playing.
   */
  private void scheduleHideControls()
  {
    if ((!this.controlsHidden) && (!this.hmdMode) && (this.mediaPlayer != null) && (this.mediaPlayer.isPlaying())) {
      this.playHandler.sendEmptyMessageDelayed(9, 3000L);
    }
  }

  /**
   * Without storage permission the list keeps its previous contents, empty at first; otherwise
   * tags are read from the file and passed through remapListForFile for the same path before
   * drawing uses them.
   */
  private void loadHighlightTags()
  {
    if (!hasStoragePermission()) {
      return;
    }
    this.highlightTags = MediaFileUtil.readFrameTags(this.mediaPath);
    this.highlightTags = MediaFileUtil.remapListForFile(this.highlightTags, this.mediaPath);
  }

  /**
   * At or past duration it returns without reposting, which ends a held press; otherwise it seeks
   * to the next tag, or to duration when none is later, and reposts code 6.
   */
  final void jumpToNextHighlight()
  {
    if (this.position >= this.duration) {
      return;
    }
    this.position = nextHighlightPosition();
    if (this.position < 0) {
      this.position = 0;
    }
    seekTo(this.position);
    this.playHandler.sendEmptyMessageDelayed(6, this.repeatDelay);
  }

  /**
   * Returns the first tag greater than position in list order, which is the nearest later tag only
   * when tags are ascending. With tags 5000, 12000, 30000 and position 12000 it returns 30000; an
   * empty list or no later tag gives duration.
   */
  private int nextHighlightPosition()
  {
    int next = this.duration;
    for (Integer tag : this.highlightTags) {
      if (this.position < tag.intValue())
      {
        next = tag;
        break;
      }
    }
    return next;
  }

  /**
   * Scans from the end for the first tag below position and returns 0 when there is none; with the
   * same tags and position 12000 it returns 5000.
   */
  private int previousHighlightPosition()
  {
    int size = this.highlightTags.size();
    int previous = 0;
    for (int i = 0; i < size; i++)
    {
      int tag = this.highlightTags.get(size - i - 1).intValue();
      if (tag < this.position)
      {
        previous = tag;
        break;
      }
    }
    return previous;
  }

  /**
   * Reposts code 5 on every call, so a held button keeps jumping back, and at 0 keeps seeking to
   * 0, until onTouch removes code 5 on release.
   */
  final void jumpToPreviousHighlight()
  {
    this.position = previousHighlightPosition();
    if (this.position < 0) {
      this.position = 0;
    }
    seekTo(this.position);
    this.playHandler.sendEmptyMessageDelayed(5, this.repeatDelay);
  }

  /**
   * Adds one black marker per tag to the tag container, placed over the seek bar's track (its
   * width minus start and end padding) at the tag's fraction of duration and centred by half the
   * marker width. With width 1000, padding 20 on each side, tag 30000 of 60000 and marker width
   * 10, x is 960 * 0.5 + 20 - 5 = 495.
   */
  final void drawHighlightTags()
  {
    // Keeps repeated calls, such as each code 4 retry, from stacking duplicate markers.
    if (this.tagsDrawn) {
      return;
    }
    int paddingStart = this.seekBar.getPaddingStart();
    int paddingEnd = this.seekBar.getPaddingEnd();
    int trackWidth = this.seekBar.getWidth() - paddingEnd - paddingStart;
    int tagWidth = (int)getResources().getDimension(R.dimen.highlight_tag_width);
    // One LayoutParams instance is shared by all markers; rule 15 is
    // RelativeLayout.CENTER_VERTICAL.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tagWidth, (int)getResources().getDimension(R.dimen.highlight_tag_height));
    params.addRule(15);
    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
    for (Integer tag : this.highlightTags)
    {
      int tagPosition = tag;
      View view = new View(this);
      view.setBackgroundColor(color);
      view.setLayoutParams(params);
      this.highlightTagView.addView(view);
      // Runs from handler code 4, after duration has been read and the seek bar has a laid-out
      // width.
      view.setX(trackWidth * ((float)tagPosition / this.duration) + paddingStart - tagWidth / 2);
    }
    this.tagsDrawn = true;
  }

  /**
   * Moves the MediaPlayer and the renderer's frame to the same millisecond; it does nothing once
   * onPause has released the player.
   */
  private void seekPlayer(int msec)
  {
    if (this.mediaPlayer != null)
    {
      this.mediaPlayer.seekTo(msec);
      if (this.renderer != null) {
        this.renderer.seekToFrame(msec);
      }
    }
  }

  /**
   * Minutes and seconds are padded to two digits and hours are added, unpadded, only when
   * non-zero: 65000 gives 01:05 and 3725000 gives 1:02:05. Minutes wrap at 60 because the hour
   * field carries them.
   */
  static String formatTime(int msec)
  {
    long hours = TimeUnit.MILLISECONDS.toHours(msec);
    long minutes = TimeUnit.MILLISECONDS.toMinutes(msec) % 60L;
    long seconds = TimeUnit.MILLISECONDS.toSeconds(msec) % 60L;
    StringBuilder builder = new StringBuilder();
    if (hours > 0L) {
      builder.append(hours + ":");
    }
    builder.append((minutes < 10L ? "0".concat(String.valueOf(minutes)) : String.valueOf(minutes)) + ":");
    builder.append(seconds < 10L ? "0".concat(String.valueOf(seconds)) : String.valueOf(seconds));
    return builder.toString();
  }

  /**
   * Moves player and renderer, then all three bars and both time labels; it does not change
   * position, which callers set themselves.
   */
  void seekTo(int msec)
  {
    seekPlayer(msec);
    setSeekBarsProgress(msec);
    this.playbackTime.setText(formatTime(msec));
    this.playbackTimeHmd.setText(formatTime(msec));
  }

  /**
   * Passes the editor this movie's name, path, tag count after removeFrameIndices, duration, the
   * spherical flag and, as the trimming flag, the result of checkVideoTrack. The shared
   * EditMenuFragment instance is skipped when already added, and any exception is logged under
   * 360movie.
   */
  private void showEditMenu()
  {
    try
    {
      EditMenuFragment dialog = EditMenuFragment.getInstance();
      if (dialog.isAdded()) {
        return;
      }
      Bundle bundle = new Bundle();
      bundle.putString("extra_media_name", this.mediaName);
      bundle.putString("extra_media_path", this.mediaPath);
      bundle.putInt("extra_highlight_tag_num", MediaFileUtil.removeFrameIndices(MediaFileUtil.readFrameTags(this.mediaPath), this.mediaPath).size());
      bundle.putInt("extra_media_duration", this.duration);
      bundle.putBoolean("extra_spherical_flg", true);
      bundle.putBoolean("extra_trimming_flg", MediaFileUtil.checkVideoTrack(this.mediaPath));
      dialog.setArguments(bundle);
      dialog.show(getSupportFragmentManager(), "gs3_3m");
    }
    catch (Exception e)
    {
      ErrorLog.logStackTrace("360movie", e);
    }
  }

  /**
   * Callers set hmdMode to true first, so updateControlLayout shows the HMD bar. Orientation 0
   * fixes landscape, both sensors register at SENSOR_DELAY_GAME (1), the view returns to roll 90
   * and pitch 0, and the sensor state is reset so the next accelerometer event sets pitch from
   * gravity and the next gyro event only records its time.
   */
  private void enterHmdMode()
  {
    if (!new File(this.mediaPath).exists())
    {
      GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
      return;
    }
    setRequestedOrientation(0);
    updateControlLayout();
    this.sensorManager.registerListener(this, this.accelerometer, 1);
    this.sensorManager.registerListener(this, this.gyroscope, 1);
    this.renderer.roll = 90.0D;
    this.renderer.setPitch(0.0D);
    this.lastGyroTimestamp = 0;
    this.pitchInitialized = false;
    this.accelX = 0.0F;
    this.accelY = 0.0F;
    this.overflowPitch = 0.0D;
    this.infoText.setVisibility(4);
  }

  /**
   * Entering HMD cancels the auto-hide and swaps the normal bar and action bar for the HMD bar;
   * leaving reverses that and reschedules the hide.
   */
  private void updateControlLayout()
  {
    if (this.hmdMode)
    {
      this.playHandler.removeMessages(9);
      this.actionBar.hide();
      this.playLayout.setVisibility(4);
      this.hmdLayout.setVisibility(0);
      return;
    }
    scheduleHideControls();
    this.actionBar.show();
    this.playLayout.setVisibility(0);
    this.hmdLayout.setVisibility(4);
  }

  /**
   * The HMD button shows only when nothing plays or records and the device has both an
   * accelerometer and a gyroscope; 4 is INVISIBLE.
   */
  private void updateHmdButton()
  {
    boolean idle = (!this.recording) && ((this.mediaPlayer == null) || (!this.mediaPlayer.isPlaying()));
    int visibility = 0;
    if ((!idle) || (this.accelerometer == null) || (this.gyroscope == null)) {
      visibility = 4;
    }
    findViewById(R.id.hmd_button).setVisibility(visibility);
  }

  /**
   * Used from playState -1 or 2: reads duration, starts the player, sets renderer.playbackState to
   * 0, swaps both play icons, disables editing, fills end times and seek bar max, and posts code 0
   * to start the one-second tick. The seek buttons are hidden while playing.
   */
  private void startPlayback()
  {
    this.duration = this.mediaPlayer.getDuration();
    this.mediaPlayer.start();
    if (this.renderer != null) {
      this.renderer.playbackState = 0L;
    }
    this.playState = 0;
    this.playButton.setImageResource(R.drawable.gs_ac_6);
    this.playHmdButton.setImageResource(R.drawable.gs_ac_6);
    this.editButton.setEnabled(false);
    this.endTime.setText(formatTime(this.duration));
    updateProgress(this.position);
    setSeekBarsMax(this.duration);
    this.endTimeHmd.setText(formatTime(this.duration));
    this.forwardButton.setVisibility(4);
    this.returnButton.setVisibility(4);
    this.playHandler.sendEmptyMessage(0);
    invalidateOptionsMenu();
    updateHmdButton();
  }

  /**
   * Only the main play button schedules the auto-hide; the HMD play button does not.
   */
  private void onPlayControlTapped(int viewId)
  {
    if (viewId == R.id.playBack_btn) {
      scheduleHideControls();
    }
  }

  /**
   * Stops the tick first so a queued code 0 cannot overwrite position, then pauses, calls
   * renderer.rewind and copies the player's current position into position. Seek buttons and
   * editing return only when not recording.
   */
  final void pausePlayback()
  {
    this.playHandler.removeMessages(0);
    this.playState = 1;
    if (this.mediaPlayer != null)
    {
      if (this.mediaPlayer.isPlaying()) {
        this.mediaPlayer.pause();
      }
      if (this.renderer != null) {
        this.renderer.rewind();
      }
      this.playButton.setImageResource(R.drawable.gs_ac_5);
      this.playHmdButton.setImageResource(R.drawable.gs_ac_5);
      this.position = this.mediaPlayer.getCurrentPosition();
      updateProgress(this.position);
      if (!this.recording)
      {
        this.returnButton.setVisibility(0);
        this.forwardButton.setVisibility(0);
        this.editButton.setEnabled(this.editable);
      }
      invalidateOptionsMenu();
      updateHmdButton();
    }
  }

  /**
   * Shows msec on every bar and label without seeking or changing position.
   */
  final void updateProgress(int msec)
  {
    setSeekBarsProgress(msec);
    String time = formatTime(msec);
    this.playbackTime.setText(time);
    this.playbackTimeHmd.setText(time);
  }

  /**
   * Restarts from 0 when position has reached duration, as onPlaybackCompleted leaves it;
   * otherwise it continues from the player's current position, calls requestResume on the renderer
   * and restarts the tick with code 0.
   */
  private void resumePlayback()
  {
    if (this.mediaPlayer != null)
    {
      if (this.duration <= this.position) {
        seekTo(0);
      }
      this.mediaPlayer.start();
      if (this.renderer != null) {
        this.renderer.requestResume();
      }
      this.playState = 0;
      this.playButton.setImageResource(R.drawable.gs_ac_6);
      this.playHmdButton.setImageResource(R.drawable.gs_ac_6);
      this.editButton.setEnabled(false);
      this.playHandler.sendEmptyMessage(0);
      this.forwardButton.setVisibility(4);
      this.returnButton.setVisibility(4);
      invalidateOptionsMenu();
      updateHmdButton();
    }
  }

  /**
   * Keeps the normal, line and HMD seek bars in step, skipping any that is null.
   */
  private void setSeekBarsProgress(int progress)
  {
    if (this.seekBar != null) {
      this.seekBar.setProgress(progress);
    }
    if (this.seekBarLine != null) {
      this.seekBarLine.setProgress(progress);
    }
    if (this.seekBarHmd != null) {
      this.seekBarHmd.setProgress(progress);
    }
  }

  /**
   * Acts only when a muxer exists. onPreExecute stops and detaches both encoders on the UI thread
   * and shows the wait dialog; the background step polls that muxer every 10 ms until isStarted is
   * false; onPostExecute clears the muxer, hides the rec icon, restores seek and edit controls if
   * nothing is playing, and refreshes auto-hide, menu and HMD button.
   */
  private void stopRecording()
  {
    // Captured before the task runs so the background loop keeps polling the muxer being stopped.
    final MovieMuxer stopping = this.muxer;
    if (this.muxer != null) {
      new AsyncTask<Void, Void, Void>()
      {
        @Override
        protected final void onPreExecute()
        {
          MovieMuxer recorder = GS2_2MGallery360MoviePreviewActivity.this.muxer;
          if (recorder.videoEncoder != null) {
            recorder.videoEncoder.stopRecording();
          }
          recorder.videoEncoder = null;
          if (recorder.audioEncoder != null) {
            recorder.audioEncoder.stopRecording();
          }
          recorder.audioEncoder = null;
          showLoadingDialog();
        }

        @Override
        protected final Void doInBackground(Void... params)
        {
          // wait until the muxer has finished writing
          while (stopping.isStarted()) {
            try
            {
              Thread.sleep(10L);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
          return null;
        }

        @Override
        protected final void onPostExecute(Void result)
        {
          // Clearing the muxer only here keeps isRecording true, with back and home blocked, until
          // the file is finished.
          GS2_2MGallery360MoviePreviewActivity.this.muxer = null;
          GS2_2MGallery360MoviePreviewActivity.this.recIcon.setVisibility(4);
          if ((GS2_2MGallery360MoviePreviewActivity.this.mediaPlayer != null) && (!GS2_2MGallery360MoviePreviewActivity.this.mediaPlayer.isPlaying()))
          {
            GS2_2MGallery360MoviePreviewActivity.this.returnButton.setVisibility(0);
            GS2_2MGallery360MoviePreviewActivity.this.forwardButton.setVisibility(0);
            GS2_2MGallery360MoviePreviewActivity.this.editButton.setEnabled(GS2_2MGallery360MoviePreviewActivity.this.editable);
          }
          scheduleHideControls();
          invalidateOptionsMenu();
          updateHmdButton();
          hideLoadingDialog();
        }
      }.execute(new Void[0]);
    }
  }

  /**
   * Sets the same maximum, in ms, on all three seek bars so progress values line up across them.
   */
  final void setSeekBarsMax(int max)
  {
    if (this.seekBar != null) {
      this.seekBar.setMax(max);
    }
    if (this.seekBarLine != null) {
      this.seekBarLine.setMax(max);
    }
    if (this.seekBarHmd != null) {
      this.seekBarHmd.setMax(max);
    }
  }

  /**
   * Pauses first if playing, then puts position, bars, labels, player and renderer at 0.
   */
  private void rewindToStart()
  {
    if (this.playState == 0) {
      pausePlayback();
    }
    setSeekBarsProgress(0);
    this.position = 0;
    this.playbackTime.setText(formatTime(this.position));
    this.playbackTimeHmd.setText(formatTime(this.position));
    seekPlayer(0);
  }

  @Override
  public final void showLoadingDialog()
  {
    // At most one wait dialog exists; hideLoadingDialog clears the reference.
    if (this.waitDialog == null)
    {
      this.waitDialog = new WaitDialogFragment();
      this.waitDialog.show(getFragmentManager(), "dialog");
    }
  }

  @Override
  public final void hideLoadingDialog()
  {
    // dismissAllowingStateLoss lets this run from onPostExecute even after the activity's state
    // has been saved.
    if ((this.waitDialog != null) && (this.waitDialog.getShowsDialog()))
    {
      this.waitDialog.dismissAllowingStateLoss();
      this.waitDialog = null;
    }
  }

  /**
   * Request code 16 is the one the trash item passes to launchDialogActivity; for it the activity
   * returns RESULT_OK (-1) with action delete and finishes.
   */
  @Override
  public final void onSetupComplete()
  {
    if (this.currentRequest == 16)
    {
      Intent intent = new Intent();
      intent.putExtra("action", "delete");
      setResult(-1, intent);
      finish();
    }
  }

  /**
   * Every touch anywhere holds the controls: a down cancels the pending hide (code 9) and an up
   * schedules it again, before normal dispatch.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        this.playHandler.removeMessages(9);
        break;
      case MotionEvent.ACTION_UP:
        scheduleHideControls();
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

  /**
   * Back first leaves HMD mode, restoring the normal bar, unlocking orientation (-1) and
   * unregistering the sensors; outside HMD it is ignored while a recording is being written.
   */
  @Override
  public void onBackPressed()
  {
    if (this.hmdMode)
    {
      this.hmdMode = false;
      this.actionBar.show();
      this.playLayout.setVisibility(0);
      this.hmdLayout.setVisibility(4);
      setRequestedOrientation(-1);
      this.sensorManager.unregisterListener(this);
      if (this.infoVisible) {
        this.infoText.setVisibility(0);
      }
      scheduleHideControls();
      return;
    }
    if (isRecording()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.editMenu_btn:
      showEditMenu();
      break;
    // Leaves HMD mode as onBackPressed does, after checking that the movie file still exists, and
    // also resets the view to roll 90 and pitch 0.
    case R.id.file_hmd_btn:
      if (!new File(this.mediaPath).exists())
      {
        GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
        return;
      }
      setRequestedOrientation(-1);
      this.hmdMode = false;
      this.sensorManager.unregisterListener(this);
      updateControlLayout();
      this.renderer.roll = 90.0D;
      this.renderer.setPitch(0.0D);
      if (this.infoVisible)
      {
        this.infoText.setVisibility(0);
        return;
      }
      break;
    // Toggles the info overlay and stores the choice under act_key_full_screen_info_show as 1 or
    // 0.
    case R.id.gs_info_btn:
      if (this.infoVisible)
      {
        this.infoVisible = false;
        putIntPref("act_key_full_screen_info_show", 0);
        this.infoText.setVisibility(4);
        this.infoButton.setImageResource(R.drawable.gs_7b);
        return;
      }
      this.infoVisible = true;
      putIntPref("act_key_full_screen_info_show", 1);
      this.infoText.setVisibility(0);
      this.infoButton.setImageResource(R.drawable.gs_7a);
      return;
    // Seeking for the forward and return buttons happens in onTouch, which consumes their events,
    // so the click does nothing.
    case R.id.forward_btn:
      return;
    case R.id.hmd_button:
      this.hmdMode = true;
      enterHmdMode();
      break;
    // Both play buttons share this branch: playing pauses, paused resumes, and stopped (2) or
    // never started (-1) go through startPlayback.
    case R.id.playBack_btn:
    case R.id.play_hmd_btn:
      if (this.playState == 0)
      {
        pausePlayback();
        this.playHandler.removeMessages(9);
        return;
      }
      if (this.playState == 1)
      {
        resumePlayback();
        onPlayControlTapped(view.getId());
        return;
      }
      if (this.playState == 2)
      {
        startPlayback();
        if (this.renderer != null) {
          this.renderer.playbackState = 0L;
        }
        this.playState = 0;
        onPlayControlTapped(view.getId());
        return;
      }
      // Of the known states only -1 reaches this point; any other value does nothing.
      if ((this.playState != 2) && (this.playState != -1)) {
        break;
      }
      startPlayback();
      onPlayControlTapped(view.getId());
      return;
    // Rewinds to 0; if the movie was playing it starts again from the beginning.
    case R.id.pre_hmd_btn:
      if (this.playState == 0)
      {
        rewindToStart();
        startPlayback();
        return;
      }
      rewindToStart();
      return;
    // Stopping only flips the flag and icon here; stopRecording finishes the file in the
    // background.
    case R.id.rec_button:
      if (this.recording)
      {
        this.recButton.setImageResource(R.drawable.gs_ac_4a);
        this.recording = false;
        ExifContext.setPath(this.mediaPath);
        stopRecording();
        return;
      }
      this.recButton.setImageResource(R.drawable.gs_ac_4b);
      this.recording = true;
      try
      {
        // The muxer is created first because both encoders are built against it and then read back
        // from its videoEncoder and audioEncoder fields.
        this.muxer = new MovieMuxer(this.mediaName, ".mp4", this);
        // The view size is read once and cached in viewWidth and viewHeight, which onScroll also
        // uses.
        if (this.viewWidth == 0)
        {
          this.viewWidth = this.videoView.getWidth();
          this.viewHeight = this.videoView.getHeight();
        }
        int width = this.viewWidth;
        int height = this.viewHeight;
        // encoder size is chosen from the longer side of the view
        int[] size = new int[2];
        // A 1920 x 1080 view is landscape and 1920 >= 1536, so the encoder gets 1536 x 864; a 1080
        // x 2340 portrait view gets 1224 x 2176. Widths from 3000 up to 3583 get 3200 x 1800.
        if (width > height)
        {
          if (width >= 4000)
          {
            size[0] = 4000;
            size[1] = 2248;
          }
          else if (width >= 3584)
          {
            size[0] = 3584;
            size[1] = 2016;
          }
          else if (width >= 3000)
          {
            size[0] = 3200;
            size[1] = 1800;
          }
          else if (width >= 2816)
          {
            size[0] = 2816;
            size[1] = 1584;
          }
          else if (width >= 2176)
          {
            size[0] = 2176;
            size[1] = 1224;
          }
          else if (width >= 1536)
          {
            size[0] = 1536;
            size[1] = 864;
          }
          else if (width >= 1024)
          {
            size[0] = 1024;
            size[1] = 576;
          }
          else if (width >= 640)
          {
            size[0] = 640;
            size[1] = 368;
          }
          else if (width >= 256)
          {
            size[0] = 256;
            size[1] = 144;
          }
          else
          {
            size[0] = 128;
            size[1] = 72;
          }
        }
        else if (height >= 4000)
        {
          size[1] = 4000;
          size[0] = 2248;
        }
        else if (height >= 3584)
        {
          size[1] = 3584;
          size[0] = 2016;
        }
        else if (height >= 3000)
        {
          size[1] = 3200;
          size[0] = 1800;
        }
        else if (height >= 2816)
        {
          size[1] = 2816;
          size[0] = 1584;
        }
        else if (height >= 2176)
        {
          size[1] = 2176;
          size[0] = 1224;
        }
        else if (height >= 1536)
        {
          size[1] = 1536;
          size[0] = 864;
        }
        else if (height >= 1024)
        {
          size[1] = 1024;
          size[0] = 576;
        }
        else if (height >= 640)
        {
          size[1] = 640;
          size[0] = 368;
        }
        else if (height >= 256)
        {
          size[1] = 256;
          size[0] = 144;
        }
        else
        {
          size[1] = 128;
          size[0] = 72;
        }
        new VideoEncoder(this.muxer, this.encoderListener, size[0], size[1]);
        new AudioEncoder(this.muxer, this.encoderListener);
        // Both encoders are prepared before either starts recording.
        MovieMuxer recorder = this.muxer;
        if (recorder.videoEncoder != null) {
          recorder.videoEncoder.prepare();
        }
        if (recorder.audioEncoder != null) {
          recorder.audioEncoder.prepare();
        }
        if (recorder.videoEncoder != null) {
          recorder.videoEncoder.startRecording();
        }
        if (recorder.audioEncoder != null) {
          recorder.audioEncoder.startRecording();
        }
        this.recIcon.setVisibility(0);
        this.returnButton.setVisibility(4);
        this.forwardButton.setVisibility(4);
        this.editButton.setEnabled(false);
        this.playHandler.removeMessages(9);
        invalidateOptionsMenu();
        updateHmdButton();
      }
      catch (IOException e)
      {
        // On failure the button and flag return to idle and stopRecording tears down whatever
        // muxer was created.
        ErrorLog.logStackTrace("360movie", e);
        this.recButton.setImageResource(R.drawable.gs_ac_4a);
        this.recording = false;
        stopRecording();
      }
      return;
    case R.id.view_reset_btn:
      // Both reset buttons restore the roll 90 and pitch 0 that enterHmdMode also uses.
      this.renderer.roll = 90.0D;
      this.renderer.setPitch(0.0D);
      return;
    case R.id.return_btn:
      return;
    case R.id.view_reset_button:
      this.renderer.roll = 90.0D;
      this.renderer.setPitch(0.0D);
      return;
    default:
      break;
    }
  }

  /**
   * The tag markers are not moved here; orientationListener redraws them once the tag container
   * reports the change. The two floating buttons get layout params recomputed from the new
   * resources.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    this.highlightTagView.setOnOrientationChangeListener(this.orientationListener);
    this.viewResetButton.setLayoutParams(adjustResetButtonLayout(getResources(), this.viewResetButton));
    this.hmdButton.setLayoutParams(adjustHmdLayout(getResources(), this.hmdButton));
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.gs2_2m_gallery_360moive_preview);
    this.actionBar = getActionBar();
    float[] gimbalData = null;
    if (this.actionBar != null)
    {
      this.actionBar.setDisplayHomeAsUpEnabled(true);
      this.actionBar.setHomeButtonEnabled(true);
      this.actionBar.setIcon(null);
    }
    Intent intent = getIntent();
    this.mediaName = intent.getStringExtra("NAME");
    this.actionBar.setTitle(this.mediaName);
    // Type 1 is TYPE_ACCELEROMETER and type 4 TYPE_GYROSCOPE; either can be null, which keeps the
    // HMD button hidden.
    this.sensorManager = ((SensorManager)getSystemService("sensor"));
    this.accelerometer = this.sensorManager.getDefaultSensor(1);
    this.gyroscope = this.sensorManager.getDefaultSensor(4);
    this.mediaPlayer = new MediaPlayer();
    // A failing data source or gimbal read leaves gimbalData null; the file check below shows the
    // return-to-gallery warning when the path is missing.
    try
    {
      String path = intent.getStringExtra("PATH");
      this.mediaPath = path;
      this.mediaPlayer.setDataSource(path);
      gimbalData = MediaFileUtil.readGimbalData(path);
    }
    catch (Exception e)
    {
      e.getMessage();
    }
    if (!new File(this.mediaPath).exists()) {
      GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
    }
    this.editable = true;
    this.playLayout = ((RelativeLayout)findViewById(R.id.playLayout));
    this.playLayout.setVisibility(0);
    this.seekBarLine = ((SeekBar)findViewById(R.id.seekBarLine));
    this.seekBar = ((SeekBar)findViewById(R.id.seekBar));
    this.seekBar.setOnSeekBarChangeListener(this);
    this.playbackTime = ((TextView)findViewById(R.id.playBackTime));
    this.endTime = ((TextView)findViewById(R.id.endTime));
    this.editButton = findViewById(R.id.editMenu_btn);
    this.editButton.setEnabled(this.editable);
    this.editButton.setOnClickListener(this);
    this.hmdButton = ((ImageView)findViewById(R.id.hmd_button));
    this.hmdButton.setOnClickListener(this);
    this.viewResetButton = ((ImageView)findViewById(R.id.view_reset_button));
    this.viewResetButton.setOnClickListener(this);
    findViewById(R.id.view_reset_btn).setOnClickListener(this);
    this.playButton = ((ImageView)findViewById(R.id.playBack_btn));
    this.playButton.setImageResource(R.drawable.gs_ac_5);
    this.playButton.setOnClickListener(this);
    this.returnButton = ((ImageView)findViewById(R.id.return_btn));
    this.returnButton.setOnTouchListener(this);
    this.forwardButton = ((ImageView)findViewById(R.id.forward_btn));
    this.forwardButton.setOnTouchListener(this);
    this.hmdLayout = ((RelativeLayout)findViewById(R.id.hmdLayout));
    this.hmdLayout.setVisibility(4);
    this.playbackTimeHmd = ((TextView)findViewById(R.id.playbackTime_hmd));
    this.endTimeHmd = ((TextView)findViewById(R.id.endTime_hmd));
    this.seekBarHmd = ((SeekBar)findViewById(R.id.seekBar_hmd));
    this.seekBarHmd.setOnSeekBarChangeListener(this);
    findViewById(R.id.pre_hmd_btn).setOnClickListener(this);
    this.playHmdButton = ((ImageView)findViewById(R.id.play_hmd_btn));
    this.playHmdButton.setOnClickListener(this);
    findViewById(R.id.file_hmd_btn).setOnClickListener(this);
    findViewById(R.id.highlight_post_btn).setOnTouchListener(this);
    findViewById(R.id.highlight_pre_btn).setOnTouchListener(this);
    this.rootLayout = findViewById(R.id.layout_root);
    // Fills controlBarRect after the first layout.
    this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    this.infoText = ((TextView)findViewById(R.id.info));
    this.recIcon = findViewById(R.id.iconRec);
    this.recButton = ((ImageView)findViewById(R.id.rec_button));
    this.recButton.setOnClickListener(this);
    this.infoButton = ((ImageView)findViewById(R.id.gs_info_btn));
    this.infoButton.setOnClickListener(this);
    this.highlightTagView = ((HighlightTagView)findViewById(R.id.seek_bar_container));
    this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public final void onCompletion(MediaPlayer player)
      {
        onPlaybackCompleted();
      }
    });
    // Without gimbal data the renderer gets the value of findGimbalIndex as an extra argument;
    // with gimbal data it gets that data alone.
    this.renderer = (gimbalData == null) ? new PanoramaRenderer(getApplicationContext(), this.mediaPlayer, gimbalData, MediaFileUtil.findGimbalIndex(this.mediaPath)) : new PanoramaRenderer(getApplicationContext(), this.mediaPlayer, gimbalData);
    this.renderer.captureListener = new PanoramaRenderer.OnPlaybackListener()
    {
      @Override
      public final void onCaptureStart() {}

      // Also runs after onResume rebuilt the player: on the UI thread it seeks to resumePosition
      // and resumes unless paused is set, in which case start followed by pause leaves the player
      // paused at that point.
      @Override
      public final void onSurfaceReady()
      {
        GS2_2MGallery360MoviePreviewActivity.this.uiHandler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            seekTo(GS2_2MGallery360MoviePreviewActivity.this.resumePosition);
            if (!GS2_2MGallery360MoviePreviewActivity.this.paused)
            {
              resumePlayback();
              return;
            }
            if (GS2_2MGallery360MoviePreviewActivity.this.mediaPlayer != null)
            {
              GS2_2MGallery360MoviePreviewActivity.this.mediaPlayer.start();
              GS2_2MGallery360MoviePreviewActivity.this.mediaPlayer.pause();
            }
          }
        });
      }

      @Override
      public final void onCaptureDone() {}

      @Override
      public final void onSaveFailed() {}
    };
    this.videoView = ((VideoGLView)findViewById(R.id.videoView));
    this.videoView.setEGLContextClientVersion(2);
    this.videoView.setRenderer(this.renderer);
    // playHandler must exist before setForegroundDispatch, which removes its messages; passing
    // false starts with the controls hidden.
    this.playHandler = new PlaybackHandler(this);
    setForegroundDispatch(false);
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      @Override
      public final boolean onScale(ScaleGestureDetector detector)
      {
        // Pinching divides fov by the scale factor: spreading the fingers by 1.25 turns fov 90
        // into 72.
        GS2_2MGallery360MoviePreviewActivity.this.renderer.setFov(GS2_2MGallery360MoviePreviewActivity.this.renderer.fov / detector.getScaleFactor(), 0);
        return true;
      }

      @Override
      public final boolean onScaleBegin(ScaleGestureDetector detector)
      {
        return super.onScaleBegin(detector);
      }

      @Override
      public final void onScaleEnd(ScaleGestureDetector detector)
      {
        super.onScaleEnd(detector);
      }
    };
    this.scaleDetector = new ScaleGestureDetector(this.videoView.getContext(), scaleListener);
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public final boolean onDoubleTap(MotionEvent event)
      {
        // A double tap switches between PanoramaRenderer.screenFov and 0.0.
        if (GS2_2MGallery360MoviePreviewActivity.this.renderer.fov == PanoramaRenderer.screenFov) {
          GS2_2MGallery360MoviePreviewActivity.this.renderer.setFov(0.0D, 0);
        } else {
          GS2_2MGallery360MoviePreviewActivity.this.renderer.setFov(PanoramaRenderer.screenFov, 0);
        }
        return super.onDoubleTap(event);
      }

      @Override
      public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
      {
        return super.onFling(event1, event2, velocityX, velocityY);
      }

      // Dragging turns the view: roll by fov * distanceX over a reference width (width / 1.5 in
      // landscape, the full width in portrait), and pitch likewise with the height. With fov 90, a
      // 1920 x 1080 view and a 32 px horizontal drag, roll changes by 90 * 32 / 1280 = 2.25
      // degrees. In HMD mode the sensors steer instead.
      @Override
      public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
      {
        GS2_2MGallery360MoviePreviewActivity activity = GS2_2MGallery360MoviePreviewActivity.this;
        if (activity.hmdMode) {
          return super.onScroll(event1, event2, distanceX, distanceY);
        }
        if (activity.viewWidth == 0)
        {
          activity.viewWidth = activity.videoView.getWidth();
          activity.viewHeight = activity.videoView.getHeight();
        }
        double rollDelta;
        // When the view has no size yet, fixed divisors of 3 and 2 turn pixels into degrees.
        if (activity.viewWidth != 0) {
          rollDelta = activity.renderer.fov * distanceX / (activity.viewHeight < activity.viewWidth ? activity.viewWidth / 1.5D : activity.viewWidth);
        } else {
          rollDelta = distanceX / 3.0F;
        }
        activity.renderer.roll = activity.renderer.roll + rollDelta;
        double pitch = activity.renderer.pitch;
        // At pitch +90 a negative distanceY, and at -90 a positive one, would push past the limit,
        // so pitch is left unchanged.
        if ((pitch == 90.0D) && (distanceY < 0.0F)) {
          return super.onScroll(event1, event2, distanceX, distanceY);
        }
        if ((pitch == -90.0D) && (distanceY > 0.0F)) {
          return super.onScroll(event1, event2, distanceX, distanceY);
        }
        boolean changed;
        if (activity.viewHeight != 0) {
          changed = activity.renderer.setPitch(activity.renderer.pitch - activity.renderer.fov * distanceY / (activity.viewWidth < activity.viewHeight ? activity.viewHeight / 1.5D : activity.viewHeight));
        } else {
          changed = activity.renderer.setPitch(activity.renderer.pitch - distanceY / 2.0F);
        }
        // When setPitch returns false the event is reported as not consumed.
        if (!changed) {
          return false;
        }
        return super.onScroll(event1, event2, distanceX, distanceY);
      }

      @Override
      public final boolean onSingleTapConfirmed(MotionEvent event)
      {
        // Passing the current state makes each confirmed tap toggle the controls.
        setForegroundDispatch(GS2_2MGallery360MoviePreviewActivity.this.controlsHidden);
        return super.onSingleTapConfirmed(event);
      }
    };
    this.gestureDetector = new GestureDetector(this.videoView.getContext(), gestureListener);
    this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      @Override
      public final void onPrepared(MediaPlayer player)
      {
        // Handled as code 4, which reads duration and retries until the renderer reports its
        // duration.
        GS2_2MGallery360MoviePreviewActivity.this.playHandler.sendEmptyMessage(4);
      }
    });
    // Tags are loaded here but drawn by handler code 4 once duration is known.
    loadHighlightTags();
    this.hmdButton.setLayoutParams(adjustHmdLayout(getResources(), this.hmdButton));
    this.viewResetButton.setLayoutParams(adjustResetButtonLayout(getResources(), this.viewResetButton));
  }

  /**
   * Rebuilt on each invalidateOptionsMenu from play, pause and recording changes: action_info is
   * always hidden, and edit (which also needs editable), share and trash are enabled only while
   * nothing plays or records.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.movie360_preview_actionbar, menu);
    boolean idle = (!this.recording) && ((this.mediaPlayer == null) || (!this.mediaPlayer.isPlaying()));
    menu.findItem(R.id.action_info).setVisible(false);
    if (idle)
    {
      if (this.infoVisible) {
        menu.findItem(R.id.action_info).setIcon(R.drawable.gs_7a);
      } else {
        menu.findItem(R.id.action_info).setIcon(R.drawable.gs_7b);
      }
    }
    menu.findItem(R.id.action_edit).setEnabled(idle && this.editable);
    menu.findItem(R.id.app_extension).setEnabled(idle);
    menu.findItem(R.id.action_trash).setEnabled(idle);
    return true;
  }

  /**
   * Detaches the renderer callback and the tag container listener, which otherwise still refer to
   * this activity.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.renderer.captureListener = null;
    this.highlightTagView.setOnOrientationChangeListener(null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Home finishes only when no recording is being written.
    case android.R.id.home:
      if (!isRecording()) {
        finish();
      }
      break;
    case R.id.action_edit:
      showEditMenu();
      break;
    case R.id.action_info:
      if (this.infoVisible)
      {
        this.infoVisible = false;
        putIntPref("act_key_full_screen_info_show", 0);
        item.setIcon(R.drawable.gs_7b);
        this.infoText.setVisibility(4);
      }
      else
      {
        this.infoVisible = true;
        putIntPref("act_key_full_screen_info_show", 1);
        item.setIcon(R.drawable.gs_7a);
        this.infoText.setVisibility(0);
      }
      break;
    // An empty media name shows the return-to-gallery warning; otherwise dialog request 16 asks to
    // confirm deleting one item, and onSetupComplete returns the delete result.
    case R.id.action_trash:
      if (this.mediaName.isEmpty())
      {
        GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
        break;
      }
      launchDialogActivity(16, getString(R.string.M_672, Integer.valueOf(1)));
      break;
    case R.id.app_extension:
    {
      File file = new File(this.mediaPath);
      if (file.exists())
      {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data LIKE ?", new String[] { Uri.fromFile(file).getPath() }, null);
        if (cursor != null)
        {
          if (cursor.moveToFirst())
          {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            // The cursor is closed on both the found and the not-found paths.
            cursor.close();
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("video/*");
            Intent chooser = Intent.createChooser(intent, getString(R.string.IDS_ALERT_LAUNCH_APP));
            if (intent.resolveActivity(getPackageManager()) != null) {
              startActivity(chooser);
            }
            break;
          }
          cursor.close();
        }
      }
      launchDialogActivity(12, getString(R.string.M_849));
      break;
    }
    default:
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Stops and releases the player: playState becomes 2, bars and labels show 0 while position
   * keeps the last tick's value for onResume, and the renderer loses its player reference. Any
   * recording is stopped, the auto-hide cancelled, and paused set for onSurfaceReady.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    if (this.hmdMode) {
      this.sensorManager.unregisterListener(this);
    }
    if (this.mediaPlayer != null)
    {
      this.playHandler.removeMessages(0);
      if (this.mediaPlayer != null)
      {
        this.mediaPlayer.stop();
        this.playState = 2;
        this.playButton.setImageResource(R.drawable.gs_ac_5);
        this.playHmdButton.setImageResource(R.drawable.gs_ac_5);
        this.editButton.setEnabled(this.editable);
        updateProgress(0);
        invalidateOptionsMenu();
        updateHmdButton();
        this.returnButton.setVisibility(0);
        this.forwardButton.setVisibility(0);
      }
      this.videoView.onPause();
      this.renderer.mediaPlayer = null;
      this.mediaPlayer.setOnCompletionListener(null);
      this.mediaPlayer.setOnPreparedListener(null);
      this.mediaPlayer.release();
      this.mediaPlayer = null;
    }
    if (this.recording)
    {
      this.recButton.setImageResource(R.drawable.gs_ac_4a);
      this.recording = false;
    }
    stopRecording();
    this.playHandler.removeMessages(9);
    this.paused = true;
  }

  /**
   * Only user drags seek; setProgress calls from the tick and seekTo also arrive here with
   * fromUser false and are ignored, so they do not seek again.
   */
  @Override
  public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
  {
    if (fromUser)
    {
      this.position = progress;
      seekPlayer(this.position);
      setSeekBarsProgress(this.position);
      this.playbackTime.setText(formatTime(this.position));
      this.playbackTimeHmd.setText(formatTime(this.position));
    }
  }

  /**
   * Rebuilds the player after onPause, points the renderer at it, saves position as
   * resumePosition, resumes the GL view and shows the controls. It then refreshes the info text,
   * unlocks orientation after onUserLeaveHint, and reloads and redraws the tags if they were drawn
   * before.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    this.inBackground = false;
    // Returning in HMD mode registers the sensors and re-runs enterHmdMode.
    if (this.hmdMode)
    {
      this.sensorManager.registerListener(this, this.accelerometer, 1);
      this.sensorManager.registerListener(this, this.gyroscope, 1);
      enterHmdMode();
    }
    if (this.mediaPlayer == null)
    {
      this.mediaPlayer = new MediaPlayer();
      try
      {
        this.mediaPlayer.setDataSource(this.mediaPath);
      }
      catch (Exception e)
      {
        // A data source failure ends the activity with result 0 and a result extra.
        e.getMessage();
        Intent intent = new Intent();
        intent.putExtra("result", "gs73");
        setResult(0, intent);
        finish();
      }
      this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        @Override
        public final void onCompletion(MediaPlayer player)
        {
          onPlaybackCompleted();
        }
      });
      this.renderer.mediaPlayer = this.mediaPlayer;
      this.resumePosition = this.position;
      this.videoView.onResume();
      setForegroundDispatch(true);
    }
    String info = PhotoInfoLines.describeFile(this.mediaPath, getApplicationContext());
    this.infoText.setText(info);
    if (this.infoVisible)
    {
      this.infoButton.setImageResource(R.drawable.gs_7a);
      if (!this.controlsHidden) {
        this.infoText.setVisibility(0);
      }
    }
    else
    {
      this.infoButton.setImageResource(R.drawable.gs_7b);
    }
    if ((this.leftByUser) && (!this.hmdMode))
    {
      setRequestedOrientation(-1);
      this.leftByUser = false;
    }
    // A rotation change arms orientationListener as onConfigurationChanged does.
    int rotation = getWindowManager().getDefaultDisplay().getRotation();
    if (this.lastRotation != rotation) {
      this.highlightTagView.setOnOrientationChangeListener(this.orientationListener);
    }
    if (this.tagsDrawn)
    {
      clearHighlightTags();
      loadHighlightTags();
      drawHighlightTags();
    }
  }

  /**
   * In HMD mode the accelerometer sets the starting pitch once, and the gyroscope then integrates
   * rotation rates into roll and pitch.
   */
  @Override
  public void onSensorChanged(SensorEvent event)
  {
    if (event.sensor.getType() == 1)
    {
      float x = event.values[0];
      float y = event.values[1];
      float[] values = event.values;
      // Readings within plus or minus 1 are stored as 0 in accelX and accelY.
      if (Math.abs(x) > 1.0F) {
        this.accelX = x;
      } else {
        this.accelX = 0.0F;
      }
      if (Math.abs(y) > 1.0F) {
        this.accelY = y;
      } else {
        this.accelY = 0.0F;
      }
      if (!this.pitchInitialized)
      {
        // initial pitch from the direction of gravity
        double cosine = y / Math.sqrt(x * x + y * y);
        double clamped = -1.0D;
        // Clamping keeps acos within its domain when rounding pushes the ratio past plus or minus
        // 1.
        if (cosine > 1.0D) {
          clamped = 1.0D;
        } else if (!(cosine < -1.0D)) {
          clamped = cosine;
        }
        // Upright, with x 0 and y 9.8, cosine is 1, angle 0 and pitch -90; on its side, with x 9.8
        // and y 0, cosine is 0, angle 90 and pitch 0.
        int angle = (int)(Math.acos(clamped) * 180.0D / 3.141592653589793D);
        this.renderer.setPitch((double)(angle - 90));
        this.pitchInitialized = true;
      }
    }
    if (event.sensor.getType() == 4)
    {
      if (this.lastGyroTimestamp != 0)
      {
        // Nanoseconds times 1e-9 give seconds, and rad/s times seconds gives the angle turned in
        // radians.
        float dt = (event.timestamp - this.lastGyroTimestamp) * 1e-09F;
        this.gyroDelta[0] = event.values[0] * dt;
        this.gyroDelta[1] = event.values[1] * dt;
        this.gyroDelta[2] = event.values[2] * dt;
        float rollDelta = (float)Math.toDegrees(this.gyroDelta[0]);
        float pitchDelta = (float)Math.toDegrees(this.gyroDelta[1]);
        Math.toDegrees(this.gyroDelta[2]);
        // Rotation about the x axis changes roll, and rotation about the y axis changes pitch.
        this.renderer.roll = this.renderer.roll - rollDelta;
        double pitch = this.renderer.pitch;
        // at the limits the pitch keeps moving in overflowPitch until it comes back into range
        double newPitch = (((pitch == 90.0D) || (pitch == -90.0D)) && (this.overflowPitch != 0.0D) ? this.overflowPitch : pitch) - pitchDelta;
        // Pitch 85 with a pitch delta of -10 gives 95, so pitch is held at 90 and 95 stored; a
        // further -3 makes the overflow 98; a later +10 gives 88, back in range, so pitch becomes
        // 88 and the overflow is cleared.
        if ((!(newPitch > 90.0D)) && (!(newPitch < -90.0D)))
        {
          this.renderer.setPitch(newPitch);
          this.overflowPitch = 0.0D;
        }
        else if (this.overflowPitch == 0.0D)
        {
          this.overflowPitch = newPitch;
          if (newPitch > 90.0D) {
            this.renderer.setPitch(90.0D);
          } else {
            this.renderer.setPitch(-90.0D);
          }
        }
        else
        {
          this.overflowPitch = this.overflowPitch - pitchDelta;
        }
      }
      // Recorded for every gyro event, including the first, which only sets the baseline.
      this.lastGyroTimestamp = event.timestamp;
    }
  }

  @Override
  public void onStart()
  {
    // Keeps the screen awake while the activity is visible; onStop clears it.
    super.onStart();
    setKeepScreenOn(true);
  }

  @Override
  public void onStartTrackingTouch(SeekBar bar)
  {
    // Stops the progress tick while the user drags, so the tick does not move the thumb under the
    // finger; onStopTrackingTouch restarts it if playing.
    this.playHandler.removeMessages(0);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    setKeepScreenOn(false);
  }

  @Override
  public void onStopTrackingTouch(SeekBar bar)
  {
    if (this.playState == 0) {
      this.playHandler.sendEmptyMessage(0);
    }
  }

  /**
   * Forward and return seek on press only while not playing, and the highlight buttons jump at any
   * time; each call posts its own repeat code, and release removes that code (8, 7, 5 or 6) to
   * stop repeating. Returning true consumes the events, so these views get no click.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == 0)
    {
      if (view.getId() == R.id.forward_btn)
      {
        if (this.playState != 0) {
          seekForward();
        }
      }
      else if (view.getId() == R.id.return_btn)
      {
        if (this.playState != 0) {
          seekBackward();
        }
      }
      else if (view.getId() == R.id.highlight_pre_btn)
      {
        jumpToPreviousHighlight();
      }
      else if (view.getId() == R.id.highlight_post_btn)
      {
        jumpToNextHighlight();
      }
    }
    if (event.getAction() == 1)
    {
      int what;
      if (view.getId() == R.id.forward_btn) {
        what = 8;
      } else if (view.getId() == R.id.return_btn) {
        what = 7;
      } else if (view.getId() == R.id.highlight_pre_btn) {
        what = 5;
      } else if (view.getId() == R.id.highlight_post_btn) {
        what = 6;
      } else {
        return true;
      }
      this.playHandler.removeMessages(what);
    }
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // While normal-mode controls are visible, touches within the action bar's height from the top
    // or below the control bar's top get default handling instead of view gestures.
    if ((!this.controlsHidden) && (!this.hmdMode) && ((getActionBar().getHeight() > event.getY()) || (this.controlBarRect.top < event.getY()))) {
      return super.onTouchEvent(event);
    }
    if (!this.scaleDetector.onTouchEvent(event)) {
      return false;
    }
    // During a pinch the gesture detector is skipped, so the same fingers do not also drag the
    // view.
    if (this.scaleDetector.isInProgress()) {
      return super.onTouchEvent(event);
    }
    if (!this.gestureDetector.onTouchEvent(event)) {
      return false;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void onUserLeaveHint()
  {
    // Locks the current orientation (14, SCREEN_ORIENTATION_LOCKED) when the user leaves; onResume
    // unlocks it unless in HMD mode.
    this.leftByUser = true;
    setRequestedOrientation(14);
    super.onUserLeaveHint();
  }
}
