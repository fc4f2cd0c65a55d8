/*
 * Plays one video file on a SurfaceView, taking its name and path from the intent's NAME and PATH
 * extras. It offers a seek bar, step rewind and fast-forward, jumps between highlight tags read
 * from the file, and controls that hide after three seconds of playback. onCreate builds the
 * views, a MediaPlayer and the single playHandler, and surfaceCreated then prepares and starts the
 * movie. playHandler polls the position once a second and repeats held-button steps every 500 ms;
 * currentPosition, duration and playState are shared by all these paths. onPause releases the
 * player, and onResume or the next surfaceCreated rebuilds it and restores the saved position.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.belvelia.snapbridge.cmruact.ui.etc.PhotoInfoLines;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GS2_2MGalleryMoviePreviewActivity extends BaseActivity
        implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * Not a message code: the delay in milliseconds before a held seek or highlight button repeats
     * its step.
     */
    private static final int msgDuration = 500;
    /**
     * Message codes for playHandler. They must stay distinct from each other and from
     * hideControlsWhat, because handleMessage switches on them and removeMessages cancels by code.
     */
    private static final int msgPlayTime = 0;
    private static final int msgScan = 2;
    /**
     * msgRewindEnd repeats rewind and msgForwardEnd repeats fastForward, while msgRewindStart and
     * msgForwardStart repeat the previous and next highlight jumps.
     */
    private static final int msgRewindStart = 6;
    private static final int msgRewindEnd = 4;
    private static final int msgForwardStart = 7;
    private static final int msgForwardEnd = 5;
    private static final int msgSeek = 3;

    public final String logTag = getClass().getSimpleName();
    /**
     * Request code for the dialog shown when the movie cannot be shared. REQ_LOGIN_DELETE below is
     * the delete-confirmation code that onSetupComplete acts on.
     */
    private final int REQ_MAIL = 12;
    private final int REQ_LOGIN_DELETE = 16;
    MediaPlayer mediaPlayer;
    /**
     * Message code for the auto-hide of the controls, posted by scheduleHideControls after
     * hideControlsDelay milliseconds.
     */
    private final int hideControlsWhat = 8;
    private final int hideControlsDelay = 3000;
    private String mediaPath;
    private String mediaName;
    private SurfaceView videoView;
    private View editButton;
    ImageView returnButton;
    ImageView forwardButton;
    ImageView playBackButton;
    private TextView infoView;
    TextView playBackTimeView;
    private TextView endTimeView;
    private SeekBar seekBar;
    private SeekBar seekBarLine;
    private HighlightTagView seekBarContainer;
    private ImageView gsInfoButton;
    private SurfaceHolder surfaceHolder;
    // -1: not started, 0: playing, 1: paused, 2: stopped
    int playState = -1;
    private boolean editEnabled;
    /**
     * Movie length and playback position, both in milliseconds. currentPosition is written by
     * polling, seeking and pausing, and it is the value restored after onPause.
     */
    int duration = 0;
    int currentPosition = 0;
    Handler playHandler = null;
    /**
     * Highlight positions in milliseconds. The jump methods search them in list order, so they
     * find the nearest tag only when the list is ascending.
     */
    private ArrayList<Integer> highlightTags = new ArrayList<>();
    /**
     * Becomes true once marker views are in seekBarContainer, which stops addHighlightTags from
     * drawing them twice.
     */
    private boolean highlightTagsAdded = false;
    /**
     * Screen bounds of the control bar, filled by layoutListener and read by onSingleTapUp.
     */
    private Rect controlBarRect = new Rect();
    /**
     * Set by onPause so that the next surfaceCreated restores the saved position instead of
     * starting over.
     */
    private boolean paused = false;
    private boolean sessionPaused = false;
    private View rootLayout;
    private View playBackControlBar;
    private boolean controlsHidden;
    private boolean infoVisible = false;
    private Handler mainHandler = new Handler();
    /**
     * True while the surface is destroyed, which tells onResume to leave preparation to
     * surfaceCreated.
     */
    private boolean surfaceLost = false;
    /**
     * Set when the user leaves, so that onResume can unlock the orientation that onUserLeaveHint
     * locked.
     */
    private boolean restoreOrientation = false;
    private int lastRotation = 0;
    private MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {

                @Override
                public final void onPrepared(MediaPlayer mp) {
                    // Runs once the player is prepared. It draws the highlight markers, fits the
                    // surface to the movie's aspect ratio, computes the step scale only on the
                    // first prepare, and restores a saved position.
                    addHighlightTags();
                    adjustVideoSize(GS2_2MGalleryMoviePreviewActivity.this);
                    if (positionScale == 0.0f) {
                        // A long is divided by the int duration, so the division truncates before
                        // the result becomes a float. For a value of 120 and a 10000 ms movie,
                        // 120000 / 10000 gives 12, and each step then moves 1000 / 12, about 83
                        // ms. A result of 0 leaves the scale at 0 and disables both step methods.
                        positionScale = MediaFileUtil.findGimbalIndex(mediaPath) * 1000L
                                / mediaPlayer.getDuration();
                    }
                    // A position of zero is skipped because a freshly prepared player already
                    // starts there.
                    if (currentPosition != 0) {
                        seekToPosition(currentPosition);
                    }
                }
            };
    /**
     * Steps per second of movie for rewind and fastForward, since each step moves 1000 /
     * positionScale ms. It stays 0 until onPrepared sets it.
     */
    private float positionScale = 0.0f;
    private MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Pauses so that the button image and controls match a stopped movie, then
                    // pins the position to the end. That pinned position is what makes
                    // resumePlayback restart from zero.
                    pausePlayback();
                    currentPosition = duration;
                    setSeekBarProgress(duration);
                    playBackTimeView.setText(formatTime(duration));

                    // At the end, hidden controls are brought back. Shown controls have their
                    // pending auto-hide cancelled so they stay up.
                    if (controlsHidden) {
                        setForegroundDispatch(true);
                    } else {
                        playHandler.removeMessages(hideControlsWhat);
                    }
                }
            };

    /**
     * The flag is inverted before use: true shows the action bar, the control bar and, if enabled,
     * the info text, then starts the hide timer; false hides them all. controlsHidden ends as the
     * opposite of onOff. Any pending auto-hide is cancelled first so that an old timer cannot hide
     * freshly shown controls.
     */
    private void setForegroundDispatch(boolean onOff) {
        controlsHidden = onOff;

        playHandler.removeMessages(hideControlsWhat);

        ActionBar actionBar = getActionBar();

        if (controlsHidden) {
            controlsHidden = false;
            if (actionBar != null) {
                actionBar.show();
            }

            playBackControlBar.setVisibility(View.VISIBLE);

            if (infoVisible) {
                infoView.setVisibility(View.VISIBLE);
            }
            scheduleHideControls();
        } else {
            controlsHidden = true;

            if (actionBar != null) {
                actionBar.hide();
            }

            playBackControlBar.setVisibility(View.INVISIBLE);


            infoView.setVisibility(View.INVISIBLE);
        }
    }

    private void removeHighlightTags() {
        // Keeps child 0 of the container and removes every later child, which are the markers
        // added by addHighlightTags.
        if (highlightTagsAdded && seekBarContainer.getChildCount() > 1) {
            seekBarContainer.removeViews(1, seekBarContainer.getChildCount() - 1);
        }
        highlightTagsAdded = false;
    }

    final void seekToNextHighlight() {

        // At or past the end there is no later tag, and returning here also ends the repeat.
        if (currentPosition >= duration) {
            return;
        }

        currentPosition = findNextHighlight();

        if (currentPosition < 0) {
            currentPosition = 0;
        }

        seekToPosition(currentPosition);
        // Re-posts itself, so a held button keeps jumping every 500 ms until onTouch removes the
        // message on release.
        playHandler.sendEmptyMessageDelayed(msgForwardStart, msgDuration);
    }

    /**
     * Returns the first tag in list order that is greater than currentPosition, or duration if
     * there is none. With tags 2000, 5000 and 9000 and a position of 5000, it returns 9000,
     * because a tag equal to the position is skipped.
     */
    private int findNextHighlight() {
        int nextHighlight = duration;

        for (int tag : highlightTags) {
            if (currentPosition < tag) {
                nextHighlight = tag;
                break;
            }
        }

        return nextHighlight;
    }

    /**
     * Walks the list from its end and returns the first tag below currentPosition, or 0 if there
     * is none. With tags 2000, 5000 and 9000 and a position of 5000, it returns 2000, so a press
     * while sitting on a tag moves to the one before it.
     */
    private int findPreviousHighlight() {
        int size = highlightTags.size();
        int previousHighlight = 0;
        for (int i = 0; i < size; i++) {
            int targetTag = highlightTags.get(size - i - 1);
            if (targetTag < currentPosition) {
                previousHighlight = targetTag;
                break;
            }
        }

        return previousHighlight;
    }

    /**
     * Unlike seekToNextHighlight there is no early return, so a held button keeps re-posting even
     * once the position is 0.
     */
    final void seekToPreviousHighlight() {

        currentPosition = findPreviousHighlight();

        if (currentPosition < 0) {
            currentPosition = 0;
        }

        seekToPosition(currentPosition);
        playHandler.sendEmptyMessageDelayed(msgRewindStart, msgDuration);
    }

    private void addHighlightTags() {
        if (highlightTagsAdded) {
            return;
        }

        // Needs the seek bar laid out and duration set, because the track width and the tag ratio
        // come from them. The track is the bar's width minus its start and end padding.
        final int paddingLeft = seekBar.getPaddingStart();
        final int paddingRight = seekBar.getPaddingEnd();
        final int seekBarWidth = seekBar.getWidth() - paddingRight - paddingLeft;
        final int tagWidth = (int) getResources().getDimension(R.dimen.highlight_tag_width);
        final int tagHeight = (int) getResources().getDimension(R.dimen.highlight_tag_height);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(tagWidth, tagHeight);

        // Vertical center align.
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        final int color = ContextCompat.getColor(getApplicationContext(), R.color.black);

        // All marker views share one LayoutParams object. Each marker is centred on its tag at x =
        // track width * tag / duration + left padding - half the marker width. With a 1000 px
        // track, 20 px padding, an 8 px marker and tag 30000 of 60000 ms, x = 500 + 20 - 4 = 516.
        for (int tag : highlightTags) {
            View v = new View(this);
            v.setBackgroundColor(color);
            v.setLayoutParams(params);
            v.setX(seekBarWidth * ((float) tag / (float) duration)
                    + paddingLeft
                    - tagWidth / 2
            );
            seekBarContainer.addView(v);
        }

        highlightTagsAdded = true;
    }

    /**
     * Posts the auto-hide only while the controls are shown and the movie is playing, so a paused
     * movie keeps its controls.
     */
    private void scheduleHideControls() {
        if (!controlsHidden && mediaPlayer != null && mediaPlayer.isPlaying()) {
            playHandler.sendEmptyMessageDelayed(hideControlsWhat, hideControlsDelay);
        }
    }

    /**
     * Fits the surface inside the root layout while keeping the movie's aspect ratio. A 1920 x
     * 1080 container has a ratio of 1.78 and a 4:3 movie 1.33, so the movie is the narrower one:
     * its height stays 1080 and its width becomes 1080 * 1.33 = 1440. A wider movie keeps the
     * width and shrinks the height instead.
     */
    static void adjustVideoSize(GS2_2MGalleryMoviePreviewActivity activity) {
        if (activity.mediaPlayer != null) {
            int containerHeight = activity.rootLayout.getHeight();
            int containerWidth = activity.rootLayout.getWidth();

            float containerRatio = (float) containerWidth / (float) containerHeight;
            float movieRatio = (float) activity.mediaPlayer.getVideoWidth()
                    / (float) activity.mediaPlayer.getVideoHeight();

            if (movieRatio > containerRatio) {
                containerHeight = (int) (containerWidth / movieRatio);
            } else {
                containerWidth = (int) (containerHeight * movieRatio);
            }

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) activity.videoView.getLayoutParams();
            params.width = containerWidth;
            params.height = containerHeight;
            activity.videoView.setLayoutParams(params);
        }
    }

    private void seekMediaTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Gives two-digit minutes and seconds, plus unpadded hours only when they are non-zero. 65000
     * ms gives "01:05" and 3723000 ms gives "1:02:03".
     */
    private static String formatTime(int timePosition) {
        long hours = TimeUnit.MILLISECONDS.toHours(timePosition);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timePosition) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timePosition) % 60;
        StringBuilder builder = new StringBuilder();
        // Hours are only shown when present
        if (hours > 0) {
            builder.append(hours).append(":");
        }
        builder.append(minutes < 10 ? "0" + minutes : String.valueOf(minutes)).append(":");
        builder.append(seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        return builder.toString();
    }

    /**
     * Creates the player and attaches only the prepared listener; proceedWithLocation attaches the
     * completion listener after each prepare.
     */
    private void postNfcTagEvent() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
    }

    /**
     * When the menu is already added, nothing is shown. Otherwise the edit dialog is shown under the tag
     * "gs3_3m" with the file's name, path, duration and highlight count. Any exception is only
     * logged.
     */
    private void hasLocationPermission() {
        try {
            EditMenuFragment location = EditMenuFragment.getInstance();
            if (location.isAdded()) {

                return;
            } else {
                Bundle bundle = new Bundle();

                bundle.putString("extra_media_name", mediaName);
                bundle.putString("extra_media_path", mediaPath);
                // The count is read again from the file and filtered by removeFrameIndices, so it
                // does not come from the highlightTags field.
                int highlightTagNum = MediaFileUtil.removeFrameIndices(MediaFileUtil.readFrameTags(mediaPath), mediaPath).size();
                bundle.putInt("extra_highlight_tag_num", highlightTagNum);
                bundle.putInt("extra_media_duration", duration);
                bundle.putBoolean("extra_spherical_flg", false);
                bundle.putBoolean("extra_trimming_flg", MediaFileUtil.checkVideoTrack(mediaPath));
                location.setArguments(bundle);
                location.show(getSupportFragmentManager(), "gs3_3m");
            }
        } catch (Exception e) {
            ErrorLog.logStackTrace(this.logTag, e);
        }
    }

    private void proceedWithLocation() {
        // reset returns the player to its idle state so that a data source can be set even on a
        // player that was used before. The prepare that follows is synchronous on the UI thread.
        mediaPlayer.reset();
        Intent intent_sdk = new Intent();
        intent_sdk.putExtra("result", "gs73");
        try {
            // DataSource configuration
            mediaPlayer.setDataSource(mediaPath);
            // Configuration d'un SurfaceHolder
            mediaPlayer.setDisplay(surfaceHolder);
            // Preparation
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | IOException
                | IllegalStateException e) {
            // Any failure closes the screen with RESULT_CANCELED and a "result" extra, which is
            // why callers check isFinishing before starting playback.
            e.printStackTrace();
            setResult(RESULT_CANCELED, intent_sdk);
            finish();
        }
        // The completion listener is attached even after a failure.
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * Starts playback after the first prepare. It reads duration only now that the player is
     * prepared, starts the player, sizes both seek bars and the end label, hides the step buttons
     * (they only act while not playing) and begins the once-a-second position poll.
     */
    private void processNextRequest() {
        duration = mediaPlayer.getDuration();
        mediaPlayer.start();
        playState = 0;

        playBackButton.setImageResource(R.drawable.gs_ac_6);
        editButton.setEnabled(false);
        endTimeView.setText(formatTime(duration));
        setSeekBarProgress(currentPosition);
        setSeekBarMax(duration);

        forwardButton.setVisibility(View.INVISIBLE);
        returnButton.setVisibility(View.INVISIBLE);

        playHandler.sendEmptyMessage(msgPlayTime);

        // Menu items are enabled according to whether the player is playing, so the menu must be
        // rebuilt after each start or pause.
        invalidateOptionsMenu();
    }

    /**
     * Cancels the poll before pausing so that a queued tick cannot move the seek bar afterwards.
     * The edit button then follows editEnabled again.
     */
    private void pausePlayback() {
        // Effacement des messages de mise a jour de play_time
        playHandler.removeMessages(msgPlayTime);
        // Mise a jour du statut du lecteur
        playState = 1;
        // Si le lecteur n'est pas null
        if (mediaPlayer != null) {
            // Pause du lecteur
            mediaPlayer.pause();
            playBackButton.setImageResource(R.drawable.gs_ac_5);
            // Activation
            editButton.setEnabled(editEnabled);
            // Recuperation de la progression
            currentPosition = mediaPlayer.getCurrentPosition();
            // Mise a jour des seekbars
            setSeekBarProgress(currentPosition);
            // Mise a jour du texte de temps
            playBackTimeView.setText(formatTime(currentPosition));
            // Apparition des boutons d'avance et retour rapide
            returnButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        }
    }

    final void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
        if (seekBarLine != null) {
            seekBarLine.setProgress(progress);
        }
    }

    /**
     * Relance la lecture, positionnee a la progression indiquee par currentPosition
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            // After completion, currentPosition equals duration, so play restarts from 0. The seek
            // does not reset the currentPosition field; the next poll rewrites it.
            if (duration <= currentPosition) {
                // Si la progression indiquee par currentPosition
                // est en dehors des limite du fichier
                seekToPosition(0);
            }
            // Lancement de la lecture
            mediaPlayer.start();
            // Mise a jour du statut du lecteur
            playState = 0;
            // Modification de l'image du bouton play
            playBackButton.setImageResource(R.drawable.gs_ac_6);
            // Desactivation du bouton d'edition
            editButton.setEnabled(false);
            // Lancement de l'actualisation de play_time
            playHandler.sendEmptyMessage(msgPlayTime);
            // Disparition des boutons d'avance/retour rapide
            forwardButton.setVisibility(View.INVISIBLE);
            returnButton.setVisibility(View.INVISIBLE);

            invalidateOptionsMenu();
        }
    }

    /**
     * Sets the maximum of both seek bars.
     */

    private void setSeekBarMax(int max) {
        if (seekBar != null) {
            seekBar.setMax(max);
        }
        if (seekBarLine != null) {
            seekBarLine.setMax(max);
        }
    }

    /**
     * Steps back by 1000 / positionScale milliseconds, clamped at 0, then re-posts through
     * msgRewindEnd so a held button keeps stepping every 500 ms. With a scale of 0 it does nothing
     * and posts nothing.
     */
    final void rewind() {
        if (positionScale != 0.0f) {
            currentPosition = (int) (currentPosition - 1000.0f / positionScale);
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            seekToPosition(currentPosition);
            playHandler.sendEmptyMessageDelayed(msgRewindEnd, msgDuration);
        }
    }

    /**
     * Steps forward by the same amount, clamped to duration. The guard lets a step run when the
     * position is exactly at the end; that step seeks to duration again and keeps the repeat alive
     * while the button is held.
     */
    final void fastForward() {
        if (currentPosition > duration) {
            return;
        }
        if (positionScale != 0.0f) {
            currentPosition = (int) (currentPosition + 1000.0f / positionScale);
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > duration) {
                currentPosition = duration;
            }
            seekToPosition(currentPosition);
            playHandler.sendEmptyMessageDelayed(msgForwardEnd, msgDuration);
        }
    }

    /**
     * Without storage permission the current list is kept, and on the first call that list is
     * empty, so no markers are drawn. Otherwise the raw tags are passed through remapListForFile
     * for this file.
     */
    private void loadHighlightTags() {
        if (!hasStoragePermission()) {
            return;
        }

        highlightTags = MediaFileUtil.readFrameTags(mediaPath);
        highlightTags = MediaFileUtil.remapListForFile(highlightTags, mediaPath);
    }

    @Override
    public final void onSetupComplete() {
        // currentRequest comes from BaseActivity, and REQ_LOGIN_DELETE is the code that the trash
        // item passes to launchDialogActivity. The screen then closes with RESULT_OK and an
        // "action" extra of "delete".
        if (currentRequest == REQ_LOGIN_DELETE) {
            Intent intent = new Intent();
            intent.putExtra("action", "delete");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger held anywhere on the screen cancels the auto-hide, and lifting it restarts the
        // three-second timer. The event is still dispatched as usual.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                playHandler.removeMessages(hideControlsWhat);
                break;
            case MotionEvent.ACTION_UP:
                scheduleHideControls();
                break;
        }

        return super.dispatchTouchEvent(ev);

    }

    /**
     * Moves the player, both seek bars and the time label together. Callers update currentPosition
     * themselves.
     */
    protected final void seekToPosition(int position) {

        seekMediaTo(position);

        setSeekBarProgress(position);

        playBackTimeView.setText(formatTime(position));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        switch (v.getId()) {
            case R.id.editMenu_btn:
                hasLocationPermission();
                break;
            case R.id.playBack_btn:
                // Playing pauses and keeps the controls up; paused resumes and arms the hide
                // timer; stopped or never started goes through processNextRequest.
                if (playState == 0) {
                    // Pause playback and keep the controls shown.
                    pausePlayback();
                    playHandler.removeMessages(hideControlsWhat);
                } else if (playState == 1) {
                    resumePlayback();
                    scheduleHideControls();
                } else if (playState == 2 ||
                        playState == -1) {
                    // Playback starts if it is stopped or has not started yet.
                    processNextRequest();
                    playState = 0;
                    scheduleHideControls();
                }
                break;
            case R.id.gs_info_btn:
                // Toggles the info text and stores the choice as 0 or 1, under the same preference
                // key that the action-bar info item writes.
                if (infoVisible) {
                    infoVisible = false;
                    putIntPref("act_key_full_screen_info_show", 0);

                    infoView.setVisibility(View.INVISIBLE);
                    gsInfoButton.setImageResource(R.drawable.gs_7b);

                } else {
                    infoVisible = true;
                    putIntPref("act_key_full_screen_info_show", 1);
                    infoView.setVisibility(View.VISIBLE);
                    gsInfoButton.setImageResource(R.drawable.gs_7a);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Arms the container's one-shot orientation listener so that the markers and the video
        // size are redone for the new layout.
        super.onConfigurationChanged(newConfig);
        seekBarContainer.setOnOrientationChangeListener(orientationListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs2_2m_gallery_moive_preview);
        // Appeller la flecche de retour sur ActionBar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Recuperation de l'intent
        Intent receivedIntent = getIntent();
        mediaName = receivedIntent.getStringExtra("NAME");
        if (actionBar != null) {
            actionBar.setTitle(mediaName);
        }
        // If the file is missing, a warning dialog is shown, but setup continues with the same
        // path.
        mediaPath = receivedIntent.getStringExtra("PATH");

        File file = new File(mediaPath);
        if (!file.exists()) {
            GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
        }
        editEnabled = true;

        videoView = (SurfaceView) findViewById(R.id.videoView);
        playBackTimeView = (TextView) findViewById(R.id.playBackTime);
        endTimeView = (TextView) findViewById(R.id.endTime);

        seekBarLine = (SeekBar) findViewById(R.id.seekBarLine);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        editButton = findViewById(R.id.editMenu_btn);
        editButton.setEnabled(editEnabled);

        returnButton = (ImageView) findViewById(R.id.return_btn);

        forwardButton = (ImageView) findViewById(R.id.forward_btn);

        playBackButton = (ImageView) findViewById(R.id.playBack_btn);

        infoView = (TextView) findViewById(R.id.info);

        playBackControlBar = findViewById(R.id.playBackControlBar);

        seekBarContainer = (HighlightTagView) findViewById(R.id.seek_bar_container);

        // Variable de conteneur de la video
        surfaceHolder = videoView.getHolder();
        // Registers for surface callbacks; surfaceCreated is what prepares and starts the movie.
        surfaceHolder.addCallback(this);

        // Creates the player that surfaceCreated will prepare.
        postNfcTagEvent();

        editButton.setOnClickListener(this);
        // The step and highlight buttons use touch listeners instead of click listeners, so a
        // press steps at once and holding repeats until release.
        returnButton.setOnTouchListener(this);
        forwardButton.setOnTouchListener(this);
        playBackButton.setOnClickListener(this);
        findViewById(R.id.highlight_pre_btn).setOnTouchListener(this);
        findViewById(R.id.highlight_post_btn).setOnTouchListener(this);

        // Scroll event listener(Seekbar)
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                        // Pause the update of the seek bar when operating the seek bar
                        playHandler.removeMessages(msgPlayTime);
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        // Handling after the operation is completed for the seek bar
                        if (playState == 0) {
                            playHandler.sendEmptyMessage(msgPlayTime);
                        }
                    }

                    @Override
                    public final void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            currentPosition = progress;
                            seekToPosition(currentPosition);
                        }
                    }
                });
        // Set up a playback handler on UI
        playHandler = new Handler() {
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgPlayTime:

                        // Reads the player without a null check, which is why onPause removes this
                        // message before releasing the player.
                        currentPosition = mediaPlayer.getCurrentPosition();

                        // Within the movie it updates the bar and label, and re-polls in one
                        // second only if still short of the end. A position past duration marks
                        // the player stopped and shows the end time.
                        if (currentPosition <= duration) {
                            setSeekBarProgress(currentPosition);

                            playBackTimeView.setText(formatTime(currentPosition));
                            // Reservation process sent to next message while playing
                            if (currentPosition < duration) {
                                playHandler.sendEmptyMessageDelayed(msgPlayTime, 1000);
                            }
                        } else {
                            // stop playback if current position is larger than duration
                            playState = 2;
                            playBackButton.setImageResource(R.drawable.gs_ac_5);
                            returnButton.setVisibility(View.VISIBLE);
                            forwardButton.setVisibility(View.VISIBLE);


                            currentPosition = duration;
                            setSeekBarProgress(duration);
                            playBackTimeView.setText(formatTime(duration));
                        }
                        break;

                    // msgScan and msgSeek only stop the poll; msgSeek also resets the bar and the
                    // label to zero.
                    case msgScan:
                        // Suppression des messages de mise a jour du temps de lecture
                        playHandler.removeMessages(msgPlayTime);
                        break;
                    case msgSeek:
                        // Suppression des messages de mise a jour du temps de lecture
                        playHandler.removeMessages(msgPlayTime);
                        setSeekBarProgress(0);
                        playBackTimeView.setText("00:00");
                        break;
                    // The step and highlight cases call back into methods that re-post their own
                    // message while the button stays held.
                    case msgRewindEnd:
                        rewind();
                    break;
                    case msgForwardEnd:
                        fastForward();
                        break;
                    case msgRewindStart:
                        seekToPreviousHighlight();
                        break;
                    case msgForwardStart:
                        seekToNextHighlight();
                        break;
                    // Fired by the auto-hide timer.
                    case hideControlsWhat:
                        setForegroundDispatch(false);

                }
            }
        };
        // Starts with the controls hidden.
        setForegroundDispatch(false);

        // Reads the tags now; onPrepared draws the markers later, once the seek bar has a width.
        loadHighlightTags();
        rootLayout = findViewById(R.id.layout_root);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        gsInfoButton = (ImageView) findViewById(R.id.gs_info_btn);
        gsInfoButton.setOnClickListener(this);

        String infoString = PhotoInfoLines.describeFile(mediaPath, getApplicationContext());

        infoView.setText(infoString);

        if (infoVisible) {
            gsInfoButton.setImageResource(R.drawable.gs_7a);
            if (!controlsHidden) {
                infoView.setVisibility(View.VISIBLE);
            }
        } else {
            gsInfoButton.setImageResource(R.drawable.gs_7b);
        }
    }

    final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public final void onGlobalLayout() {
                    // Records where the control bar sits on screen, then unregisters itself so it
                    // runs once per registration. orientationListener registers it again after a
                    // rotation.
                    playBackControlBar.getGlobalVisibleRect(controlBarRect);

                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.movie_preview_actionbar, menu);

        // playBack_option is true while the movie is not playing
        boolean playBack_option = false;
        if (mediaPlayer == null || !(mediaPlayer.isPlaying())) {
            playBack_option = true;
        }

        MenuItem gsInfo = menu.findItem(R.id.action_info);

        // Hide the "Info" icon
        gsInfo.setVisible(false);
        if (playBack_option) {


            if (infoVisible) {
                menu.findItem(R.id.action_info).setIcon(R.drawable.gs_7a);
            } else {
                menu.findItem(R.id.action_info).setIcon(R.drawable.gs_7b);
            }

        }
        // Enable or disable the use for "Edit" icon
        menu.findItem(R.id.action_edit).setEnabled(playBack_option && editEnabled);
        // Enable or disable the use for "Share" and "Delete" icons
        menu.findItem(R.id.app_extension).setEnabled(mediaPlayer == null || !mediaPlayer.isPlaying());
        menu.findItem(R.id.action_trash).setEnabled(mediaPlayer == null || !mediaPlayer.isPlaying());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        seekBarContainer.setOnOrientationChangeListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Process for Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit:
                hasLocationPermission();
                break;

            case R.id.action_info:
                if (infoVisible) {
                    infoVisible = false;
                    putIntPref("act_key_full_screen_info_show", 0);

                    infoView.setVisibility(View.INVISIBLE);
                    menuItem.setIcon(R.drawable.gs_7b);

                } else {
                    infoVisible = true;
                    putIntPref("act_key_full_screen_info_show", 1);
                    infoView.setVisibility(View.VISIBLE);
                    menuItem.setIcon(R.drawable.gs_7a);
                }
                break;

            case R.id.app_extension:
                // Sharing needs a media store content URI. The _ID of the video whose DATA column
                // matches the file path is looked up and appended to the external video URI.
                File mediaFile = new File(mediaPath);

                Uri uri = null;
                if (mediaFile.exists()) {
                    ContentResolver contentResolver = getContentResolver();
                    Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " LIKE ?", new String[] {Uri.fromFile(mediaFile).getPath()}, null);
                    if (cursor != null) {
                        // The file may not be registered in the media store yet
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
                        }
                        cursor.close();
                    }
                }

                // Without a matching row, a dialog with request code REQ_MAIL is shown instead.
                // The chooser is started only when some app resolves the plain send intent.
                if (uri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("video/*");
                    Intent chooser = Intent.createChooser(intent, getString(R.string.IDS_ALERT_LAUNCH_APP));

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                } else {
                    launchDialogActivity(REQ_MAIL, getString(R.string.M_849));
                }

            break;

            case R.id.action_trash:
                // An empty name shows the warning dialog. Otherwise a confirmation for one item is
                // launched under REQ_LOGIN_DELETE, which onSetupComplete handles.
                if (mediaName.isEmpty()) {
                    GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
                } else {

                    int contentNum = 1;
                    String message = getString(R.string.M_672, contentNum);

                    launchDialogActivity(REQ_LOGIN_DELETE, message);
                }

                break;
        }
        // Every item, handled or not, is also passed to the base class.
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onPause() {
        super.onPause();

        // The player is stopped, its listeners are cleared, and then it is released. mediaPlayer
        // stays null until onResume builds a new one. Setting paused makes the next surfaceCreated
        // restore the position instead of starting over. A screen closing on a movie it could
        // not prepare has no playback to stop.
        if (mediaPlayer != null) {

            // The poll is removed before release because its handler calls into mediaPlayer
            // without a null check.
            playHandler.removeMessages(msgPlayTime);
            // When finishing, stopping the player and refreshing the controls are skipped, but the
            // player is still released.
            if (!isFinishing()) {
                mediaPlayer.stop();
                playState = 2;

                playBackButton.setImageResource(R.drawable.gs_ac_5);

                // Enable the use Edit button.
                editButton.setEnabled(editEnabled);

                // Refresh the option menus
                invalidateOptionsMenu();

                // Show the rewind and forward buttons.
                returnButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
            }
            // Listeners are cleared before release so that no callback reaches a released player.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }


        // The auto-hide is cancelled so that it cannot fire while the activity is away.
        playHandler.removeMessages(hideControlsWhat);

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        sessionPaused = false;

        // A null player means onPause released it. If the surface survived, no surfaceCreated will
        // follow, so the movie is prepared here. If the surface was destroyed, surfaceCreated
        // prepares it instead. The controls are shown in both cases.
        if (mediaPlayer == null) {
            postNfcTagEvent();
            // If surface is lost, preparation does not go for the next process(destroy --> create)
            if (!surfaceLost) {
                proceedWithLocation();
                surfaceLost = false;
            }
            setForegroundDispatch(true);
        }

        // Undoes the orientation lock set in onUserLeaveHint.
        if (restoreOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            restoreOrientation = false;
        }

        int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
        // A rotation that differs from lastRotation arms the orientation listener.
        if (lastRotation != currentRotation) {
            seekBarContainer.setOnOrientationChangeListener(orientationListener);
        }

        // Markers are redrawn only if they were drawn before, using a fresh read of the tags from
        // the file.
        if (highlightTagsAdded) {
            removeHighlightTags();
            loadHighlightTags();
            addHighlightTags();
        }
    }

    private HighlightTagView.OnOrientationChangeListener orientationListener =
            new HighlightTagView.OnOrientationChangeListener() {

                @Override
                public final void onOrientationChanged() {
                    // The work is posted to the main handler instead of running inside the
                    // callback. It re-arms layoutListener so that controlBarRect is measured
                    // again, redraws the markers for the new seek bar width, refits the video, and
                    // unregisters the listener, so it acts once per arming.
                    mainHandler.post(new Runnable() {

                        @Override
                        public final void run() {
                            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                            removeHighlightTags();
                            addHighlightTags();
                            adjustVideoSize(GS2_2MGalleryMoviePreviewActivity.this);
                            seekBarContainer.setOnOrientationChangeListener(null);
                        }
                    });
                }
            };

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // With the controls shown, only a tap between the action bar's bottom and the control
        // bar's top hides them. With a window top of 72 and an action bar height of 168, that band
        // starts at 240. If the control bar's top is at 1700, a tap at y 1000 hides the controls
        // and a tap at 1800 does not. With the controls hidden, any tap shows them.
        if (!controlsHidden) {
            ActionBar actionBar = getActionBar();
            int actionBarHeight = actionBar.getHeight();
            Rect windowRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
            int windowTop = windowRect.top;
            int actionBarBottom = actionBarHeight + windowTop;

            // Only taps between the action bar and the control bar hide the controls
            if (actionBarBottom < motionEvent.getY() && controlBarRect.top > motionEvent.getY()) {
                setForegroundDispatch(false);
            }
        } else {
            setForegroundDispatch(true);
        }

        return super.onSingleTapUp(motionEvent);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The screen is kept on only between onStart and onStop.
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press performs one step at once, and that step re-posts its own message; the release
        // removes the message and ends the repeat. Rewind and forward act only while not playing,
        // but highlight jumps act in any state. Returning true consumes every event on these
        // buttons.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            if (view.getId() == R.id.forward_btn) {
                if (playState != 0) {
                    fastForward();
                }
            } else if (view.getId() == R.id.return_btn) {
                if (playState != 0) {
                    rewind();
                }
            } else if (view.getId() == R.id.highlight_pre_btn) {
                seekToPreviousHighlight();
            } else if (view.getId() == R.id.highlight_post_btn) {
                seekToNextHighlight();
            }
                break;
            case MotionEvent.ACTION_UP:
                if (view.getId() == R.id.forward_btn) {
                    playHandler.removeMessages(msgForwardEnd);
                } else if (view.getId() == R.id.return_btn) {
                    playHandler.removeMessages(msgRewindEnd);
                } else if (view.getId() == R.id.highlight_pre_btn) {
                    playHandler.removeMessages(msgRewindStart);
                } else if (view.getId() == R.id.highlight_post_btn) {
                    playHandler.removeMessages(msgForwardStart);
                }
                break;
        }
        return true;
    }

    @Override
    public void onUserLeaveHint() {
        // Locks the current orientation while the user leaves; onResume releases it through
        // restoreOrientation.
        restoreOrientation = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        super.onUserLeaveHint();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reattaches the surface to the player whenever it changes.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // For the first surface, prepare and start from the beginning. After onPause has released
        // the player, paused is true. The movie is then reopened at currentPosition, the last
        // value polled before release. It is started and paused again 10 ms later, so it comes
        // back paused at that spot.
        // A movie that cannot be prepared has already closed the screen.
        if (!paused) {
            proceedWithLocation();
            if (!isFinishing()) processNextRequest();
        } else {
            proceedWithLocation();
            if (isFinishing()) return;
            seekMediaTo(currentPosition);
            // Relance la lecture
            resumePlayback();
            // Interruption de la lecture apres 10 ms
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public final void run() {
                            pausePlayback();
                        }
                    },
                    10);
        }
        // Cleared so that onResume knows the surface is present again.
        surfaceLost = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes onResume leave preparation to the next surfaceCreated.
        surfaceLost = true;
    }
}
