/*
 * Lets the user pick a time range on a video and either keep only that range (mode 0) or cut it
 * out and keep the rest (mode 1), with playback, stepping, tag jumps and the seek bar held to that
 * choice. The range lives in selectedMin and selectedMax, in the same units as duration and
 * currentPosition. The range seek bar listener writes them, and the playback overrides here read
 * them. Export starts in onActionButton, which checks free space and launches one of two
 * background tasks. Those tasks call the static trimVideo, mergeVideos and adjustTagPositions
 * helpers, which rebuild MP4 tracks with mp4parser.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.belvelia.snapbridge.cmruact.util.FileTypeReader;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.ScaledDecimal;
import com.belvelia.snapbridge.sb360170.R;

public class GS4_3GalleryTrimmingActivity extends MediaPlayerActivity implements View.OnClickListener, View.OnTouchListener {

	public final String tag6 = getClass().getSimpleName();

	private final int modeTrimRange = 0;
	private final int modeTrimSplit = 1;
	private RangeSeekBar rangeSeekBar = null;
	int mode = modeTrimRange;//0:trim range, 1:cut out range
	/**
	 * A selectedMax of 0 means no range yet; preparePlayer replaces it with duration, so the
	 * default selection is the whole clip.
	 */
	int selectedMin = 0;
	int selectedMax = 0;
	/**
	 * -1 in both means nothing has been exported from this screen yet. onActionButton sets them,
	 * and hasUnsavedChanges compares against them.
	 */
	private int savedMin = -1;
	private int savedMax = -1;

	/**
	 * Set by GalleryTrimExportTask to the name trimVideo returned.
	 */
	String outputFileName = null;
	/**
	 * Set by GalleryCutExportTask to the name mergeVideos returned.
	 */
	String mergedFileName = null;

	/**
	 * Recomputed at the end of every cut-mode updateProgress tick, so it stays true only while
	 * playback has not yet passed selectedMin.
	 */
	boolean autoSkipEnabled = true;

	/**
	 * Returns the time, in seconds from the track timescale, of the sync sample nearest to the
	 * target: the first one strictly after it when useNext is true, else the one before that.
	 * Example: sync times 0, 2 and 4 with a target of 3.1 give 2, or 4 with useNext. With a target
	 * of 5 and nothing later, useNext returns 5 itself and otherwise the last sync time, 4.
	 */
	static double findSyncSampleTime(Track track, double nextSyncSample, boolean useNext) {
		double[] times = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getSampleDurations().length; i++) {
			long delta = track.getSampleDurations()[i];
			// Sync sample numbers are 1-based, hence currentSample + 1, and binarySearch needs
			// them in ascending order.
			if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
				times[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
			}
			currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
			currentSample++;
		}
		double prevTime = 0;
		for (double time : times) {
			if (time > nextSyncSample) {
				return useNext ? time : prevTime;
			}
			prevTime = time;
		}
		// No sync sample lies after the target, so the target is kept as the end, or the last sync
		// time is used as the start.
		return useNext ? nextSyncSample : times[times.length - 1];
	}

	/**
	 * Joins two MP4 files end to end: every audio track of both files goes into one AppendTrack
	 * and every video track into another, with the first file's samples first. The output name is
	 * built from the activity's media path and name, not from the inputs, and the file is written
	 * to dstFolder plus that name. Both sources are closed even if building or writing fails.
	 */
	static String mergeVideos(GS4_3GalleryTrimmingActivity activity, String firstPath, String secondPath, String dstFolder) throws IOException {
		Movie[] inMovies = new Movie[2];
		FileDataSourceImpl firstSource = new FileDataSourceImpl(firstPath);
		FileDataSourceImpl secondSource = null;
		try {
			secondSource = new FileDataSourceImpl(secondPath);
			inMovies[0] = MovieCreator.build(firstSource);
			inMovies[1] = MovieCreator.build(secondSource);
			List<Track> videoTracks = new LinkedList<>();
			List<Track> audioTracks = new LinkedList<>();
			for (Movie m : inMovies) {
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
			Container out = new FileTypeReader(firstPath).build(result);

			String mergedName = MediaFileUtil.buildUniqueFileName(new File(activity.mediaPath).getParent(), activity.mediaName, MediaFileUtil.Mode.MODE_TWO);
			// Plain string concatenation, so dstFolder must already end with a path separator.
			String dst = dstFolder + mergedName;

			FileOutputStream fos = new FileOutputStream(new File(dst));
			FileChannel fc = fos.getChannel();
			try {
				out.writeContainer(fc);
			} finally {
				fc.close();
				fos.close();
			}
			return mergedName;
		} finally {
			firstSource.close();
			if (secondSource != null) {
				secondSource.close();
			}
		}
	}

	/**
	 * Crops every track of the source to the range held in scaledDecimal and writes the result to
	 * output plus the returned name. The start and end are first moved onto sync samples so the
	 * clip can start decoding at a key frame. The moved times are written back into scaledDecimal,
	 * so callers that reuse it afterwards see the snapped range.
	 */
	static String trimVideo(String sourcePath, ScaledDecimal scaledDecimal, String output, String outputName) throws IOException {
		FileDataSourceImpl source = new FileDataSourceImpl(sourcePath);
		try {
			Movie movie = MovieCreator.build(source);
			List<Track> tracks = movie.getTracks();
			// remove all tracks we will create new tracks from the old
			movie.setTracks(new LinkedList<Track>());

			double startTime = scaledDecimal.getPrimary();
			double endTime = scaledDecimal.getSecondary();

			boolean timeCorrected = false;

			// Here we try to find a track that has sync samples. Since we can only start decoding
			// at such a sample we SHOULD make sure that the start of the new fragment is exactly
			// such a frame
			for (Track track : tracks) {
				// Only a track with more than one sync sample moves the times, and at most one
				// such track is accepted.
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 1) {
					if (timeCorrected) {
						// This exception here could be a false positive in case we have multiple tracks
						// with sync samples at exactly the same positions. E.g. a single movie containing
						// multiple qualities of the same video (Microsoft Smooth Streaming file)
						throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
					}
					startTime = findSyncSampleTime(track, startTime, false);
					endTime = findSyncSampleTime(track, endTime, true);
					scaledDecimal.setPrimary(startTime);
					scaledDecimal.setSecondary(endTime);
					timeCorrected = true;
				}
			}

			// Each track is cropped by sample index, computed from its own timescale, so tracks
			// with different sample durations still cover the same time span.
			for (Track track : tracks) {
				long currentSample = 0;
				double currentTime = 0;
				double lastTime = 0;
				long startSample = -1;
				long endSample = -1;

				// startSample ends as the last sample starting at or before startTime, and
				// endSample is one past the last sample starting at or before endTime. Example
				// with 1 s samples, start 2 and end 4: startSample is 2 and endSample is 5,
				// keeping samples 2, 3 and 4.
				for (int i = 0; i < track.getSampleDurations().length; i++) {
					long delta = track.getSampleDurations()[i];

					if (currentTime >= lastTime && currentTime <= startTime) {
						// current sample is still before the new starttime
						startSample = currentSample;
					}
					currentSample++;
					if (currentTime >= lastTime && currentTime <= endTime) {
						// current sample is after the new start time and still before the new endtime
						endSample = currentSample;
					}
					lastTime = currentTime;
					currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
				}
				movie.addTrack(new CroppedTrack(track, startSample, endSample));
			}

			Container out = new FileTypeReader(sourcePath).build(movie);

			// With no name given, the file is named after the snapped start and end times,
			// formatted with the default locale.
			String tmpName = null != outputName ? outputName : String.format("output-%f-%f.mp4", startTime, endTime);
			FileOutputStream fos = new FileOutputStream(output + tmpName);
			FileChannel fc = fos.getChannel();
			try {
				out.writeContainer(fc);
			} finally {
				fc.close();
				fos.close();
			}
			return tmpName;
		} finally {
			source.close();
		}
	}

	/**
	 * Maps highlight tag positions from the source into the trimmed clip. A tag inside both the
	 * scaled range and the selected range is shifted by min, so with min 2000 and max 6000 a tag
	 * at 3500 becomes 1500. Tags outside are dropped, except when the selection runs to the end of
	 * the video.
	 */
	static ArrayList<Integer> adjustTagPositions(GS4_3GalleryTrimmingActivity activity, ArrayList<Integer> tagPositions, ScaledDecimal scaledDecimal) {
		int min = scaledDecimal.getPrimaryScaled();
		int max = scaledDecimal.getSecondaryScaled();
		ArrayList<Integer> adjustedLoadedPositionList = new ArrayList<>();
		for (Integer tagPosition : tagPositions) {
			if (min <= tagPosition && tagPosition <= max
					&& activity.selectedMin <= tagPosition && tagPosition <= activity.selectedMax) { //Trimmed range
				adjustedLoadedPositionList.add(tagPosition - min);
			} else if (activity.selectedMax == activity.duration && activity.duration <= tagPosition) { //Last range
				adjustedLoadedPositionList.add(max - min + 1);
			}
		}
		return adjustedLoadedPositionList;
	}

	/**
	 * True when the selection is anything but the whole clip. It gates the action item, the exit
	 * confirmation, and the SEEK_CHANGE flag saved with the instance state.
	 */
	final boolean initPlayer() {
		return selectedMin != 0 || selectedMax != duration;
	}

	private boolean hasUnsavedChanges() {
		// Nothing exported yet, or the range differs from the last export.
		if (savedMin == -1 && savedMax == -1) return true;
		else {
			return savedMin != selectedMin || savedMax != selectedMax;
		}
	}

	@Override
	protected final void bindMenuItems(Menu menu) {
		super.bindMenuItems(menu);
		// Export stays disabled until the range listener or setForegroundDispatch finds a changed
		// range.
		actionMenuItem.setEnabled(false);
	}

	@Override
	protected final void setForegroundDispatch(boolean enableForegroundDispatch) {
		if (actionMenuItem != null) {
			// resumePlayback passes false here, so export is disabled while playing.
			actionMenuItem.setEnabled(initPlayer() && enableForegroundDispatch);
		}
		if (editMenuItem != null) {
			editMenuItem.setEnabled(enableForegroundDispatch);
		}
	}

	@Override
	protected final void onActionButton() {
		long availableSize = MediaFileUtil.availableBytes(Environment.getExternalStorageDirectory());
		// Length to be kept: the selected range in mode 0, or everything outside it in mode 1.
		long estimateSize = mode == 0 ? selectedMax - selectedMin : (duration - selectedMax) + selectedMin;
		// long arithmetic, so long clips do not overflow. Example: 10000 kept gives 10000 * 50576
		// + 16384 = 505776384, then capped at the source file's size.
		estimateSize = estimateSize * 50576 + 16384;
		File input = new File(mediaPath);
		estimateSize = estimateSize > input.length() ? input.length() : estimateSize;
		if (availableSize <= estimateSize) {
			GalleryDialogs.showInfoDialog(this);
		} else {
			// Recorded before the task starts, so hasUnsavedChanges reports false for this range
			// from now on.
			savedMin = selectedMin;
			savedMax = selectedMax;
			if (mode == modeTrimRange) {
				new GalleryTrimExportTask(this).execute();
			} else if (mode == modeTrimSplit) {
				new GalleryCutExportTask(this).execute();
			}
		}
	}

	@Override
	protected final void finishOrConfirm() {
		// Confirmation is only asked when the range was changed and that range has not been
		// exported.
		if (initPlayer() && hasUnsavedChanges()) {
			showExitConfirm();
		} else {
			finish();
		}
	}

	@Override
	protected final void seekBackward() {
		if (msPerStep != 0) {
			// Steps back by 1000 / msPerStep. In mode 0 the position is clamped to selectedMin,
			// and in mode 1 a step landing inside the cut region goes to its start.
			currentPosition = (int) (currentPosition - 1000 / msPerStep);
			if (mode == modeTrimRange) {
				if (currentPosition < selectedMin) {
					currentPosition = selectedMin;
				}
			} else {
				if (currentPosition > selectedMin && currentPosition < selectedMax) {
					currentPosition = selectedMin;
				}
			}
			if (currentPosition < 0) {
				currentPosition = 0;
			}
			seekAndUpdate(currentPosition);
			uiHandler.sendEmptyMessageDelayed(5, 500);
		}
	}

	@Override
	protected final void seekForward() {
		if (currentPosition >= duration) {
			return;
		}
		if (msPerStep != 0) {
			int previousPosition = currentPosition;
			// In mode 0 a step reaching selectedMax is refused outright: the position is restored
			// and no seek is made.
			currentPosition = (int) (currentPosition + 1000 / msPerStep);
			if (mode == modeTrimRange) {
				if (currentPosition >= selectedMax) {
					currentPosition = previousPosition;
					return;
				}
			} else {
				// In mode 1 a step landing inside the cut region jumps over it to selectedMax.
				if (currentPosition > selectedMin && currentPosition < selectedMax) {
					currentPosition = selectedMax;
				}
			}
			if (currentPosition < 0) {
				currentPosition = 0;
			}
			if (currentPosition > duration) {
				currentPosition = duration;
			}
			seekAndUpdate(currentPosition);
			uiHandler.sendEmptyMessageDelayed(6, 500);
		}
	}

	@Override
	protected final void preparePlayer() {
		super.preparePlayer();
		// Set up range seekbar
		rangeSeekBar.setRangeValues(0, duration);
		if (selectedMax == 0) {
			selectedMax = duration;
		}
		if (selectedMin != 0) {
			rangeSeekBar.setSelectedMinValue(selectedMin);
		}
		if (selectedMax != 0) {
			rangeSeekBar.setSelectedMaxValue(selectedMax);
		}
		//Can select minimum zone
		int minZone = 500;//ms
		// The bar takes the minimum gap as a fraction of the whole range: with duration 20000, 500
		// / 20000 = 0.025.
		rangeSeekBar.setMinmumDistance((double)minZone / duration);
	}

	@Override
	protected final void updateProgress() {
		// Cut mode polls every 1000 ms through message 0. Inside the cut region it seeks to
		// selectedMax, but only while autoSkipEnabled is set. Before the region it schedules the
		// controls-hide timeout for the time left until selectedMin, where onControlsHideTimeout
		// takes over.
		if (mode == modeTrimSplit) {
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
				setProgressBoth(currentPosition);
				playBackTimeView.setText(formatTime(currentPosition));
				if (currentPosition >= duration) {
					processNextRequest();
				} else {
					uiHandler.sendEmptyMessageDelayed(0, 1000);
					if (currentPosition >= selectedMin && currentPosition < selectedMax && true == autoSkipEnabled) {
						seekAndUpdate(selectedMax);
					} else if (currentPosition < selectedMin) {
						scheduleControlsHide(selectedMin - currentPosition);
					}
				}
				if (currentPosition == 0 || currentPosition < duration) {
					if (seekBar.getProgress() >= duration && true == autoSkipEnabled) {
						seekAndUpdate(duration);
						processNextRequest();
					}
				} else {
					processNextRequest();
				}
				// Once playback is past selectedMin, for example after the skip to selectedMax,
				// auto skip stays off until the position returns to or before selectedMin.
				autoSkipEnabled = currentPosition <= selectedMin;
			}
		} else if (mode == modeTrimRange) {
			// Trim mode polls until playback reaches selectedMax, then ends playback through
			// processNextRequest and pins the display at selectedMax.
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
				if (currentPosition < selectedMax) {
					currentPosition = currentPosition > selectedMax ? (int) selectedMax : currentPosition;
					setProgressBoth(currentPosition);
					playBackTimeView.setText(formatTime(currentPosition));
					if (currentPosition >= selectedMax) {
						processNextRequest();
						currentPosition = (int) selectedMax;
					} else {
						uiHandler.sendEmptyMessageDelayed(0, 1000);
					}
				} else {
					if (currentPosition != 0) {
						processNextRequest();
						currentPosition = (int) selectedMax;
						setProgressBoth(currentPosition);
						playBackTimeView.setText(formatTime(currentPosition));
					}
				}
			}
		}
	}

	@Override
	protected final int findNextTagPosition() {
		// Defaults are the end of the kept area: selectedMax in mode 0, duration in mode 1.
		int tempPosition = duration;
		ArrayList<Integer> tagPositions = new ArrayList<>();
		tagPositions.addAll(loadedPositions);
		if (mode == modeTrimRange) {
			tempPosition = (int) selectedMax;
		} else {
			// In mode 1, selectedMax is added as a stop so the end of the cut region can be
			// reached. Example: tags 1000, 5000 and 9000, range 3000 to 7000, position 2000: 5000
			// lies in the cut region, so the result is 7000.
			tagPositions.add((int) selectedMax);
			Collections.sort(tagPositions);
		}
		// Mode 0 does not sort, so it finds the nearest later tag only when loadedPositions is
		// already ascending.
		for (Integer position : tagPositions) {
			if (currentPosition < position) {
				if (mode == modeTrimRange) {
					if (position >= selectedMin && selectedMax >= position) {
						tempPosition = position;
						break;
					}
				} else {
					if (position < selectedMin || selectedMax <= position) {
						tempPosition = position;
						break;
					}
				}
			}
		}
		return tempPosition;
	}

	@Override
	protected final int findPreviousTagPosition() {
		// Mirror of findNextTagPosition: it scans from the end for the nearest earlier tag,
		// defaulting to selectedMin in mode 0 and 0 in mode 1.
		int tempPosition = 0;
		ArrayList<Integer> tagPositions = new ArrayList<>();
		tagPositions.addAll(loadedPositions);
		if (mode == modeTrimRange) {
			tempPosition = (int) selectedMin;
		} else {
			tagPositions.add((int) selectedMax);
			Collections.sort(tagPositions);
		}
		int num = tagPositions.size();
		for (int i = 0; i < num; i++) {
			int position = tagPositions.get(num - i - 1);
			if (position < currentPosition) {
				if (mode == modeTrimRange) {
					if (position >= selectedMin && selectedMax >= position) {
						tempPosition = position;
						break;
					}
				} else {
					if (position < selectedMin || selectedMax <= position) {
						tempPosition = position;
						break;
					}
				}
			}
		}
		return tempPosition;
	}

	@Override
	protected final void seekToNextTag() {
		if (mode == modeTrimRange) {
			// Nothing to jump to once the kept area's end is reached.
			if (currentPosition >= selectedMax) {
				return;
			}
		} else {
			if (currentPosition >= duration) {
				return;
			}
		}
		currentPosition = findNextTagPosition();
		// A result of 0 becomes 1, so this never seeks to 0.
		currentPosition = currentPosition > 0 ? currentPosition : 1;
		seekAndUpdate(currentPosition);
		uiHandler.sendEmptyMessageDelayed(9, 500);
	}

	@Override
	protected final void addHighlightTags() {
		if (highlightsAdded) {
			return;
		}
		int paddingStart = seekBar.getPaddingStart();
		int paddingEnd = seekBar.getPaddingEnd();
		int movableLength = seekBar.getWidth() - paddingStart - paddingEnd;
		int tagWidth = (int) getResources().getDimension(R.dimen.highlight_tag_width);
		int tagHeight = (int) getResources().getDimension(R.dimen.highlight_tag_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tagWidth, tagHeight);
		int tagColor = ContextCompat.getColor(getApplicationContext(), R.color.black);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		for (int tagPosition : loadedPositions) {
			View v = new View(this);
			v.setBackgroundColor(tagColor);
			v.setLayoutParams(params);
			highlightTagView.addView(v);
			// Centers each tag on its share of the bar's track. Example: width 1000 with 20
			// padding on each side gives 960; a tag at 5000 of 20000 sits at 240 + 20 - tagWidth /
			// 2.
			float px = movableLength * ((float)tagPosition / duration) + paddingStart - tagWidth / 2;
			v.setX(px);
		}

		highlightsAdded = true;
	}

	@Override
	protected final void resumePlaybackUpdates() {
		if (mode == modeTrimSplit) {
			// Resuming inside the cut region jumps past it first.
			if (currentPosition > selectedMin && selectedMax > currentPosition) {
				currentPosition = (int) selectedMax;
				seekAndUpdate(currentPosition);
			}
		} else if (mode == modeTrimRange) {
			if (playState == 0) {
				// Schedules message 10 for the time left until selectedMax; stopPlayback and the
				// range listener cancel it.
				uiHandler.sendEmptyMessageDelayed(10, (int) selectedMax - currentPosition); // Trim Range
			}
		}
		super.resumePlaybackUpdates();
	}

	@Override
	protected final void onSeekChanged(int position, boolean fromUser) {
		// Seek bar changes are ignored before the player is prepared, and changes not made by the
		// user are not forwarded.
		if (!prepared) {
			return;
		}
		if (fromUser) {
			int calcedPosition = position;
			if (mode == modeTrimRange) {
				// In mode 0 a user drag cannot leave the selected range.
				if (calcedPosition < selectedMin) {
					calcedPosition = selectedMin;
				} else if (calcedPosition > selectedMax) {
					calcedPosition = selectedMax;
				}
			}
			super.onSeekChanged(calcedPosition, fromUser);
		}
	}

	@Override
	protected final boolean postNfcTagEvent() {
		// True when the clip range is set and differs from the last export.
		return (selectedMin != 0 || selectedMax != duration) && hasUnsavedChanges();
	}

	@Override
	protected final void hasLocationPermission() {
		super.hasLocationPermission();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.I_4927);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		setContentView(R.layout.gs4_3_gallery_trimming);
		super.onCreate(icicle);
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.select_seek_bar);
		playState = 2;
		rangeSeekBar.setColorMode(1 == mode);
		rangeSeekBar.resetSelectedValues();
		rangeSeekBar.setNotifyWhileDragging(true);
		rangeSeekBar.setOnRangeSeekBarChangeListener(new GalleryTrimRangeListener(this));
		// The switch between keeping the range (mode 0) and cutting it out (mode 1).
		((CompoundButton) findViewById(R.id.trim_mode_btn)).setOnCheckedChangeListener((button, cut) -> {
			mode = cut ? modeTrimSplit : modeTrimRange;
			rangeSeekBar.setColorMode(cut);
		});

		// Need to pass TouchEvent to RangeSeekBar from all area.
		ViewParent p = rangeSeekBar.getParent();
		if (p instanceof View) {
			final View container = (View) p;
			container.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v == container) {
						// Moves the touch into the bar's own coordinates. Example: bar left at 40
						// and a touch at x 100 in the container gives 60.
						Matrix m = new Matrix();
						m.setTranslate(- rangeSeekBar.getLeft(), - rangeSeekBar.getTop());
						event.transform(m);
						return rangeSeekBar.onTouchEvent(event);
					}
					else return false;
				}
			});
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys match onSaveInstanceState. The toggle is set too, so its listener leaves mode and
		// the bar's colors in step.
		if (savedInstanceState != null) {
			selectedMin = savedInstanceState.getInt("SELECT_MINI");
			selectedMax = savedInstanceState.getInt("SELECT_MAX");
			currentPosition = savedInstanceState.getInt("CURRENT_POSITION");
			mode = savedInstanceState.getInt("CURRENT_MODE");
			rangeSeekBar.setColorMode(1 == mode);
			((CompoundButton) findViewById(R.id.trim_mode_btn)).setChecked(1 == mode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SELECT_MINI", selectedMin);
		outState.putInt("SELECT_MAX", selectedMax);
		outState.putInt("CURRENT_POSITION", currentPosition);
		outState.putInt("CURRENT_MODE", mode);
		outState.putBoolean("SEEK_CHANGE", initPlayer());
	}

	@Override
	protected final void proceedWithLocation() {
		// Duration is read again from the player before any range check uses it.
		this.duration = mediaPlayer.getDuration();
		if (mode == modeTrimRange) {
			// Playback at or past the kept range's end restarts from selectedMin in mode 0, or
			// from 0 in mode 1.
			if (selectedMax <= currentPosition) {
				currentPosition = (int) selectedMin;
			}
		} else {
			if (duration <= currentPosition) {
				currentPosition = 0;
				seekAndUpdate(currentPosition);
			}
		}
		if (currentPosition > 0) {
			seekAndUpdate(currentPosition);
		}
		super.proceedWithLocation();
	}

	@Override
	protected final void stopPlayback() {
		super.stopPlayback();
		// Cancels the delayed range-end and controls-hide messages, so neither fires after
		// playback has stopped.
		uiHandler.removeMessages(10);
		uiHandler.removeMessages(11);
	}

	@Override
	protected final void resumePlayback() {
		if (mediaPlayer != null) {
			playState = 0;
			if (mode == modeTrimRange) {
				// Same wrap-around as proceedWithLocation, so pressing play at the end starts
				// over.
				if (currentPosition >= selectedMax) {
					currentPosition = (int) selectedMin;
				}
			} else {
				if (currentPosition >= duration) {
					currentPosition = 0;
				}
			}
			seekAndUpdate(currentPosition);

			mediaPlayer.start();
			forwardButton.setVisibility(View.INVISIBLE);
			returnButton.setVisibility(View.INVISIBLE);
			// Also disables the action item while playing, through initPlayer() && false.
			setForegroundDispatch(false);

			playPauseButton.setImageResource(R.drawable.gs_ac_6);
			uiHandler.sendEmptyMessage(0);
			if (mode == modeTrimRange) {
				// Example: position 3000 and selectedMax 8000 schedule message 10 in 5000 ms.
				uiHandler.sendEmptyMessageDelayed(10, (int) selectedMax - currentPosition); // Trim Range
			} else {
				// Zero means playback starts exactly at the cut, so it jumps straight past it. A
				// positive value waits until the cut, and a negative value, already past the cut,
				// schedules nothing.
				int period = (int) selectedMin - currentPosition;
				if (period==0){
					seekAndUpdate((int) selectedMax);
				}else if (currentPosition < selectedMin) { //scheduleControlsHide only if currentPosition < selectedMin
					scheduleControlsHide(period);
				}
			}
		}
	}

	@Override
	protected final void resetToEnd() {
		// Playback has not yet reached selectedMax, so the end check is rescheduled for the time
		// that remains.
		if (mediaPlayer.getCurrentPosition() < selectedMax) {
			uiHandler.sendEmptyMessageDelayed(10, (int) selectedMax - mediaPlayer.getCurrentPosition());
		} else {
			if (mode == modeTrimRange) {
				// The display is pinned at the kept area's end: selectedMax in mode 0, duration in
				// mode 1.
				currentPosition = (int) selectedMax;
				setProgressBoth(currentPosition);
				playBackTimeView.setText(formatTime((int) selectedMax));
			} else if (mode == modeTrimSplit) {
				currentPosition = (int) duration;
				setProgressBoth(currentPosition);
				playBackTimeView.setText(formatTime(duration));
			}
			processNextRequest();
		}
	}

	@Override
	protected final void onControlsHideTimeout() {
		// Still before the cut region, so the timeout is rescheduled for the time left.
		if (mediaPlayer.getCurrentPosition() < selectedMin) {
			scheduleControlsHide(selectedMin - mediaPlayer.getCurrentPosition());
		} else {
			uiHandler.removeMessages(11);
			if (mediaPlayer.isPlaying()) {
				// With the cut running to the end of the video, nothing follows it, so playback
				// ends here before the seek to selectedMax.
				if (selectedMax == duration) {
					processNextRequest();
				}
			}
			currentPosition = (int) selectedMax;
			seekAndUpdate(currentPosition);
		}
	}
}
