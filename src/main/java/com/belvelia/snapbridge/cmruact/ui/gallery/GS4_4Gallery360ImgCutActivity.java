/*
 * Saves the video frame at the current playback position as a JPEG, on top of the video player
 * screen it extends. When the action button is pressed, a worker thread takes the nearest sync
 * frame with MediaMetadataRetriever and checks for an existing file and for free space. It then
 * fills ExifContext from the bitmap and the movie's metadata, writes the file with JpegWriter and
 * registers it. The thread reports a result code to uiHandler: 20 saved, 21 short of space, 22
 * existing file or failure, 23 no frame. The handler built in createHandler turns each code into a
 * dialog, a toast or nothing.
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

public class GS4_4Gallery360ImgCutActivity extends VideoPlayerActivity {
    @SuppressWarnings("unused")
    public final String className = getClass().getSimpleName();

    /**
     * Enables the edit menu item only while foreground dispatch is on; the null check covers calls
     * made before the menu item exists.
     */
    @Override
    protected final void setForegroundDispatch(final boolean isForegroundDispatched) {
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

        // The layout is set before the parent's onCreate runs, so this screen's views already
        // exist when the parent's setup executes.
        setContentView(R.layout.gs4_4_gallery_360img_cut);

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


    /**
     * Until prepared is set, touches are swallowed without reaching the parent. After that the
     * parent handles them, and true is still returned so the event always counts as consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (!prepared) return true;
        super.onTouch(view, event);

        return true;
    }

    /**
     * Shows the progress dialog, then does all decoding and file work off the UI thread; the
     * outcome comes back only as a message to uiHandler.
     */
    @Override
    protected final void onActionButton() {
        progressDialog.show();
        new Thread(new Runnable() {
            public final void run() {
                // The message is taken from messageHandler's pool, so without messageHandler the
                // thread ends here without reporting anything.
                if (messageHandler == null) return;
                // Generate the JPEG file from the current picture and store it into the storage.
                final Message message = messageHandler.obtainMessage();
                // Starts as the success code 20; each branch below may overwrite it before finally
                // sends it.
                int result = 20;

                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mediaPath);
                // getFrameAtTime takes microseconds, so a position of 1500 ms becomes 1,500,000.
                // OPTION_CLOSEST_SYNC returns the sync frame nearest that time, which can differ
                // from the exact frame on screen.
                final Bitmap b = retriever.getFrameAtTime(currentPosition * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A failed release is only logged, so the frame already decoded is still saved.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }

                // Check whether a picture is obtained or not.
                if (b == null) {
                    message.what = 23;
                    if (uiHandler != null)
                        uiHandler.sendMessage(message);
                    return;
                }

                final String dirName = MediaFileUtil.getStorageRoot(GS4_4Gallery360ImgCutActivity.this);

                // The unique name is built against the source video's folder, but the file itself
                // is created under the storage root.
                final String outputFileName = MediaFileUtil.buildUniqueFileName(new File(mediaPath).getParent(), mediaName,
                        MediaFileUtil.Mode.MODE_ONE);
                final File file = new File(dirName, outputFileName);


                boolean isNewFileCreated = false;
                // Generate the file
                try {
                    // An existing file gives 22 and too little space gives 21, both without
                    // writing. The space test compares free external storage with the uncompressed
                    // bitmap size; a 1920x1080 ARGB_8888 frame needs 8,294,400 bytes.
                    if (file.exists()) {
                        result = 22;
                    } else if (Environment.getExternalStorageDirectory().getFreeSpace() < b.getByteCount()) {
                        result = 21;
                    } else {
                        final File newDir = new File(dirName);
                        if (!newDir.exists()) newDir.mkdirs();
                        if (!file.exists()) {
                            file.createNewFile();
                            // Records that this run created the file, so the catch block deletes
                            // only a file it made itself.
                            isNewFileCreated = true;
                        }

                        // These static calls run in a fixed order: the image type is set and the
                        // context reset, the movie's metadata is parsed from mediaPath, and the
                        // bitmap is attached. Only then is the file written, and writeFile is
                        // given nothing but the target file.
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
                    // Any failure, including one from parsing or writing, reports 22, the same
                    // code as an existing file.
                    result = 22;
                    e.printStackTrace();
                } finally {
                    // Notify the result to handler.
                    if (uiHandler != null) {
                        // Sending through uiHandler makes it the message's target, even though the
                        // message came from messageHandler.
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

        // Bound to the looper of the thread that calls createHandler; maps each result code from
        // onActionButton to its UI reaction.
        uiHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                    case 21:
                        GalleryDialogs.showInfoDialog(GS4_4Gallery360ImgCutActivity.this);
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
