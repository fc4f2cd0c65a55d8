/*
 * Shows a full-width menu dialog anchored at the bottom of the screen, listing edit actions for
 * one media file. onCreateDialog reads the path, name and flags from the fragment arguments.
 * onCreateView relies on those fields to wire each row to the shared click listener, or to disable
 * it. A tapped row, confirmed first when in edit mode, goes to handleMenuItem. handleMenuItem
 * checks that the file still exists, starts the spherical or flat editor for that row and finishes
 * the host player. The saveYoutubeMode row either relaunches the host editor with the YouTube flag
 * or writes a YouTube tag into the file on a background task.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.IOException;

public final class EditMenuFragment extends OrientationFragment {

	/**
	 * getInstance always returns this one object, so field values carry over from one showing to
	 * the next until onCreateDialog overwrites them.
	 */
	private static final EditMenuFragment instance = new EditMenuFragment();

	public static EditMenuFragment getInstance() {
		return instance;
	}

	private String mediaPath;
	private String mediaName;
	private boolean trimmingEnabled;
	private boolean hasHighlightTags;
	private boolean longMovie;
	private boolean spherical;
	private String callingActivity;
	/**
	 * Read from the arguments; when true, onCreateView runs the saveYoutubeMode action once on its
	 * own and then clears this flag.
	 */
	private boolean youtubeEdit = false;
	/**
	 * When true, every row except cancel asks for confirmation, and saveYoutubeMode relaunches the
	 * host editor instead of tagging the file.
	 */
	private boolean editMode = false;

	//-------------------------------------------------
	// OnClickListener
	//-------------------------------------------------

	private void finishHostActivity() {
		// Only a MediaPlayerActivity host is finished; any other host stays open.
		Activity activity = getActivity();
		if (activity instanceof MediaPlayerActivity) {
			activity.finish();
		}
	}

	/**
	 * The editor receives the path, name and YouTube flag as PATH, NAME and YOUTUBE_EDIT extras;
	 * whether the host closes afterwards is up to the caller.
	 */
	private void startEditor(Class<? extends MediaPlayerActivity> activityType,
	                         boolean saveYoutubeModeFlag) {
		Intent intent = new Intent(getActivity(), activityType);
		intent.putExtra("PATH", mediaPath);
		intent.putExtra("NAME", mediaName);
		intent.putExtra("YOUTUBE_EDIT", saveYoutubeModeFlag);

		startActivity(intent);
	}

	// Opens the editor for the chosen menu item, or adds the YouTube tag
	private void handleMenuItem(final int viewId) {
		// The file may have been deleted since the menu opened; in that case the warning's OK
		// returns to the gallery and no editor starts.
		File saveFile = new File(mediaPath);
		if (!saveFile.exists()) {
			GalleryDialogs.showWarningDialog(
					getActivity(),
					GalleryDialogs.createReturnToGalleryListener(getActivity()));
		} else {
			// This stays null for saveYoutubeMode, for the cancel row and for unknown ids, so the
			// start at the end runs only for the five editor rows; for example, cutImage with
			// spherical true picks GS4_4Gallery360ImgCutActivity.
			Class<? extends MediaPlayerActivity> activityType = null;
			switch (viewId) {
				case R.id.cutImage: {
					activityType = spherical
							? GS4_4Gallery360ImgCutActivity.class
							: GS4_4GalleryImgCutActivity.class;
					break;
				}
				case R.id.edit_highlight: {
					activityType = spherical
							? GS4_5Gallery360HighlightTagEditActivity.class
							: GS4_5GalleryHighlightTagEditActivity.class;
					break;
				}
				case R.id.movie_highlight: {
					activityType = spherical
							? GS4_6Gallery360HighlightTagMovieActivity.class
							: GS4_6GalleryHighlightTagMovieActivity.class;
					break;
				}
				case R.id.trimmingMenu: {
					activityType = spherical
							? GS4_3Gallery360TrimmingActivity.class
							: GS4_3GalleryTrimmingActivity.class;
					break;
				}
				case R.id.add_sound: {
					activityType = spherical
							? GS4_8MGallery360SoundAddActivity.class
							: GS4_8MGallerySoundAddActivity.class;
					break;
				}
				case R.id.saveYoutubeMode: {
					// The host is relaunched as a new instance of its own class with YOUTUBE_EDIT
					// set to true; the host is then finished and this menu dismissed.
					if (editMode) {
						Activity activity = getActivity();
						if (activity instanceof MediaPlayerActivity) {
							startEditor(((MediaPlayerActivity) activity).getClass(), true);
						}
						finishHostActivity();
						dismiss();
					} else {
						//------------------------------------
						// add Youtube tag
						//------------------------------------
						final ResultCallbacks.ResultListener resultLister = new ResultCallbacks.ResultListener() {
							@Override
							public void onResult(final boolean success) {
								if (!success) {
									// show message
									GalleryDialogs.showConfirmDialog(getActivity(), GalleryDialogs.createReturnToGalleryListener(getActivity()));
									dismiss();
								}
							}
						};
						final Activity activity = getActivity();
						// Copied into a final local so that the dialog and the background task use
						// the path from the time of the click, even if a later showing of the
						// shared instance changes mediaPath.
						final String path = mediaPath;

						new AlertDialog.Builder(activity)
								.setMessage(R.string.I_4823)
								.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The file needs its own size plus a margin of free space
										long requiredSize = new File(path).length() + 1024L;
										// The free space must be strictly greater than the
										// requirement; for example, a 10,000,000-byte file needs
										// more than 10,001,024 free bytes, and otherwise only the
										// info dialog is shown.
										if (!(MediaFileUtil.availableBytes(Environment.getExternalStorageDirectory()) > requiredSize)) {
											GalleryDialogs.showInfoDialog(activity);
											return;
										}
										// The progress dialog appears on the UI thread, the tag is
										// written off the main thread, and the result comes back
										// on the UI thread to close the dialog and notify the
										// listener.
										new AsyncTask<Void, Void, Boolean>() {
											ProgressDialog2 progressDialog;

											@Override
											protected void onPreExecute() {
												progressDialog = new ProgressDialog2(activity);
												progressDialog.setOnDismissListener(null);
												progressDialog.show();
											}

											@Override
											protected Boolean doInBackground(
													Void... voids) {
												// Work in the background
												return MediaFileUtil.addYoutubeTag(path);
											}

											@Override
											protected void onPostExecute(final Boolean result) {
												if (progressDialog != null) {
													progressDialog.dismiss();
												}
												resultLister.onResult(result);
											}
										}.execute();
									}
								})
								.setNegativeButton(R.string.I_4718, null)
								.show();
					}
					break;
				}
			}
			// Only the editor rows get here; the next activity is started before the host is
			// finished.
			if (activityType != null) {
				startEditor(activityType, false);
				finishHostActivity();
			}
		}
	}

	/**
	 * Every row, including cancel, shares this listener, and each row except saveYoutubeMode
	 * dismisses the menu after it is handled. saveYoutubeMode leaves the menu up because it either
	 * dismisses the menu itself or waits for the background result.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// In edit mode the row's own text fills the confirmation message, which assumes every
			// row is a TextView.
			if (editMode && view.getId() != R.id.CancelEditMenu) {
				Object[] modeItemNames = {((TextView) view).getText().toString()};
				new AlertDialog.Builder(getActivity())
						.setMessage(getResources().getString(R.string.I_5005, modeItemNames))
						.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								handleMenuItem(view.getId());
								if (view.getId() != R.id.saveYoutubeMode) {
									dismiss();
								}
							}
						})
						.setNegativeButton(R.string.I_4718, null)
						.show();
				return;
			}
			// The cancel row also passes through here; it matches no case, so it only triggers the
			// file-existence check before the menu is dismissed.
			handleMenuItem(view.getId());
			if (view.getId() != R.id.saveYoutubeMode) {
				dismiss();
			}
		}
	};

	//-------------------------------------------------
	// override
	//-------------------------------------------------

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_menu_popup, container, false);

		view.findViewById(R.id.CancelEditMenu).setOnClickListener(itemClickListener);

		// Rows that are disabled get no listener, so tapping them does nothing; the YouTube row is
		// offered only for spherical media.
		if (spherical) {
			view.findViewById(R.id.saveYoutubeMode).setOnClickListener(itemClickListener);
		} else {
			view.findViewById(R.id.saveYoutubeMode).setEnabled(false);
		}

		// A row is disabled when callingActivity contains the prefix used by that row's editor
		// classes; for example, a caller containing "GS4_3" turns off trimming.
		if (trimmingEnabled && !callingActivity.contains("GS4_3")) {
			view.findViewById(R.id.trimmingMenu).setOnClickListener(itemClickListener);
		} else {
			view.findViewById(R.id.trimmingMenu).setEnabled(false);
		}
		if (!callingActivity.contains("GS4_4")) {
			view.findViewById(R.id.cutImage).setOnClickListener(itemClickListener);
		} else {
			view.findViewById(R.id.cutImage).setEnabled(false);
		}
		if (!callingActivity.contains("GS4_5")) {
			view.findViewById(R.id.edit_highlight).setOnClickListener(itemClickListener);
		} else {
			view.findViewById(R.id.edit_highlight).setEnabled(false);
		}
		// Movie highlight also needs at least one highlight tag and a duration above 5999; for
		// example, 6000 qualifies and 5999 does not.
		if (hasHighlightTags && longMovie && !callingActivity.contains("GS4_6")) {
			view.findViewById(R.id.movie_highlight).setOnClickListener(itemClickListener);
		} else {
			view.findViewById(R.id.movie_highlight).setEnabled(false);
		}
		if (!callingActivity.contains("GS4_8")) {
			view.findViewById(R.id.add_sound).setOnClickListener(itemClickListener);
		} else {
			view.findViewById(R.id.add_sound).setEnabled(false);
		}

		if (youtubeEdit) {
			// Posting with zero delay runs handleMenuItem after onCreateView returns, once the
			// view exists. Clearing the flag stops the shared instance from repeating the action
			// on its next showing.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					handleMenuItem(R.id.saveYoutubeMode);
				}
			}, 0);
			youtubeEdit = false;
		}
		return view;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The window exists only once the dialog has been created, so here it is widened to full
		// width and pinned to the bottom.
		Dialog d = getDialog();
		Window window = d.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.BOTTOM;
			d.getWindow().setAttributes(lp);
		}
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		mediaPath = bundle.getString("extra_media_path");
		mediaName = bundle.getString("extra_media_name");
		editMode = bundle.getBoolean("extra_edit_flg");
		spherical = bundle.getBoolean("extra_spherical_flg");
		// A value of -1 means the caller did not supply a count, so the tags are read from the
		// file instead.
		int highlightTagNum = bundle.getInt("extra_highlight_tag_num", -1);

		File saveFile = new File(mediaPath);
		if (saveFile.exists()) {
			// For example, a count of 0 gives false without touching the file, 3 gives true, and
			// -1 gives true only if at least one frame tag remains after removeFrameIndices.
			hasHighlightTags = highlightTagNum != -1
					? highlightTagNum > 0
					: MediaFileUtil.removeFrameIndices(MediaFileUtil.readFrameTags(mediaPath), mediaPath).size() > 0;
			int duration = bundle.getInt("extra_media_duration");
			// A duration that is 0 or absent is read from the file's metadata.
			if (duration == 0) {
				duration = getDuration(mediaPath);
			}
			// For example, a duration of 500 disables trimming, while 501 enables it when
			// extra_trimming_flg is set.
			trimmingEnabled = (duration > 500) && bundle.getBoolean("extra_trimming_flg");
			longMovie = (duration > 5999);
		}

		callingActivity = bundle.getString("extra_calling_activity");
		// Replaced with an empty string when missing, so the contains checks in onCreateView never
		// receive null.
		callingActivity = callingActivity != null ? callingActivity : "";
		youtubeEdit = bundle.getBoolean("extra_youtube_edit_flg");

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	/**
	 * METADATA_KEY_DURATION is read as a string and parsed only after the retriever is released; a
	 * failure to release is logged and does not stop the parse.
	 */
	private int getDuration(final String filePath) {
		MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever();
		mediaMetadata.setDataSource(filePath);

		String duration = mediaMetadata.
				extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			mediaMetadata.release();
		} catch (IOException e) {
			ErrorLog.logStackTrace("EditMenuFragment", e);
		}

		return Integer.parseInt(duration);
	}
}
