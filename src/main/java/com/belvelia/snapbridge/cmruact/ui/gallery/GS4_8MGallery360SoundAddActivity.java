/*
 * Lets the user pick a bundled sound, plays it on a loop in step with the video preview, and saves
 * a new copy of the movie whose audio is replaced by that sound repeated to the length of the
 * original audio. A menu item opens the selection screen with request code 1, and onActivityResult
 * stores soundTitle and builds a MediaPlayer from the matching raw resource. Playback clicks and
 * seek touches move the sound to the video's position. The save runs on a worker thread that posts
 * a result code to uiHandler, which records savedTitle or shows a dialog. Exiting asks for
 * confirmation while the selection differs from savedTitle, and the player is released in onPause
 * and rebuilt in onResume.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.util.DebugLog;
import com.belvelia.snapbridge.cmruact.util.FileTypeReader;
import com.belvelia.snapbridge.cmruact.util.MakerNoteCopier;
import com.belvelia.snapbridge.cmruact.util.SampleNames;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends VideoPlayerActivity, which supplies the video player, menu items, progress dialog,
 * uiHandler and messageHandler used here, and overrides its save, exit, NFC and position hooks.
 */
public class GS4_8MGallery360SoundAddActivity extends VideoPlayerActivity {

    /**
     * Play state cached by the last playback click, -1 until then; onOptionsItemSelected reads
     * this cached value, not a fresh one.
     */
    private int playState;

    public final String logTag = getClass().getSimpleName();
    android.support.v7.app.ActionBar loadingDialog = null;
    private boolean isStopped = false;

    Uri soundUri = null;
    // 保存用
    String soundTitle = null;
    /**
     * savedTitle is set by the handler only after a save succeeds (code 20) and stays null until
     * then, so hasSoundChanged reports a change for any selection before the first save.
     */
    String savedTitle = null;

    /**
     * Set to null in onPause and rebuilt in onResume by prepareSound, so every use checks for null
     * first.
     */
    private MediaPlayer mediaPlayer;				// サウンド再生オブジェクト

    public GS4_8MGallery360SoundAddActivity() {
        this.playState = -1; // 不明
    }

    /**
     * 選択中の音源を一時停止します.
     */
    private void pauseSound() {
        // Pauses only while playing, so a call when already paused or after release does nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Counts a change when nothing has been saved yet or the current selection differs from
     * savedTitle; a null soundTitle against a non-null savedTitle also counts as changed.
     */
    private boolean hasSoundChanged() {
        boolean hasChanged = false;
        if (savedTitle == null) {
            hasChanged = true;
        } else if (!savedTitle.equals(soundTitle)) {
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Percent-encodes the name as UTF-8 before the MimeTypeMap lookup, so separators and spaces
     * are escaped first; returns null only if the encoding throws.
     */
    public static String getFileExtension(String fileName) {
        String result = null;
        try {
            result = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean prepareSound( String sourcePath) {
        // Builds a player only when none exists and a title is given; otherwise it returns true
        // without touching the current player, so a caller wanting a new sound must release the
        // old player first, as onActivityResult does.
        if (mediaPlayer == null && sourcePath != null && !sourcePath.isEmpty()) {
            String audio = SampleNames.buildSampleName(sourcePath);
            int soundId = getResources().getIdentifier(audio, "raw", getPackageName());
            mediaPlayer = MediaPlayer.create(getApplicationContext(), soundId);
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Looping keeps the sound running past its own end while the video continues.
                mediaPlayer.setLooping(true);
                // MediaPlayer.create returns an already prepared player; stop then prepare moves
                // it through Stopped back to Prepared, and seekTo(0) leaves it at the start, ready
                // for start() in onClick.
                mediaPlayer.stop();
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
                return true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                DebugLog.logError(logTag, e.getMessage());
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.logError(logTag, e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 引数の位置でシークします
     *
     * @param position シーク位置 (ms)
     */
    private void seekPlayer(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * onActivityResult calls this with true after each selection, so the save action follows the
     * current title; the edit item depends on write access alone.
     */
    @Override
    protected final void setForegroundDispatch(boolean hasWriteAccess) {

        // 保存 このシーンでの保存処理とは意味が異なる
        if (actionMenuItem != null) {
            boolean isEnable = false;
            // 書き込みの許可があり、音源が選択されている場合は有効化
            if (hasWriteAccess && soundTitle != null && !soundTitle.isEmpty()) {
                isEnable = true;
            }
            actionMenuItem.setEnabled(isEnable);
        }

        if (editMenuItem != null) {
            editMenuItem.setEnabled(hasWriteAccess);
        }
    }

    @Override
    protected final void onActionButton() {
        // Recorded only when the save completes, so hasSoundChanged() still reports a change if
        // the save fails.
        final String titleToSave = soundTitle;
        // Shown on the calling thread; the worker dismisses it in its finally block whatever the
        // outcome.
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The message starts as code 20 carrying the title; failure paths overwrite what
                // with 21 or 22, and the finally block sends it on every path, the early return
                // for low space included.
                Message msg = uiHandler.obtainMessage();
                msg.obj = titleToSave;
                msg.what = 20;

                // Every data source opened is added here so the finally block can close each one,
                // even when building tracks fails partway.
                final LinkedList<FileDataSourceImpl> dataSources = new LinkedList<>();
                try {
                    InputStream inputStream;
                    File mp3File;
                    FileOutputStream outputStream;

                    // 作成オプションのためデータを入手
                    String sampleName = SampleNames.buildSampleName(soundTitle);
                    // The sample is found the same way prepareSound finds it, by a resource name
                    // built from the title.
                    int soundId = getResources().getIdentifier(sampleName , "raw", getPackageName());
                    // 音源のバイトデータ取得
                    inputStream = getApplicationContext().getResources().openRawResource(soundId);
                    // ストレージに仮ファイルを作成
                    mp3File = new File(getExternalFilesDir(null), "temp_" + sampleName + ".m4a");
                    // 作成した仮ファイルにバイトデータ書き出し
                    outputStream = null;
                    try {
                        outputStream = new FileOutputStream(mp3File);
                        // Copies in 1 KiB chunks until read returns -1; the nested finally closes
                        // the output stream even if closing the input throws.
                        byte buf[] = new byte[1024];
                        int len;
                        while((len = inputStream.read(buf)) >= 0){
                            outputStream.write(buf , 0 , len);
                        }
                    } finally {
                        try {
                            inputStream.close();
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                    }

                    // 保存させるムービー動画ファイルパス
                    String rawFilePath = mediaPath;
                    // mp4ファイルオープン
                    FileDataSourceImpl movieSource = new FileDataSourceImpl(rawFilePath);
                    dataSources.add(movieSource);
                    // The source movie supplies the video track kept in the output and the audio
                    // track whose length sets how long the new sound must run.
                    com.googlecode.mp4parser.authoring.Movie movie = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(movieSource);
                    // 音源ファイルオープン
                    String soundPath = mp3File.getPath();
                    // The temp file is written with an .m4a suffix, so for it the lookup yields
                    // m4a and the m4a branch below is taken.
                    String ext = getFileExtension(soundPath).toLowerCase();
                    FileDataSourceImpl soundSource = new FileDataSourceImpl(soundPath);
                    dataSources.add(soundSource);
                    com.googlecode.mp4parser.authoring.Movie madeSound = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(soundSource);
                    // 動画・音声トラックの取得
                    com.googlecode.mp4parser.authoring.Track video = null;
                    com.googlecode.mp4parser.authoring.Track audio = null;
                    // トラックが1つだけの動画かどうか
                    boolean isSingleTrack;
                    // With two or more tracks each is picked by handler type, vide for video and
                    // soun for audio, and a later track of the same type replaces an earlier one;
                    // with no soun track, audio stays null and its first use below throws, which
                    // the outer catch reports as code 21.
                    if (movie.getTracks().size() >= 2) {
                        for (com.googlecode.mp4parser.authoring.Track track : movie.getTracks()) {
                            if (track.getHandler().equals("vide")) {
                                video = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(track);
                            } else if (track.getHandler().equals("soun")) {
                                audio = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(track);
                            }
                        }
                        isSingleTrack = false;
                    } else {
                        // A one-track movie uses that track both as video and as the timing
                        // reference for audio; isSingleTrack later changes how the crop end is
                        // computed.
                        video = movie.getTracks().get(0);
                        audio = movie.getTracks().get(0);
                        isSingleTrack = true;
                    }

                    // 音源トラックを取得
                    com.googlecode.mp4parser.authoring.Track soundTrack = null;
                    // aac and mp3 get raw-stream track readers on a fresh data source, m4a reuses
                    // the first track of the parsed container, and any other or missing extension
                    // throws, which ends as code 21.
                    if (ext == null || ext.isEmpty()) {
                        // 拡張子の取得失敗
                        DebugLog.logError(logTag,"Get Extension Failed");
                        throw new Exception();
                    } else if (ext.equals("aac")) {
                        // 拡張子がaac
                        FileDataSourceImpl aacSource = new FileDataSourceImpl(new File(soundPath));
                        dataSources.add(aacSource);
                        soundTrack = new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(aacSource);
                    } else if (ext.equals("mp3")) {
                        // 拡張子がmp3
                        FileDataSourceImpl mp3Source = new FileDataSourceImpl(new File(soundPath));
                        dataSources.add(mp3Source);
                        soundTrack = new com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl(mp3Source);
                    } else if (ext.equals("m4a")) {
                        // 拡張子がm4a
                        soundTrack = madeSound.getTracks().get(0);
                    } else {
                        DebugLog.logError(logTag, "Extension OtherType");
                        throw new Exception();
                    }

                    // 編集処理(start)
                    double endTime = audio.getSampleDurations().length;
                    long endSample = -1;
                    long startSample = -1;
                    long currentSample = 0;
                    long soundLastSample = 0;

                    double currentTime = 0;
                    double lastTime = 0;

                    for (int i = 0; i < audio.getSampleDurations().length; i++) {
                        long delta = audio.getSampleDurations()[i];
                        if (i == 0) {
                            // soundLastSample keeps the duration of the first audio sample, used
                            // for the single-track crop end.
                            soundLastSample = delta;
                        }
                        // どのサンプルが時間的に分割範囲に含まれるのか決定
                        if (currentTime >= lastTime && currentTime <= 0) {
                            // start of current sample is inside the split area
                            startSample = currentSample;
                        }
                        // endSample ends as the index of the last sample whose start time is at
                        // most endTime. Example: 3 samples of 1024 ticks at timescale 44100 start
                        // near 0, 0.023 and 0.046 s, all under 3.0, so endSample is 2.
                        if (currentTime >= lastTime && currentTime <= endTime) {
                            // end of current sample is inside the split area
                            endSample = currentSample;
                        }

                        long timescale = audio.getTrackMetaData().getTimescale();
                        currentSample++;
                        lastTime = currentTime;
                        currentTime += (double) delta / timescale;
                    }

                    // 音源の適用処理①
                    com.googlecode.mp4parser.authoring.Track audio3 = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(soundTrack);

                    // 音源の適用処理②
                    List<com.googlecode.mp4parser.authoring.Track> normalizedSoundTracks = new LinkedList<com.googlecode.mp4parser.authoring.Track>();
                    // Converts a movie-audio sample count into the sound track's timescale; e.g.
                    // 48000 / 24000 gives 2, so 300 movie samples call for 600 sound samples.
                    double ratioSound = (double) audio3.getTrackMetaData().getTimescale() / audio.getTrackMetaData().getTimescale();
                    double newSoundTrackSize = audio.getSampleDurations().length;
                    if (ratioSound != 0) {
                        newSoundTrackSize *= ratioSound;
                    }

                    int soundTrackSize = 0;
                    // Appends the whole sound at least once, and again until the copies hold at
                    // least newSoundTrackSize samples. Example: a target of 600 with a 250-sample
                    // sound adds it 3 times for 750 samples; the crop below trims the surplus.
                    do {
                        normalizedSoundTracks.add(soundTrack);
                        soundTrackSize += soundTrack.getSampleDurations().length;
                    } while (newSoundTrackSize > soundTrackSize);
                    // 最終的に動画ファイルに適用する音源トラック
                    com.googlecode.mp4parser.authoring.tracks.AppendTrack finalAudio = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(normalizedSoundTracks.toArray(
                            new com.googlecode.mp4parser.authoring.Track[normalizedSoundTracks.size()]));

                    // 動画トラックを適用
                    movie.setTracks(new LinkedList<com.googlecode.mp4parser.authoring.Track>());
                    movie.addTrack(video);

                    // 音源の適用処理③
                    double splitPoint;
                    // Scales the count of samples up to endSample by the same ratio; with
                    // endSample 299 and ratio 2 this gives 600.
                    if (ratioSound != 0) {
                        splitPoint = (endSample + 1) * ratioSound;
                    } else {
                        splitPoint = endSample + 1;
                    }
                    // トラックが1つの場合は先頭サンプルの長さから終了位置を換算
                    long toSplitDiv = (long) (isSingleTrack
                            ? splitPoint * soundLastSample / 1024.0 + 1.0
                            : splitPoint);
                    // 最終的に作成する音源
                    com.googlecode.mp4parser.authoring.Track first = new com.googlecode.mp4parser.authoring.tracks.CroppedTrack(finalAudio, startSample, toSplitDiv);

                    // 音源トラックを適用
                    movie.addTrack(first);

                    // 編集処理(end)

                    // 保存時に必要な容量を取得
                    long needSize = normalizedSoundTracks.size() * mp3File.length();
                    // 作成した仮ファイルを削除
                    mp3File.delete();

                    // 再生成後のファイル保存処理
                    String outFile;
                    FileChannel fc;
                    FileTypeReader reader;
                    Container container;
                    try {
                        // a.
                        // Output File Initializing
                        // Create write directory
                        File dstDir = new File(MediaFileUtil.getStorageRoot(GS4_8MGallery360SoundAddActivity.this));
                        if (!dstDir.exists()) {
                            dstDir.mkdirs();
                        }

                        // File name initializing
                        File srcFile = new File(rawFilePath);

                        String dstName = MediaFileUtil.buildUniqueFileName(MediaFileUtil.getStorageRoot(GS4_8MGallery360SoundAddActivity.this), srcFile.getName(),
                                MediaFileUtil.Mode.MODE_TWO);
                        File dstFile = new File(MediaFileUtil.getStorageRoot(GS4_8MGallery360SoundAddActivity.this), dstName);

                        // not enough free space
                        long addRequiredSpace = needSize + srcFile.length();
                        if (MediaFileUtil.availableBytes(Environment.getExternalStorageDirectory()) < addRequiredSpace) {
                            msg.what = 22;
                            return;
                        }

                        // b.
                        // make container
                        reader = new FileTypeReader(rawFilePath);
                        container = reader.build(movie);
                        outFile = dstFile.getPath();

                        // c.
                        // 新規ファイル作成
                        fc = new FileOutputStream(new File(outFile)).getChannel();
                        try {
                            container.writeContainer(fc);
                        } finally {
                            fc.close();
                        }

                        // メーカーノートの移行
                        boolean isSuccess = MakerNoteCopier.copyMakerNote(rawFilePath, dstFile.getPath());
                        // Registration runs only when the maker note copy succeeds; a false from
                        // either step sets code 21.
                        if (isSuccess) {
                            // ファイルを登録する
                            isSuccess = registerFile(dstFile, TransferSettings.ImageSize.NKL_ORI_MOVE);
                        }
                        if (!isSuccess) {
                            msg.what = 21;
                        }
                    } catch (OutOfMemoryError e) {
                        // These inner catches set 21 and return; the outer finally still runs and
                        // sends the message.
                        e.printStackTrace();
                        msg.what = 21;
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 21;
                        return;
                    }

                } catch (OutOfMemoryError e ) {
                    e.printStackTrace();
                    msg.what = 21;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 21;
                } finally {
                    // Logs a failing close and moves on, so the remaining sources are closed, the
                    // dialog dismissed and the message sent.
                    for (FileDataSourceImpl source : dataSources) {
                        try {
                            source.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    uiHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    protected final void finishOrConfirm() {
        // Asks for confirmation only when a sound is selected and differs from the last saved
        // title; with no selection, or one already saved, it finishes at once.
        if (soundTitle != null && !soundTitle.isEmpty()) {
            if (hasSoundChanged()) {
                showExitConfirm();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public final void createHandler() {
        // Codes 20 to 22 come from the save thread; other codes are passed on to messageHandler.
        uiHandler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                // 20: 完了, 21: エラー, 22: 容量不足
                switch (msg.what) {
                    case 20:
                        // Recording the title here, on the UI thread, makes hasSoundChanged false
                        // until the next selection.
                        savedTitle = (String) msg.obj;
                        break;
                    case 21:
                        showSaveDialog();
                        break;
                    case 22:
                        GalleryDialogs.showInfoDialog(GS4_8MGallery360SoundAddActivity.this);
                        break;

                    default:
                        messageHandler.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    protected final void onCompleted() {
        super.onCompleted();
        // Pauses the sound after the base completion handling so it does not keep looping once the
        // video ends.
        pauseSound();
    }

    @Override
    protected final void onPositionUpdated(int nextPosition) {
        // Positions past the sound's duration wrap by modulo. Example: a 30000 ms sound at video
        // position 75000 ms seeks to 15000. With no player or no title the target stays 0, and
        // seekPlayer ignores a null player.
        int nextSoundPosition = 0;
        if (mediaPlayer != null) {
            if (soundTitle != null && !soundTitle.isEmpty()) {
                int soundDuration = mediaPlayer.getDuration();
                if (nextPosition > soundDuration) {
                    nextSoundPosition = nextPosition % soundDuration;
                } else {
                    nextSoundPosition = nextPosition;
                }
            }
        }
        seekPlayer(nextSoundPosition);
    }

    @Override
    final boolean postNfcTagEvent() {
        // Returns true only when the save action is enabled and the selection differs from the
        // last save.
        return actionMenuItem.isEnabled() && hasSoundChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the selection screen opened from onOptionsItemSelected; cancelled
        // results leave the state as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                soundTitle = null;
                soundTitle = data.getStringExtra("sound_title");
                String title =  soundTitle;
                // 表示のセット
                TextView titleView = (TextView) findViewById(R.id.soundTitle);
                if (title != null && !title.isEmpty()) {
                    // prepareSound does nothing while a player exists, so the old one is reset,
                    // released and nulled first.
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer =  null;
                    }
                    // 再生準備
                    if (prepareSound(title)) {
                        // The title is shown only when a player was built; muteAudio runs whenever
                        // prepareSound reports success.
                        if (mediaPlayer != null) {
                            // 音源選択完了時の表示を更新
                            titleView.setText(title);
                        }
                        muteAudio();
                    }
                } else {
                    // soundTitle now holds the empty or null value, so the call below disables the
                    // save action.
                    DebugLog.logError(logTag, "Not Select Sound");
                    titleView.setText("");
                }
                // アクションバーの状態を更新
                setForegroundDispatch(true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the video is prepared; otherwise the sound is handled before
        // the base class handles the same click.
        if (!prepared) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.playBack_btn) {
        	DebugLog.logInfo(logTag, "playBack");
            playState = getPlayState();
            // 0: 再生中
            if (playState == 0) {
                pauseSound();
            } else if (playState == 1 || playState == 2
                    || playState == 2 || playState == -1) {
                if (mediaPlayer != null && soundTitle != null && !soundTitle.isEmpty()) {
                    // The sound is moved to currentPosition before start, and muteAudio runs each
                    // time it starts.
                    onPositionUpdated(currentPosition);
                    muteAudio();
                    mediaPlayer.start();
                }
            }
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gs4_8m_gallery_360_sound_add);
        // The handler is created after the base onCreate so uiHandler exists before any save can
        // post to it.
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        mediaName = getIntent().getStringExtra("NAME");
        if (bar != null) {
            bar.setTitle(R.string.I_5072);
        }

        // 遷移元に戻る
        setReturnToCaller(true);

        // Handler生成
        createHandler();

        DebugLog.logInfo(logTag, "onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movie360_actionbar, menu);
        bindMenuItems(menu);
        // The save action starts disabled until a sound is chosen.
        actionMenuItem.setEnabled(soundTitle != null && !soundTitle.isEmpty());
        return true;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			mediaPlayer.release();
		}
        DebugLog.logInfo(logTag, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        if (!prepared) {
            return false;
        }

        final int id = item.getItemId();
        if (id == R.id.action_option_menu) {
            // 既存の音楽選択画面へ遷移
            if (playState == 0) {
                // 仮停止処理
                processNextRequest();
                pauseSound();

            }

            // The current title goes to the selection screen, and its result returns through
            // onActivityResult with request code 1.
            Intent intent = new Intent(GS4_8MGallery360SoundAddActivity.this, GS4_8MSoundSelectActivity.class);
            soundUri = Uri.parse("some string");
            intent.putExtra("sound_uri", soundUri);
            intent.putExtra("sound_title", soundTitle);

            startActivityForResult(intent, 1);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing and nulling the field lets onResume rebuild the player, since prepareSound
        // builds only when the field is null.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        DebugLog.logInfo(logTag, "onPause");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The text is what onSaveInstanceState read from the title view, so an empty view restores
        // an empty soundTitle, which the isEmpty checks treat as no selection.
        String title = savedInstanceState.getString("SOUND_TITLE_STR");
        TextView titleView = (TextView) findViewById(R.id.soundTitle);
        // 画面回転後、タイトルを設定
        titleView.setText(title);
        soundTitle = title; // 保存用
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
        // Rebuilds the player for the current title after onPause released it; with no title it
        // does nothing.
        prepareSound(soundTitle);
        DebugLog.logInfo(logTag, "onresume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextView titleView = (TextView) findViewById(R.id.soundTitle);
        // Saves the shown text rather than soundTitle; the two match when a sound was selected and
        // its player built.
        outState.putString("SOUND_TITLE_STR", titleView.getText().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops without releasing; after onPause the field is already null, so this applies only
        // while a player still exists.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        DebugLog.logInfo(logTag, "onStop");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!prepared) {
            return true;
        }
        // On a press of next or previous the sound is moved to the video position before the base
        // class handles the touch; the event is consumed on every path, even before the player is
        // prepared.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int id = v.getId();
            if (id == R.id.next_btn || id == R.id.pre_btn) {
                onPositionUpdated(currentPosition);
            }
        }
        super.onTouch(v, event);
        return true;
    }
}
