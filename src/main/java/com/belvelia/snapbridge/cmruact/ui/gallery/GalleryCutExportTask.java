/*
 * Exports the cut-out result in the background: the parts before selectedMin and after selectedMax
 * are trimmed into two temporary files, which are joined with mergeVideos and then deleted. The
 * merged file gets a maker note listing both ranges, is registered with the host, and its local
 * copy is removed. Any exception leaves the result false, and onPostExecute then shows the confirm
 * dialog. Example: selectedMin 4000, selectedMax 9000 and duration 15000 give ranges 0 to 4000 and
 * 9000 to 15000.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import com.belvelia.snapbridge.cmruact.media.MediaScanner;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.ScaledDecimal;

final class GalleryCutExportTask
        extends AsyncTask<Void, Void, Boolean> {
    final GS4_3GalleryTrimmingActivity host;

    GalleryCutExportTask(GS4_3GalleryTrimmingActivity activity) {
        host = activity;
    }

    private Boolean exportTwoClips() {

        boolean result = false;

        try {
            //Trim media file
            String dstFolder = MediaFileUtil.getStorageRoot(host);
            File dstFile = new File(dstFolder);
            if (!dstFile.exists()) {
                dstFile.mkdirs();
            }

            //Trim 1st range
            ScaledDecimal firstRange = new ScaledDecimal(0, host.selectedMin);
            // trimVideo snaps firstRange and secondRange to sync samples in place, so the maker
            // note below records the snapped ranges.
            String firstName = GS4_3GalleryTrimmingActivity.trimVideo(host.mediaPath, firstRange, dstFolder, "1.mp4");
            //Trim 2nd range
            ScaledDecimal secondRange = new ScaledDecimal(host.selectedMax, host.duration);
            String secondName = GS4_3GalleryTrimmingActivity.trimVideo(host.mediaPath, secondRange, dstFolder, "2.mp4");

            //Merge 2 files into one
            String dst = MediaFileUtil.getStorageRoot(host);
            host.mergedFileName = GS4_3GalleryTrimmingActivity.mergeVideos(host, dstFolder + firstName, dstFolder + secondName, dst);

            //remove 1.mp4 and 2.mp4
            File extra = new File(dstFolder, firstName);
            if (extra.exists()) {
                // Each deleted part is rescanned so the media index drops it.
                extra.delete();
                MediaScanner.scanFile(host.getBaseContext(), dstFolder + firstName);
            }
            extra = new File(dstFolder, secondName);
            if (extra.exists()) {
                extra.delete();
                MediaScanner.scanFile(host.getBaseContext(), dstFolder + secondName);
            }

            //Add MN
            File outputFile = new File(dst, host.mergedFileName);
            ArrayList<ScaledDecimal> clipList = new ArrayList<>();
            clipList.add(firstRange);
            clipList.add(secondRange);
            MediaFileUtil.addMakerNote(host.mediaPath, outputFile.getPath(), clipList);
            host.registerFile(outputFile, TransferSettings.ImageSize.NKL_ORI_MOVE);
            // Only the local copy is deleted, after registerFile has been given it.
            outputFile.delete();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return exportTwoClips();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A destroyed host no longer has a dialog to dismiss or a window to show one in.
        if (!host.isDestroyed()) {
            host.progressDialog.dismiss();
            if (!result) {
                GalleryDialogs.showConfirmDialog(host, GalleryDialogs.createReturnToGalleryListener(host));
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is up during the whole
        // export.
        host.progressDialog = new ProgressDialog2(host);
        host.progressDialog.show();
    }
}
