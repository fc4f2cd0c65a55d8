/*
 * Lists the sample sounds found by reflection over AppResources.RawIds fields whose names start
 * with "sample0". Tapping a row plays that sound on a loop and marks it as selected. Tapping the
 * row that is playing stops playback but keeps the row selected. The OK button, the back key and
 * the home arrow all call returnSelectedSound, which stops playback and hands the checked title
 * back as "sound_title". The list sits in a public static field that onDestroy detaches from its
 * row views.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belvelia.snapbridge.cmruact.media.SoundAdapter;
import com.belvelia.snapbridge.cmruact.media.SoundItem;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.util.DebugLog;
import com.belvelia.snapbridge.cmruact.util.SampleNames;
import com.belvelia.snapbridge.resources.AppResources;
import com.belvelia.snapbridge.sb360170.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GS4_8MSoundSelectActivity extends BaseActivity implements View.OnClickListener {
	public final String logTag = getClass().getSimpleName();
	private ListView listView = null;
	private String selectedTitle;
	/**
	 * Static, so this list outlives the activity; onDestroy clears the radio buttons it holds.
	 */
	public static ArrayList<SoundItem> sounds;
	SoundAdapter adapter = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * A value of 0 means no sound is playing.
	 */
	int playingResId = 0;
	/**
	 * A value of -1 means no row is selected.
	 */
	int selectedIndex = -1;

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so the caller receives it.
		returnSelectedSound();
		super.onBackPressed();
	}

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.gs4_8m_sound_select);

        Intent intent = getIntent();
        // If the caller passes a title, the row whose name matches it starts out checked.
        selectedTitle = intent.getStringExtra("sound_title");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.M_955);

        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] {Environment.getExternalStorageDirectory().getAbsolutePath()},
                new String[] {"audio/m4a"},
                scanListener);

		sounds = new ArrayList<SoundItem>();

		// Java does not specify the order of the array from getFields, so the list order follows
		// whatever it returns.
		Field[] raw_fields = AppResources.RawIds.class.getFields();

		for (Field r: raw_fields) {
			try {
				String fs = r.getName();

				if (fs.startsWith("sample0")) {
					// "sample0" is 7 characters long, so the field sample01 becomes "Sample Music
					// 1".
					String name = "Sample Music " + fs.substring(7);
					SoundItem item = new SoundItem(name);
					sounds.add(item);

					if (selectedTitle != null) {
						if (selectedTitle.equals(name)) {
							item.checked = true;
							selectedIndex = sounds.size() - 1;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		adapter = new SoundAdapter(this, sounds);
		listView = (ListView) findViewById(R.id.soundListView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				SoundItem item = sounds.get(position);
				// SampleNames maps the display name back to a raw resource name; getIdentifier
				// returns 0 when no such resource exists.
				String filename = SampleNames.buildSampleName(item.name);
				final RadioButton radioButton = item.radioButton;
				final int resId = getResources().getIdentifier(filename, "raw", getPackageName());

				if (mediaPlayer != null && mediaPlayer.isPlaying() && playingResId == resId) {
					//user wants to stop audio
					stopPlayer();
					playingResId = 0;
				}
				else {
					// Choosing a different row clears the old selection; its radio button may be
					// null if that row was never bound.
					if (selectedIndex >= 0 && selectedIndex != position) {
						SoundItem oldItem = sounds.get(selectedIndex);
						oldItem.checked = false;
						selectedIndex = -1;

						if(oldItem.radioButton != null)
							oldItem.radioButton.setChecked(false);
					}

					// Play the found resource
					stopPlayer();
					// Any exception while creating or starting the player is printed, and
					// playingResId is still set afterwards.
					try {
						mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
						if (selectedIndex != position) {
							selectedIndex = position;
							item.checked = true;
							// set check box
							radioButton.setChecked(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					playingResId = resId;
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		showDisconnectDialog = false;
		DebugLog.logInfo(logTag, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops when the screen is no longer in front.
		stopPlayer();
	}

	@Override
	public void onDestroy() {
		stopPlayer();
		// Drop the row views held by this screen's list so the shared field does not keep it alive.
		// A newer screen may already have replaced sounds; its rows are left alone.
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				((SoundItem) adapter.getItem(i)).radioButton = null;
			}
		}
		DebugLog.logInfo(logTag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// select back arrow button on title bar
			case android.R.id.home:
				// As with the back key, the result is set before finish so it is delivered.
				returnSelectedSound();
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.gs4_8m_sound_ok_btn:
				returnSelectedSound();
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Get current checked sound's name and return that to previous activity
	 */
	private void returnSelectedSound(){
		// The title of the last checked row wins; with nothing checked, RESULT_OK is still sent
		// with a null title, and with an empty list no result is set at all.
		stopPlayer();
		String soundTitle = null;
		if(sounds == null || sounds.isEmpty() || sounds.size() == 0){
			DebugLog.logError(logTag, "No Item");
		} else {
			for(int i=0; i < sounds.size(); i++){
				if(sounds.get(i).checked){
					soundTitle = sounds.get(i).name;
				}
			}
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("sound_title", soundTitle);
			data.putExtras(bundle);

			setResult(Activity.RESULT_OK, data);
		}
	}

	/**
	 * After a stop, reset and release, the field is set to null, so a repeated call does nothing.
	 */
	final void stopPlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	MediaScannerConnection.OnScanCompletedListener scanListener = new MediaScannerConnection.OnScanCompletedListener() {
		@Override
		public void onScanCompleted(final String path, final Uri uri) {
			new StringBuilder("Scanned ").append(path).append(":");
			new StringBuilder("-> uri=").append(uri);
		}
	};

}
