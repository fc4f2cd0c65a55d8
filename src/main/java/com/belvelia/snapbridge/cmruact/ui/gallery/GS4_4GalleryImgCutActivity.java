/*
 * Lets the user save the frame at the current playback position of a media player screen as a
 * JPEG. onActionButton starts a worker thread that grabs the nearest sync frame and builds a
 * unique output name, which it keeps in a field. The thread checks for an existing file and free
 * space, fills ExifContext from the frame and the movie's metadata, then writes with JpegWriter
 * and registers the file. A numeric result code travels back to uiHandler, whose switch in
 * createHandler shows a dialog or toast, closes the screen, or forwards unknown codes to
 * messageHandler.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.util.exif.ExifContext;
import com.belvelia.snapbridge.cmruact.util.exif.JpegWriter;
import com.belvelia.snapbridge.cmruact.util.exif.MoovAtomReader;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;

public class GS4_4GalleryImgCutActivity extends MediaPlayerActivity {

    @SuppressWarnings("unused")
    public final String className = getClass().getSimpleName();

    /**
     * Holds the name built by the most recent save attempt on the worker thread; null until the
     * first one.
     */
    String outputFileName = null;


    @Override
    protected final void setForegroundDispatch(final boolean isForegroundDispatched) {
        // The edit menu item follows the foreground dispatch state; before the menu exists the
        // field is null and nothing happens.
        if (editMenuItem != null) {
            editMenuItem.setEnabled(isForegroundDispatched);
        }
    }

    @Override
    final boolean postNfcTagEvent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Setting the layout first means the parent's onCreate already finds this screen's views
        // in place.
        setContentView(R.layout.gs4_4_gallery_img_cut);

        super.onCreate(savedInstanceState);

        // Modify the action bar
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.I_4816);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Touches are consumed but ignored until the media is prepared; later they are passed to
        // the parent, and true is returned either way.
        if (!prepared) return true;
        super.onTouch(view, event);

        return true;
    }

    @Override
    protected final void onActionButton() {
        // The dialog is shown on the UI thread; all retrieval, encoding and disk work happens on
        // the new thread started below.
        progressDialog.show();
        new Thread(new Runnable() {
            public final void run() {
                // With no messageHandler there is no message to fill, so the thread stops without
                // sending any result.
                if (messageHandler == null) return;
                // Generate the JPEG file from the current picture and store it into the storage.
                final Message message = messageHandler.obtainMessage();
                // Defaults to 20, success, unless a check or an exception below replaces it.
                int result = 20;

                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mediaPath);
                // The position is multiplied by 1000 because getFrameAtTime expects microseconds;
                // for 2000 ms it asks for 2,000,000 µs and gets the nearest sync frame.
                final Bitmap b = retriever.getFrameAtTime(currentPosition * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Only logged on failure, so a release error does not stop the save.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }

                // Check whether a picture is obtained or not.
                if (b == null) {
                    // Code 23 makes the handler show a toast and finish the screen; nothing has
                    // been written yet.
                    message.what = 23;
                    if (uiHandler != null)
                        uiHandler.sendMessage(message);
                    return;
                }

                final String dirName = MediaFileUtil.getStorageRoot(GS4_4GalleryImgCutActivity.this);

                // Uniqueness is checked in the source video's folder, while the file is placed
                // under the storage root.
                outputFileName = MediaFileUtil.buildUniqueFileName(new File(mediaPath).getParent(), mediaName,
                        MediaFileUtil.Mode.MODE_ONE);
                final File file = new File(dirName, outputFileName);


                boolean isNewFileCreated = false;
                // Generate the file
                try {
                    // The checks run in order: an existing file gives 22, and free external space
                    // below the bitmap's byte count (width × height × bytes per pixel) gives 21.
                    if (file.exists()) {
                        result = 22;
                    } else if (Environment.getExternalStorageDirectory().getFreeSpace() < b.getByteCount()) {
                        result = 21;
                    } else {
                        final File newDir = new File(dirName);
                        // Creates any missing parent folders before the empty file is created.
                        if (!newDir.exists()) newDir.mkdirs();
                        if (!file.exists()) {
                            file.createNewFile();
                            isNewFileCreated = true;
                        }

                        // Set the image type, reset the context, parse the movie's metadata,
                        // attach the bitmap, then write. writeFile receives only the target file,
                        // so these steps must come first.
                        ExifContext.setImageType(1);
                        ExifContext.reset();
                        MoovAtomReader moovAtomReader = new MoovAtomReader();
                        moovAtomReader.parseMovieFile(mediaPath);
                        ExifContext.setBitmap(b);
                        new JpegWriter();
                        JpegWriter.writeFile(file);
                        registerFile(file, TransferSettings.ImageSize.NKL_ORI_JPEG);
                        // Remove the temporary file once it has been registered.
                        file.delete();
                    }
                } catch (Exception e) {
                    if (isNewFileCreated) {
                        file.delete();
                    }
                    // Errors from any step report 22, which the handler treats the same way as a
                    // file that already exists.
                    result = 22;
                    e.printStackTrace();
                } finally {
                    // Notify the result to handler.
                    if (uiHandler != null) {
                        // The result is delivered through uiHandler, which becomes the message's
                        // target.
                        message.what = result;
                        uiHandler.sendMessage(message);
                        progressDialog.dismiss();
                    }
                }
            }
        }).start();
    }

    @Override
    protected final void createHandler() {

        // Created on whatever thread runs createHandler. Code 21 opens the info dialog, 22 the
        // save dialog, and 23 shows a toast and closes the screen.
        uiHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                    case 21:
                        GalleryDialogs.showInfoDialog(GS4_4GalleryImgCutActivity.this);
                        break;
                    case 22:
                        showSaveDialog();
                        break;
                    case 23:
                        Toast.makeText(getApplicationContext(), getString(
                                R.string.M_866), Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    // A successful save needs no further UI. Unknown codes go to messageHandler.
                    case 20:
                        break;
                    default:
                        messageHandler.handleMessage(msg);
                        break;
                }
                return;
            }
        };
    }

}
