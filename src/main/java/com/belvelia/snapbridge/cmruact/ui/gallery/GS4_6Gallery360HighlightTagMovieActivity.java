/*
 * Plays a 360 movie so that only the stretches around its highlight tags are shown, and saves
 * those stretches as one new movie. Tag times in milliseconds are read from the file into
 * loadedPositions. Each update tick turns them into HighlightSegment windows reaching 2500 ms
 * either side of a tag, and initPlayer, onSeekChanged, resumePlayback and the tag navigation
 * methods keep the playback position inside those windows. The save action runs on a worker
 * thread: it builds second-based ranges, cuts each range to its own file with mp4parser, appends
 * the pieces into one file, moves that file under the storage root and reports the outcome to
 * uiHandler by message code. The playback methods share currentPosition, currentSegmentIndex and
 * lastSegmentIndex, and setting lastSegmentIndex to -1 before initPlayer lets it seek again within
 * the same window.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import java.util.LinkedList;
import java.util.List;

/**
 * Class for showing highlighted tag movie for GS4_6 360 movie
 */
public class GS4_6Gallery360HighlightTagMovieActivity extends VideoPlayerActivity {
    /**
     * TAG
     */
    public final String tag16 = getClass().getSimpleName();

    /**
     * progress dialog
     */
    ProgressDialog2 progressDialog7 = null;

    /**
     * Holds highlighted segments
     */
    private ArrayList<HighlightSegment> segments;

    /**
     * Index in segments of the window that initPlayer last placed playback in; -1 until one has
     * been chosen.
     */
    private int currentSegmentIndex = -1;

    /**
     * Filled from the source file by readTimescales and readDimensions before remapIndices uses it
     * to convert the cut points.
     */
    Mp4VideoInfo tagStore = new Mp4VideoInfo();
    /**
     * Tag positions read for saving, kept separate from loadedPositions, which drive playback.
     */
    ArrayList<Integer> cutPoints;
    /**
     * Second-based ranges from buildSegments; cutSegment later moves their bounds onto sync
     * samples, and these adjusted values are what addMakerNote receives.
     */
    ArrayList<ScaledDecimal>    highlightRanges;

    /**
     * Return the closest sync sample before or after given time.
     */
    static double findSyncTime(Track t, double givenTime, boolean findNextSync) {
        // First maps each sync sample to its start time in seconds, then returns either the last
        // sync time not after givenTime or the first one after it. Example with a timescale of
        // 1000, every sample 500 ticks long and sync samples 1 and 5: the sync times are 0.0 and
        // 2.0, so givenTime 1.2 yields 0.0 looking back and 2.0 looking forward. givenTime 3.0 has
        // no later sync, so it yields 3.0 forward and 2.0 backward.
        double currentTime = 0;
        double lastTime = 0;

        double syncTimes[] = new double[t.getSyncSamples().length];
        // Sync sample numbers count from 1, so the counter starts at 1 rather than 0.
        long sampleIter = 1;
        for (long delta : t.getSampleDurations()) {
            // The sync sample table is in ascending order, so a binary search finds whether this
            // sample is a sync sample and which slot of syncTimes it fills.
            if (Arrays.binarySearch(t.getSyncSamples(), sampleIter) >= 0) {
                syncTimes[Arrays.binarySearch(t.getSyncSamples(), sampleIter)] = currentTime;
            }
            currentTime += (double) delta / (double) t.getTrackMetaData().getTimescale();
            sampleIter++;
        }

        for (double d : syncTimes) {
            if (d > givenTime) {
                if (findNextSync) {
                    return d;
                } else {
                    // lastTime is the previous sync time, or 0 when even the first sync time is
                    // after givenTime.
                    return lastTime;
                }
            }
            lastTime = d;
        }
        // sync sample after given time not found
        if (findNextSync) {
            return givenTime;
        } else {
            return syncTimes[syncTimes.length - 1];
        }
    }

    /**
     * Free bytes on the volume holding path, computed as block size times available blocks; 0 when
     * StatFs rejects the path, which makes the caller treat the volume as full.
     */
    private static long availableStorageBytes(File path) {
        long l;
        try {
            final StatFs stat = new StatFs(path.getAbsolutePath());
            l = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } catch (IllegalArgumentException ignored) {
            DebugLog.logError("Storage"," Get storage size Failed");
            l = 0;
        }
        return l;
    }

    /**
     * Generates a cut output file for the video highlight segment
     */
    static String cutSegment(final GS4_6Gallery360HighlightTagMovieActivity activity, final String filePath, final ArrayList highlightRanges, final int rangeIndex, final String outPath) throws IOException {
        // Rebuilds the movie with every track cropped to one range and writes it to outPath,
        // returning outPath, or null when free space is too low. The start of the range is first
        // moved back, and its end forward, to the nearest sync samples of a track that has them.
        // These corrected times are written back into highlightRanges, so later users of the list
        // see the same bounds as the file.
        final FileDataSourceImpl source = new FileDataSourceImpl(filePath);
        final Movie movie = MovieCreator.build(source);
        List<Track> tracks = movie.getTracks();
        // The original tracks stay in the tracks list; the movie is emptied so that only the
        // cropped versions get added back.
        movie.setTracks(new LinkedList<Track>());
        // remove all tracks we will create new tracks from the old
        double startTime = ((ScaledDecimal) highlightRanges.get(rangeIndex)).getPrimary();
        double endTime = ((ScaledDecimal) highlightRanges.get(rangeIndex)).getSecondary();
        {
            boolean timeCorrected = false;
            for (Track track : tracks) {
                // Only tracks with more than one sync sample steer the correction; the first such
                // track sets the bounds, and a second one makes the method throw.
                if (track.getSyncSamples() != null)
                if (track.getSyncSamples().length > 1) {
                    if (timeCorrected) {
                        throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    }
                    startTime = findSyncTime(track, startTime,false);
                    ((ScaledDecimal) highlightRanges.get(rangeIndex)).setPrimary(startTime);
                    endTime = findSyncTime(track, endTime,true);
                    ((ScaledDecimal) highlightRanges.get(rangeIndex)).setSecondary(endTime);
                    timeCorrected = true;
                }
            }
        }


        // For each track, startSample1 becomes the index of the last sample starting at or before
        // startTime, and endSample1 the count of samples starting at or before endTime, which
        // CroppedTrack uses as an exclusive end. With 0.5 s samples, startTime 2.0 and endTime
        // 3.0, samples start at 0, 0.5, 1.0 and so on, so startSample1 is 4 and endSample1 is 7,
        // keeping samples 4 to 6.
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            double lastTime = 0;
            long startSample1 = -1;
            long endSample1 = -1;


            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];
                if (currentTime >= lastTime && currentTime <= startTime) {
                    // current sample is still before the new starttime
                    startSample1 = currentSample;
                }
                // The sample counter is advanced before the end test, which is what makes
                // endSample1 one past the last sample kept.
                currentSample++;
                if (currentTime >= lastTime && currentTime <= endTime) {
                    // current sample is after the new start time and still before the new endtime
                    endSample1 = currentSample;
                }
                lastTime = currentTime;
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            }
            movie.addTrack(new CroppedTrack(track, startSample1, endSample1));
        }

        // FileTypeReader is opened on the source path and builds the output container from the
        // cropped movie.
        FileTypeReader fileTypeReader = new FileTypeReader(filePath);
        Container mp4file = fileTypeReader.build(movie);

        FileOutputStream fos = new FileOutputStream(outPath);
        FileChannel targetChannel = fos.getChannel();
        try {
        // Writes only when more than 100,000,000 bytes are free. Otherwise the dialog is
        // cancelled, but outPath has already been opened by FileOutputStream, so an empty file is
        // left and null is returned.
        if(availableStorageBytes(Environment.getExternalStorageDirectory()) > 100000000L) {
            mp4file.writeContainer(targetChannel);
        }
        else
        {
            activity.progressDialog7.cancel();

            return null;
        }
        } finally {
        // Closing happens in finally, so the output channel and the source are released after a
        // write, after the null return and after any exception.
        targetChannel.close();
        fos.close();
        source.close();
        }
        return  outPath;
    }
    /**
     * Class used for holding highlighted segment data
     */
    final class HighlightSegment {
        /**
         * Playback window in milliseconds; start is clamped at 0 when built, but end may pass the
         * movie duration, so readers clamp it themselves.
         */
        int start = 0;
        int end = 0;
    }

    /**
     * Concatenates video files
     */
    private static String concatVideos(ArrayList<String> segments, String destinationName) throws IOException {
        // Opens every piece, collects sound and video tracks by handler type in piece order, and
        // joins each kind into a single AppendTrack so the pieces play back to back; tracks with
        // other handler types are left out.
        Movie[] inMovies = new Movie[segments.size()];
        List<Track> videoTracks = new LinkedList<Track>();
        List<Track> audioTracks = new LinkedList<Track>();
        // Sources are kept so they can all be closed in the finally block after the output is
        // written, since the tracks read their samples from them until then.
        List<FileDataSourceImpl> dataSources = new ArrayList<FileDataSourceImpl>();
        for (int i = 0; i < segments.size(); i++) {
            FileDataSourceImpl dataSource = new FileDataSourceImpl(segments.get(i));
            dataSources.add(dataSource);
            inMovies[i] = MovieCreator.build(dataSource);
        }

        for (Movie ii : inMovies) {

            for (Track t : ii.getTracks()) {
                if (t.getHandler().equals("soun")) {
                    audioTracks.add(t);
                }
                if (t.getHandler().equals("vide")) {
                    videoTracks.add(t);
                }
            }
        }
        Movie result = new Movie();

        // A kind with no tracks is left out rather than appended empty, so inputs without audio
        // give a video-only result.
        if (audioTracks.size() > 0) {
            result.addTrack(new AppendTrack(audioTracks
                    .toArray(new Track[audioTracks.size()])));
        }
        if (videoTracks.size() > 0) {
            result.addTrack(new AppendTrack(videoTracks
                    .toArray(new Track[videoTracks.size()])));
        }
        try {
            // Any failure here, including get(0) throwing on an empty list, is logged and rethrown
            // as IOException, so the caller has a single exception type to handle.
            FileTypeReader fileTypeReader = new FileTypeReader(segments.get(0));
            Container mp4file = fileTypeReader.build(result);
            FileOutputStream fos = new FileOutputStream(new File(destinationName));
            FileChannel targetChannel = fos.getChannel();
            try {
                mp4file.writeContainer(targetChannel);
            } finally {
                targetChannel.close();
                fos.close();
            }

        } catch (Exception e1) {
            DebugLog.logError("AppendVideo",e1.toString());
            throw new IOException(e1);
        } finally {
            for (FileDataSourceImpl dataSource : dataSources) {
                dataSource.close();
            }
        }

        return destinationName;
    }

    /**
     * Converts each tag from milliseconds to seconds with eight decimal places and makes a range
     * from 2.5 s before it to 2.5 s after it, clamped at 0 and at duration, then merges ranges
     * that overlap. Tags 10000 and 13000 give 7.5–12.5 and 10.5–15.5; since 10.5 is below 12.5,
     * they merge into 7.5–15.5.
     */
    private ArrayList<ScaledDecimal> buildSegments(ArrayList<Integer> frameTags) {
        ArrayList<ScaledDecimal> ranges = new ArrayList<ScaledDecimal>();
        BigDecimal before = new BigDecimal("-2.5").setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal after =  new BigDecimal("2.5").setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal num_thousand = new BigDecimal(1000).setScale(8, BigDecimal.ROUND_HALF_UP);

        ScaledDecimal element = null;
        // build segments from noted locations
        for (int i = 0; i < frameTags.size(); i++) {
            element = new ScaledDecimal();
            BigDecimal four = (new BigDecimal(frameTags.get(i)).setScale(8, BigDecimal.ROUND_HALF_UP)).divide(num_thousand).setScale(8, BigDecimal.ROUND_HALF_UP);

            //2.5秒前
            element.primary = four.add(before).setScale(8, BigDecimal.ROUND_HALF_UP);

            // A tag less than 2.5 s into the movie would give a negative start, so resetPrimary is
            // applied instead.
            if (element.getPrimaryScaled() < 0) {
                element.resetPrimary();
            }

            //2.5秒後
            element.secondary = four.add(after).setScale(8, BigDecimal.ROUND_HALF_UP);
            if (GS4_6Gallery360HighlightTagMovieActivity.this.duration < element.getSecondaryScaled()) {
                element.setSecondaryScaled(GS4_6Gallery360HighlightTagMovieActivity.this.duration);
            }
            ranges.add(element);
        }

        // merge intersecting segments to one
        ScaledDecimal master = null;
        ScaledDecimal current = null;
        // for every segment
        for (int i = 0; i < ranges.size(); i++) {
            // select as current
            master = ranges.get(i);
            // for every rest segment
            for (int j = i + 1; j < ranges.size(); j++) {
                // Only the ranges after master up to the first gap are compared, so the merge
                // relies on the tags being in ascending order.
                current = ranges.get(j);
                // check intersection
                if (current.getPrimaryScaled() < master.getSecondaryScaled()) { // merge segments
                    // The merged range keeps the start of master and takes the end of the later
                    // range.
                    master.secondary = current.secondary;
                    // replace the first interseting segment
                    ranges.set(i, master);
                    // remove the second intersecting segument
                    ranges.remove(j);
                    // remove shifts later ranges down one slot, so j is stepped back to test the
                    // range that now sits at j.
                    j--;
                } else {
                    // no intersection
                    break;
                }
            }
        }

        return ranges;
    }

    /**
     * Per update tick checks current playback location and position seek bar accordingly
     */
    private void initPlayer() {
        // Keeps playback inside the highlight windows. If the position is still inside the window
        // at currentSegmentIndex, nothing happens; otherwise the windows are scanned in order for
        // the first one that does not end before the position. With windows 7500–15500 and
        // 17500–22500 and position 16000, the first window is skipped and playback seeks to 17500.
        // A position past 22500 seeks to the clamped end of the last window and calls
        // processNextRequest.
        int segmentCount = segments.size();
        int position = currentPosition;
        // Without windows there is nothing to keep playback inside, so playback is left alone.
        if (segments.size() <= 0) {
            return;
        }
        int lastSegmentEndTime = 0;
        if (currentSegmentIndex != -1) {
            HighlightSegment lastSegment = segments.get(currentSegmentIndex);
            lastSegmentEndTime = lastSegment.end;
            if (lastSegment.start <= position && position <= lastSegmentEndTime) {
                return;
            } else {
                DebugLog.logInfo(tag16, "OverRange" + String.valueOf(currentSegmentIndex));
            }
        }

        for (int i = 0; i < segmentCount; i++) {
            HighlightSegment segment = segments.get(i);
            lastSegmentEndTime = segment.end;
            if (lastSegmentEndTime > duration) {
                lastSegmentEndTime = duration;
            }
            if (lastSegmentEndTime < position) {
                if (i != segments.size() - 1) {
                    continue;
                }
                currentSegmentIndex = i;
                currentPosition = lastSegmentEndTime;
                seekTo(lastSegmentEndTime);
                processNextRequest();
            } else if (position < segment.start) {
                currentSegmentIndex = i;
                // lastSegmentIndex equal to the target means this gap was already handled, so no
                // repeated seek is made; callers set it to -1 to force the seek.
                if (lastSegmentIndex == currentSegmentIndex) {
                    // return if new segment is still the same as the old one
                    return;
                }
                currentPosition = segment.start;
                seekTo(segment.start);
            } else {
                currentSegmentIndex = i;
            }
            // Remembered so the next call can tell whether the chosen window changed.
            lastSegmentIndex = currentSegmentIndex;
            return;
        }
    }

    private boolean isStorageInsufficient(ArrayList<ScaledDecimal> highlightRanges)
    {
        // Estimates the output size from the total range length and reports insufficient storage
        // when free space is at most five times that estimate. Ten seconds of ranges give 10 ×
        // 55,987,776 / 8 + 16,384 = 70,001,104 bytes. With a 40,000,000-byte source, the estimate
        // is capped to 40,000,000, so more than 200,000,000 free bytes are needed.
        double totalLength = 0;
        for (ScaledDecimal range : highlightRanges) {
            // total length of all ranges in seconds
            totalLength += range.getSecondary() - range.getPrimary();
        }
        long bitrate = 55_987_776;
        long targetFileSize = (long) (totalLength * bitrate / 8 + 16 * 1024);
        long availableStorageSize = MediaFileUtil.availableBytes(Environment.getExternalStorageDirectory());
        File f = new File(mediaPath);

        // The estimate is capped at the length of the source file, since the ranges are cut from
        // that file.
        if (targetFileSize > f.length()) {
            targetFileSize = f.length();
        }

        // require five times the estimated output size
        int limitSize = 5;
        long size3 = limitSize * targetFileSize;
        if (availableStorageSize <= size3) {
            return true;
        }
        return false;
    }

    @Override
    protected final void createHandler() {
        // Codes 20, 21 and 22 come from the save worker thread: 20 is success and needs no action,
        // 21 shows the info dialog used for lack of space, and 22 shows the save dialog used on
        // failures. Every other code, such as the 0 sent when playback starts, goes to
        // messageHandler.
        uiHandler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 20:
                        break;
                    case 21:
                        GalleryDialogs.showInfoDialog(GS4_6Gallery360HighlightTagMovieActivity.this);
                        break;
                    case 22:
                        showSaveDialog();
                        break;
                    default:
                        messageHandler.handleMessage(msg);
                        break;
                }
            }
        };
    }
    @Override
    protected final void onUpdateTick() {
        // Rebuilds the millisecond windows from loadedPositions on every tick, merging tags whose
        // windows overlap. Tags 10000, 13000 and 20000 give 7500–15500 and 17500–22500, because
        // 13000 − 2500 is below 15500 while 20000 − 2500 is not.
        super.onUpdateTick();
        // loadHighlightPositions skips loading without the permission, so without it the windows
        // are left as they were.
        if (!hasStoragePermission()) {
            return;
        }
        ArrayList<Integer> frameTags = loadedPositions;

        ArrayList<HighlightSegment> segmentBuffer = new ArrayList<HighlightSegment>();
        for (int i = 0; i < frameTags.size(); i++) {
            HighlightSegment segment = new HighlightSegment();
            segment.start = frameTags.get(i) - 2500;
            if (segment.start < 0) {
                segment.start = 0;
            }
            segment.end = frameTags.get(i) + 2500;

            // merge intersecting segments to one
            for (int j = i + 1; j < frameTags.size(); j++) {
                // check intersection
                if (frameTags.get(j) - 2500 < segment.end) { // merge segments
                    segment.end = frameTags.get(j) + 2500;
                    // The merged tag is consumed here so the outer loop does not start a second
                    // window at it.
                    i++;
                } else {
                    // no intersection break
                    break;
                }
            }
            segmentBuffer.add(segment);
        }

        // if we were requested to reset the playback position
        if (currentPosition <= 1 && segmentBuffer.size() > 0) {
            // resume at the first highlight
            currentPosition = segmentBuffer.get(0).start;
        }
        // update segments
        segments = segmentBuffer;
    }

    @Override
    protected final void clearHighlightTags() {
        // Removes the markers added by addHighlightTags from both containers, keeping the first
        // child of each; clearing highlightsAdded lets addHighlightTags draw the markers again.
        FrameLayout tagsContainer = (FrameLayout)findViewById(R.id.seekBar_area);
        HighlightTagView highlightToolbarTags = (HighlightTagView)findViewById(R.id.seek_bar_container);
        if(highlightsAdded && tagsContainer.getChildCount() > 1){
            tagsContainer.removeViews(1, tagsContainer.getChildCount() - 1);
        }
        if (highlightsAdded && highlightToolbarTags.getChildCount() > 1) {
            highlightToolbarTags.removeViews(1, highlightToolbarTags.getChildCount() - 1);
        }
        highlightsAdded = false;
    }

    @Override
    protected final void onLoaded() {
        // Places playback into a highlight window as soon as the movie is loaded.
        initPlayer();
    }

    /**
     * Loads positions of the highlight tags
     */
    @Override
    protected final void loadHighlightPositions() {
        // Tags are read from the file, passed through removeFrameIndices and then through
        // remapListForFile, each step taking the list the previous one returned. The result is
        // shared by the update tick, tag navigation and the seek bar markers.
        if (!hasStoragePermission()) {
            return;
        }
        loadedPositions = MediaFileUtil.readFrameTags(mediaPath);
        loadedPositions = MediaFileUtil.removeFrameIndices(loadedPositions, mediaPath);
        loadedPositions = MediaFileUtil.remapListForFile(loadedPositions, mediaPath);
    }

    /**
     * Per update tick, update playback location and playback position seek bar
     */
    @Override
    protected final void updateProgress() {
        //update current time stamp
        super.updateProgress();
        //check if ticking has to start a new highlight segment playback
        initPlayer();
    }

    /**
     * Finds playback location of the next highlight tag
     */
    @Override
    protected final int findNextTagPosition() {
        // Returns the first tag after currentPosition, or duration when there is none, but never a
        // point past the end of the last window. With tags 10000, 13000 and 20000, windows ending
        // at 22500 and currentPosition 12000, it returns 13000. At 21000 no tag follows, so
        // duration is the candidate, and 22500 is returned when the movie is longer.
        ArrayList<HighlightSegment> segmentBuffer = this.segments;
        int nextMovieEndTime = 0;
        int last = segmentBuffer.size() - 1;
        int targetPosition = this.duration;
        nextMovieEndTime = segmentBuffer.get(last).end;
        // Positions below 1 are raised to 1, the value onUpdateTick treats as a reset; this
        // changes the shared field, not a local copy.
        if (currentPosition <= 1) {
            currentPosition = 1;
        }
        // loadedPositions is scanned in list order, so this relies on the tags being ascending.
        for (int tag : loadedPositions) {
            if(currentPosition < tag){
                targetPosition = tag;
                break;
            }
        }

        if (segments.size() <= 0) {
            return targetPosition;
        } else {
            if (nextMovieEndTime >= targetPosition) {
                return targetPosition;
            } else {
                return nextMovieEndTime;
            }
        }
    }

    /**
     * Finds playback location of the previous highlight tag
     */
    @Override
    protected final int findPreviousTagPosition() {
        // Scans the tags from the end for the last one before currentPosition, defaulting to 1,
        // and never returns less than the start of the first window. With tags 10000, 13000 and
        // 20000 and the first window starting at 7500, position 12000 gives 10000, while position
        // 9000 finds no earlier tag and returns 7500.
        ArrayList<HighlightSegment> segmentBuffer = this.segments;
        int targetPosition = 1;
        int prevMovieEndTime = 0;
        int last = 0;
        prevMovieEndTime = segmentBuffer.get(last).start;
        for (int i = 0, n = loadedPositions.size(); i < n; i++) {
            int tag = loadedPositions.get(n - i - 1);
            if(tag < currentPosition){
                targetPosition = tag;
                break;
            }
        }


        if (segments.size() <= 0) {
            return targetPosition;
        } else {
            if (prevMovieEndTime <= targetPosition) {
                return targetPosition;
            } else {
                return prevMovieEndTime;
            }
        }
    }

    /**
     * Adds additional SeekBar markers for highlight tags
     */
    @Override
    protected final void addHighlightTags() {
        // Draws on the seek bar a band 5000 ms wide centred on each tag, then a small black marker
        // at each tag in the toolbar strip; highlightsAdded keeps this from running twice until
        // clearHighlightTags resets it.
        if (highlightsAdded) {
            return;
        }
        int padding_left = seekBar.getPaddingStart();
        int padding_right = seekBar.getPaddingEnd();
        int width = seekBar.getWidth() - padding_right - padding_left;
        int highlightLengthMs = 5000;
        // Band width in pixels for 5000 ms. With a 1000 px track and a 50000 ms duration it is 100
        // px, so a band reaches 50 px either side of its tag.
        int No1ContainerSize = (int) (width * highlightLengthMs / duration);
        View vi = findViewById(R.id.seekBar_progress);
        FrameLayout container = (FrameLayout) findViewById(R.id.seekBar_area);
        int tagHeight = vi.getHeight();
        int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.seek_bar_progress);
        float alpha = 1.0f;
        for (int tag : loadedPositions) {

            float seekBarProgress = tag / (float) duration;

            View stop = new View(this);
            stop.setBackgroundColor(backgroundColor);
            stop.setAlpha(alpha);   // Set transparency

            float createHighlight = (width * seekBarProgress);
            // Bands that would run past the left edge (flag 1), the right edge (flag 2) or both
            // edges (flag 3) are cut at the track edges instead. With the numbers above, a tag at
            // 1000 ms sits 20 px in, below the 50 px half width, so flag 1 gives a 70 px band
            // starting at the left padding. A tag at 25000 ms sits at 500 px and gets flag 0: a
            // 100 px band starting at 450 px plus padding.
            boolean isZeroHighlight = ((width * seekBarProgress) < (No1ContainerSize / 2));
            boolean isFullHighlight = ((width - (width * seekBarProgress)) < (No1ContainerSize / 2));
            int isHighlight_flag = 0;
            if (isZeroHighlight) isHighlight_flag += 1;
            if (isFullHighlight) isHighlight_flag += 2;

            FrameLayout.LayoutParams params;
            switch (isHighlight_flag) {
                default:
                case 0:

                    params = new FrameLayout.LayoutParams(No1ContainerSize, tagHeight);
                    stop.setX((width * seekBarProgress) + padding_left - (No1ContainerSize / 2));
                    break;
                case 1:

                    params = new FrameLayout.LayoutParams((int) (No1ContainerSize / 2.0d + createHighlight), tagHeight);
                    stop.setX(padding_left);
                    break;
                case 2:
                    // The width runs from half a band left of the tag to the right end of the
                    // track, and X puts the right edge of the band on that end. For a tag 980 px
                    // into a 1000 px track, the band is 50 + 20 = 70 px wide and starts at 930 px
                    // plus padding.
                    int num4Width = (int) (No1ContainerSize / 2.0d + (width - createHighlight));
                    params = new FrameLayout.LayoutParams(num4Width, tagHeight);
                    stop.setX(width - num4Width + padding_left);
                    break;

                case 3:
                    // Both edges are exceeded, so the band spans the whole track.
                    params = new FrameLayout.LayoutParams(width, tagHeight);
                    stop.setX(padding_left);
                    break;

            }

            params.gravity = Gravity.CENTER_VERTICAL;
            stop.setLayoutParams(params);
            container.addView(stop);
        }

        int toolbarTagColor = ContextCompat.getColor(getApplicationContext(), R.color.black);

        int toolbarTagHeigth = (int) getResources().getDimension(R.dimen.highlight_tag_height);

        int toolbarTagWidth = (int) getResources().getDimension(R.dimen.highlight_tag_width);
        HighlightTagView toolBarFragmentHighlightTags = (HighlightTagView) findViewById(R.id.seek_bar_container);

        // One LayoutParams object is shared by all toolbar markers; only their X positions differ.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(toolbarTagWidth, toolbarTagHeigth);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        for (int tag : loadedPositions) {

            int tagsRatio = tag;
            float seekBarProgress = tagsRatio / (float) duration;

            View stop = new View(this);
            stop.setBackgroundColor(toolbarTagColor);
            stop.setLayoutParams(param);
            // X is offset by half the marker width so the marker is centred on its tag, using the
            // same track width and padding as the bands.
            stop.setX((width * seekBarProgress) + padding_left - (toolbarTagWidth / 2));

            toolBarFragmentHighlightTags.addView(stop);
        }

        highlightsAdded = true;
    }

    @Override
    protected final void resumePlaybackUpdates() {
        // Nothing happens before the player is prepared. Clearing lastSegmentIndex makes
        // initPlayer seek to a window start even if it picks the same window as last time.
        if (!prepared) {
            return;
        }
        super.resumePlaybackUpdates();
        lastSegmentIndex = -1;
        initPlayer();
    }

    /**
     * Window chosen by the previous initPlayer call, compared in the gap case to avoid seeking
     * twice; -1 means none, which forces the next seek.
     */
    int lastSegmentIndex = -1;

    @Override
    protected final void resumePlayback(){

        // When the position is within 500 ms of the end of the last window, clamped to duration,
        // playback starts over at the first window. For a last window ending at 22500 in a 20000
        // ms movie, a position of 19600 is past 20000 − 500, so playback restarts from the start
        // of the first window.
        boolean resumeFromStart = false;
        if (segments != null && segments.size() > 0) {
            int last = segments.size() - 1;
            int resumeAtMs = segments.get(last).end;
            int nowTimePosition = mediaPlayer.getCurrentPosition();
            if (resumeAtMs > duration) {
                resumeAtMs = duration;
            }
            if (resumeAtMs - 500 <= nowTimePosition) {
                resumeFromStart = true;
            }
        }
        if (true == resumeFromStart) {
            currentPosition = segments.get(0).start;
            seekTo(segments.get(0).start);
            lastSegmentIndex = -1;
        }
        // The seek to currentPosition runs whether or not a restart happened; message 0 goes
        // through the default branch of uiHandler to messageHandler.
        if (mediaPlayer != null) {
            playState = 0;
            seekTo(currentPosition);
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

    /**
     * Overrides seek changed to prevent user from leaving segment; in that case the current playback position is kept.
     */
    @Override
    protected final void onSeekChanged(int position, boolean fromUser) {
        // A target before the first window, in a gap or past the end of the last window is
        // replaced by currentPosition before it is passed on. With windows 7500–15500 and
        // 17500–22500, a seek to 12000 or 20000 is kept, while 5000, 16000 and 25000 all become
        // currentPosition.
        if (!prepared) {
            return;
        }
        // Cleared so the next initPlayer call is free to seek again after a user seek.
        lastSegmentIndex = -1;
        int segmentCount = segments.size();
        if (segmentCount > 0) {
            int lastSegmentEndTime = 0;
            for (int i = 0; i < segmentCount; i++) {
                HighlightSegment segment = segments.get(i);
                lastSegmentEndTime = segment.end;
                // if segment end is bigger than movie duration use movie duration
                if (lastSegmentEndTime > duration) {
                    lastSegmentEndTime = duration;
                }
                if (lastSegmentEndTime < position) {
                    if (i != segments.size() - 1) {
                        // we are not at the last segment do not set playback location yet
                        continue;
                    }
                } else if (position >= segment.start) {
                    // location is inside a segment
                    break;
                }
                // user is out of segments, keep the current playback position
                position = currentPosition;
                break;
            }
        }
        super.onSeekChanged(position, fromUser);
    }

    @Override
    public void onClick(final View view) {
        // Clicks are ignored until prepared. The play button first runs initPlayer so playback
        // starts from inside a window, then the superclass handles the click as usual.
        if (!prepared) {
            return;
        }
        switch (view.getId()) {

            case R.id.playBack_btn:
                DebugLog.logInfo(tag16,"playBack");
                initPlayer();
                break;
        }
        super.onClick(view);
    }

    @Override
    final boolean postNfcTagEvent() {
        return false;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches are consumed without action until prepared. After the superclass handles the
        // touch, a press or release on pre_btn or next_btn clears lastSegmentIndex and reruns
        // initPlayer, so the position the superclass moved to is pulled back into a window.
        if (!prepared) {
            return true;
        }
        boolean result = super.onTouch(v, event);

        if((event.getAction() == MotionEvent.ACTION_DOWN && (v.getId() != R.id.forward_btn && v.getId() != R.id.return_btn) && (v.getId() == R.id.pre_btn || v.getId() == R.id.next_btn)) ||
                (event.getAction() == MotionEvent.ACTION_UP && (v.getId() != R.id.forward_btn && v.getId() != R.id.return_btn) && (v.getId() == R.id.pre_btn || v.getId() == R.id.next_btn)))
        {
            lastSegmentIndex = -1;
            initPlayer();
        }
        return result;

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gs4_6_gallery_360tag_movie);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.I_4996);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are ignored until prepared. The save action builds ranges from the tags and
        // checks storage, then cuts, joins and moves the highlight movie on a worker thread behind
        // a non-cancelable progress dialog; other items go to the superclass.
        if (!prepared) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.gs_action_btn:
                // A save is not started a second time while the dialog of a running one is
                // showing.
                if (progressDialog7 != null && progressDialog7.isShowing()) {
                    break;
                }
                String activityPath = getIntent().getStringExtra("PATH");

                cutPoints = new ArrayList<Integer>();
                // Tags are read from the PATH extra, while removeFrameIndices is given mediaPath;
                // tagStore must be filled from the file before remapIndices uses it.
                cutPoints = MediaFileUtil.readFrameTags(activityPath);
                tagStore.readTimescales(activityPath);
                tagStore.readDimensions(activityPath);
                cutPoints = MediaFileUtil.removeFrameIndices(cutPoints, mediaPath);
                cutPoints = MediaFileUtil.remapIndices(cutPoints, tagStore);
                // Without tags there is nothing to cut, so the item is consumed without saving.
                if (cutPoints.size() <= 0) {
                    break;
                }

                highlightRanges = buildSegments(cutPoints);
                // When storage is short, the info dialog is shown directly and no worker starts.
                if(isStorageInsufficient(highlightRanges))
                {
                    GalleryDialogs.showInfoDialog(GS4_6Gallery360HighlightTagMovieActivity.this);
                }
                else {
                    final ArrayList<ScaledDecimal> ranges = highlightRanges;
                    progressDialog7 = new ProgressDialog2(GS4_6Gallery360HighlightTagMovieActivity.this);
                    progressDialog7.setTitle("");
                    progressDialog7.setCancelable(false);
                    progressDialog7.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // If the handler is gone, no result could be reported, so no work is
                            // done.
                            if (uiHandler == null) {
                                return;
                            }

                            Message msg = uiHandler.obtainMessage();
                            // Code 20 stands for success; later steps overwrite it with 21 for
                            // lack of space or 22 for failure, and the finally block sends
                            // whatever code it holds.
                            msg.what = 20;
                            String outPath = null;
                            String outputPathVideo = getIntent().getStringExtra("PATH");
                            ArrayList<String> saveFileName = new ArrayList<>();

                            ArrayList<ScaledDecimal> rangeList = ranges;
                            try {
                                // The path is split into base and extension at the last dot only
                                // when that dot follows the last separator; otherwise the
                                // extension is empty. For /dcim/clip.mp4 the pieces are
                                // /dcim/clip_Highlight0.mp4, _Highlight1 and so on. The joined
                                // file uses the next number, /dcim/clip_Highlight2.mp4 for two
                                // ranges, so it never overwrites a piece.
                                int extDot = outputPathVideo.lastIndexOf('.');
                                if (extDot <= outputPathVideo.lastIndexOf(File.separatorChar)) {
                                    extDot = outputPathVideo.length();
                                }
                                String[] fileNameSplit = {outputPathVideo.substring(0, extDot), outputPathVideo.substring(extDot)};

                                String strFileDir = MediaFileUtil.getStorageRoot(GS4_6Gallery360HighlightTagMovieActivity.this);
                                File fd = new File(strFileDir);
                                if (!fd.exists()) {
                                    fd.mkdirs();
                                }
                                try {
                                    for (int i = 0; i < rangeList.size(); i++) {
                                        String outName = fileNameSplit[0] + "_Highlight" + String.valueOf(i) + fileNameSplit[1];
                                        // The name is recorded before cutting, so the empty file
                                        // that cutSegment leaves when it returns null is deleted
                                        // too.
                                        saveFileName.add(outName);
                                        outName = cutSegment(GS4_6Gallery360HighlightTagMovieActivity.this,outputPathVideo, rangeList, i, outName);
                                        if (outName == null) {
                                            // not enough space: the pieces go and code 21 is sent
                                            for (String piece : saveFileName) {
                                                new File(piece).delete();
                                            }
                                            msg.what = 21;
                                            return;
                                        }

                                    }
                                    String outNameConcat = fileNameSplit[0] + "_Highlight" + String.valueOf(rangeList.size()) + fileNameSplit[1];
                                    outPath = concatVideos(saveFileName, outNameConcat);
                                    // Each piece is deleted once the pieces are joined, and its
                                    // path is then passed to MediaScanner.
                                    for (int i = 0; i < saveFileName.size(); i++) {
                                        File killsaveFileName = new File(saveFileName.get(i));
                                        if (killsaveFileName.exists()) {
                                            killsaveFileName.delete();
                                            MediaScanner.scanFile(getBaseContext(), saveFileName.get(i));
                                        }
                                    }
                                } catch (IOException ie) {
                                    DebugLog.logErrorThrowable(tag16, "highlightTag_Cut:", ie);
                                    msg.what = 22;
                                }

                                // outPath stays null when cutting or joining threw, so the move is
                                // skipped; the return still passes through the finally block,
                                // which sends the message.
                                if (outPath == null) {
                                    msg.what = 22;
                                    return;
                                }

                                File f = new File(outputPathVideo);
                                String fileName = f.getName();
                                String fileParent = f.getParent();
                                // The unique name is built against the folder of the source file,
                                // but the file is placed under the storage root.
                                fileName = MediaFileUtil.buildUniqueFileName(fileParent, fileName, MediaFileUtil.Mode.MODE_TWO);
                                File file = new File(outPath);
                                File finalFile = new File(MediaFileUtil.getStorageRoot(GS4_6Gallery360HighlightTagMovieActivity.this), fileName);
                                if (Environment.getExternalStorageDirectory().getFreeSpace() < finalFile.length()) {
                                    msg.what = 21;
                                } else {
                                    try {
                                        // Any exception from moving, tagging or registering turns
                                        // the result into code 22.
                                        file.renameTo(finalFile);
                                        MediaFileUtil.addMakerNote(outputPathVideo, finalFile.getPath(), rangeList);
                                        registerFile(finalFile, TransferSettings.ImageSize.NKL_ORI_MOVE);
                                    } catch (Exception e) {
                                        msg.what = 22;
                                        DebugLog.logErrorThrowable(tag16, "highlightTag_Cut:", e);
                                    }
                                }
                            }
                            finally {
                                // The dialog is dismissed only when the handler still exists.
                                if (uiHandler != null) {
                                    uiHandler.sendMessage(msg);
                                    progressDialog7.dismiss();
                                }
                            }
                        }
                    }).start();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);


        }

        // Returning true marks the item as handled, including when saving was skipped.
        return true;
    }

    @Override
    protected final void proceedWithLocation() {
        // Starts playback once the movie is ready; duration is read first because the end-of-movie
        // test below uses it. A position at or past the end is moved to the start of the first
        // window, so playback does not begin outside the highlights.
        duration = mediaPlayer.getDuration();
        if (renderer != null) {
            renderer.playbackState = 0L;
        }
        if (currentPosition >= duration) {
            currentPosition = segments.get(0).start;
            seekTo(currentPosition);
        }
        mediaPlayer.start();
        playState = 0;
        playPauseButton.setImageResource(R.drawable.gs_ac_6);
        setForegroundDispatch(false);
        endTimeView.setText(formatTime(duration));
        if (forwardButton != null) {
            forwardButton.setVisibility(View.INVISIBLE);
        }
        if (returnButton != null) {
            returnButton.setVisibility(View.INVISIBLE);
        }
        uiHandler.sendEmptyMessage(0);
    }

}
