/*
 * Static helpers that build the gallery's alert dialogs. Each dialog has an OK button and is
 * locked through DialogOrientationLock before it is shown. The warning and confirm dialogs cannot
 * be cancelled and run the caller's OK listener. That listener is usually the one from
 * createReturnToGalleryListener, which brings GalleryActivity to the front.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

public final class GalleryDialogs {

	//-------------------------------------------------
	// Dialog
	//-------------------------------------------------

	public static void showInfoDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.I_5010).
				setPositiveButton(R.string.IDS_COMMON_OK, null);

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// The orientation lock is applied to the built dialog before show is called.
		DialogOrientationLock.lockDialog(dialog, activity);
		dialog.show();
	}

	public static void showConfirmDialog(final Activity activity,
	                                     final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setMessage(R.string.I_5014).
				setPositiveButton(R.string.IDS_COMMON_OK, listener).
				setCancelable(false);
		DialogOrientationLock.showLockedDialog(dialogBuilder, activity);
	}

	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses a GalleryActivity that is already on top instead of stacking
	 * a new one; the current activity is not finished here.
	 */
	public static DialogInterface.OnClickListener createReturnToGalleryListener(
			final Activity activity) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				Intent intent = new Intent(activity, GalleryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
		};
	}

	/**
	 * The same as showConfirmDialog apart from the message.
	 */
	public static void showWarningDialog(final Activity activity,
	                                     final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setMessage(R.string.M_893).
				setPositiveButton(R.string.IDS_COMMON_OK, listener).
				setCancelable(false);
		DialogOrientationLock.showLockedDialog(dialogBuilder, activity);
	}
}
