/*
 * Shows a full-width menu dialog anchored at the bottom, with a trim button and a cancel button.
 * onCreateDialog reads the path, name, spherical flag and three angles from the arguments. The
 * trim button starts either the spherical or the flat trimming activity. This fragment's
 * startActivity override adds the path, name and angles to every intent it launches. Both buttons
 * close the menu, and if the file has vanished a warning that returns to the gallery is shown
 * first.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belvelia.snapbridge.sb360170.R;

import java.io.File;

public final class TrimMenuFragment extends OrientationFragment {
	/**
	 * The same object is returned each time; onCreateDialog refreshes every field on each showing.
	 */
	private static final TrimMenuFragment instance = new TrimMenuFragment();

	public static TrimMenuFragment getInstance() {
		return instance;
	}

	private String mediaPath;
	private String mediaName;
	private double angleX;
	private double angleY;
	private double angleF;
	private boolean spherical;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The existence check runs for both buttons, so cancel also shows the warning when the
			// file is gone.
			File saveFile = new File(mediaPath);
			if (!saveFile.exists()) {
				GalleryDialogs.showWarningDialog(
						getActivity(),
						GalleryDialogs.createReturnToGalleryListener(getActivity()));
			} else if (view.getId() == R.id.trim_button) {
				if (spherical) {
					startActivity(new Intent(getActivity(), GS4_3SGallery360TrimmingActivity.class));
				} else {
					startActivity(new Intent(getActivity(), GS4_3SGalleryTrimmingActivity.class));
				}
			}
			// The menu is dismissed in every case, including after the warning.
			dismiss();
		}
	};

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edits_menu_popup, container, false);

		view.findViewById(R.id.trim_button).setOnClickListener(clickListener);
		view.findViewById(R.id.cancel).setOnClickListener(clickListener);

		return view;
	}

	/**
	 * Every intent started through this fragment carries these extras; angles missing from the
	 * arguments arrive as 0.0, the default of getDouble.
	 */
	@Override
	public final void startActivity(final Intent intent) {
		intent.putExtra("PATH", mediaPath);
		intent.putExtra("NAME", mediaName);
		intent.putExtra("ANGLE_X", angleX);
		intent.putExtra("ANGLE_Y", angleY);
		intent.putExtra("ANGLE_F", angleF);

		super.startActivity(intent);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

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
		// This menu reads the spherical flag under extra_is_360, while EditMenuFragment uses
		// extra_spherical_flg.
		spherical = bundle.getBoolean("extra_is_360");
		angleX = bundle.getDouble("extra_angle_x");
		angleY = bundle.getDouble("extra_angle_y");
		angleF = bundle.getDouble("extra_angle_f");

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}
}
