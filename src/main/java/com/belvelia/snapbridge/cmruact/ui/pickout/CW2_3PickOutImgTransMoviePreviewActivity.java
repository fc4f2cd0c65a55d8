package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;
import com.ixsavo.liveview.AudioPlayer;
import com.ixsavo.liveview.CameraController;
import com.ixsavo.liveview.FrameReceiver;
import com.ixsavo.liveview.PanoramaRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Preview of a movie stored on the camera, opened by CW1PickOutImgTransActivity,
 * CW2_3PickOutImgTransImgPreviewActivity and ImagePageFragment (MOVIE_360_ID, MOVIE_360_NAME,
 * MOVIE_360_INFO, IS_MOVIE_360), laid out as CW2_3PickOutImgTrans360ImgPreviewActivity: the name
 * is the title and the info text shows at the bottom. The camera streams the movie to UDP port
 * 38001 (FrameReceiver): the retry handler asks for the movie's length (0x9605, reply: duration
 * in ms), then for the stream (0x9601, reply: stream handle), and ends it with 0x9604; a seek is
 * 0x9602 {stream, ms}. Frames carry their position in ms at header offset 36; a 360 movie's frames
 * go to the panorama view with their rotation, a flat movie's to an image view, the sound to the
 * speaker. Leaving the app closes it with "action" = "finish", as that sibling does.
 */
public class CW2_3PickOutImgTransMoviePreviewActivity extends BaseActivity implements View.OnClickListener {

    int objectHandle;
    int streamHandle;
    /** The request in flight: 1 length, 3 stream, 6 stream end; 2, 4 and 7 once each is answered. */
    int commandState;
    /** 0 playing, 1 paused, 2 stopped, 5 and 6 a seek asked while playing or paused, -1 not yet. */
    int playState = -1;
    int currentPosition = -1;
    int duration;
    int shownPosition;
    CameraController commandSender;
    Handler retryHandler;
    Handler progressHandler;
    boolean seeking;
    boolean seekQueued;
    boolean endReached;
    boolean autoReplay;
    SeekBar seekBar;
    TextView positionText;
    private ImageView playButton;
    private ImageView frameView;
    private PanoramaRenderer renderer;
    private final FrameReceiver receiver = new FrameReceiver();
    private final AudioPlayer audio = new AudioPlayer();

    /** The camera's answers, as CameraController hands them on: what is the operation code. */
    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (retryHandler == null) {
                return; // paused: onResume asks again from the state kept
            }
            final ByteBuffer data = msg.obj instanceof byte[]
                    ? ByteBuffer.wrap((byte[]) msg.obj).order(ByteOrder.LITTLE_ENDIAN) : null;
            if (msg.what == (short) 0x9605 && commandState == 1 && data != null && data.limit() >= 4) {
                retryHandler.removeMessages(1);
                commandState = 2;
                duration = data.getInt(0);
                ((TextView) findViewById(R.id.movie_duration)).setText(access$1500(duration));
                retryHandler.sendEmptyMessage(2);
            } else if (msg.what == (short) 0x9601 && commandState == 3 && data != null && data.limit() >= 4) {
                retryHandler.removeMessages(2);
                retryHandler.removeMessages(3);
                commandState = 4;
                streamHandle = data.getInt(0);
                if (currentPosition > 0) {
                    access$800(CW2_3PickOutImgTransMoviePreviewActivity.this, currentPosition);
                }
                access$100(CW2_3PickOutImgTransMoviePreviewActivity.this, 0);
                progressHandler.sendEmptyMessage(0);
            } else if (msg.what == (short) 0x9604 && commandState == 6) {
                retryHandler.removeMessages(3);
                commandState = 7;
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw2_3_pick_out_img_trans_movie_preview);
        final Intent intent = getIntent();
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(intent.getStringExtra("MOVIE_360_NAME"));
        }
        ((TextView) findViewById(R.id.info)).setText(intent.getStringExtra("MOVIE_360_INFO"));
        objectHandle = intent.getIntExtra("MOVIE_360_ID", 0);
        frameView = (ImageView) findViewById(R.id.movie_frame);
        if (intent.getBooleanExtra("IS_MOVIE_360", false)) {
            final GLSurfaceView glView = (GLSurfaceView) findViewById(R.id.videoView);
            glView.setEGLContextClientVersion(2);
            renderer = new PanoramaRenderer(getApplicationContext(), null);
            glView.setRenderer(renderer);
            glView.setVisibility(View.VISIBLE);
            frameView.setVisibility(View.GONE);
        }
        seekBar = (SeekBar) findViewById(R.id.movie_seek_bar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new MoviePreviewSeekListener(this));
        positionText = (TextView) findViewById(R.id.movie_position);
        playButton = (ImageView) findViewById(R.id.movie_play_btn);
        playButton.setOnClickListener(this);
        progressHandler = new MoviePreviewProgressHandler(this);
        commandSender = CameraController.getInstance();
        commandSender.clientHandler = replyHandler;
        // the service's replies reach the controller through the app's handlers
        setHandler(commandSender.internalHandler);
        receiver.frameListener = new FrameReceiver.FrameListener() {
            @Override
            public void onFrame(final Bitmap bitmap, final int headerShort32, final float[] quaternion, final int position,
                                final int headerShort42, final int headerByte44, final int headerShort48,
                                final int headerShort50, final int headerShort52) {
                currentPosition = position;
                if (renderer != null) {
                    renderer.setImage(bitmap, -1);
                    renderer.setRotation(quaternion);
                } else {
                    frameView.post(new Runnable() {
                        @Override
                        public void run() {
                            frameView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        };
        receiver.audioListener = new FrameReceiver.PcmListener() {
            @Override
            public int onAudio(final short[] samples) {
                synchronized (audio.buffer) {
                    final int count = Math.min(samples.length, audio.buffer.length - audio.bufferedCount);
                    System.arraycopy(samples, 0, audio.buffer, audio.bufferedCount, count);
                    audio.bufferedCount += count;
                    return count;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        audio.track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 2 * audio.buffer.length, AudioTrack.MODE_STREAM);
        audio.track.play();
        audio.playbackThread = audio.new PlaybackThread((byte) 0);
        audio.playbackThread.start();
        receiver.start(null);
        retryHandler = new MoviePreviewRetryHandler(this);
        retryHandler.sendEmptyMessage(commandState >= 2 ? 2 : 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        progressHandler.removeMessages(0);
        retryHandler.removeCallbacksAndMessages(null);
        retryHandler = null;
        if (commandState == 4) {
            commandSender.sendCommand((short) 0x9604, 1, new int[]{streamHandle}, null);
            commandState = 2;
        }
        receiver.stop();
        audio.playbackThread.running = false;
        audio.track.release();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() != R.id.movie_play_btn || commandState < 2) {
            return;
        }
        if (playState == 0) {
            access$100(this, 1);
            stopPlayback();
        } else {
            restartPlayback();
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

    @Override
    public void onStop() {
        super.onStop();
        if (!isForeground) {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("action", "finish");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (commandSender != null && commandSender.clientHandler == replyHandler) {
            commandSender.clientHandler = null;
        }
        replyHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The first tick of a playing movie: the bar starts at 0. */
    final void onStartPosition() {
        endReached = false;
        seekBar.setProgress(0);
    }

    /** Plays on from the position shown: a running stream seeks there, else a new one starts. */
    final void restartPlayback() {
        currentPosition = shownPosition >= duration ? 0 : shownPosition;
        if (commandState == 4) {
            access$800(this, currentPosition);
            access$100(this, 0);
            progressHandler.sendEmptyMessage(0);
        } else if (retryHandler != null) {
            retryHandler.sendEmptyMessage(2);
        }
    }

    /** Ends the camera's stream; a later play starts a new one from the position kept. */
    final void stopPlayback() {
        if (commandState == 4 && retryHandler != null) {
            retryHandler.sendEmptyMessage(3);
        }
    }

    /** Asks for a play state: 0 play, 1 pause, 5 and 6 a seek while playing or paused. */
    static void access$100(final CW2_3PickOutImgTransMoviePreviewActivity activity, final int state) {
        activity.playState = state;
        activity.playButton.setImageResource(state == 0 || state == 5 ? R.drawable.gs_ac_6 : R.drawable.gs_ac_5);
    }

    /** Plays the movie again from its start. */
    static void access$200(final CW2_3PickOutImgTransMoviePreviewActivity activity, final boolean replay) {
        if (replay) {
            activity.shownPosition = 0;
            activity.restartPlayback();
        }
    }

    /** Moves the camera's stream to a position in ms. */
    static void access$800(final CW2_3PickOutImgTransMoviePreviewActivity activity, final int position) {
        activity.seeking = false;
        activity.currentPosition = position;
        if (activity.commandState == 4) {
            activity.commandSender.sendCommand((short) 0x9602, 1, new int[]{activity.streamHandle, position}, null);
        }
    }

    /** A position in ms as minutes and seconds. */
    static String access$1500(final int position) {
        return String.format(Locale.US, "%02d:%02d", position / 60000, position / 1000 % 60);
    }
}
