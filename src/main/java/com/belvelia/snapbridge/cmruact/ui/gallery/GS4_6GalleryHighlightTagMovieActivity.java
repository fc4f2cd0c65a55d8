/*
 * Plays a movie only inside highlight windows around tag positions, and can export those windows
 * as one joined clip. Tag positions become windows of 2500 ms on each side of a tag, and
 * overlapping windows are merged. After seeks, touches, progress updates and resumes, initPlayer
 * keeps currentPosition inside a window by jumping to the next window start or to the end of the
 * last window. The save menu action rebuilds the windows in seconds, checks free space, and on a
 * worker thread cuts one mp4 per window with mp4parser. It then joins the cuts, moves the result
 * under the storage root and posts code 20, 21 or 22 to uiHandler.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.belvelia.snapbridge.cmruact.media.MediaScanner;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.etc.Mp4VideoInfo;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.util.DebugLog;
import com.belvelia.snapbridge.cmruact.util.FileTypeReader;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.ScaledDecimal;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GS4_6GalleryHighlightTagMovieActivity extends MediaPlayerActivity {
    public final String logTag = getClass().getSimpleName();
    /**
     * Merged windows in milliseconds, built by preparePlayer. The navigation and playback methods
     * read it, so they expect preparePlayer to have run.
     */
    private ArrayList<HighlightRange> highlightRanges;
    /**
     * Index into highlightRanges of the window initPlayer last matched, or -1 before the first
     * match. The shown code never sets it back to -1.
     */
    private int currentRangeIndex = -1;
    /**
     * Tag positions read again from the intent's PATH file when saving, after removeFrameIndices
     * and remapIndices have been applied.
     */
    ArrayList<Integer> selectedPositions;
    ProgressDialog2 progressDialog = null;
    /**
     * Windows in seconds from createTimeRanges. The worker thread overwrites their bounds with
     * sync-sample times before passing them to addMakerNote.
     */
    ArrayList<ScaledDecimal> highlightInfos;
    /**
     * Holds the timescales and dimensions read from the source file, which remapIndices uses to
     * convert the saved tags.
     */
    Mp4VideoInfo tagManager = new Mp4VideoInfo();
    /**
     * The window initPlayer settled on last. Seeks, resumes and pre/next touches set it to -1, so
     * that the next initPlayer call may jump to a window start again.
     */
    int lastRangeIndex = -1;

    /**
     * One playback window in milliseconds. start is clamped at 0, but end can pass the duration,
     * so readers clamp it to duration themselves.
     */
    final class HighlightRange {
        int start = 0;
        int end = 0;

    }

    @Override
    protected final void preparePlayer() {
        // Each tag gives the window [tag-2500, tag+2500]. A following tag is merged while its own
        // window start is before the current end. Example: tags 1000, 4000, 12000 give 0..3500.
        // Since 1500 < 3500, the end grows to 6500. Since 9500 >= 6500, a new window 9500..14500
        // starts.
        super.preparePlayer();
        ArrayList<Integer> frameTagTimings = this.loadedPositions;
        ArrayList<HighlightRange> rangeList = new ArrayList<HighlightRange>();
        for (int i = 0; i < frameTagTimings.size(); i++) {
            int start = frameTagTimings.get(i);
            HighlightRange currentRange = new HighlightRange();
            currentRange.start = start - 2500;
            if (currentRange.start < 0) {
                currentRange.start = 0;
            }
            currentRange.end = start + 2500;
            // Merge following tags whose ranges overlap the current one
            for (int j = i + 1; j < frameTagTimings.size(); j++) {
                int time = frameTagTimings.get(j);
                if (time - 2500 < currentRange.end) {
                    currentRange.end = time + 2500;
                    // Moving i onto the merged tag makes the outer loop's i++ continue after it,
                    // so no tag starts a second window.
                    i = j;
                } else {
                    break;
                }
            }
            rangeList.add(currentRange);
        }
        // A freshly prepared player at position 0 or 1 jumps to the first window start.
        // seekAndUpdate runs before highlightRanges is assigned.
        if (this.prepared && this.currentPosition <= 1 && rangeList.size() > 0) {
            this.currentPosition = rangeList.get(0).start;
            seekAndUpdate(this.currentPosition);
        }
        this.highlightRanges = rangeList;
    }

    @Override
    protected final void createHandler() {
        this.uiHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                // 21 comes from the storage-shortage paths and shows the info dialog, 22 comes
                // from the failure paths and shows the save dialog, and 20 is the worker's success
                // code and needs no UI. All other codes go to messageHandler.
                switch (msg.what) {
                    case 21:
                        GalleryDialogs.showInfoDialog(GS4_6GalleryHighlightTagMovieActivity.this);
                        break;
                    case 22:
                        showSaveDialog();
                        break;
                    case 20:
                        break;
                    default:
                        messageHandler.handleMessage(msg);
                }
            }

        };
    }

    @Override
    protected final void clearHighlightTags() {
        // Removes only the views addHighlightTags added, keeping child 0 of each container.
        // Nothing is removed unless highlightsAdded is set.
        FrameLayout layout = (FrameLayout) this.findViewById(R.id.seekBar_area);
        HighlightTagView view = (HighlightTagView) this.findViewById(R.id.seek_bar_container);
        if (highlightsAdded && layout.getChildCount() > 1) {
            layout.removeViews(1, layout.getChildCount() - 1);
        }
        if (highlightsAdded && view.getChildCount() > 1) {
            view.removeViews(1, view.getChildCount() - 1);
        }
        this.highlightsAdded = false;
    }

    @Override
    protected final void onLoaded() {
        initPlayer();
    }

    @Override
    protected final void loadHighlightPositions() {
        if (!hasStoragePermission()) {
            return;
        }
        // Tags are read, filtered by removeFrameIndices and converted by remapListForFile, in
        // that order. Without storage permission, loadedPositions is left as it was.
        this.loadedPositions = MediaFileUtil.readFrameTags(this.mediaPath);
        this.loadedPositions = MediaFileUtil.removeFrameIndices(this.loadedPositions, this.mediaPath);
        this.loadedPositions = MediaFileUtil.remapListForFile(this.loadedPositions, this.mediaPath);
    }

    @Override
    protected final void addHighlightTags() {
        // Two passes over loadedPositions. The first adds a coloured window strip per tag to
        // seekBar_area. The second adds a narrow black marker per tag to seek_bar_container.
        int paddingStart = this.seekBar.getPaddingStart();
        int paddingEnd = this.seekBar.getPaddingEnd();
        int seekBarWidth = this.seekBar.getWidth() - paddingEnd - paddingStart;
        View seekBarProgress = this.findViewById(R.id.seekBar_progress);
        FrameLayout seekBarArea = (FrameLayout) this.findViewById(R.id.seekBar_area);
        // Pixel width of a 5000 ms window on the usable bar. Example: a 1000 px bar and a 100000
        // ms duration give 50 px.
        int tagViewSizePx = seekBarWidth * 5000 / this.duration;
        int highlightColor = ContextCompat.getColor(this.getApplicationContext(), R.color.seek_bar_progress);
        Iterator<Integer> it = this.loadedPositions.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            float tagRatio = ((float) it.next()) / ((float) this.duration);
            View tagView = new View(this);
            tagView.setBackgroundColor(highlightColor);
            tagView.setAlpha(1.0F);
            // Half the window width in integer pixels. A tag nearer than this to either edge gets
            // a clipped strip.
            float tagX = tagViewSizePx / 2;
            boolean xLargerTagHalf = tagRatio * seekBarWidth < tagX;
            boolean Width2BarMinusTagXLargerTagHalf = ((float) seekBarWidth) - tagRatio * seekBarWidth < tagX;
            // Bit 1: tag close to the left edge, bit 2: tag close to the right edge
            int mode = ((xLargerTagHalf) ? 1 : 0) + 2 * (Width2BarMinusTagXLargerTagHalf ? 1 : 0);
            FrameLayout.LayoutParams lp;
            // In the default case the strip is centred on the tag. Case 1 is cut at the left
            // padding, case 2 is cut at the right end, and case 3 covers the whole bar. Example: a
            // 1000 px bar, a 50 px window and a tag at 1% give x=10 < 25, so mode 1 and a strip
            // 25+10=35 px wide starting at the left padding.
            switch (mode) {
                default:
                    lp = new FrameLayout.LayoutParams(tagViewSizePx, seekBarProgress.getHeight());
                    tagView.setX(tagRatio * seekBarWidth + paddingStart - tagX);
                    break;
                case 1:
                    lp = new FrameLayout.LayoutParams((int) (tagViewSizePx / 2.0 + tagRatio * seekBarWidth), seekBarProgress.getHeight());
                    tagView.setX(paddingStart);
                    break;
                case 2:
                    lp = new FrameLayout.LayoutParams((int) (tagViewSizePx / 2.0 + (((float) seekBarWidth) - tagRatio * seekBarWidth)), seekBarProgress.getHeight());
                    tagView.setX((seekBarWidth - lp.width) + paddingStart);
                    break;
                case 3:
                    lp = new FrameLayout.LayoutParams(seekBarWidth, seekBarProgress.getHeight());
                    tagView.setX(paddingStart);
                    break;
            }

            lp.gravity = Gravity.CENTER_VERTICAL;
            tagView.setLayoutParams(lp);
            seekBarArea.addView(tagView);
        }
        int tagColor = ContextCompat.getColor(this.getApplicationContext(), R.color.black);
        int tagHeight = (int) this.getResources().getDimension(R.dimen.highlight_tag_height);
        int tagWidth = (int) this.getResources().getDimension(R.dimen.highlight_tag_width);
        HighlightTagView seekBarContainer = (HighlightTagView) this.findViewById(R.id.seek_bar_container);
        // All markers share this one LayoutParams object and are centred vertically. Each marker's
        // x is the tag position minus half the marker width.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(tagWidth, tagHeight);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        Iterator<Integer> positionIterator = this.loadedPositions.iterator();

        while (positionIterator.hasNext()) {
            int item = positionIterator.next();
            float tagRatio = ((float) item) / ((float) this.duration);
            View tagView = new View(this);
            tagView.setBackgroundColor(tagColor);
            tagView.setAlpha(1.0F);
            tagView.setLayoutParams(lp2);
            tagView.setX(tagRatio * seekBarWidth + paddingStart - tagWidth / 2);
            seekBarContainer.addView(tagView);
        }

        // Tells clearHighlightTags there are views to remove.
        this.highlightsAdded = true;
    }

    @Override
    protected final int findNextTagPosition() {
        // Returns the first loaded tag after currentPosition, or duration when none follows, but
        // never past the end of the last window. It reads the last window before the size check,
        // so it needs at least one window. Example: tags 1000 and 4000, last end 6500. At 2000 it
        // returns 4000. At 5000 no tag follows, so duration wins, and if duration exceeds 6500 the
        // result is 6500.
        ArrayList<HighlightRange> ranges = this.highlightRanges;
        int endPotion = ranges.get(ranges.size() - 1).end;
        // Positions 0 and below are raised to 1, the same floor findPreviousTagPosition returns.
        if (this.currentPosition <= 1) {
            this.currentPosition = 1;
        }
        int loadPosition = this.duration;
        Iterator<Integer> it = this.loadedPositions.iterator();

        while (it.hasNext()) {
            int position = it.next();
            if (this.currentPosition < position) {
                loadPosition = position;
                break;
            }
        }
        if (this.highlightRanges.size() > 0 && endPotion < loadPosition) {
            return endPotion;
        }

        return loadPosition;
    }

    @Override
    protected final int findPreviousTagPosition() {
        // Walks loadedPositions from the end, so with ascending tags it finds the nearest tag
        // before currentPosition, defaulting to 1. The first window start wins when it is later.
        // Example: tags 1000 and 4000 at position 3000 give 1000. At 500, no tag is earlier and
        // the start 0 is not above 1, so 1.
        ArrayList<HighlightRange> ranges = this.highlightRanges;
        int startPosition = ranges.get(0).start;
        int size = this.loadedPositions.size();
        int loadPosition = 1;
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            int position = this.loadedPositions.get(size - i - 1);

            if (position < this.currentPosition) {
                loadPosition = position;
                break;
            }
            ++i;
        }
        if (this.highlightRanges.size() > 0 && startPosition > loadPosition) {
            return startPosition;
        }

        return loadPosition;
    }

    @Override
    protected final void updateProgress() {
        // Each progress update rechecks the position against the windows, so playback skips the
        // gaps between them.
        super.updateProgress();
        initPlayer();
    }


    @Override
    protected final void resumePlaybackUpdates() {
        if (!this.prepared) {
            return;
        }
        super.resumePlaybackUpdates();
        // Cleared so that initPlayer may seek to a window start even if it matched that window
        // before the pause.
        this.lastRangeIndex = -1;
        initPlayer();
    }

    @Override
    protected final void onSeekChanged(int progress, boolean userInput) {
        if (!this.prepared) {
            return;
        }
        this.lastRangeIndex = -1;
        int position = progress;
        int size = this.highlightRanges.size();
        if (size > 0) {
            int i = 0;
            while (true) {
                if (i < size) {
                    HighlightRange entry = this.highlightRanges.get(i);
                    int end = entry.end > this.duration ? this.duration : entry.end;
                    if (end < progress) {
                        if (i == size - 1) {
                            position = this.currentPosition;
                            break;
                        }
                        ++i;
                        continue;
                    } else if (progress >= entry.start) {
                        break;
                    }
                    position = this.currentPosition;
                    break;
                }
                break;
            }
        }
        super.onSeekChanged(position, userInput);
    }

    @Override
    final boolean postNfcTagEvent() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the player is prepared. The playback button snaps the position
        // into a window before the base click handling.
        if (!this.prepared) {
            return;
        }
        if (v.getId() == R.id.playBack_btn) {
            DebugLog.logInfo(logTag, "playBack");
            initPlayer();
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gs4_6_gallery_tag_movie);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.I_4996);
        }
        // Code 4 has no case of its own, so after 100 ms it reaches messageHandler through the
        // default branch.
        this.uiHandler.sendEmptyMessageDelayed(4, 100L);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are not handled until the player is prepared.
        if (!this.prepared) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.gs_action_btn:
                // A save already running keeps its dialog up, and a second tap is swallowed.
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    return true;
                }

                // Tags are read from the intent's PATH file, not taken from loadedPositions.
                // removeFrameIndices is given mediaPath, and remapIndices converts with the
                // timescales read here.
                Intent oIntent = this.getIntent();
                String rawFile = oIntent.getStringExtra("PATH");
                this.selectedPositions = new ArrayList<Integer>();
                this.selectedPositions = MediaFileUtil.readFrameTags(rawFile);
                this.tagManager.readTimescales(rawFile);
                this.tagManager.readDimensions(rawFile);
                this.selectedPositions = MediaFileUtil.removeFrameIndices(selectedPositions, this.mediaPath);
                this.selectedPositions = MediaFileUtil.remapIndices(selectedPositions, this.tagManager);

                // With no tags the item is consumed and nothing is exported.
                if (this.selectedPositions.size() > 0) {
                    this.highlightInfos = this.createTimeRanges(this.selectedPositions);
                    // A low-space estimate shows the info dialog at once, before any thread or
                    // progress dialog starts.
                    if (isStorageInsufficient(this.highlightInfos)) {
                        GalleryDialogs.showInfoDialog(GS4_6GalleryHighlightTagMovieActivity.this);
                        return true;
                    }

                    // A final reference for the worker thread, which writes sync-adjusted times
                    // back into these same objects.
                    final ArrayList<ScaledDecimal> infos = this.highlightInfos;
                    this.progressDialog = new ProgressDialog2(this);
                    this.progressDialog.setCancelable(false);
                    this.progressDialog.show();

                    (new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            if (uiHandler == null) {
                                return;

                            }
                            Message oMessage = uiHandler.obtainMessage();
                            // 20 is the outcome unless a later step sets 21 or 22. The outer
                            // finally sends it on every path.
                            oMessage.what = 20;
                            Intent oIntent = GS4_6GalleryHighlightTagMovieActivity.this.getIntent();
                            String rawFile2 = oIntent.getStringExtra("PATH");
                            ArrayList<String> fileNames = new ArrayList<String>();
                            ArrayList<ScaledDecimal> highlightIndexes = infos;
                            String outFile = null;
                            try {
                                // Splits the path into base and extension. A dot that is not
                                // inside the file name counts as none. Example: /a/b/clip.mp4
                                // gives /a/b/clip and .mp4, and /a.b/clip gives /a.b/clip and an
                                // empty extension.
                                int extDot = rawFile2.lastIndexOf('.');
                                if (extDot <= rawFile2.lastIndexOf(File.separatorChar)) {
                                    extDot = rawFile2.length();
                                }
                                String[] oPathArray = {rawFile2.substring(0, extDot), rawFile2.substring(extDot)};
                                // The storage root is created if missing. The per-window cuts are
                                // still written beside the source, using oPathArray[0].
                                String outFile3 = MediaFileUtil.getStorageRoot(GS4_6GalleryHighlightTagMovieActivity.this);
                                File tempFile = new File(outFile3);
                                String currentPath;
                                if (!tempFile.exists()) {
                                    tempFile.mkdirs();
                                }

                                try {
                                    // Cut one clip per highlight range
                                    for (int i = 0; i < highlightIndexes.size(); ++i) {
                                        // Example: /a/b/clip_Highlight0.mp4 for the first window.
                                        currentPath = oPathArray[0] + "_Highlight" + String.valueOf(i) + oPathArray[1];

                                        fileNames.add(currentPath);
                                        boolean canCorrectTime = false;
                                        // The source is parsed again for each window. Its tracks
                                        // are detached from the movie, and cropped copies are
                                        // added back below.
                                        FileDataSourceImpl rawSource = new FileDataSourceImpl(rawFile2);
                                        Movie movie = MovieCreator.build(rawSource);
                                        List<Track> tracks = movie.getTracks();
                                        movie.setTracks(new LinkedList<Track>());
                                        double startTime = highlightIndexes.get(i).getPrimary();
                                        double endTime = highlightIndexes.get(i).getSecondary();
                                        // Only one track with more than one sync sample may move
                                        // the cut times. A second such track throws a
                                        // RuntimeException, which the IOException handler does not
                                        // catch.
                                        for (Track track : tracks) {
                                            if (track.getSyncSamples() != null && track.getSyncSamples().length > 1) {
                                                if (canCorrectTime) {
                                                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                                                }
                                                // The start moves back to the latest sync sample at
                                                // or before it, and the end moves forward to the
                                                // next sync sample. Both are stored back so the
                                                // maker note records the real cut.
                                                startTime = mapToSyncTime(track, startTime, false);
                                                highlightIndexes.get(i).setPrimary(startTime);
                                                endTime = mapToSyncTime(track, endTime, true);
                                                highlightIndexes.get(i).setSecondary(endTime);
                                                canCorrectTime = true;
                                            }
                                        }

                                        // Each sample's start time (in seconds, duration divided
                                        // by the track timescale) is compared with the cut.
                                        // startSample becomes the last sample starting at or
                                        // before startTime, and endSample one past the last sample
                                        // starting at or before endTime. Example: 0.5 s samples
                                        // with start 1.0 and end 1.5 give startSample 2 and
                                        // endSample 4.
                                        for (Track track : tracks) {
                                            long startSample = -1L;
                                            long currentSample = 0L;
                                            double currentTime = 0.0D;
                                            double lastTime = 0.0D;
                                            long endSample = -1L;

                                            for (int j = 0; j < track.getSampleDurations().length; ++j) {
                                                long delta = track.getSampleDurations()[j];
                                                if (currentTime >= lastTime && currentTime <= startTime
                                                        ) {
                                                    startSample = currentSample;
                                                }

                                                ++currentSample;
                                                if (currentTime >= lastTime && currentTime <= endTime
                                                        ) {
                                                    endSample = currentSample;
                                                }

                                                lastTime = currentTime;
                                                currentTime += (double) delta / track.getTrackMetaData().getTimescale();
                                            }

                                            Track cuttedTrack = new CroppedTrack(track, startSample, endSample);
                                            movie.addTrack(cuttedTrack);
                                        }

                                        Container newVideo = (new FileTypeReader(rawFile2)).build(movie);
                                        FileOutputStream outstream = new FileOutputStream(currentPath);
                                        FileChannel writeChannel = outstream.getChannel();
                                        // Free space is checked again before each cut is written,
                                        // not only once.
                                        long avaliableSize = GS4_6GalleryHighlightTagMovieActivity.getAvailableStorageBytes(Environment.getExternalStorageDirectory());
                                        long freeSize = 100000000L;
                                        // At or below 100000000 free bytes (0 if StatFs fails),
                                        // nothing is written, the clips are deleted and code 21
                                        // is sent.
                                        try {
                                            if (avaliableSize <= freeSize) {
                                                // The return still runs both finally blocks. The
                                                // streams and source are closed, then code 21 is
                                                // sent and the dialog dismissed.
                                                progressDialog.cancel();
                                                oMessage.what = 21;
                                                for (String clip : fileNames) {
                                                    new File(clip).delete();
                                                }
                                                return;
                                            } else {
                                                newVideo.writeContainer(writeChannel);
                                            }
                                        } finally {
                                            writeChannel.close();
                                            outstream.close();
                                            rawSource.close();
                                        }
                                    }

                                    // The joined file takes the next index. Example: three windows
                                    // give clip_Highlight3.mp4, after clips 0 to 2.
                                    currentPath = GS4_6GalleryHighlightTagMovieActivity.appendVideos(fileNames, oPathArray[0] + "_Highlight" + String.valueOf(highlightIndexes.size()) + oPathArray[1]);
                                    outFile = currentPath;

                                    // The per-window cuts are temporary. Each one is deleted, and
                                    // the media scanner is told its path.
                                    for (int i = 0; i < fileNames.size(); ++i) {
                                        File tempVideoFile = new File(fileNames.get(i));
                                        if (tempVideoFile.exists()) {
                                            tempVideoFile.delete();
                                            MediaScanner.scanFile(getBaseContext(), fileNames.get(i));
                                        }
                                    }
                                } catch (IOException e) {
                                    DebugLog.logErrorThrowable(logTag, "highlightTag_Cut:", e);
                                    oMessage.what = 22;
                                }

                                // The joined file is renamed to a unique name under the storage
                                // root, built from the source folder and name with MODE_TWO.
                                if (outFile != null) {
                                    File reciverFile = new File(outFile);
                                    File rawReciverFile = new File(rawFile2);
                                    String oldFileName = rawReciverFile.getName();
                                    String newFileName = rawReciverFile.getParent();
                                    String AttentionAddedFileName = MediaFileUtil.buildUniqueFileName(newFileName, oldFileName, MediaFileUtil.Mode.MODE_TWO);
                                    String outFileName = MediaFileUtil.getStorageRoot(GS4_6GalleryHighlightTagMovieActivity.this);
                                    File outNewFile = new File(outFileName, AttentionAddedFileName);
                                    String sdpath = Environment.getExternalStorageDirectory().getPath();
                                    File fPath = new File(sdpath);
                                    if (fPath.getFreeSpace() < outNewFile.length()) {
                                        oMessage.what = 21;
                                    } else {
                                        try {
                                            reciverFile.renameTo(outNewFile);
                                            // highlightIndexes holds the sync-adjusted times at
                                            // this point. The file is registered only after the
                                            // maker note is added.
                                            MediaFileUtil.addMakerNote(rawFile2, outNewFile.getPath(), highlightIndexes);
                                            GS4_6GalleryHighlightTagMovieActivity.this.registerFile(outNewFile, TransferSettings.ImageSize.NKL_ORI_MOVE);
                                        } catch (Exception e2) {
                                            oMessage.what = 22;
                                            DebugLog.logErrorThrowable(logTag, "highlightTag_Cut:", e2);
                                        }
                                    }
                                } else {
                                    oMessage.what = 22;
                                }
                            } finally {
                                // Runs on success, failure and the early low-space return alike,
                                // so the dialog opened on the UI thread is always dismissed here.
                                if (uiHandler != null) {
                                    uiHandler.sendMessage(oMessage);
                                    progressDialog.dismiss();
                                }
                            }

                        }
                    })).start();

                    return true;

                } else {
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are consumed while the player is not prepared.
        if (!this.prepared) {
            return true;
        }

        // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP. Only pre_btn and next_btn
        // trigger the extra window check after the base handling.
        boolean needRefresh = (motionEvent.getAction() == 0 && (view.getId() != R.id.forward_btn && view.getId() != R.id.return_btn
                && (view.getId() == R.id.pre_btn || view.getId() == R.id.next_btn)));
        boolean setPause = (motionEvent.getAction() == 1 && (view.getId() != R.id.forward_btn && view.getId() != R.id.return_btn
                && (view.getId() == R.id.pre_btn || view.getId() == R.id.next_btn)));

        if (true == needRefresh || true == setPause) {
            boolean b = super.onTouch(view, motionEvent);
            lastRangeIndex = -1;
            initPlayer();
            return b;
        } else {
            return super.onTouch(view, motionEvent);
        }
    }

    @Override
    protected final void resumePlayback() {
        // Starting within 500 ms of the last window's clamped end restarts from the first window.
        // Example: last end 14500 and duration 12000 give 11500, so a player at 11800 restarts at
        // the first start.
        if (this.mediaPlayer != null) {
            boolean b = false;
            if (this.highlightRanges != null && this.highlightRanges.size() > 0) {
                int lastPosition = this.highlightRanges.get(this.highlightRanges.size() - 1).end;
                int player_position = this.mediaPlayer.getCurrentPosition();
                if (lastPosition > this.duration) {
                    lastPosition = this.duration;
                }

                lastPosition -= 500;
                if (lastPosition <= player_position) {
                    b = true;
                }
            }

            // Restart from the first range when playback reached the end of the last one
            if (true == b) {
                this.currentPosition = this.highlightRanges.get(0).start;
                seekAndUpdate(this.highlightRanges.get(0).start);
                lastRangeIndex = -1;
            }
            mediaPlayer.start();
            // 4 is View.INVISIBLE. Code 0 on uiHandler goes through the default branch to
            // messageHandler.
            this.playState = 0;
            this.playPauseButton.setImageResource(R.drawable.gs_ac_6);
            this.setForegroundDispatch(false);
            this.uiHandler.sendEmptyMessage(0);
            if (this.forwardButton != null) {
                this.forwardButton.setVisibility(4);
            }

            if (this.returnButton != null) {
                returnButton.setVisibility(4);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.seekTo(this.currentPosition);
            this.playBackTimeView.setText(formatTime(this.currentPosition));
            this.endTimeView.setText(formatTime(this.duration));
            this.setProgressBoth(this.currentPosition);
        }
    }


    // Moves a cut point to the previous or next sync sample time of the track
    static double mapToSyncTime(Track track, double cutHere, boolean next) {
        // Sync sample numbers are 1-based and the binary search needs them sorted. Each sync
        // sample's start time is stored at its slot. Example: 1000-unit samples, timescale 1000
        // and sync samples {1,4} give {0.0, 3.0}. A cut at 2.2 gives 0.0 backward and 3.0 forward.
        // A cut at 3.5 gives 3.0 backward and stays 3.5 forward.
        double[] syncSamplesTimes = new double[track.getSyncSamples().length];
        double timeOfSyncSamples = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            if (Arrays.binarySearch(track.getSyncSamples(), i + 1) >= 0) {
                syncSamplesTimes[Arrays.binarySearch(track.getSyncSamples(), i + 1)] = timeOfSyncSamples;
            }
            timeOfSyncSamples += (double) delta / track.getTrackMetaData().getTimescale();
        }

        double previous = 0;
        for (double timeOfSyncSample : syncSamplesTimes) {

            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }


            previous = timeOfSyncSample;
        }
        if (next) {
            return cutHere;
        } else {
            return syncSamplesTimes[syncSamplesTimes.length - 1];
        }
    }

    /**
     * Bytes free to the app are block size times available blocks. The result is 0 when StatFs
     * rejects the path.
     */
    private static long getAvailableStorageBytes(File file) {
        long storageSize = 0;
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            storageSize = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (IllegalArgumentException e) {
            DebugLog.logError("Storage", " Get storage size Failed");
        }
        return storageSize;
    }

    /**
     * Opens every clip and appends all sound tracks into one track and all video tracks into
     * another, in list order. Tracks with other handlers are dropped. The output file type comes
     * from the first clip. The sources are closed in the finally block after the write, whether it
     * succeeded or failed.
     */
    private static String appendVideos(ArrayList<String> videoPathArray, String appendVideoPath) throws IOException {

        Movie[] ay_video = new Movie[videoPathArray.size()];
        List<Track> videoTracks = new LinkedList<Track>();
        List<Track> audioTracks = new LinkedList<Track>();
        List<FileDataSourceImpl> sources = new ArrayList<FileDataSourceImpl>();

        for (int i = 0; i < videoPathArray.size(); i++) {
            FileDataSourceImpl source = new FileDataSourceImpl(videoPathArray.get(i));
            sources.add(source);
            ay_video[i] = MovieCreator.build(source);
        }

        for (Movie m : ay_video) {

            for (Track t : m.getTracks()) {

                if (t.getHandler().equals("soun")) {
                    audioTracks.add(t);

                }
                if (t.getHandler().equals("vide")) {
                    videoTracks.add(t);
                }
            }

        }

        Movie result = new Movie();

        if (audioTracks.size() > 0) {
            result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (videoTracks.size() > 0) {
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }

        // Write errors are logged and thrown as IOException. The path is returned only on success.
        try {
            Container editorVideo = (new FileTypeReader(videoPathArray.get(0))).build(result);
            FileOutputStream fos = new FileOutputStream(new File(appendVideoPath));
            FileChannel fc = fos.getChannel();
            try {
                editorVideo.writeContainer(fc);
            } finally {
                fc.close();
                fos.close();
            }
        } catch (Exception e) {
            DebugLog.logError("AppendVideo", e.toString());
            throw new IOException(e);
        } finally {
            for (FileDataSourceImpl source : sources) {
                source.close();
            }
        }


        return appendVideoPath;
    }

    /**
     * Converts tag positions to windows in seconds at scale 8, 2.5 s on each side, then merges
     * overlaps. Dividing by 1000 always terminates, so divide without a rounding mode cannot
     * throw. Example: 1000 gives 1.0, so a start of -1.5 leads to resetPrimary being called, and
     * the end is 3.5.
     */
    private ArrayList<ScaledDecimal> createTimeRanges(ArrayList<Integer> highlightPositions) {
        ArrayList<ScaledDecimal> highlightInfo = new ArrayList<>();
        BigDecimal offsetLeft = BigDecimal.valueOf(-2.5).setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal offsetRight = BigDecimal.valueOf(2.5).setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal videoTime = BigDecimal.valueOf(1000);
        videoTime = videoTime.setScale(8, BigDecimal.ROUND_HALF_UP);

        for (int i = 0; i < highlightPositions.size(); ++i) {
            ScaledDecimal currentHighlight = new ScaledDecimal();
            BigDecimal currentScaled = new BigDecimal(highlightPositions.get(i).intValue()).setScale(8, BigDecimal.ROUND_HALF_UP);
            currentScaled = currentScaled.divide(videoTime).setScale(8, BigDecimal.ROUND_HALF_UP);
            currentHighlight.primary = currentScaled.add(offsetLeft).setScale(8, BigDecimal.ROUND_HALF_UP);
            if (currentHighlight.getPrimaryScaled() < 0) {
                currentHighlight.resetPrimary();
            }

            currentHighlight.secondary = currentScaled.add(offsetRight).setScale(8, BigDecimal.ROUND_HALF_UP);
            if (duration < currentHighlight.getSecondaryScaled()) {
                currentHighlight.setSecondaryScaled(duration);
            }

            highlightInfo.add(currentHighlight);
        }


        int i = 0;

        // Merge overlapping ranges into the earlier one
        while (i < highlightInfo.size()) {
            ScaledDecimal last = highlightInfo.get(i);
            int j = i + 1;

            while (j < highlightInfo.size()) {
                ScaledDecimal next = highlightInfo.get(j);
                if (next.getPrimaryScaled() >= last.getSecondaryScaled()) {
                    break;
                }

                last.secondary = next.secondary;
                highlightInfo.set(i, last);
                highlightInfo.remove(j);
            }

            ++i;
        }

        return highlightInfo;
    }

    /**
     * Keeps the playback position inside a window. Nothing happens while the position is still
     * inside the current window. Otherwise the first window whose clamped end is at or after the
     * position is matched: a position before its start seeks there, unless that window was already
     * the last one settled on, and a position inside it only records the index. When the position
     * is past every window, it seeks to the last clamped end and calls processNextRequest.
     * Example: windows 0..3500 and 9500..14500 and position 5000 give a seek to 9500.
     */
    private void initPlayer() {
        int video_position = this.currentPosition;
        int number_of_ranges = this.highlightRanges.size();

        if (this.highlightRanges.size() <= 0) {
            return;
        }

        if (this.currentRangeIndex != -1) {
            HighlightRange currentRange = this.highlightRanges.get(this.currentRangeIndex);
            int range_end = currentRange.end;
            if (currentRange.start <= video_position && video_position <= range_end) {
                return;
            }

            DebugLog.logInfo(this.logTag, "OverRange" + this.currentRangeIndex);
        }

        for (int index = 0; index < number_of_ranges; ++index) {
            HighlightRange currentRange = this.highlightRanges.get(index);
            int range_end = currentRange.end > this.duration ? this.duration : currentRange.end;

            if (range_end < video_position) {
                if (index != (this.highlightRanges.size() - 1)) {
                    continue;
                }

                this.currentRangeIndex = index;
                this.currentPosition = range_end;
                this.seekAndUpdate(range_end);
                this.processNextRequest();
            } else if (video_position < currentRange.start) {
                this.currentRangeIndex = index;
                if (this.lastRangeIndex == this.currentRangeIndex) {
                    return;
                }

                this.currentPosition = currentRange.start;
                this.seekAndUpdate(currentRange.start);
            } else {
                this.currentRangeIndex = index;
            }

            this.lastRangeIndex = this.currentRangeIndex;
            break;
        }
    }

    private boolean isStorageInsufficient(ArrayList<ScaledDecimal> highlights) {
        // Sums the window lengths in seconds. The estimate is the total times 5.5987776E07 divided
        // by 8, plus 16384, capped at the source file size. Saving proceeds only when free space
        // exceeds five times that. Example: 10 s gives 70001104, and a 50000000-byte source caps
        // it at 50000000, so more than 250000000 bytes must be free.
        double videoLength = 0.0D;
        ScaledDecimal currentHighlight;
        for (Iterator<ScaledDecimal> it = highlights.iterator(); it.hasNext(); videoLength += currentHighlight.getSecondary() - currentHighlight.getPrimary()) {
            currentHighlight = it.next();
        }

        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        long availableSize = MediaFileUtil.availableBytes(externalStorageDirectory);

        // Estimated output size, capped at the source file size
        videoLength = videoLength * 5.5987776E07 / 8.0 + 16384.0;
        long videoLengthLong = (long) videoLength;

        File videoFile = new File(mediaPath);
        if (videoLengthLong > videoFile.length()) {
            videoLengthLong = videoFile.length();
        }
        if (availableSize > videoLengthLong * 5L) {
            return false;
        }

        return true;
    }

}
