/*
 * Lets the user pick a time range on a 360 video with a two-thumb range bar, then either keep only
 * that range or cut it out, and exports the result. Positions are player milliseconds held in
 * selectedMin, selectedMax and the inherited currentPosition and duration. Every playback override
 * branches on trimMode. In keep mode, play, seeks and tag jumps stay inside the range; in cut mode
 * they hop from selectedMin straight to selectedMax. onTimerTick must run first: it fills in
 * selectedMax and sets prepared, which onSeekChanged checks. The action button starts one of two
 * background tasks, which use the static mp4parser helpers here to crop the file and, in cut mode,
 * merge the pieces.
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

import com.googlecode.mp4parser.authoring.Track;
import com.belvelia.snapbridge.cmruact.util.FileTypeReader;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.ScaledDecimal;
import com.belvelia.snapbridge.sb360170.R;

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

public class GS4_3Gallery360TrimmingActivity extends VideoPlayerActivity implements View.OnClickListener,
		View.OnTouchListener {
    public final String className = getClass().getSimpleName();

    /**
     * Values stored in trimMode: modeNone exports the range itself, modeOne exports everything
     * outside it.
     */
    private final int modeNone=0;
    private final int modeOne=1;
    private RangeSeekBar rangeSeekBar= null;

    /**
     * selectedMin and selectedMax are the range bounds in player milliseconds; a selectedMax of 0
     * means unset, and onTimerTick replaces it with duration.
     */
    int selectedMin = 0 , trimMode = modeNone;
    int selectedMax = 0;
    /**
     * Bounds at the last export start; -1 for both means nothing has been exported yet.
     */
    private int savedMin = -1;
    private int savedMax = -1;
    /**
     * Result names written by the keep-mode and cut-mode export tasks respectively.
     */
    String outputFileName = null;
    String mergedFileName = null;

    /**
     * True when the last poll was at or before selectedMin; in cut mode updateProgress hops over
     * the range only when playback arrives from before it.
     */
    boolean isBeforeSelection = true;

	/**
	 * Starts playback from currentPosition, first wrapping it back to selectedMin (keep mode) or 0
	 * (cut mode) if it is already at the end, then schedules the stop or the hop over the cut
	 * range.
	 */
	@Override
	protected final void proceedWithLocation() {
		duration = mediaPlayer.getDuration();
		if(renderer != null){
			renderer.playbackState = 0L;
		}
		switch(trimMode){
			case modeNone:
				// Starting from selectedMax or later would stop at once, so playback restarts from
				// the range start.
				if(selectedMax <= currentPosition){
					currentPosition = selectedMin;
				}
				break;
			default:
				if(currentPosition >= duration){
					currentPosition = 0;
					seekAndUpdate(currentPosition);
				}
				break;
		}
		if(currentPosition > 0) {
			seekAndUpdate(currentPosition);
		}
		mediaPlayer.start();
		playState = 0;
		setForegroundDispatch(false);
		playPauseButton.setImageResource(R.drawable.gs_ac_6);
		endTimeView.setText(formatTime(duration));
		forwardButton.setVisibility(View.INVISIBLE);
		returnButton.setVisibility(View.INVISIBLE);
		uiHandler.sendEmptyMessage(0);
		switch(trimMode){
			case modeNone:
				// Message 10 is due when playback reaches selectedMax, e.g. at 3000 with
				// selectedMax 8000 it fires after 5000 ms.
				uiHandler.sendEmptyMessageDelayed(10, selectedMax-currentPosition);
				break;
			default:
				// Cut mode: exactly at selectedMin jump past the range; before it wait delay ms;
				// already past it schedule message 10 for the time left in the clip.
				int delay = selectedMin - currentPosition;
				if(delay == 0){
					seekAndUpdate(selectedMax);
				}else if(currentPosition < selectedMin){
					scheduleControlsHide(delay);
				}else{
					uiHandler.sendEmptyMessageDelayed(10, (duration - currentPosition));
				}
				break;
		}

	}
	@Override
	protected final void processNextRequest() { // pause
		// Drops pending messages 0, 10 and 11 so nothing scheduled during play fires after the
		// pause, then records the paused position.
		uiHandler.removeMessages(0);
		uiHandler.removeMessages(11);
		uiHandler.removeMessages(10);
		if(mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				this.currentPosition = mediaPlayer.getCurrentPosition();
				setProgressBoth(this.currentPosition);
				playBackTimeView.setText(formatTime(this.currentPosition));
			} catch (Exception ex) {}
			// playState 1 marks paused; enabling dispatch turns the edit item back on, and the
			// action item too if the range is not the whole clip.
			playState = 1;
			setForegroundDispatch(true);
			playPauseButton.setImageResource(R.drawable.gs_ac_5);
	        forwardButton.setVisibility(View.VISIBLE);
	        returnButton.setVisibility(View.VISIBLE);
		}

	}
	@Override
	protected final void stopPlayback() {

		// Range-end messages are dropped before the superclass stops the player.
		uiHandler.removeMessages(11);
		uiHandler.removeMessages(10);
		super.stopPlayback();
	}
    @Override
    protected final void resumePlayback() { //play
		if(mediaPlayer != null){
	        playState = 0;
	        switch(trimMode){
	        	case modeNone:
	        		if(currentPosition >= selectedMax){
		        		currentPosition = selectedMin;
		        	}
	        		break;
	        	default:
	        		if(currentPosition >= duration){
	        			currentPosition = 0;
	        		}
	        		break;
	        }
	        seekAndUpdate(currentPosition);
			mediaPlayer.start();
	        forwardButton.setVisibility(View.INVISIBLE);
	        returnButton.setVisibility(View.INVISIBLE);
	        setForegroundDispatch(false);

			playPauseButton.setImageResource(R.drawable.gs_ac_6);
			uiHandler.sendEmptyMessage(0);
			switch(trimMode){
				case modeNone:
					uiHandler.sendEmptyMessageDelayed(10, selectedMax-currentPosition);
					break;
				default:
					final Integer diffMilliSec = selectedMin - currentPosition;
					if (0 == diffMilliSec) {
						seekAndUpdate(selectedMax);
					} else if (currentPosition < selectedMin) {
						scheduleControlsHide(diffMilliSec);
					}
					break;
			}

		}
	}

	/**
	 * Delay with which updateProgress reposts message 0 while playing.
	 */
	private final static int GO_NEXT_MSEC = 1000; // 1000msec

	@Override
	protected final void updateProgress() {
		// Polls the player position, refreshes the bars and time label, and reposts itself every
		// GO_NEXT_MSEC until the mode's end point is reached.
		switch(trimMode){
			case modeNone:
				if(mediaPlayer != null) {
					this.currentPosition = mediaPlayer.getCurrentPosition();
					if (this.currentPosition < selectedMax) {
						if (this.currentPosition > selectedMax) {
							this.currentPosition = selectedMax;
						}
						if (this.currentPosition >= selectedMax) {
							processNextRequest();
							this.currentPosition = selectedMax;
							setProgressBoth(this.currentPosition);
							playBackTimeView.setText(formatTime(this.currentPosition));
							break;
						}
					} else if (this.currentPosition != 0) {
						processNextRequest();
						setProgressBoth(currentPosition);
						playBackTimeView.setText(formatTime(this.currentPosition));
						this.currentPosition = selectedMax;
						break;
					}
					uiHandler.sendEmptyMessageDelayed(0, GO_NEXT_MSEC); // 1000msec=1sec
					setProgressBoth(this.currentPosition);
					playBackTimeView.setText(formatTime(this.currentPosition));
				}
				break;
			case modeOne:
				if(mediaPlayer != null) {
					this.currentPosition = mediaPlayer.getCurrentPosition();
					setProgressBoth(this.currentPosition);
					playBackTimeView.setText(formatTime(this.currentPosition));
					// Cut mode ends the loop at duration; before that, a position inside the range
					// jumps to selectedMax only if the previous poll was before the range, so a
					// position that got into the range some other way is left alone.
					if (this.currentPosition >= duration) {
						processNextRequest();
					}else{
						uiHandler.sendEmptyMessageDelayed(0, GO_NEXT_MSEC);
						if(this.currentPosition >= selectedMin
								&& this.currentPosition < selectedMax
								&& true == isBeforeSelection){
							seekAndUpdate(selectedMax);
						}else if(this.currentPosition < selectedMin){
							// Still before the range, so the hop is scheduled for when selectedMin
							// is reached, e.g. 1500 ms ahead at position 500 with selectedMin
							// 2000.
							scheduleControlsHide(selectedMin - this.currentPosition);
						}
					}
					if (this.currentPosition == 0 || this.currentPosition < duration) {
						if(seekBar.getProgress() >= duration){
							if(true == isBeforeSelection) {
								seekAndUpdate(duration);
								processNextRequest();
							}
						}
					} else {
						processNextRequest();
					}
					// Records which side of selectedMin this poll saw, for the check on the next
					// poll.
					isBeforeSelection = this.currentPosition <= selectedMin ? true : false;
				}
				break;
		}
	}

	@Override
	protected final int findNextTagPosition() {

		// Finds the first highlight after currentPosition that playback can reach. In keep mode
		// that is inside the range, and the list is walked unsorted, in loadedPositions order. In
		// cut mode it is outside [selectedMin, selectedMax), and selectedMax is added as a stop.
		// Falls back to selectedMax in keep mode and duration in cut mode. Example: cut mode, tags
		// 1000, 4000, 8000, range 3000–6000, position 2000. The sorted list is 1000, 4000, 6000,
		// 8000; 4000 is inside the range, so 6000 is returned.
		int nextTag = duration;
		final ArrayList<Integer> highlightList = new ArrayList<Integer>();
		highlightList.addAll(loadedPositions);

		switch(trimMode){
			case modeNone:
				nextTag = selectedMax;
				break;
			default:
				highlightList.add(Integer.valueOf(selectedMax));
				Collections.sort(highlightList);
				break;
		}

		for (Integer integer : highlightList) {
			final int tag = integer.intValue();
			if (currentPosition < tag) {
				switch(trimMode){
					case modeNone:
						if (tag >= selectedMin && selectedMax >= tag) {
							nextTag = tag;
							return nextTag;
						}
						break;
					default:
						if(tag < selectedMin || tag >= selectedMax){
							nextTag = tag;
							return nextTag;
						}
						break;
				}
			}
		}
		return nextTag;
	}

	@Override
	protected final int findPreviousTagPosition() {

		// Mirror of findNextTagPosition that walks the list from its end for the last reachable
		// tag before currentPosition; falls back to selectedMin in keep mode and 0 in cut mode.
		final ArrayList<Integer> highlightList = new ArrayList<Integer>();
		highlightList.addAll(loadedPositions);
		int prevTag = 0;
		switch(trimMode){
			case modeNone:
				prevTag = selectedMin;
				break;
			default:
				highlightList.add(Integer.valueOf(selectedMax));
				Collections.sort(highlightList);
				break;
		}

		for (int i = 0, MAX = highlightList.size(); i < MAX; i++) {
			final int tag = highlightList.get(MAX - i - 1);
			if (tag < currentPosition) {

				switch(trimMode){
					case modeNone:
						if (tag >= selectedMin && selectedMax >= tag) {
							prevTag = tag;
							return prevTag;
						}
						break;
					default:
						if(tag < selectedMin || tag >= selectedMax){
							prevTag = tag;
							return prevTag;
						}
						break;
				}
			}
		}
		return prevTag;
	}

    @Override
    final boolean postNfcTagEvent() {
        // True only when export is enabled and the range differs from the one last exported.
        return actionMenuItem.isEnabled() && hasUnsavedChanges();
    }

    @Override
    protected final void seekToNextTag() {
    	// Nothing lies ahead once the mode's end point is reached.
    	switch(trimMode){
			case modeNone:
				if (currentPosition >= selectedMax) {
					return;
				}
				break;
			default:
				if (currentPosition >= duration) {
					return;
				}
		}

		currentPosition = findNextTagPosition();
    	if (currentPosition <= 0) {
    		currentPosition = 1;
    	}

		seekAndUpdate(currentPosition);
		uiHandler.sendEmptyMessageDelayed(9, 500L);
	}
	@Override
	protected final void addHighlightTags() {

		// onTimerTick calls this each time it runs, so the flag keeps markers from being added
		// more than once.
		if (highlightsAdded) {
			return;
		}

		final int padding = seekBar.getPaddingStart();
            final int secondPadding = seekBar.getPaddingEnd();
            // Pixel width of the track between the paddings; position 0 maps to its start and
            // duration to its end.
            final int scrollWidth = (seekBar.getWidth() - secondPadding) - padding;

		final int tagWidth = (int) getResources().getDimension(R.dimen.highlight_tag_width);
		final int tagHeight = (int) getResources().getDimension(R.dimen.highlight_tag_height);

		// One LayoutParams object is shared by every marker view.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tagWidth, tagHeight);

		final int tagColor = ContextCompat.getColor(getApplicationContext(), R.color.black);

		params.addRule(RelativeLayout.CENTER_VERTICAL);

                for (final Integer highlightedPosition : loadedPositions) {

			final View thumb = new View(this);
			thumb.setBackgroundColor(tagColor);
			thumb.setLayoutParams(params);

            highlightTagView.addView(thumb);

			// Maps milliseconds to pixels and centres the marker, e.g. duration 10000, position
			// 2500, paddings 20 and width 1000 give scrollWidth 960 and x = 240 + 20 - tagWidth/2,
			// with tagWidth/2 rounded down as an int.
			final float position = ((float) highlightedPosition / duration) * (scrollWidth) + padding - (tagWidth / 2);
			thumb.setX(position);
		}
		highlightsAdded = true;
	}

	@Override
	protected final void resumePlaybackUpdates() {
    	// Before the superclass resumes updates, keep mode re-arms the range-end message while
    	// playing (playState 0), and cut mode moves a position strictly inside the range to
    	// selectedMax.
    	switch(trimMode){
			case modeNone:
				if(playState == 0){
					uiHandler.sendEmptyMessageDelayed(10, selectedMax-currentPosition);
				}
				break;
			case modeOne:
				if(currentPosition> selectedMin
						&& selectedMax > currentPosition) {
					currentPosition = selectedMax;
					seekAndUpdate(currentPosition);
				}
				break;

		}
		super.resumePlaybackUpdates();
	}

	@Override
	protected final void onSeekChanged(int progress, boolean fromUser) {

		// Ignored until onTimerTick has set prepared.
		if (!prepared) {
			return;
		}
		// In keep mode, user drags are clamped into the range, e.g. 9000 with range 2000–8000
		// becomes 8000; only user-driven changes are passed to the superclass.
		int tmpProgress = progress;
		if (fromUser) {
			switch(trimMode){
				case modeNone:
					if (selectedMin > progress) {
						tmpProgress = selectedMin;
					} else if (selectedMax < progress) {
						tmpProgress = selectedMax;
					}
                break;
		}
		super.onSeekChanged(tmpProgress, fromUser);
		}
	}

	private boolean hasUnsavedChanges() {
		// No export yet means any range counts as unsaved.
		if (savedMin == -1 && savedMax == -1) {
			return true;
		}
		return savedMin != selectedMin || savedMax != selectedMax;
	}

    /**
     * 選択範囲を画面表示してみせる.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.gs4_3_gallery_trimming_360);
        super.onCreate(savedInstanceState);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.select_seek_bar);
        // Set at creation, apart from 0 (playing) and 1 (paused), which the playback methods set.
        playState = 2;
        // Bar colours follow the mode; the listener writes dragged values back into selectedMin
        // and selectedMax.
        rangeSeekBar.setColorMode(modeOne==trimMode);
        rangeSeekBar.resetSelectedValues();
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new Gallery360TrimRangeListener(this));
        // The switch between keeping the range (modeNone) and cutting it out (modeOne).
        ((CompoundButton) findViewById(R.id.trim_mode_btn)).setOnCheckedChangeListener((button, cut) -> {
            trimMode = cut ? modeOne : modeNone;
            rangeSeekBar.setColorMode(cut);
        });
        final ViewParent parent = rangeSeekBar.getParent();
        if (parent instanceof View) {
	        final View parentView = (View) parent;
	        // forward touches on the parent to the range seek bar
	        parentView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public final boolean onTouch(View view, MotionEvent ev) {
	                if (view == parentView) {
	                    final Matrix matrix = new Matrix();
	                    // Shifts the event by the bar's offset inside its parent so the bar gets
	                    // coordinates relative to itself; the event object is changed in place.
	                    matrix.setTranslate(-rangeSeekBar.getLeft(), -rangeSeekBar.getTop());
	                    ev.transform(matrix);
	                    return rangeSeekBar.onTouchEvent(ev);
	                }
	                return false;
	            }
	        });
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Fields are restored before the superclass call; setChecked also reruns the mode switch
        // listener, which sets trimMode to the same value.
        if (savedInstanceState != null) {
            this.selectedMin = savedInstanceState.getInt("SELECT_MINI");
            this.selectedMax = savedInstanceState.getInt("SELECT_MAX");
            this.currentPosition = savedInstanceState.getInt("CURRENT_POSITION");
            this.trimMode = savedInstanceState.getInt("CURRENT_MODE");
            rangeSeekBar.setColorMode(modeOne==trimMode);
            ((CompoundButton) findViewById(R.id.trim_mode_btn)).setChecked(modeOne == trimMode);
            if (this.renderer != null) {
                this.renderer.roll = savedInstanceState.getDouble("angle_x");
                this.renderer.setPitch(savedInstanceState.getDouble("angle_y"));
                this.renderer.setFov(savedInstanceState.getDouble("f_angle"), 0);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt("SELECT_MINI", this.selectedMin);
        outState.putInt("SELECT_MAX", this.selectedMax);
        outState.putInt("CURRENT_POSITION", this.currentPosition);
        outState.putInt("CURRENT_MODE", this.trimMode);
        // SEEK_CHANGE records whether the range differs from the whole clip.
        outState.putBoolean("SEEK_CHANGE", initPlayer());
        if (this.renderer != null) {
            outState.putDouble("angle_x", this.renderer.roll);
            outState.putDouble("angle_y", this.renderer.pitch);
            outState.putDouble("f_angle", this.renderer.fov);
        }
        super.onSaveInstanceState(outState);
    }

	@Override
	protected final void onTimerTick() {
	// While paused nothing is refreshed.
	if(paused){
	}else{
		playBackTimeView.setText(formatTime(currentPosition));
		endTimeView.setText(formatTime(duration));

		setMaxBoth(duration);
		setProgressBoth(currentPosition);

		// The bar spans the whole clip; zero bounds count as unset and are not pushed to the bar.
		rangeSeekBar.setRangeValues(0, duration);
		if(selectedMin != 0){
			rangeSeekBar.setSelectedMinValue(selectedMin);
		}
		if(selectedMax != 0){
			rangeSeekBar.setSelectedMaxValue(selectedMax);
		}
		// An unset end means the whole clip.
		if (selectedMax == 0) {
			selectedMax = duration;
		}
		addHighlightTags();
		// Minimum thumb gap given as a share of the clip, 500.0/duration, so a 10000 ms clip gives
		// 0.05.
		double minim = 500.0/duration;
		rangeSeekBar.setMinmumDistance(minim);
		// From here on onSeekChanged acts on changes.
		prepared = true;
	}
	}

    @Override
    protected final void resetToEnd() {
	    			// If the player is still short of selectedMax, message 10 is re-armed for the
	    			// rest; otherwise the position is parked on the mode's end point and playback
	    			// pauses.
	    			if(mediaPlayer.getCurrentPosition()<selectedMax){
	    				uiHandler.sendEmptyMessageDelayed(10,
		    					selectedMax-mediaPlayer.getCurrentPosition());
	    			}else{
					switch(trimMode){
						case modeNone:
							currentPosition = selectedMax;
							setProgressBoth(currentPosition);
							playBackTimeView.setText(formatTime(currentPosition));
							break;
						case modeOne:
							currentPosition = duration;
							setProgressBoth(currentPosition);
							playBackTimeView.setText(formatTime(currentPosition));
							break;
					}
					processNextRequest();
		    		}
    }

    @Override
    protected final void onControlsHideTimeout() {
    	// Before the range, the wait is rescheduled for the time left; otherwise the position
    	// jumps to selectedMax, and if the range runs to the clip's end a playing clip is paused
    	// first because nothing is left to play.
    	if(mediaPlayer.getCurrentPosition() < selectedMin){
    		scheduleControlsHide(selectedMin - mediaPlayer.getCurrentPosition());
    	}else{
			uiHandler.removeMessages(11);
    		if(mediaPlayer.isPlaying()){
    			if(selectedMax == duration) {
    				processNextRequest();

    			}
    		}
			currentPosition = selectedMax;
			seekAndUpdate(currentPosition);
    	}
    }

	final boolean initPlayer() {
		// True when the range is not the whole clip; this gates the action menu item and the exit
		// prompt.
		return selectedMin != 0 || selectedMax != duration;
	}

	@Override
	protected final void onActionButton() {

		//check storage size
    	long storageSize = MediaFileUtil.availableBytes(Environment.getExternalStorageDirectory());

		// Estimates output bytes from the kept milliseconds: the range in keep mode, the parts
		// before and after it in cut mode. E.g. cut mode, duration 10000, range 2000–7000 gives
		// 2000 + 3000 = 5000 ms, times 240576, plus 16384, capped at the source file's length.
		long usedSize = 0;
		if(trimMode==modeNone){
			usedSize = selectedMax - selectedMin;
		}else{
			usedSize = selectedMin + (duration - selectedMax);
		}
		// estimate the size of the output file, at most the size of the source file
		usedSize = usedSize*240576L;
		usedSize = usedSize + 16*1024;
		long fileSize = new File(mediaPath).length();
		if (usedSize > fileSize) {
			usedSize = fileSize;
		}
		// Too little free space shows an info dialog and starts no export.
		if(storageSize <= usedSize){
			GalleryDialogs.showInfoDialog(GS4_3Gallery360TrimmingActivity.this);
			return;
		}else{
			// The bounds count as saved as soon as the export task is started.
			savedMin = selectedMin;
			savedMax = selectedMax;
	        if(trimMode==modeNone){
	        	new Gallery360TrimExportTask(this).execute(new Void[0]);
	        }else if(trimMode==modeOne){
	        	new Gallery360CutExportTask(this).execute(new Void[0]);
		}
        }
	}

	// video split - merge operation
    @SuppressWarnings({ "unchecked", "rawtypes" })
	String mergeVideos(
			final String mediaPathForOutput1,final String mediaPathForOutput2,final String storagePath) throws IOException {
   	 		// Joins two MP4 files and returns the new name. Tracks are grouped by handler type,
   	 		// and each group is appended into one track: audio first, then video, other handlers
   	 		// dropped. The container is built by FileTypeReader with the first path and written
   	 		// under storagePath, with a unique name derived from the source file.
   	 		String makeFileName = null;
   		 	com.googlecode.mp4parser.authoring.Movie[] inMovies = new com.googlecode.mp4parser.authoring.Movie[2];
			com.googlecode.mp4parser.FileDataSourceImpl source1 = new com.googlecode.mp4parser.FileDataSourceImpl(mediaPathForOutput1);
			com.googlecode.mp4parser.FileDataSourceImpl source2 = new com.googlecode.mp4parser.FileDataSourceImpl(mediaPathForOutput2);
			inMovies[0] = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(source1);
			inMovies[1] = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(source2);
	        List<Track> videoTracks = new LinkedList<Track>();
	        List<Track> audioTracks = new LinkedList<Track>();

	        for (com.googlecode.mp4parser.authoring.Movie m : inMovies) {

	            for (Track t : m.getTracks()) {
	                if (t.getHandler().equals("soun")) {
	                    audioTracks.add(t);
	                }
	                if (t.getHandler().equals("vide")) {
	                    videoTracks.add(t);
	                }
	            }
	        }

	        com.googlecode.mp4parser.authoring.Movie result = new com.googlecode.mp4parser.authoring.Movie();

	        if (audioTracks.size() > 0) {
	            result.addTrack(new com.googlecode.mp4parser.authoring.tracks.AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
	        }
	        if (videoTracks.size() > 0) {
	            result.addTrack(new com.googlecode.mp4parser.authoring.tracks.AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
	        }
			com.coremedia.iso.boxes.Container out = new FileTypeReader(mediaPathForOutput1).build(result);
			String newMediaName = MediaFileUtil.buildUniqueFileName(
	                new File(mediaPath).getParent(), mediaName, MediaFileUtil.Mode.MODE_TWO);
	        makeFileName = newMediaName;
	        FileOutputStream fos = new FileOutputStream(new File(
					storagePath + newMediaName));
	        FileChannel fc = fos.getChannel();
	        try {
	            out.writeContainer(fc);
	        } finally {
	            fc.close();
	            fos.close();
	        }
	        source1.close();
	        source2.close();
	        return makeFileName;
    }
	// video split - merge operation
	static double getSyncTime(final Track track , final double startTime , final boolean sup) {
		// times of the sync samples, in seconds
		final int videoSamples = track.getSyncSamples().length;
		// Sync sample numbers are 1-based, so sample index n is looked up as n+1; oriSync collects
		// each sync sample's start time in seconds.
		final double[] oriSync  = new double[videoSamples];
        long currentSample = 0;
        double currentTime = 0;
        double previousTime = 0;
        for (int current = 0; current < track.getSampleDurations().length; current++) {
            final long duration = track.getSampleDurations()[current];
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                oriSync[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentSample++;
            currentTime += (double) duration / track.getTrackMetaData().getTimescale();
        }
        // With sup false, returns the last sync time at or before startTime, or 0 if none comes
        // earlier. With sup true, returns the first sync time after startTime. Past the last sync
        // point, sup returns startTime itself and otherwise the last sync time. E.g. with sync
        // times 0, 2, 4: start 3 gives 2 or 4, and start 5 gives 4 or 5.
        for (final double oth : oriSync) {
        	if(oth > startTime){
        		if(sup){
        			return oth;
        		}
        		return previousTime;
        	}
        	previousTime = oth;
        }
        if(sup){
        	return startTime;
        }
        return oriSync[oriSync.length - 1];
     }

	// video split - merge operation
	static String trimVideo(final String s , final ScaledDecimal p ,
			final String storagePath, final String mediaName) throws IOException {
		// Crops every track of the MP4 at s to the span in p (primary to secondary, compared as
		// seconds) and writes it to storagePath + name, so storagePath must end with a separator.
		com.googlecode.mp4parser.FileDataSourceImpl source = new com.googlecode.mp4parser.FileDataSourceImpl(s);
		com.googlecode.mp4parser.authoring.Movie track = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(source);

        List<Track> selectedTracks = track.getTracks();
        track.setTracks(new LinkedList<Track>());
        boolean corrected = false;
        double startTime = p.getPrimary();
        double endTime = p.getSecondary();

        // The span is widened outward to the sync samples of the one track that has more than one;
        // a second such track throws. The corrected times are written back into p, so callers see
        // the times actually cut.
        for (Track oth : selectedTracks) {
            if (oth.getSyncSamples() != null && oth.getSyncSamples().length > 1) {
                if (corrected) {
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                startTime = getSyncTime(oth, startTime ,false);
                endTime = getSyncTime(oth, endTime , true);

                p.setPrimary(startTime);
                p.setSecondary(endTime);
                corrected = true;
            }
        }
        //change sample
        for(Track trackChange:selectedTracks) {
        	long currentSample = 0;
	        double currentTime = 0;
	        double lastTime = 0;
	        long start1 = -1;
	        long end1 = -1;

	        // start1 ends as the index of the last sample starting at or before startTime, and
	        // end1 as one past the last sample starting at or before endTime, giving CroppedTrack
	        // an end-exclusive sample range.
	        for (int currentStart = 0; currentStart < trackChange.getSampleDurations().length; currentStart++) {
	            long dirSample = trackChange.getSampleDurations()[currentStart];
	            if (currentTime >= lastTime && currentTime <= startTime) { // current sample is now in the time frame specified.
	                start1 = currentSample;
	            }
	            currentSample++;
	            if (currentTime >= lastTime && currentTime <= endTime) { // current sample is now in the time frame specified.
	                end1 = currentSample;
	            }
	            lastTime = currentTime;
	            currentTime += (double) dirSample / trackChange.getTrackMetaData().getTimescale();
	        }
        	track.addTrack(new com.googlecode.mp4parser.authoring.tracks.CroppedTrack(trackChange, start1, end1));
        }
        com.coremedia.iso.boxes.Container out = new FileTypeReader(s).build(track);
        // Without mediaName, the name is built from the corrected times.
        String fileName = String.format(Locale.getDefault(), "output-%f-%f.mp4", startTime, endTime);
        if (null != mediaName) {
        	fileName = mediaName;
        }
        FileOutputStream fos = new FileOutputStream(storagePath + fileName);
        FileChannel fc = fos.getChannel();
        try {
            out.writeContainer(fc);
        } finally {
            fc.close();
            fos.close();
        }
        source.close();
	return fileName;
    }

	// video split - merge operation
	ArrayList<Integer> remapHighlightTags(final ArrayList<Integer> highlightPositions, final ScaledDecimal trimmingFrame) {
		// Moves highlight positions into the trimmed file's timeline. Tags inside both the trimmed
		// span and the selection shift by startTime, e.g. span 2000–7000 and tag 3500 become 1500.
		// When the selection runs to the clip end, tags at or after duration go one past endTime -
		// startTime. All other tags are dropped.
		final int startTime = trimmingFrame.getPrimaryScaled();
		final int endTime = trimmingFrame.getSecondaryScaled();
		final ArrayList<Integer> list = new ArrayList<Integer>();

		for (final Integer position : highlightPositions) {
			final int pos = position.intValue();
			int addPos;
			if(startTime <= pos && pos <= endTime
					&& selectedMin <= pos && pos <= selectedMax){
				addPos = pos-startTime;
			}else if(selectedMax == duration
					&& duration <= pos) {
				addPos = (endTime - startTime) + 1;
			}else{
				continue;
			}
			list.add(Integer.valueOf(addPos));
		}
		return list;
	}

	@Override
	protected final void hasLocationPermission(){
		super.hasLocationPermission();

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.I_4927);
        }
    }

	@Override
	protected final void setForegroundDispatch(boolean enabled) {
        // Export needs both the enabled flag (false when playing starts, true on pause) and a
        // range that is not the whole clip.
        if (actionMenuItem != null){
    		actionMenuItem.setEnabled(initPlayer() && enabled);
    	}

        if (editMenuItem != null) {
            editMenuItem.setEnabled(enabled);
        }
	}

	@Override
	protected final void bindMenuItems(Menu om) {
		super.bindMenuItems(om);
		// Export stays disabled until the range is changed.
		actionMenuItem.setEnabled(false);
	}

	@Override
	protected final void finishOrConfirm() {
		// Leaving asks for confirmation only when the range differs from both the whole clip and
		// the last export.
		if (initPlayer()) {
			if(hasUnsavedChanges()){
				showExitConfirm();
				return;
			}
		}
		finish();
	}

	@Override
	protected final void seekBackward() {
		// Each step is 1000/msPerStep ms, e.g. 2000 ms for msPerStep 0.5; with msPerStep 0 the
		// button does nothing.
		if(msPerStep != 0.0){
			double skipMilliSec = 1000.0/msPerStep;
			currentPosition = (int)(currentPosition - skipMilliSec);
			switch(trimMode){
				case modeNone:
					if(currentPosition < selectedMin) {
						currentPosition = selectedMin;
					}
					break;
				default:
					// A step landing inside the cut range moves to its start.
					if(currentPosition > selectedMin
							&& currentPosition < selectedMax) {
						currentPosition = selectedMin;
					}
					break;
			}
			if (currentPosition < 0) {
				currentPosition = 0;
			}
			seekAndUpdate(currentPosition);
			uiHandler.sendEmptyMessageDelayed(5, 500L);
		}
	}

	@Override
	protected final void seekForward() {
		if(currentPosition < duration){
			if(msPerStep != 0.0){
				double skipMilliSec = 1000.0/msPerStep;

				final int previousPosition = currentPosition;
				currentPosition = (int)(currentPosition + skipMilliSec);
				switch(trimMode){
					case modeNone:
						// In keep mode a step that would reach selectedMax is refused and no seek
						// happens.
						if(currentPosition >= selectedMax) {
							currentPosition = previousPosition;
							return;
						}
						break;
					default:
						// A step landing inside the cut range goes on to selectedMax.
						if(currentPosition > selectedMin
								&& currentPosition < selectedMax) {
							currentPosition = selectedMax;
						}
						break;
				}
				if (currentPosition < 0) {
					currentPosition = 0;
				}
				if(currentPosition > duration){
					currentPosition = duration;
				}
				seekAndUpdate(currentPosition);
				uiHandler.sendEmptyMessageDelayed(6, 500L);
			}
		}
	}
}
