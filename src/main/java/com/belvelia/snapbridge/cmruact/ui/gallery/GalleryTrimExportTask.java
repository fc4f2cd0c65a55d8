/*
 * Exports the selected range as a single clip in the background. The range is trimmed into a file
 * with a unique name beside the source. The trimmed file gets a maker note and highlight tags
 * moved into the clip's timeline, is registered with the host, and its local copy is removed. A
 * false result from any exception makes onPostExecute show the confirm dialog.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.ScaledDecimal;

final class GalleryTrimExportTask
        extends AsyncTask<Void, Void, Boolean> {
    final GS4_3GalleryTrimmingActivity host;

    GalleryTrimExportTask(GS4_3GalleryTrimmingActivity activity) {
        host = activity;
    }

    private Boolean exportSingleClip() {
        //Trim media file
        String output = MediaFileUtil.getStorageRoot(host);
        File outputfolder = new File(output);
        if (!outputfolder.exists()) {
            outputfolder.mkdirs();
        }

        boolean result;
        try {
            String mediaPath = MediaFileUtil.buildUniqueFileName(new File(host.mediaPath).getParent(), host.mediaName, MediaFileUtil.Mode.MODE_TWO);
            // Reused after trimVideo has moved it onto sync samples, so the maker note and the tag
            // shift both use the range actually written.
            ScaledDecimal scaledDecimal = new ScaledDecimal(host.selectedMin, host.selectedMax);
            host.outputFileName = GS4_3GalleryTrimmingActivity.trimVideo(host.mediaPath, scaledDecimal, output, mediaPath);

            //Add MN
            if (null != host.outputFileName) {
                File outputFile = new File(output, host.outputFileName);
                ArrayList<ScaledDecimal> clipList = new ArrayList<>();
                clipList.add(scaledDecimal);
                String outputPath = outputFile.getPath();
                MediaFileUtil.addMakerNote(host.mediaPath, outputPath, clipList);
                //Change position of Highlight Tag
                MediaFileUtil.rewriteHighlightTag(outputPath,
                        GS4_3GalleryTrimmingActivity.adjustTagPositions(host, host.loadedPositions, scaledDecimal));
                host.registerFile(outputFile, TransferSettings.ImageSize.NKL_ORI_MOVE);
                // Deleted only after registerFile has been given the file.
                outputFile.delete();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return exportSingleClip();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Skipped for a destroyed host, which has no dialog left to dismiss.
        if (!host.isDestroyed()) {
            host.progressDialog.dismiss();
            if (!result) {
                GalleryDialogs.showConfirmDialog(host, GalleryDialogs.createReturnToGalleryListener(host));
            }
        }
    }

    @Override
    protected void onPreExecute() {
        host.progressDialog = new ProgressDialog2(host);
        host.progressDialog.show();
    }
}
