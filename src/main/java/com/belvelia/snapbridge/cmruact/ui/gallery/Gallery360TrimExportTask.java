/*
 * Runs the keep-mode export off the UI thread. It crops the source to selectedMin–selectedMax with
 * trimVideo under a unique name, adds the span as a maker note, rewrites the highlight tags into
 * the cropped timeline and registers the file. The Boolean result drives the same dialog handling
 * as the cut task.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.os.AsyncTask;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.ScaledDecimal;

import java.io.File;
import java.util.ArrayList;

final class Gallery360TrimExportTask
extends AsyncTask
{
	final GS4_3Gallery360TrimmingActivity activity;

    Gallery360TrimExportTask(final GS4_3Gallery360TrimmingActivity trimmingActivity)
    {
        super();
        activity = trimmingActivity;
    }

    /**
     * doInBackground
     */
    private Boolean trimInBackground() {
        Boolean ret = true;
        String storagePath = MediaFileUtil.getStorageRoot(activity);
        File file = new File(storagePath);
        if (!file.exists()) {
            // If the storage folder cannot be created, the task returns false.
            ret = file.mkdirs();
        }
        if (ret) {
            try {
                // The unique name is derived from the source file's folder, but the file is
                // written under the storage root.
                String newMediaName = MediaFileUtil.buildUniqueFileName(
                        new File(activity.mediaPath).getParent(), activity.mediaName, MediaFileUtil.Mode.MODE_TWO);

                ScaledDecimal scaledDecimal = new ScaledDecimal(activity.selectedMin, activity.selectedMax);
                activity.outputFileName = GS4_3Gallery360TrimmingActivity.trimVideo(activity.mediaPath, scaledDecimal, storagePath, newMediaName);
                if (activity.outputFileName != null) {
                    final File newMedia = new File(storagePath, activity.outputFileName);
                    //Create multiPoint List
                    ArrayList<ScaledDecimal> multiPositions = new ArrayList<>();
                    multiPositions.add(scaledDecimal);
                    //Add MakerNote
                    MediaFileUtil.addMakerNote(activity.mediaPath, newMedia.getPath(), multiPositions);
                    //Rewrite highlight tag
                    final ArrayList<Integer> highlightTags = activity.remapHighlightTags(activity.loadedPositions,
                            scaledDecimal);
                    MediaFileUtil.rewriteHighlightTag(newMedia.getPath(), highlightTags);
                    activity.registerFile(newMedia, TransferSettings.ImageSize.NKL_ORI_MOVE);
                    // The cropped file is deleted right after registerFile returns.
                    newMedia.delete();
                } else {
                    ret = false;
                }
            } catch(Exception e) {
                e.printStackTrace();
                ret = false;
            }
        } else {
            return Boolean.FALSE;
        }
        return ret;
    }

    @Override
    protected final Object doInBackground(Object[] objects) { return trimInBackground(); }

    @Override
    protected final void onPostExecute(final Object object)
    {
        Boolean result = (Boolean)object;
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
