/*
 * Shows the images of a connected camera as rows of thumbnails and fetches each thumbnail from the
 * camera one request at a time. On start the activity selects a directory or slot. Camera messages
 * then drive a chain: an info command per image collects one sphere flag each, and postNfcTagEvent
 * splits the images into rows of columnCount. Thumbnail requests wait in thumbnailQueue; for the
 * head request, message 142 brings shooting info and message 143 brings the image bytes, which a
 * ThumbnailLoadTask decodes off the main thread. A selection action mode starts the transfer and
 * delete flows, and pendingCommand routes the camera's 1001 replies.
 */
package com.belvelia.snapbridge.cmruact.ui.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavo.liveview.CameraController;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryAdapter;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryGroup;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryItem;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryListAdapter;
import com.belvelia.snapbridge.cmruact.ui.pickout.CW1PickOutImgTransActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.views.Size;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Gets grid callbacks through GalleryAdapter.GridListener; onCreate hands this activity to the
 * adapter through its activity field.
 */
public class NkLLikeActivity
        extends BaseActivity 
        implements GalleryAdapter.GridListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_DIR = 1001;
    private static final int REQUEST_CODE_FULL_SCREEN = 1002;
    /**
     * Item ids for the action mode menu; hasLocationPermission and onActionItemClicked find the
     * items by these ids.
     */
    private static final int MENU_ITEM_DELETE = 0;
    private static final int MENU_ITEM_RECEIVE = 2;
    /**
     * Preference holding the thumbnail size index, 0 or 1, read by updateColumns.
     */
    private static final String act_key_pref_thumbnail_size = "act_key_like_thumbnail_size";
    /**
     * Preference holding manualPictureSize, written by onBleCommand and by
     * showReserveTransferPrompt.
     */
    private static final String act_key_pref_manual_import_picture_size= "act_key_manual_import_picture_size";
    private static final String TAG = NkLLikeActivity.class.getSimpleName();
    /**
     * Static, so the chosen directory outlives one instance of the activity; onDestroy resets
     * these three fields.
     */
    private static String directoryName;
    private static int directorySlot;
    private static int directoryPosition;
    /**
     * Shared scroll state. restoreScrollPosition divides width by columnCount to get a row, and
     * height is the top offset in pixels of the first visible row.
     */
    private static Size scrollPosition = new Size();
    /**
     * Set by the scroll listener on any scroll state change; saveScrollPosition records a position
     * only while this is true.
     */
    private static boolean scrollSavePending = false;
    private ListView gridView;
    private GalleryListAdapter galleryAdapter;
    private CameraController cameraSession2;
    /**
     * Recomputed by updateColumns. decodeThumbnail also uses it to derive the cell width a bitmap
     * is scaled for.
     */
    private int columnCount = 3;
    private ActionMode actionMode = null;
    /**
     * 0 gives more, smaller cells (3 portrait, 5 landscape); 1 gives fewer (2 portrait, 3
     * landscape).
     */
    private int thumbnailSizeIndex = 0;
    /**
     * Set in onActivityResult and reset to 0 in onResume; onStart compares it with 0 before it
     * clears galleryItems.
     */
    private int lastResultCode = 0;
    private CameraEventHandler cameraHandler = null;
    /**
     * Filled from getSelectedCameras on message 148. Entry i belongs to the GalleryItem with index
     * i that postNfcTagEvent builds.
     */
    private ArrayList<ValueHolder> cameraImages = null;
    /**
     * Tells which command the next 1001 reply answers: the per-image info walk or the
     * per-selection walk started by requestSphereFlags.
     */
    private static final int CMD_NONE = 0;
    private static final int CMD_GET_THUMB_INFO = 1;
    private static final int CMD_GET_SPHERE_FLAG = 2;
    private int pendingCommand = CMD_NONE;
    /**
     * Cursor and size for the info walk over cameraImages; each 1001 reply advances the cursor by
     * one.
     */
    private int currentRequestIndex;
    private int totalRequestCount;
    /**
     * Counters for the walk over selectedImages. Only replies with arg1 8193 raise
     * transferSuccessCount.
     */
    private int transferSuccessCount;
    private int transferIndex;
    private int transferTotal;
    /**
     * True while a thumbnail request is out to the camera. openItem, the title clicks and the wait
     * in onSetupComplete all check it.
     */
    boolean thumbnailBusy = false;
    /**
     * Each call on the list is synchronized on its own. Check-then-act sequences lock the list
     * itself, the same monitor that synchronizedList uses. The head entry is the request in
     * flight.
     */
    private final List<ThumbnailRequest> thumbnailQueue = Collections.synchronizedList(new ArrayList<ThumbnailRequest>());
    /**
     * Deferred navigation: a tap during a thumbnail fetch sets the flag, and onThumbnailReceived
     * opens the screen once that fetch completes.
     */
    boolean directoryPickPending = false;
    private boolean fullScreenPending = false;
    private GalleryItem selectedItem;
    /**
     * Static. When true, onCreateActionMode replays the receive and delete items.
     * onPermissionDenied clears it.
     */
    private static boolean autoSelectPending = false;
    private boolean reserveTransferFlag = false;
    /**
     * Position of the request whose reply is expected, or -1 for none. Messages 142 and 143 act
     * only when the queue head has this position.
     */
    private int currentThumbnailIndex = -1;
    /**
     * One Boolean per image, in reply order, so item.index selects the flag; it is also passed to
     * the full-screen screen.
     */
    private ArrayList<Boolean> sphereFlags = null;
    private List<ValueHolder> selectedImages = null;
    private int manualPictureSize;
    /**
     * Installed as the CameraController clientHandler in onCreate.
     */
    private WeakActivityHandler sessionHandler = null;

    /**
     * Handles message 143 when it answers the head request. It caches the bytes, starts a decode
     * task bound to the request's views and drops the head. Then it either opens a deferred screen
     * or sends the next queued request, and clears thumbnailBusy only when the queue is empty.
     */
    private void onThumbnailReceived(RawDataBlock data) {
        synchronized (thumbnailQueue) {
            if (thumbnailQueue.size() > 0) {
                ThumbnailRequest thumbnailRequest = thumbnailQueue.get(0);
                // Only an existing entry is updated; onShootingInfoReceived creates the entry on
                // the earlier 142 message.
                if (GalleryItem.imageCache.containsKey(thumbnailRequest.item.index)) {
                    GalleryItem.imageCache.get(thumbnailRequest.item.index).data = data;
                }
                ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailRequest.state, thumbnailRequest.view,
                        thumbnailRequest.item, thumbnailRequest.view2, thumbnailRequest.view3, data);
                AsyncDrawable asyncDrawable = new AsyncDrawable(getApplicationContext().getResources(), task);
                // The placeholder drawable must be set before execute(). thumbnailTaskOf relies on
                // it to find this task, both to avoid reloading in bindLikeItem and for the
                // identity check in onPostExecute.
                task.imageRef.get().setImageDrawable(asyncDrawable);
                task.execute();
                // The head is removed only after the task is built, because the task needs that
                // request's views.
                thumbnailQueue.remove(0);
                currentThumbnailIndex = -1;
                // A pending screen wins over the next fetch; openFullScreen itself clears
                // fullScreenPending.
                if (fullScreenPending) {
                    openFullScreen();
                    return;
                }
                if (directoryPickPending) {
                    openDirectorySelect();
                    return;
                }
                if (thumbnailQueue.size() > 0) {
                    // The next head's position becomes the expected one before its command goes
                    // out, so its replies pass the check in CameraEventHandler.
                    currentThumbnailIndex = thumbnailQueue.get(0).position;
                    startCameraCommand(thumbnailQueue.get(0).position);
                } else {
                    thumbnailBusy = false;
                }
            }
        }
    }

    /**
     * Handles message 142, the first reply for the head request. It attaches the info to the item,
     * marks movies, and then asks the camera for the image data through startCameraOperation. That
     * data comes back as message 143.
     */
    private void onShootingInfoReceived(ShootingInfo shootingInfo) {
        synchronized (thumbnailQueue) {
            if (thumbnailQueue.size() > 0) {
                ThumbnailRequest thumbnailRequest = thumbnailQueue.get(0);
                thumbnailRequest.item.cameraInfo = shootingInfo;
                // The cache entry is created only once. An existing entry keeps its earlier
                // info and data.
                if (!GalleryItem.imageCache.containsKey(thumbnailRequest.item.index)) {
                    DirectorySelection cachedImage = new DirectorySelection();
                    cachedImage.info = shootingInfo;
                    GalleryItem.imageCache.put(thumbnailRequest.item.index, cachedImage);
                }
                // movie object formats
                if (shootingInfo != null && (shootingInfo.delay == 12301 || shootingInfo.delay == 12299
                        || shootingInfo.delay == -18046)) {
                    // mediaType 3 makes onPostExecute draw the gs_9 overlay and copy state 3 into
                    // the cache entry.
                    thumbnailRequest.item.mediaType = 3;
                }
                // A false result for the head position ends the activity.
                if (!startCameraOperation(thumbnailQueue.get(0).position)) {
                    finish();
                }
            }
        }
    }

    /**
     * Sends command 4107 with the handle of selectedImages[transferIndex] as its single parameter
     * and a 40-byte buffer. The 1001 branch for CMD_GET_SPHERE_FLAG advances transferIndex and
     * calls this again until transferTotal is reached.
     */
    private void requestSphereFlags() {
        final short dataType = 4107;
        int[] params = {
                selectedImages.get(transferIndex).value
        };
        byte[] data = new byte[40];
        this.cameraSession2.sendCommand(dataType, params.length,
                params, data);
        this.pendingCommand = CMD_GET_SPHERE_FLAG;
    }
    /**
     * Passes columnCount, the first visible position and that child's top offset to
     * setProductSize. restoreScrollPosition later reads width back divided by the then-current
     * columnCount.
     */
    private void saveScrollPosition() {
        if (gridView != null && scrollSavePending) {
            View firstVisibleView = gridView.getChildAt(0);
            int topY = 0;
            // An empty list has no child at 0, so the offset stays 0.
            if (firstVisibleView != null) topY = firstVisibleView.getTop();
            scrollPosition.setProductSize(
                    columnCount,
                    gridView.getFirstVisiblePosition(),
                    topY);
        }
        // Cleared even when nothing was saved, so only a later scroll can mark the position again.
        scrollSavePending = false;
    }

    /**
     * Integer division: a width of 12 with 3 columns restores row 4. The jump runs 100 ms later
     * through scrollToPosition.
     */
    private void restoreScrollPosition() {
        scrollToPosition(
                scrollPosition.width / columnCount, // real position
                scrollPosition.height // topY
        );
    }
    @Override
public final void bindGalleryItem(final ImageView imageView, final ProgressBar progressBar, final GalleryItem item, final ImageView select, ImageView border) {
}
    /**
     * Finds the load task behind a view's AsyncDrawable placeholder. The result is null for a null
     * view, for a view showing anything else (such as a finished bitmap), or when the weakly held
     * task has been collected.
     */
    private static ThumbnailLoadTask thumbnailTaskOf(final ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }

        return null;
    }
    
    /**
     * While a full-screen open is pending, further taps are ignored, so the first tapped item
     * wins.
     */
    @Override
    public final void openItem(final GalleryItem item) {
        // The busy check keeps the screen from opening while the camera still owes replies for the
        // head request.
        if (fullScreenPending){
            return;
        }
        selectedItem = item;
        if (!thumbnailBusy) {
            openFullScreen();
        } else
        {
            fullScreenPending = true;
        }
    }

    /**
     * Switches selection mode on or off and passes the resulting actionMode (null when leaving) to
     * the adapter with the current grid options.
     */
    @Override
    public final void setForegroundDispatch(final boolean selectMode) {
        LayoutInflater layoutInflater = getLayoutInflater();
        try {
            GridView listGridView = (GridView) layoutInflater.inflate(R.layout.list_view, null)
                    .findViewById(R.id.list_grid_view);
            if (selectMode) {
                // AbsListView choice modes: 2 is multiple choice and 0 is none.
                listGridView.setChoiceMode(2);
                // startActionMode calls ActionModeCallback.onCreateActionMode, which builds the
                // receive and delete items.
                actionMode = startActionMode(new ActionModeCallback());
            } else {
                listGridView.setChoiceMode(0);
                actionMode = null;
            }
            galleryAdapter.setGridOptions(columnCount, 1, thumbnailSizeIndex, actionMode);
        } catch (NullPointerException e) {
            ErrorLog.logStackTrace(TAG, e);
        }
    }

    /**
     * Binds one thumbnail cell. A cached image is decoded directly. Otherwise a camera request is
     * queued and processThumbnailQueue starts it if the camera is idle. The result always lands
     * through ThumbnailLoadTask.onPostExecute, which checks that the view still belongs to that
     * task.
     */
    @Override
    public final void bindLikeItem(final ImageView imageView, final ProgressBar progressBar, final GalleryItem item, final ImageView overlay, final ImageView select) {
        // The grid is disabled from onStart until postNfcTagEvent and again after onPause, so no
        // requests queue in those windows.
        if (!gridView.isEnabled()) {
            return;
        }
        int index = item.index;
        ThumbnailLoadTask existingTask = thumbnailTaskOf(imageView);
        boolean needLoad = true;
        if (existingTask != null) {
            // Views are recycled. A task for another index is cancelled, so its onPostExecute
            // neither sets a bitmap nor passes the identity check.
            if (index != existingTask.item.index) {
                existingTask.cancel(true);
            } else {
                needLoad = false;
            }
        }
        if (needLoad) {
            // Cache hit: when the directory is unchanged, reopening a row shows thumbnails without
            // talking to the camera.
            if (GalleryItem.imageCache.containsKey(index) && GalleryItem.imageCache.get(index).data != null) {
                // An item without cameraInfo takes the cached one, which onPostExecute needs
                // before it draws any overlay.
                if ((item != null && item.cameraInfo == null) && GalleryItem.imageCache.containsKey(index)) {
                    item.cameraInfo = GalleryItem.imageCache.get(index).info;
                }
                ThumbnailLoadTask task = new ThumbnailLoadTask(imageView, progressBar, item, overlay, select,
                        GalleryItem.imageCache.get(index).data);
                AsyncDrawable asyncDrawable = new AsyncDrawable(getApplicationContext().getResources(), task);
                task.imageRef.get().setImageDrawable(asyncDrawable);
                task.execute();
                return;
            }
            ArrayList<ValueHolder> cameras = getSelectedCameras();
            // Indexes past the camera list are not requested.
            if (cameras != null && index < cameras.size()) {
                progressBar.setVisibility(View.VISIBLE);
                synchronized (thumbnailQueue) {
                    thumbnailQueue.add(new ThumbnailRequest(index, imageView, progressBar, item, overlay, select));
                    // keep at most 100 pending requests
                    if (thumbnailQueue.size() > 100) {
                        // The oldest entry goes, and it may be the one in flight. Its reply then
                        // fails the position check in CameraEventHandler, which clears
                        // thumbnailBusy and restarts the queue with the new head.
                        thumbnailQueue.remove(0);
                    }
                }
                processThumbnailQueue();
            }
        }
    }

    /**
     * Opens one of two fixed apps by package and activity name: 0 for the first and 1 for the
     * second (from onSetupComplete cases 2 and 3). When the app is missing, it opens that app's
     * store page instead. Other ids do nothing.
     */
    private void launchAppOrStore(final int appCommandId) {
        Intent intent = null;
        try {
            switch (appCommandId) {
                case 0:
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setAction(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        // If this store intent also finds no handler, the exception leaves the
                        // inner catch and is handled by the outer one, which retries the store
                        // page and logs a second failure.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.photos")));
                        ErrorLog.logStackTrace(TAG, e);
                    }
                    break;
                case 1:
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setAction(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName("com.mypicturetown.gadget.mypt", "com.mypicturetown.gadget.mypt.activity.HomeActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mypicturetown.gadget.mypt")));
                        ErrorLog.logStackTrace(TAG, e);
                    }
                    break;
            }
        } catch (final ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appCommandId == 0
                        ? "market://details?id=com.google.android.apps.photos"
                        : "market://details?id=com.mypicturetown.gadget.mypt")));
            } catch (final ActivityNotFoundException e2) {
                ErrorLog.logStackTrace(TAG, e2);
            }
            ErrorLog.logStackTrace(TAG, e);
        }
    }

    /**
     * Posts the jump with a 100 ms delay so the list has laid out its new rows first. The null
     * check covers a view cleared by onDestroy in the meantime.
     */
    private void scrollToPosition(final int position, final int top) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (gridView != null) {
                    gridView.setSelectionFromTop(position, top);
                }
            }
        }, 100);
    }

    /**
     * Placeholder drawable with no bitmap. It ties an ImageView to its pending ThumbnailLoadTask
     * so bindLikeItem and onPostExecute can recognise the task. The reference is weak, so the
     * drawable does not keep a finished task alive.
     */
    public static final class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailLoadTask> taskRef;

        public AsyncDrawable(final Resources resources, final ThumbnailLoadTask task) {
            super(resources, (Bitmap) null);
            this.taskRef = new WeakReference<ThumbnailLoadTask>(task);
        }

        public final ThumbnailLoadTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Refreshes the action mode title with the selection count and enables receive and delete only
     * when at least one item is selected. It needs actionMode to be set, which holds only in
     * selection mode.
     */
    @Override
    public final void hasLocationPermission() {
        actionMode.setTitle(getResources().getString(R.string.IDS_COMMON_NUM, String.valueOf(selectedItems.size())));
        int max = actionMode.getMenu().size();
        for (int i = 0; i < max; i++) {
            MenuItem item = actionMode.getMenu().getItem(i);
            if(item.getItemId()== MENU_ITEM_RECEIVE){
                if(selectedItems.size()>0){
                    item.setEnabled(true);
                }else{
                    item.setEnabled(false);
                }
            }
            if(item.getItemId()== MENU_ITEM_DELETE){
                if(selectedItems.size()>0){
                    item.setEnabled(true);
                }else{
                    item.setEnabled(false);
                }
            }
        }
    }

    /**
     * Saves the scroll position before leaving; onActivityResult handles the chosen directory
     * under REQUEST_CODE_SELECT_DIR.
     */
    final void openDirectorySelect() {
        saveScrollPosition();
        Intent intent = new Intent(this, NkLDirectorySelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_DIR);
    }

    /**
     * Sets columns from orientation and preference. Pref 0 gives 3 columns in portrait and 5 in
     * landscape; any other value gives 2 and 3. For example, pref 1 in landscape gives 3 columns
     * with index 1. Other orientations keep the previous values, and the adapter is updated in
     * every case.
     */
    private void updateColumns() {
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                if (getIntPref(act_key_pref_thumbnail_size) == 0) {
                    columnCount = 3;
                    thumbnailSizeIndex = 0;
                } else {
                    columnCount = 2;
                    thumbnailSizeIndex = 1;
                }
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (getIntPref(act_key_pref_thumbnail_size) == 0) {
                    columnCount = 5;
                    thumbnailSizeIndex = 0;
                } else {
                    columnCount = 3;
                    thumbnailSizeIndex = 1;
                }
            }
            break;
            default:
                break;
        }
        this.galleryAdapter.setGridOptions(
                columnCount, 1, thumbnailSizeIndex,
                this.actionMode);
    }
    
    /**
     * Starts the head request only when idle. The busy check sits outside the lock, and
     * thumbnailBusy and currentThumbnailIndex are set before the command is sent.
     */
    private void processThumbnailQueue() {
        if (thumbnailBusy) {
            return;
        }
        synchronized (thumbnailQueue) {
            if (thumbnailQueue.size() > 0) {
                thumbnailBusy = true;
                currentThumbnailIndex = thumbnailQueue.get(0).position;
                startCameraCommand(thumbnailQueue.get(0).position);
            }
        }
    }

    /**
     * Handles a choice from a dialog, chosen by currentRequest. Case 1 sets the thumbnail size:
     * commandId 0 gives index 0 and any other value gives 1. Case 14 stores the picture size in
     * reverse (0 gives 1, 1 gives 0, any other keeps the old value) and then asks about a reserved
     * transfer.
     */
    @Override
     public final void onBleCommand(final int commandId) {
        switch (this.currentRequest) {
            case 1: {
                saveScrollPosition();
                if (commandId == 0) {
                    thumbnailSizeIndex = 0;
                } else {
                    thumbnailSizeIndex = 1;
                }

                // Always matches, since the index was just set to 0 or 1.
                switch (thumbnailSizeIndex) {
                    case 0:
                    case 1:
                        this.putIntPref(act_key_pref_thumbnail_size, thumbnailSizeIndex);
                        break;
                }
                updateColumns();
                // postNfcTagEvent calls updateColumns again and rebuilds the rows with the new
                // column count before the views are redrawn.
                postNfcTagEvent();
                galleryAdapter.notifyDataSetChanged();
                gridView.invalidateViews();
            }
            break;
            case 14: {
                switch (commandId) {
                    case 0:
                        manualPictureSize=1;
                        break;
                    case 1:
                        manualPictureSize=0;
                        break;
                }
                this.putIntPref(act_key_pref_manual_import_picture_size, manualPictureSize);
                showReserveTransferPrompt(1);
            }
            break;
        }
    }

    /**
     * Source 0 (receive with no item needing a size choice) clears the reserve flag and resets the
     * stored picture size to 0. Any other source sets the flag and keeps the chosen size. The
     * message shows the selection count, and dialog 15 leads to onReady case 15.
     */
    private void showReserveTransferPrompt(final int commandSource) {
        final Resources resources = getResources();
        String message;
        if (commandSource == 0) {
            reserveTransferFlag = false;
            message = resources.getString(R.string.IDS_ALERT_RESERVE_TRANSFER2, Integer.valueOf(this.selectedItems.size()));
            this.manualPictureSize=0;
            this.putIntPref(act_key_pref_manual_import_picture_size, manualPictureSize);
        } else {
            reserveTransferFlag = true;
            message = resources.getString(R.string.IDS_ALERT_RESERVE_TRANSFER1, Integer.valueOf(this.selectedItems.size()));
        }
        launchDialogActivity(15, message);
    }

    /**
     * Runs after a confirm dialog. Cases 2 and 3 come from the two app menu items, and case 16
     * comes from the delete item in selection mode.
     */
    @Override
    public final void onSetupComplete() {
        switch (this.currentRequest) {
            case 2:
                launchAppOrStore(0);
                break;
            case 3:
                launchAppOrStore(1);
                break;
            case 16:
                // Waits off the main thread for the current thumbnail fetch to finish, then
                // collects the selected handles and starts the per-item command walk.
                new AsyncTask<Void, Void, Void>() {
                    private ProgressDialog2 progressDialog;

                    @Override
                    protected final Void doInBackground(Void... args) {
                        int attempts = 0;
                        // At most 11 sleeps of 200 ms, about 2.2 seconds. An interrupted sleep
                        // does not count toward the limit.
                        while (thumbnailBusy) {
                            try {
                                Thread.sleep(200L);
                                attempts++;
                                if (attempts > 10) {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                // Thread interrupt, continue waiting
                            }
                        }
                        return null;
                    }

                    @Override
                    protected final void onPreExecute() {
                        progressDialog = new ProgressDialog2(NkLLikeActivity.this);
                        progressDialog.show();
                        // Emptying the queue makes the next 142 or 143 reply take the empty-queue
                        // branch in CameraEventHandler, which clears thumbnailBusy and ends the
                        // wait early.
                        selectedImages.clear();
                        thumbnailQueue.clear();
                        currentThumbnailIndex = -1;
                    }

                    @Override
                    protected final void onPostExecute(Void unused) {
                        // The activity may have been destroyed during the wait.
                        if (isDestroyed()) return;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Maps selected ids to camera handles by position in row order, which
                        // matches the item indexes from postNfcTagEvent. With rows [0,1,2],[3,4]
                        // and items 1 and 3 selected, it takes cameraImages 1 and 3 and stops
                        // after item 3.
                        synchronized (galleryItems) {
                            int selectedCount = 0;
                            int overallIndex = 0;
                            for (GalleryGroup group : galleryItems) {
                                for (GalleryItem galleryItem : group.images) {
                                    if (selectedItems.contains(galleryItem.cameraItemId)) {
                                        selectedImages.add(cameraImages.get(overallIndex));
                                        selectedCount++;
                                    }
                                    overallIndex++;
                                    if (selectedCount == selectedItems.size()) break;
                                }
                                if (selectedCount == selectedItems.size()) break;
                            }
                        }
                        transferIndex = 0;
                        transferSuccessCount = 0;
                        transferTotal = selectedImages.size();
                        // The progress dialog stays up until the 1001 walk reaches transferTotal
                        // or fails.
                        NkLLikeActivity.super.showTitledProgressDialog(-1, false);
                        requestSphereFlags();
                    }
                }.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Case 15 runs after the reserved-transfer prompt. Without storage permission it shows dialog
     * 28. Otherwise it collects the selected handles, hands them to the background service with
     * the size and reserve flag, and returns to CameraTopActivity marked as a manual transfer.
     * Case 4 follows the dialog shown when setting the folder fails.
     */
    @Override
    public final void onReady() {
        switch (this.currentRequest) {
            case 15:
                int pictureSize = manualPictureSize;
                if (!hasStoragePermission()) {
                    launchDialogActivity(28, getApplicationContext().getString(R.string.AM_6134));
                } else {
                    // Same positional mapping as in onSetupComplete: the item counter runs over
                    // all rows in order and stops once every selected id is found.
                    final List<ValueHolder> selectedCameras = new ArrayList<ValueHolder>();
                    synchronized (this.galleryItems) {
                        int selectedCount = 0;
                        int itemIndex = 0;
                        for (final GalleryGroup group : this.galleryItems) {
                            final Iterator<GalleryItem> itemIterator = group.images.iterator();
                            while (itemIterator.hasNext()) {
                                final GalleryItem item = itemIterator.next();
                                if (selectedItems.contains(item.cameraItemId)) {
                                    selectedCameras.add(cameraImages.get(itemIndex));
                                    selectedCount++;
                                }
                                itemIndex++;
                                if (selectedCount == selectedItems.size()) break;
                            }
                            if (selectedCount == selectedItems.size()) break;
                        }
                    }
					try{
                        app.backgroundService.requestTransfer(selectedCameras, pictureSize, reserveTransferFlag);
					}catch (RemoteException e) {
						ErrorLog.logStackTrace(TAG, e);
					}
                    final Intent intent = new Intent(this, CameraTopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ManualTransfer", true);
                    startActivity(intent);
                }
                break;
            case 4:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPermissionDenied() {
        super.onPermissionDenied();
        // Keeps the next action mode from replaying the receive and delete items.
        autoSelectPending = false;
    }

    /**
     * Rebuilds galleryItems as rows of columnCount items, then enables and shows the grid and
     * restores the scroll. For 7 images in 3 columns the counter reaches 3 at indexes 2 and 5,
     * giving rows [0,1,2] and [3,4,5], and the leftover [6] becomes a third row.
     */
    public final void postNfcTagEvent() {
        updateColumns();
        ArrayList<GalleryItem> groupItems = new ArrayList<GalleryItem>();
        synchronized (this.galleryItems) {
            this.galleryItems.clear();
        }
        int groupIndex = 0;
        // With no camera list, the grid becomes empty but still enabled.
        int totalCount = cameraImages != null ? cameraImages.size() : 0;

        int columnIndex = 1;
        for (int i = 0; i < totalCount; ++i) {
            groupItems.add(new GalleryItem(i, this.cameraImages.get(i).value));
            if (columnIndex % columnCount == 0 && columnIndex != 0) {
                synchronized (this.galleryItems) {
                    this.galleryItems.add(new GalleryGroup(groupIndex, groupItems));
                }
                groupItems = new ArrayList<GalleryItem>();
                columnIndex = 0;
                groupIndex++;
            }
            columnIndex++;
        }
        if (groupItems.size() > 0) {
            synchronized (this.galleryItems) {
                this.galleryItems.add(new GalleryGroup(groupIndex, groupItems));
            }
        }
        // 0 is View.VISIBLE.
        gridView.setVisibility(0);
        gridView.setEnabled(true);
        galleryAdapter.notifyDataSetChanged();
        restoreScrollPosition();
    }

    /**
     * A resultCode of -1 is RESULT_OK, and 10001 from either child screen ends this activity too.
     * The full-screen result restores the scroll from extras. The directory result stores the new
     * slot and position and resets the scroll. The image cache is cleared and the name stored only
     * when a previous name exists and differs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle result = null;
        if (data != null) {
            result = data.getExtras();
        }
        switch (requestCode) {
            case REQUEST_CODE_FULL_SCREEN:
                lastResultCode = REQUEST_CODE_FULL_SCREEN;
                if (resultCode == -1) {
                    if (result != null) {
                        scrollPosition.setSize(
                                result.getInt("SCROLL_POSITION"),
                                result.getInt("SCROLL_TOP_Y"));
                    }
                } else if (resultCode == 10001) {
                    finish();
                }
                break;
            case REQUEST_CODE_SELECT_DIR:
                lastResultCode = REQUEST_CODE_SELECT_DIR;
                if (resultCode == -1) {
                    if (result != null) {
                        final String name = result.getString("directory_name");
                        directorySlot = result.getInt("directory_slot");
                        final int position = result.getInt("directory_position");
                        if (directoryName != null && !directoryName.equals(name)) {
                            directoryName = name;
                            GalleryItem.imageCache.clear();
                        }
                        directoryPosition = position;
                        scrollPosition.reset();
                    }
                } else if (resultCode == 10001) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rows are rebuilt for the new column count only while the grid is enabled, that is after
     * loading and before onPause.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        saveScrollPosition();
        if (gridView.isEnabled()) {
            postNfcTagEvent();
        }
    }
    
    /**
     * The adapter shares the galleryItems list that postNfcTagEvent fills. The session handler
     * goes into the CameraController singleton. Both lists are created here because onStart clears
     * sphereFlags and the transfer flow clears selectedImages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.backToHome = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        this.cameraHandler = new CameraEventHandler(this);
        this.galleryAdapter = new GalleryListAdapter(getApplicationContext(), this.galleryItems);
        this.galleryAdapter.activity = this;
        updateColumns();
        this.galleryAdapter.setGridOptions(
                columnCount, 1, thumbnailSizeIndex,
                this.actionMode);
        selectedItems.clear();
        scrollPosition.reset();
        this.cameraSession2 = CameraController.getInstance();
        sessionHandler = new WeakActivityHandler(this);
        cameraSession2.clientHandler = sessionHandler;
        sphereFlags = new ArrayList<>();
        selectedImages = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_like, menu);
        return true;
    }

    /**
     * Detaches the adapter and resets the static directory state and the shared image cache, so
     * the next instance starts from the intent or the default name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }
        directorySlot = 0;
        directoryName = null;
        directoryPosition = 0;
        GalleryItem.imageCache.clear();
    }

    /**
     * The size item opens a dialog seeded with the stored size. The two app items open confirm
     * dialogs with codes 2 and 3, which onSetupComplete handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        final Resources resources = getResources();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_like_size:
                launchDialogWithCode(getIntPref(act_key_pref_thumbnail_size));
                return true;
            case R.id.menu_like_select:
                setForegroundDispatch(true);
                return true;
            case R.id.menu_like_pickout:
                // the pick-out screen works on the images listed here
                startActivity(new Intent(this, CW1PickOutImgTransActivity.class));
                return true;
            case R.id.menu_like_google_photo:
                launchDialogActivity(
                        2,
                        resources.getString(R.string.IDS_UI_S32_DIALOG_LAUNCH_APP,
                                resources.getString(R.string.IDS_COMMON_GOOGLE_PHOTO)));
                return true;
            case R.id.menu_like_nis:
                launchDialogActivity(
                        3,
                        resources.getString(R.string.IDS_UI_S32_DIALOG_LAUNCH_APP,
                                resources.getString(R.string.IDS_COMMON_NIS)));

                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides and disables the grid so bindLikeItem queues nothing, then drains pending requests.
     * During an active call it returns early, and a ringing call also ends the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        gridView.setVisibility(View.INVISIBLE);
        gridView.setEnabled(false);
        if (thumbnailQueue != null) {
            while (thumbnailQueue.size() > 0) {
                thumbnailQueue.remove(0);
            }
        }
        dismissProgressDialog();

        // "phone" is Context.TELEPHONY_SERVICE.
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                setKeepScreenOn(false);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog shown here is dismissed when the info walk ends or the folder is empty.
     * Clearing both pending flags keeps a navigation deferred before leaving from firing later.
     */
    @Override
    public void onResume() {
        super.onResume();
        returnToHome = true;
        super.showTitledProgressDialog(-1, false);
        restoreScrollPosition();
        this.lastResultCode = 0;
        fullScreenPending = false;
        directoryPickPending = false;
    }

    /**
     * Sets up the action bar title, then resets thumbnail state and selects the directory on the
     * camera. It finishes when neither the slot path nor live view succeeds. It ends by binding
     * the grid, kept hidden and disabled until postNfcTagEvent.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with clearHandler in onStop, so camera messages reach this activity only while it
        // is started.
        setHandler(cameraHandler);
        try {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                final View customNav = LayoutInflater.from(this).inflate(R.layout.camera_gallery_actionbar, null);
                final TextView titleText = (TextView) customNav.findViewById(R.id.like_directory_name);
                final TextView titleTextAll = (TextView) customNav.findViewById(R.id.like_all_directory);
                final TextView slotText = (TextView) customNav.findViewById(R.id.like_slot_name);
                final RelativeLayout layoutTitle = (RelativeLayout) customNav.findViewById(R.id.like_title_frame);
                final RelativeLayout layoutTitleArrow = (RelativeLayout) customNav.findViewById(R.id.like_title_arrow_frame);
                actionBar.setCustomView(customNav);
                final Intent intent = getIntent();
                final Resources resources = getResources();
                // directoryName is static, so a name set earlier is kept; only a null name is read
                // from the intent or set to the all-photos label.
                if (directoryName == null) {
                    if (intent.getStringExtra("DIRECTORY_NAME") == null) {
                        directoryName = resources.getString(R.string.IDS_UI_CW22_ALL_PHOTOS);
                        titleTextAll.setVisibility(View.INVISIBLE);
                        titleText.setVisibility(View.GONE);
                    } else {
                        directoryName = intent.getStringExtra("DIRECTORY_NAME");
                        titleTextAll.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
                titleText.setText(directoryName);
                slotText.setVisibility(View.VISIBLE);
                // Slots 1 and 2 show the directory title with the slot label; any other slot shows
                // only the all-photos title.
                switch (directorySlot) {
                    case 1:
                        titleTextAll.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                        slotText.setText("[" + resources.getString(R.string.IDS_UI_CW22_SLOT1) + "]");
                        break;

                    case 2:
                        titleTextAll.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                        slotText.setText("[" + resources.getString(R.string.IDS_UI_CW22_SLOT2) + "]");
                        break;
                    default:
                        titleTextAll.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                        slotText.setVisibility(View.GONE);
                        break;
                }
                // Both title areas defer the directory screen while a fetch is running, just as
                // openItem does.
                layoutTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (!thumbnailBusy) {
                            openDirectorySelect();
                        } else {
                            directoryPickPending = true;
                        }
                    }
                });
                layoutTitleArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (!thumbnailBusy) {
                            openDirectorySelect();
                        } else{
                            directoryPickPending = true;
                        }
                    }
                });
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        } catch (NullPointerException e) {
            ErrorLog.logStackTrace(TAG, e);
        }
        if (this.lastResultCode == 0) {
            clearCameraCache();
            if (this.galleryItems != null) {
                synchronized (this.galleryItems) {
                    this.galleryItems.clear();
                }
            }
            sphereFlags.clear();
        }
        // This runs on every start, so thumbnails are always fetched again; only the galleryItems
        // clearing above depends on lastResultCode.
        thumbnailBusy = false;
        if (thumbnailQueue != null) {
            while (thumbnailQueue.size() > 0) {
                thumbnailQueue.remove(0);
            }
        }
        GalleryItem.imageCache.clear();
        boolean success = false;
        clearCameraCache();
        sphereFlags.clear();
        // Slot 0 means all photos and succeeds only with live view on. Otherwise the camera at
        // directoryPosition is selected through addObject, and a failed send ends the activity.
        // With 2 cameras and position 2 the index is out of range, so the code falls back to live
        // view and the all-photos title.
        if (directorySlot == 0) {
            lastCameraInfo = null;
            if (isLiveViewOn()) {
                success = true;
            }
        } else {
            final int cameraCount = this.getConnectedCameras().size();
            boolean sendFailed = false;
            if (directoryPosition < cameraCount) {
                lastCameraInfo = (ValueHolder) this.getConnectedCameras().get(directoryPosition);
                if (lastCameraInfo != null) {
                    sendFailed = !addObject(lastCameraInfo);
                }
            } else {
                lastCameraInfo = null;
            }
            if (!sendFailed) {
                if (lastCameraInfo != null) {
                    success = true;
                } else if (isLiveViewOn()) {
                    final TextView titleText = (TextView) findViewById(R.id.like_directory_name);
                    final TextView titleTextAll = (TextView) findViewById(R.id.like_all_directory);
                    final TextView slotText = (TextView) findViewById(R.id.like_slot_name);
                    titleTextAll.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    slotText.setVisibility(View.GONE);
                    success = true;
                }
            }
        }
        // finish only schedules the end, so the grid setup below still runs.
        if (!success) {
            finish();
        }
        gridView = null;
        this.gridView = (ListView) findViewById(R.id.gallery_list_view);
        this.gridView.setAdapter(this.galleryAdapter);
        this.gridView.setVisibility(View.INVISIBLE);
        this.gridView.setEnabled(false);
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change marks the position to be saved by the next
                // saveScrollPosition.
                scrollSavePending = true;
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setKeepScreenOn(true);
    }

    /**
     * When the app is no longer in the foreground, the camera cache is dropped and this activity
     * ends.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearHandler(cameraHandler);
        setKeepScreenOn(false);
        if (isForeground) return;
        this.clearCameraCache();
        this.finish();
    }

    /**
     * Thumbnail Request
     */
    final class ThumbnailRequest {
        /**
         * One queued thumbnail fetch: the item, its position (equal to item.index from
         * bindLikeItem), and the views the result is drawn into.
         */
        GalleryItem item;
        int position;
        ImageView state;
        ProgressBar view;
        ImageView view2;
        ImageView view3;

        /**
         * The parameter names do not match their roles: the first ImageView goes to state, the
         * ProgressBar to view, the GalleryItem to item, and the two last ImageViews to view2 and
         * view3.
         */
        ThumbnailRequest(int tempPosition, ImageView tempItem, ProgressBar temState, GalleryItem temView, ImageView temView2, ImageView temView3) {
            this.position = tempPosition;
            this.state = tempItem;
            this.view = temState;
            this.item = temView;
            this.view2 = temView2;
            this.view3 = temView3;
        }
    }

    /**
     * Thumbnail Async Load Task
     */
    final class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {

        private GalleryItem item;
        /**
         * Weak, so a pending task does not keep a recycled or destroyed view alive.
         */
        final WeakReference<ImageView> imageRef;
        private ProgressBar progressBar;
        private RawDataBlock thumbnailData;
        /**
         * The selection mark, shown in onPostExecute when the item's id is selected.
         */
        private ImageView doneView;
        /**
         * The overlay that shows the movie or sphere badge; it is hidden while loading.
         */
        private ImageView placeholderView;

        /**
         * Runs on the caller's thread: it shows the progress bar and hides the overlay until
         * onPostExecute decides both.
         */
        public ThumbnailLoadTask(ImageView imageView, ProgressBar progress, GalleryItem cameraInfo, ImageView done, ImageView selection, RawDataBlock data) {
            this.imageRef = new WeakReference<ImageView>(imageView);
            this.progressBar = progress;
            this.item = cameraInfo;
            this.thumbnailData = data;
            this.placeholderView = done;
            this.doneView = selection;
            this.progressBar.setVisibility(View.VISIBLE);
            this.placeholderView.setVisibility(View.GONE);
        }

        //背景で動くメソッドです
        @Override
        protected Bitmap doInBackground(final String... args) {
            // Decoding runs on the task's worker thread, so large thumbnails do not block the
            // list.
            return decodeThumbnail();
        }

        /**
         * Scales by powers of two toward the cell width, which is the display width divided by
         * columnCount. For a 1080-pixel display with 3 columns, a 1600x1200 image gives ratios
         * 4.44 and 3.33. The floor of the smaller is 3, so inSampleSize becomes 2 and the bitmap
         * decodes at 800x600. On OutOfMemoryError the sample size doubles and the decode is
         * retried.
         */
        private Bitmap decodeThumbnail() {
            if (thumbnailData != null) {
                byte[] dataBuf = thumbnailData.data;
                if (dataBuf != null) {
                    final BitmapFactory.Options preOptions = new BitmapFactory.Options();
                    preOptions.inJustDecodeBounds = true;
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length, preOptions);
                    final Point size = new Point();
                    ((WindowManager) NkLLikeActivity.this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
                    final int itemMaxWidth = size.x / columnCount;
                    final float rateWidth = ((float) preOptions.outWidth) / ((float) itemMaxWidth);
                    final float rateHeight = ((float) preOptions.outHeight) / ((float) itemMaxWidth);
                    // Both dimensions are compared with the cell width. When neither reaches twice
                    // that width, the image decodes at full size.
                    if (rateWidth >= 2.0F || rateHeight >= 2.0F) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        final int roundRate = (int) Math.floor(rateWidth < rateHeight ? rateWidth : rateHeight);
                        // Keeps the largest power of two not above roundRate: 3 gives 2, and 9
                        // gives 8.
                        for (int i = 2; i <= roundRate; i *= 2) {
                            options.inSampleSize = i;
                        }
                        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inJustDecodeBounds = false;
                        for (boolean loop = true; loop; ) {
                            try {
                                Bitmap scaledBitmap = BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length, options);
                                return scaledBitmap;
                            } catch (OutOfMemoryError e) {
                                options.inSampleSize *= 2;
                                Log.getStackTraceString(e);
                            }
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inJustDecodeBounds = false;
                        for (boolean loop = true; loop; ) {
                            try {
                                Bitmap originalBitmap = BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length, options);
                                return originalBitmap;
                            } catch (OutOfMemoryError e) {
                                options.inSampleSize *= 2;
                                Log.getStackTraceString(e);
                            }
                        }
                    }
                }
            }
            // Reached with no data, and decodeByteArray itself returns null for bytes it cannot
            // decode; onPostExecute then shows the fallback icon.
            return null;
        }



        //このメソッドはdoInBackground()の後、メインスレッドで実行されます。
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            Bitmap icon = null;
            // A cancelled task counts as no bitmap, so a recycled view is never given another
            // item's image.
            if (!isCancelled()) {
                icon = bitmap;
            }
            ImageView imageView = imageRef.get();
            if (icon != null) {
                if (imageView != null && this == thumbnailTaskOf(imageView)) {
                    imageView.setImageBitmap(icon);
                }
                // Only a successful decode makes the item selectable.
                item.notSelectable = false;
            } else if (imageView != null && this == thumbnailTaskOf(imageView)) {
                imageView.setImageResource(R.drawable.gs_2);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
            boolean isSphere;
            // A missing flag, for example before the info walk has reached this index, counts as
            // not sphere.
            try {
                isSphere = sphereFlags.get(item.index);
            } catch (Exception e) {
                isSphere = false;
            }
            // State 3 in the cache and mediaType 3 on the item are kept in step, so the movie mark
            // survives items rebuilt by postNfcTagEvent.
            if (item.mediaType == 3
                    || (GalleryItem.imageCache.containsKey(item.index)
                    && GalleryItem.imageCache.get(item.index).state == 3)) {
                if (GalleryItem.imageCache.containsKey(item.index)) {
                    GalleryItem.imageCache.get(item.index).state = 3;
                }
                item.mediaType = 3;
            }

            if (item != null && item.cameraInfo != null) {
                // Overlay choice: movies get gs_9_ac_2 when sphere and gs_9 otherwise, sphere
                // photos get gs_9_ac_1, and plain photos get no overlay. Nothing changes when
                // cameraInfo is missing.
                if (item.mediaType == 3) {
                    if (isSphere){
                        placeholderView.setBackgroundResource(R.drawable.gs_9_ac_2);
                    } else {
                        placeholderView.setBackgroundResource(R.drawable.gs_9);
                    }
                    placeholderView.setVisibility(View.VISIBLE);
                } else if (!isSphere) {
                    placeholderView.setVisibility(View.GONE);
                } else {
                    placeholderView.setBackgroundResource(R.drawable.gs_9_ac_1);
                    placeholderView.setVisibility(View.VISIBLE);
                }
            }
            progressBar.setVisibility(View.GONE);
            if (selectedItems.contains(item.cameraItemId)) {
                doneView.setVisibility(View.VISIBLE);
            } else {
                doneView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nkl State Change Handler
     */
    final static class CameraEventHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a finished activity alive.
         */
        private final WeakReference<Activity> activityRef;

        public CameraEventHandler(final Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        //メインスレッドで動くメソッドです
        @Override
        public final void handleMessage(Message msg) {
            // The cast assumes the handler was built with this activity, as onCreate does.
            NkLLikeActivity activity = (NkLLikeActivity) this.activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) return;
                switch (msg.what) {
                    case 122:{
                        // session opened
                        if (msg.arg1 != 1) {
                            // Any arg1 other than 1 ends the activity.
                            activity.finish();
                        }
                    }
                    break;
                    case 148:
                    {
                        // folder handle set
                        if (msg.arg1 == 1) {
                            // On success, the info walk starts over every image; an empty folder
                            // just drops the progress dialog.
                            activity.cameraImages = activity.getSelectedCameras();
                            if (activity.cameraImages != null && activity.cameraImages.size() > 0) {
                                activity.currentRequestIndex = 0;
                                activity.totalRequestCount = activity.cameraImages.size();
                                activity.requestThumbnailInfo();
                            } else {
                                activity.dismissProgressDialog();
                            }
                        } else {
                            // Dialog 4 leads to onReady, which ends the activity.
                            activity.launchCommonDialog(4);
                        }
                    }
                    break;
                    case 142: {
                        // A reply counts only when the queue head still has the expected position.
                        // A head changed by the 100-entry cap or by an emptied queue instead
                        // clears thumbnailBusy, and any remaining head is sent afresh.
                        synchronized (activity.thumbnailQueue) {
                            if (activity.thumbnailQueue.size() > 0) {
                                if (activity.thumbnailQueue.get(0).position == activity.currentThumbnailIndex) {
                                    activity.onShootingInfoReceived((ShootingInfo) msg.obj);
                                } else {
                                    activity.thumbnailBusy = false;
                                    activity.processThumbnailQueue();
                                }
                            } else {
                                activity.thumbnailBusy = false;
                            }
                        }
                    }
                    break;
                    case 143: {
                        synchronized (activity.thumbnailQueue) {
                            if (activity.thumbnailQueue.size() > 0) {
                                if (activity.thumbnailQueue.get(0).position == activity.currentThumbnailIndex) {
                                    activity.onThumbnailReceived((RawDataBlock) msg.obj);
                                } else {
                                    activity.thumbnailBusy = false;
                                    activity.processThumbnailQueue();
                                }
                            } else {
                                activity.thumbnailBusy = false;
                            }
                        }
                    }
                    break;
                    case 1001:
                    {
                        // The walk started by requestThumbnailInfo: each reply adds one sphere
                        // flag and moves to the next image.
                        if (activity.pendingCommand == CMD_GET_THUMB_INFO){
                            Transaction thumbInfo=(Transaction)msg.obj;
                            Boolean spherePhoto=false;
                            if(thumbInfo!=null){
                                String modelName=activity.getServiceString(2);
                                if(modelName.startsWith("KeyMission")){
                                    if(modelName.contains("360")){
                                        // A payload shorter than 164 bytes counts as not sphere.
                                        byte[] buf = thumbInfo.data.payload;
                                        // file name "Sphere360" stored as UTF-16LE
                                        if(buf.length>=164 &&
                                                buf[146]=='S'&& buf[147]==0x00 &&
                                                buf[148]=='p'&& buf[149]==0x00 &&
                                                buf[150]=='h'&& buf[151]==0x00 &&
                                                buf[152]=='e'&& buf[153]==0x00 &&
                                                buf[154]=='r'&& buf[155]==0x00 &&
                                                buf[156]=='e'&& buf[157]==0x00 &&
                                                buf[158]=='3'&& buf[159]==0x00 &&
                                                buf[160]=='6'&& buf[161]==0x00 &&
                                                buf[162]=='0'&& buf[163]==0x00 ){
                                            spherePhoto=true;
                                        }
                                    }
                                }
                            }
                            // A flag is added even for a null reply, which keeps sphereFlags
                            // aligned with cameraImages and item indexes.
                            activity.sphereFlags.add(spherePhoto);
                            activity.currentRequestIndex++;
                            // With 5 images, the fifth reply raises the index to 5, which ends the
                            // walk and builds the rows.
                            if (activity.currentRequestIndex >= activity.totalRequestCount) {
                                activity.dismissProgressDialog();
                                activity.pendingCommand = CMD_NONE;
                                activity.postNfcTagEvent();
                            } else {
                                activity.requestThumbnailInfo();
                            }
                        }else if(activity.pendingCommand == CMD_GET_SPHERE_FLAG){
                            // arg1 8193 and 8205 both move to the next item, and only 8193 counts
                            // as a success. Any other value stops the walk with message M_816.
                            if (msg.arg1 == 8193 || msg.arg1 == 8205){
                                activity.transferIndex++;
                                if (msg.arg1 == 8193) {
                                    activity.transferSuccessCount++;
                                }
                                if (activity.transferIndex >= activity.transferTotal) {
                                    activity.dismissProgressDialog();
                                    activity.pendingCommand = CMD_NONE;
                                    // One success among all the items is enough for M_815.
                                    int msgId = activity.transferSuccessCount > 0 ? R.string.M_815 : R.string.M_816;
                                    /* AlertDialog start */
                                    AlertDialog.Builder b = new AlertDialog.Builder(activity)
                                            .setMessage(msgId);
                                    b.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // The button restarts this activity with its own
                                            // intent and no animation, unless dialogShown is set.
                                            if (!activity.dialogShown) {
                                                NkLLikeActivity activitySelectedDetail = activity;
                                                Intent intent = activitySelectedDetail.getIntent();
                                                activitySelectedDetail.overridePendingTransition(0, 0);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                activitySelectedDetail.finish();
                                                activitySelectedDetail.overridePendingTransition(0, 0);
                                                activitySelectedDetail.startActivity(intent);
                                            }
                                        }
                                    });
                                    // Not cancelable, so the dialog closes only through the
                                    // button.
                                    b.setCancelable(false);
                                    DialogOrientationLock.showLockedDialog(b, activity);
                                    /* AlertDialog end */
                                } else {
                                    activity.requestSphereFlags();
                                }
                            } else {
                                activity.dismissProgressDialog();
                                activity.pendingCommand = CMD_NONE;
                                /* AlertDialog start */
                                AlertDialog.Builder b = new AlertDialog.Builder(activity)
                                        .setMessage(R.string.M_816);
                                b.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        NkLLikeActivity activitySelectedDetail = activity;
                                        Intent intent = activitySelectedDetail.getIntent();
                                        activitySelectedDetail.overridePendingTransition(0, 0);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        activitySelectedDetail.finish();
                                        activitySelectedDetail.overridePendingTransition(0, 0);
                                        activitySelectedDetail.startActivity(intent);
                                    }
                                });
                                DialogOrientationLock.showLockedDialog(b, activity);
                                /* AlertDialog end */
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * saveScrollPosition must run before the extras are read, so the full-screen screen gets the
     * current position and can send it back in its result.
     */
    private void openFullScreen() {
        fullScreenPending = false;
        Intent intent = new Intent(this, NkLLikeFullScreenActivity.class);
        intent.putExtra("INDEX", selectedItem.index);
        // The list is passed as a Serializable extra, indexed by item.index like here.
        intent.putExtra("IS_SPHERE_LIST", sphereFlags);
        saveScrollPosition();
        intent.putExtra("SCROLL_POSITION", scrollPosition.width);
        intent.putExtra("SCROLL_TOP_Y", scrollPosition.height);
        this.startActivityForResult(intent, REQUEST_CODE_FULL_SCREEN);
    }

    /**
     * Sends command 4104 with the handle of cameraImages[currentRequestIndex] and a 40-byte
     * buffer. The reply comes back as message 1001 with pendingCommand set to CMD_GET_THUMB_INFO.
     */
    private void requestThumbnailInfo() {
        short commandId = 4104;
        int[] params = {
                cameraImages.get(currentRequestIndex).value
        };
        byte[] data = new byte[40];
        this.cameraSession2.sendCommand(commandId, params.length,
                params, data);
        this.pendingCommand = CMD_GET_THUMB_INFO;
    }

    final class ActionModeCallback implements ActionMode.Callback {
        /**
         * Taken when the callback is built in setForegroundDispatch.
         */
        Resources resources = getResources();

        @Override
        public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            switch (item.getItemId()) {
                // Receiving needs at least 100 MiB free on external storage. An unmounted or
                // read-only volume counts as 0 and always blocks.
                case MENU_ITEM_RECEIVE: {
                    autoSelectPending = true;
                    String extStorageState = Environment.getExternalStorageState();
                    long freeMb;
                    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                        File externalDir = Environment.getExternalStorageDirectory();
                        // Integer division to MiB: 99.9 MiB usable rounds down to 99 and blocks
                        // the transfer.
                        freeMb = externalDir.getUsableSpace() / 1048576L;
                    } else {
                        freeMb = 0L;
                    }
                    boolean hasSpaceForOneMore = false;
                    if (freeMb >= 100L) {
                        hasSpaceForOneMore = true;
                    }
                    if (!hasSpaceForOneMore) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NkLLikeActivity.this);
                        alertBuilder.setMessage(R.string.I_5010)
                                .setPositiveButton(R.string.IDS_COMMON_OK, null);
                        DialogOrientationLock.showLockedDialog(alertBuilder, NkLLikeActivity.this);
                        return true;
                    }
                    synchronized (galleryItems) {
                        for (final GalleryGroup group : galleryItems) {
                            for (GalleryItem galleryItem : group.images) {
                                if (selectedItems.contains(galleryItem.cameraItemId) &&
                                        (galleryItem.mediaType == 1 ||
                                                (GalleryItem.imageCache.containsKey(galleryItem.index) &&
                                                        GalleryItem.imageCache.get(galleryItem.index).state == 1))) {
                                    NkLLikeActivity.this.launchCommonDialog(14);
                                    return true;
                                }
                            }
                        }
                    }
                    showReserveTransferPrompt(0);
                }
                break;
                case MENU_ITEM_DELETE: {
                    // The message shows the selection count; the walk over the selected items
                    // starts in onSetupComplete case 16.
                    autoSelectPending = true;
                    launchDialogActivity(16, getResources().getString(R.string.M_672, Integer.valueOf(selectedItems.size())));
                }
                break;
                default:
                    break;
            }

            return true;
        }

        /**
         * Builds the menu with receive as item 0 and delete as item 1, both enabled only when
         * something is selected. With autoSelectPending set, both items are replayed in that
         * order.
         */
        @Override
        public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            final int count = selectedItems.size();
            mode.setTitle(resources.getString(R.string.IDS_COMMON_NUM, String.valueOf(count)));
            if (count > 0) {
                menu.add(Menu.NONE, MENU_ITEM_RECEIVE, Menu.NONE, R.string.IDS_UI_CW21_RECIEVE_SELECTED_IMG).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.I_4705).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                if (NkLLikeActivity.autoSelectPending) {
                    this.onActionItemClicked(mode, menu.getItem(0));
                    this.onActionItemClicked(mode, menu.getItem(1));
                }
            } else {
                menu.add(Menu.NONE, MENU_ITEM_RECEIVE, Menu.NONE, R.string.IDS_UI_CW21_RECIEVE_SELECTED_IMG).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.I_4705).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                // Shows the disabled items in the empty case as well.
                menu.setGroupVisible(Menu.NONE, true);
            }
            galleryAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
            return true;
        }

        @Override
        public final void onDestroyActionMode(final ActionMode mode) {
            selectedItems.clear();
            synchronized (galleryItems) {
                for (GalleryGroup group : galleryItems) {
                    for (GalleryItem galleryItem : group.images) {
                        galleryItem.setSelected(false);
                    }
                }
            }
            setForegroundDispatch(false);
            galleryAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }

        @Override
        public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }
    }

    /**
     * Camera session client handler
     */
    static final class WeakActivityHandler extends Handler {
        /**
         * Weak, so the CameraController singleton holding this handler does not keep a destroyed
         * activity alive.
         */
        private final WeakReference<Activity> activityRef;

        public WeakActivityHandler(final Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public final void handleMessage(final Message message) {
            final NkLLikeActivity activity = (NkLLikeActivity) this.activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) return;
            }
        }
    }
}
