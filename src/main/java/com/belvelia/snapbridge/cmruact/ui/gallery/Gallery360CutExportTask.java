/*
 * Runs the cut-mode export off the UI thread. It crops the source into the part before selectedMin
 * and the part from selectedMax to the end, merges them with mergeVideos, records both spans as a
 * maker note and registers the result. onPreExecute shows the activity's progress dialog, and
 * doInBackground returns a Boolean. onPostExecute dismisses the dialog and, on failure, offers a
 * return to the gallery.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.os.AsyncTask;

import com.belvelia.snapbridge.cmruact.media.MediaScanner;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.ScaledDecimal;

import java.io.File;
import java.util.ArrayList;

final class Gallery360CutExportTask
extends AsyncTask
{
	final GS4_3Gallery360TrimmingActivity activity;

	Gallery360CutExportTask(final GS4_3Gallery360TrimmingActivity activity1)
  {
      super();
      activity = activity1;
  }

  /**
   * doInBackground
   */
  private Boolean exportSplitInBackground() {
      Boolean ret = false;
      try {
          String makeFileName;
          // The temporary parts 1.mp4 and 2.mp4 and the merged file all go to the storage root.
          String storagePath = MediaFileUtil.getStorageRoot(activity);
          File file = new File(storagePath);
          if (!file.exists()) {
              file.mkdirs();
          }
          ScaledDecimal first = new ScaledDecimal(0, activity.selectedMin);
          makeFileName = GS4_3Gallery360TrimmingActivity.trimVideo(activity.mediaPath, first, storagePath, "1.mp4");
          ScaledDecimal second = new ScaledDecimal(activity.selectedMax, activity.duration);
          String makeFileName2 = GS4_3Gallery360TrimmingActivity.trimVideo(activity.mediaPath, second, storagePath, "2.mp4");

          String outputPath = MediaFileUtil.getStorageRoot(activity);
          activity.mergedFileName = activity.mergeVideos(storagePath + makeFileName, storagePath + makeFileName2, outputPath);

          // Each temporary part is deleted and its path passed to MediaScanner.scanFile.
          File file2 = new File(storagePath, makeFileName);
          if (file2.exists()) {
              file2.delete();
              MediaScanner.scanFile(activity.getBaseContext(), storagePath + makeFileName);
          }
          file2 = new File(storagePath, makeFileName2);
          if (file2.exists()) {
              file2.delete();
              MediaScanner.scanFile(activity.getBaseContext(), storagePath + makeFileName2);
          }
          final File newMedia = new File(outputPath, activity.mergedFileName);
          //Create multiPoint List
          ArrayList<ScaledDecimal> multiPositions = new ArrayList<>();
          multiPositions.add(first);
          multiPositions.add(second);
          //Add MakerNote
          MediaFileUtil.addMakerNote(activity.mediaPath, newMedia.getPath(), multiPositions);
          activity.registerFile(newMedia, TransferSettings.ImageSize.NKL_ORI_MOVE);
          // The merged file is deleted right after registerFile returns.
          newMedia.delete();
          ret = true;
      }catch(Exception e){
          // Any exception leaves ret false.
          e.printStackTrace();
      }
      return ret;
  }

  @Override
  protected final Object doInBackground(Object[] objects) { return exportSplitInBackground(); }

  @Override
  protected final void onPostExecute(final Object object)
  {
      Boolean result = (Boolean)object;
      // No dialog work once the activity is destroyed.
      if(activity.isDestroyed()) {
          return;
      }
      activity.progressDialog.dismiss();
      if(!result) {
          GalleryDialogs.showConfirmDialog
          (activity, GalleryDialogs.createReturnToGalleryListener(activity));
      }
  }

  @Override
  protected final void onPreExecute()
  {
      activity.progressDialog = new ProgressDialog2(activity);
      activity.progressDialog.show();
  }
}
