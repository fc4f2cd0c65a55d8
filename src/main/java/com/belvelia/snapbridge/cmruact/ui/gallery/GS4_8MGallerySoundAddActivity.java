/*
 * Lets the user pick a bundled sound, preview it on loop alongside the video played by the parent
 * MediaPlayerActivity, and save a copy of that video whose audio is replaced by the sound.
 * onActivityResult receives the chosen title, and formatAddress builds mediaPlayer2 from the
 * matching raw resource. onClick, onTouch and onPositionUpdated keep that player's position in
 * step with the parent's currentPosition. onActionButton runs the mp4parser remux on a worker
 * thread and posts a result code to uiHandler. Code 20 records savedSoundTitle, which
 * hasUnsavedChanges, finishOrConfirm and postNfcTagEvent compare against the current choice.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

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

public class GS4_8MGallerySoundAddActivity extends MediaPlayerActivity {

    public final String logTag = this.getClass().getSimpleName();


    android.support.v7.app.ActionBar supportActionBar = null;

    Uri soundUri = null;
    private boolean resumeBlocked = false;
    /**
     * Player for the selected sound. It is null until formatAddress creates it, and onPause and a
     * new selection set it back to null after releasing it.
     */
    private MediaPlayer mediaPlayer2;
    /**
     * Copy of getPlayState() taken on each play button click; it is -1 before the first click.
     */
    private int playState2 = -1;

    String errorMessage;
    /**
     * Title of the chosen sound, from the selection result or restored instance state. Null or
     * empty means no sound is chosen, which disables the action menu item and skips preview
     * playback.
     */
    String soundTitle = null;
    /**
     * Title of the last successful save; only uiHandler sets it, on result code 20.
     */
    String savedSoundTitle = null;

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the parent reports the video prepared.
        if (!prepared) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.playBack_btn:
                DebugLog.logInfo(logTag, "playBack");
                // When getPlayState() returns 0 the sound preview is paused. For 1, 2 or -1 the
                // sound is seeked to the video's current position, the video's own audio is muted
                // and the sound starts, so both resume from the same point. In every case the
                // parent then handles the button itself.
                playState2 = getPlayState();
                if (playState2 == 0) {
                    initPlayer();
                } else if (playState2 == 1 || playState2 == 2 || playState2 == 2 || playState2 == -1) {
                    if (mediaPlayer2 != null && soundTitle != null && !soundTitle.isEmpty()) {
                        int position = currentPosition;
                        onPositionUpdated(position);
                        muteAudio();
                        mediaPlayer2.start();
                    }
                }
                super.onClick(v);
                break;
            default: {
                super.onClick(v);
            }
        }

    }

    // 再生中の音声を一時停止する
    private void initPlayer() {
        // MediaPlayer rejects pause in some states, so pause is called only while the player is
        // actually playing.
        if(mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            mediaPlayer2.pause();
        }
    }

    @Override
    protected  final void onCompleted() {
        // The sound player loops, so it would keep running after the video ends; it is paused
        // here.
        super.onCompleted();
        initPlayer();
    }

    @Override
    protected final void onPositionUpdated(int position) {
        // Maps the video position in ms onto the looping sound by wrapping it with modulo. For
        // example, 25000 with a 10000 ms sound seeks to 5000. With no player or no title it falls
        // back to 0, and seekPlayback does nothing when the player is null.
        if (mediaPlayer2 == null || soundTitle == null || soundTitle.isEmpty()) {
            position = 0;
        } else {
            int duration = mediaPlayer2.getDuration();
            if (position > duration) {
                position = position % duration;
            }
        }

        seekPlayback(position);
    }

    // 保存済みの音声から変更されているか
    private boolean hasUnsavedChanges() {
        // Any choice counts as unsaved until a save succeeds. After that, only a title different
        // from the saved one counts, and a null title is also different.
        boolean ret = false;
        if (savedSoundTitle == null) {
            ret = true;
        } else {
            if (!savedSoundTitle.equals(soundTitle)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * formatAddress
     * 選択された音声のプレイヤーを生成する。
     * @param  soundTitle 音声タイトル
     * @return true 生成済または生成不要, false 失敗
     */
    private boolean formatAddress(String soundTitle) {
        boolean ret = false;
        // A player is built only when none exists, so repeated calls return true without doing
        // anything. A null or empty title also returns true and leaves the player null. onResume
        // relies on this to rebuild the player after onPause has released it.
        if (mediaPlayer2 == null && soundTitle != null && !soundTitle.isEmpty()) {
            int resId;
            // The title is turned into a raw resource name and looked up by name at run time.
            String music = SampleNames.buildSampleName(soundTitle);
            resId = this.getResources().getIdentifier(music, "raw", this.getPackageName());
            mediaPlayer2 = MediaPlayer.create(this.getApplicationContext(), resId);

            try {
                AudioAttributes audioAttributes
                        = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                mediaPlayer2.setAudioAttributes(audioAttributes);
                mediaPlayer2.setLooping(true);
                // MediaPlayer.create returns an already prepared player. Stopping and preparing it
                // again after setAudioAttributes leaves it prepared with the new attributes, at
                // position 0 and not playing.
                mediaPlayer2.stop();
                mediaPlayer2.prepare();
                mediaPlayer2.seekTo(0);

                ret = true;

            } catch (IllegalStateException e) {
                e.printStackTrace();
                DebugLog.logError(logTag, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.logError(logTag, e.getMessage());
            }
        } else {
            ret = true;
        }

        return ret;
    }

    private void seekPlayback(final int position) {
        if (mediaPlayer2 != null) {
            mediaPlayer2.seekTo(position);
        }
    }

    @Override
    protected final void onActionButton() {
        // Recorded only when the save completes, so hasUnsavedChanges still reports a change if
        // the save fails.
        final String titleToSave = soundTitle;
        // The dialog is shown here and dismissed in the worker's finally block, whatever the
        // outcome.
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                // ここで時間のかかる処理を行う。
                Message msg = uiHandler.obtainMessage();
                // Carries the title captured before the thread started, so code 20 records the
                // title that was current when saving began.
                msg.obj = titleToSave;
                // Result codes for uiHandler: 20 means done, 21 means the save failed, 22 means
                // there is not enough storage space.
                msg.what = 20;

                errorMessage = "";

                // Every FileDataSourceImpl opened below is collected here, so the finally block
                // closes each one whether the build succeeds or throws.
                final LinkedList<FileDataSourceImpl> dataSources = new LinkedList<>();
                try {
                    long fileSize;
                    String filePath = mediaPath;

                    // 音声リソースを一時ファイルへコピーする
                    String music = SampleNames.buildSampleName(soundTitle);
                    int resId = getResources().getIdentifier(music, "raw", getPackageName());
                    InputStream is = getApplicationContext().getResources().openRawResource(resId);

                    com.googlecode.mp4parser.authoring.Track sTrack = null;
                    // mp4parser reads from files and a raw resource has no path, so the resource
                    // is copied in 1024-byte chunks to a temporary file in the app's external
                    // files directory. The copy is deleted once its length has been used.
                    File file2 = new File(getExternalFilesDir(null),"temp_" + music + ".m4a");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file2);

                        byte[] buf = new byte[1024];
                        int data;
                        while ((data = is.read(buf)) >= 0) {
                            fos.write(buf, 0, data);
                        }
                    } finally {
                        // The nested finally closes the output stream even if closing the input
                        // stream throws.
                        try {
                            is.close();
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    }

                    String audioFilePath = file2.getPath();

                    // The extension of the temporary file decides how its audio is parsed below.
                    String type2 = forwardToService(audioFilePath).toLowerCase();
                    boolean isFfmpeg;

                    com.googlecode.mp4parser.authoring.Movie srcfile;
                    FileDataSourceImpl srcSource = new com.googlecode.mp4parser.FileDataSourceImpl(filePath);
                    dataSources.add(srcSource);
                    srcfile = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(srcSource);
                    com.googlecode.mp4parser.authoring.Movie musicfile;
                    FileDataSourceImpl musicSource = new com.googlecode.mp4parser.FileDataSourceImpl(audioFilePath);
                    dataSources.add(musicSource);
                    musicfile = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(musicSource);
                    com.googlecode.mp4parser.authoring.Track vTrack;

                    // With two or more tracks, the 'vide' and 'soun' handlers are picked out and
                    // each is wrapped in an AppendTrack. Otherwise track 0 serves as both, and
                    // isFfmpeg marks this case for the crop scaling below. A source with no tracks
                    // throws and ends in code 21.
                    if (srcfile.getTracks().size() >= 2) {
                        vTrack = null;
                        for (com.googlecode.mp4parser.authoring.Track trackv : srcfile.getTracks()) {
                            if (trackv.getHandler().equals("vide")) {
                                vTrack = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(trackv);

                            } else if (trackv.getHandler().equals("soun")) {
                                sTrack = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(trackv);

                            }
                        }
                        isFfmpeg = false;
                    } else {
                        vTrack = srcfile.getTracks().get(0);
                        sTrack = srcfile.getTracks().get(0);
                        isFfmpeg = true;
                    }

                    com.googlecode.mp4parser.authoring.Track audioTrack;
                    // aac and mp3 are parsed as raw streams from the same file, and m4a reuses the
                    // first track of the container already parsed. Any other extension, or a
                    // missing one, throws so the save reports 21.
                    if (type2 != null && !type2.isEmpty()) {
                        if (type2.equals("aac")) {
                            FileDataSourceImpl aacSource = new FileDataSourceImpl(new File(audioFilePath));
                            dataSources.add(aacSource);
                            audioTrack = new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(aacSource);
                        } else if (type2.equals("mp3")) {
                            FileDataSourceImpl mp3Source = new FileDataSourceImpl(new File(audioFilePath));
                            dataSources.add(mp3Source);
                            audioTrack = new com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl(mp3Source);
                        } else if (type2.equals("m4a")) {
                            audioTrack = musicfile.getTracks().get(0);
                        } else {
                            DebugLog.logError(logTag, "Extension OtherType");
                            throw new Exception();
                        }

                    } else {
                        DebugLog.logError(logTag, "Get Extension Failed");
                        throw new Exception();
                    }


                    double startTime = 0;
                    // This holds the number of source audio samples, not a time, and it is
                    // compared against elapsed seconds in the loop below.
                    double audioDuration = (double) sTrack.getSampleDurations().length;
                    long endSample = -1;
                    long startSample = -1;
                    long samp = 0;
                    long deley = 0;
                    double bb = 0;
                    double lastTime = 0;

                    // 元動画の音声トラックのサンプル時間を積算し、開始・終了サンプルを求める
                    for (int count = 0; count < sTrack.getSampleDurations().length; count++) {
                        long sampleDuration = sTrack.getSampleDurations()[count];
                        if (count == 0) {
                            deley = sampleDuration;
                        }
                        if (bb >= lastTime && bb <= startTime) {
                            startSample = samp;
                        }
                        if (bb >= lastTime && bb <= audioDuration) {
                            endSample = samp;
                        }
                        long timescale = sTrack.getTrackMetaData().getTimescale();
                        ++samp;
                        lastTime = bb;
                        bb += (double) sampleDuration / timescale;
                    }

                    // 必要なサンプル数に達するまで音声トラックを繰り返し連結する
                    com.googlecode.mp4parser.authoring.Track appendTrack = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(audioTrack);
                    LinkedList<com.googlecode.mp4parser.authoring.Track> trackList = new LinkedList<>();
                    // rate converts source-audio sample counts into counts of the new sound. For
                    // example, a source of 100 samples at 44100 and a sound at 48000 give rate
                    // 1.088 and needSamples 108.8. A 40-sample sound is then added 3 times, giving
                    // 120. The do-while always adds at least one copy.
                    double rate = (double) appendTrack.getTrackMetaData().getTimescale() / sTrack.getTrackMetaData().getTimescale();
                    long srcSampleCount = sTrack.getSampleDurations().length;
                    double needSamples = rate != 0.0 ? srcSampleCount * rate : srcSampleCount;
                    int totalSamples = 0;
                    do {
                        trackList.add(audioTrack);
                        totalSamples += audioTrack.getSampleDurations().length;
                    } while (needSamples > totalSamples);

                    com.googlecode.mp4parser.authoring.tracks.AppendTrack unionTrack = new com.googlecode.mp4parser.authoring.tracks.AppendTrack(
                            trackList.toArray(new com.googlecode.mp4parser.authoring.Track[trackList.size()]));
                    // Clearing the tracks drops the source's original audio, leaving the video
                    // and, after the next step, the cropped repeated sound.
                    srcfile.setTracks(new LinkedList<>());
                    srcfile.addTrack(vTrack);

                    double endPosition;
                    if (rate != 0.0) {
                        // Continuing the example, endSample 99 gives endPosition 108.8. The crop
                        // end is then 108, or 109 on the single-track path when deley is 1024,
                        // since 108.8 * 1024 / 1024 + 1 is 109.8.
                        endPosition = (endSample + 1L) * rate;
                    } else {
                        endPosition = endSample + 1L;
                    }
                    long cropEnd = (long) (isFfmpeg ? endPosition * deley / 1024.0 + 1.0 : endPosition);
                    srcfile.addTrack(new com.googlecode.mp4parser.authoring.tracks.CroppedTrack(unionTrack, startSample, cropEnd));

                    // This estimates the new audio's size as copies times the temporary file's
                    // length, so it must be read before the file is deleted.
                    fileSize = trackList.size() * file2.length();
                    file2.delete();

                    File storageRoot = new File(MediaFileUtil.getStorageRoot(GS4_8MGallerySoundAddActivity.this));
                    boolean dirExists;
                    dirExists = storageRoot.exists();
                    if (!dirExists) {
                        storageRoot.mkdirs();
                    }

                    File sfile = new File(filePath);
                    // The output name comes from the source file's name and is resolved in the
                    // same storage root that was just created if missing.
                    String fname = MediaFileUtil.buildUniqueFileName(MediaFileUtil.getStorageRoot(GS4_8MGallerySoundAddActivity.this), sfile.getName(),
                            MediaFileUtil.Mode.MODE_TWO);
                    File file = new File(MediaFileUtil.getStorageRoot(GS4_8MGallerySoundAddActivity.this), fname);
                    // The estimated audio plus the whole source video must fit in free external
                    // storage before anything is written; otherwise the save ends with code 22.
                    long requiredSize = fileSize + sfile.length();
                    //メモリ不足チェック
                    if (MediaFileUtil.availableBytes(Environment.getExternalStorageDirectory()) < requiredSize) {
                        msg.what = 22;
                    } else {
                        // FileTypeReader builds the output container from the edited movie, and
                        // the container is written through a FileChannel that is closed even if
                        // writing fails.
                        FileTypeReader ftr = new FileTypeReader(filePath);
                        com.coremedia.iso.boxes.Container builder = ftr.build(srcfile);
                        FileOutputStream outStream = new FileOutputStream(file);
                        FileChannel fc = outStream.getChannel();
                        try {
                            builder.writeContainer(fc);
                        } finally {
                            fc.close();
                        }
                        // The maker note is copied from the source into the new file, which is
                        // then registered; failure at either step reports 21.
                        if(!MakerNoteCopier.copyMakerNote(filePath, file.getPath())) {
                            msg.what = 21;
                        }
                        else if (!registerFile(file, TransferSettings.ImageSize.NKL_ORI_MOVE)) {
                            msg.what = 21;

                        }
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    msg.what = 21;

                } catch (Exception e) {

                    e.printStackTrace();
                    msg.what = 21;

                } finally {
                    // Each source is closed in its own try, so one failure does not skip the rest.
                    // The message is sent last, after the dialog is dismissed.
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
        // An unsaved choice asks for confirmation before leaving; with no sound chosen there is
        // nothing to lose.
        if (soundTitle != null && !soundTitle.isEmpty() && hasUnsavedChanges()) {
            showExitConfirm();
            return;
        }
        finish();
    }


    // ファイルパスから拡張子を取得する
    public static String forwardToService(String filepath) {
        String ret = null;

        try {
            // The path is URL-encoded before MimeTypeMap parses it as a URL, and the text after
            // the last dot is returned. The result is null if UTF-8 encoding fails.
            String ecodefile = URLEncoder.encode(filepath, "UTF-8");
            ret = MimeTypeMap.getFileExtensionFromUrl(ecodefile);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Override
    public boolean onTouch( final View view,MotionEvent event){
        // Touches are consumed and ignored until prepared. Pressing next or previous seeks the
        // sound to the current video position before the parent handles the button, and true is
        // always returned.
        if (prepared == false){
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            final int id = view.getId();

            switch (id) {
                case R.id.next_btn:
                case R.id.pre_btn:
                    onPositionUpdated(currentPosition);
                    break;
                default:
                    break;
            }
        }
        super.onTouch(view,event);
        return true;
    }

    @Override
    public final void createHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Code 22 returns at once, 20 and 21 break out, and any other code goes to the
                // parent's messageHandler.
                switch (msg.what) {
                    case 20:
                        savedSoundTitle = (String) msg.obj;
                        break;

                    case 21:
                        showSaveDialog();
                        break;
                    case 22:
                        GalleryDialogs.showInfoDialog(GS4_8MGallerySoundAddActivity.this);
                        return;

                    default:
                        messageHandler.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    final boolean postNfcTagEvent() {
        // Reports true only when the action item is enabled and the current choice differs from
        // the saved one.
        if (!actionMenuItem.isEnabled()) { return false; }
        return hasUnsavedChanges();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 選択されたアイテムをフィールドにセットする
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                soundTitle = null;
                soundTitle = data.getStringExtra("sound_title");
                String isSoundTitle = soundTitle;
                TextView tv = (TextView) findViewById(R.id.soundTitle);

                if(isSoundTitle != null && !isSoundTitle.isEmpty()) {
                    // formatAddress builds a player only when none exists, so the old one is
                    // released first.
                    if (mediaPlayer2 != null) {
                        mediaPlayer2.reset();
                        mediaPlayer2.release();
                        mediaPlayer2 = null;
                    }
                    boolean isSound = formatAddress(isSoundTitle);
                    if(isSound){
                        if (mediaPlayer2 != null) {

                            // The label changes only if a player was actually created.
                            tv.setText(isSoundTitle);

                        }
                        muteAudio();
                    }
                } else {
                    DebugLog.logError(logTag, "Not Select Sound");
                    tv.setText("");
                }
                // This re-enables the menu items; the action item stays disabled when no title
                // came back.
                setForegroundDispatch(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
           // The label text, which follows the chosen title, is saved. Restoring it also sets
           // soundTitle, and because restore runs before onResume, formatAddress then rebuilds the
           // player for it.
           String strUrl = ( (TextView)findViewById(R.id.soundTitle) ).getText().toString();
        outState.putString("SOUND_TITLE_STR",strUrl);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String strUrl = savedInstanceState.getString("SOUND_TITLE_STR");
        TextView tv = (TextView) findViewById(R.id.soundTitle);
        tv.setText(strUrl);
        soundTitle = strUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gs4_8m_gallery_sound_add);
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        Intent intent = getIntent();
        // The parent's mediaName is taken from the launching intent's "NAME" extra.
        mediaName = intent.getStringExtra("NAME");
        if (actionBar != null) {
            actionBar.setTitle(R.string.I_5072);
        }
        this.setReturnToCaller(true);

        createHandler();
        DebugLog.logInfo(logTag, "onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.movie360_actionbar, menu);
        bindMenuItems(menu);
        // Save is possible only once a sound title is set.
        actionMenuItem.setEnabled(soundTitle != null && !soundTitle.isEmpty());
        return true;
    }

    @Override
    protected final void setForegroundDispatch(final boolean enable) {
        if (actionMenuItem != null) {
            boolean valid = enable;
            // Even when dispatch is enabled, the action item stays disabled without a sound title.
            actionMenuItem.setEnabled(valid && (soundTitle != null && !soundTitle.isEmpty()));
        }

        if (editMenuItem!= null) {
            editMenuItem.setEnabled(enable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is paused and released here only if onPause has not already released it and
        // set it to null.
        if( mediaPlayer2!= null ){
            mediaPlayer2.pause();
            mediaPlayer2.release();
        }
        DebugLog.logInfo(logTag, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_option_menu:
                // The preview is paused before the selection screen opens. The current title goes
                // with the request, and the result arrives in onActivityResult under request code
                // 1.
                processNextRequest();
                initPlayer();
                Intent intent = new Intent(this, GS4_8MSoundSelectActivity.class);
                soundUri = Uri.parse("some string");
                intent.putExtra("sound_uri", soundUri);
                intent.putExtra("sound_title", soundTitle);
                startActivityForResult(intent, 1);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the player and setting it to null lets onResume's formatAddress build a fresh
        // one.
        if( mediaPlayer2 != null ){
            mediaPlayer2.stop();
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
        DebugLog.logInfo(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume before the player is rebuilt for the current title.
        resumeBlocked = false;
        //プレイヤーの初期化
        formatAddress(soundTitle);
        DebugLog.logInfo(logTag, "onresume");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the player only if it still exists, since onPause normally releases it and sets it
        // to null first.
        if( mediaPlayer2 != null ){
            mediaPlayer2.stop();
        }
        DebugLog.logInfo(logTag, "onStop");
    }

}
