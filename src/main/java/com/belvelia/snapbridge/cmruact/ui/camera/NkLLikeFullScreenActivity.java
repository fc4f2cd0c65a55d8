/*
 * Shows camera images full screen in a ViewPager and fetches each page's image data from the
 * camera through a shared queue of image ids. loadBitmap adds an id to pendingIds, sends a camera
 * command only when that id starts an empty queue, and then blocks until its id is gone.
 * MessageHandler's message 106 stores the RawDataBlock for the head id, sends the next queued id,
 * removes the head and wakes the waiters; onStop clears the queue to release any loader still
 * waiting. navState records whether a back press or a rotation arrived during loading, so the
 * drained queue can finish, restart or return to active. Transfer and delete requests open dialogs
 * whose request number is kept in the static pendingMode, which onResume replays, and
 * onSetupComplete and onBleCommand act on the answers.
 */
package com.belvelia.snapbridge.cmruact.ui.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.ixsavo.liveview.CameraController;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.ImageViewerActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.FullScreenActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryGroup;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryItem;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryPagerAdapter;
import com.belvelia.snapbridge.cmruact.ui.gallery.ImagePageFragment;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Uses the pager, adapter, galleryItems, app and the progress and dialog helpers declared in
 * ImageViewerActivity, so those fields are not declared here.
 */
@SuppressWarnings("deprecation")
public class NkLLikeFullScreenActivity extends ImageViewerActivity {

    // Navigation states
    static final class NavigationState {
        /**
         * STATE_ACTIVE is the only state in which back, home and rotation act at once.
         * STATE_LOADING is set by loadBitmap, STATE_SWITCHING by onConfigurationChanged,
         * STATE_TRANSFERRING by request 16, and STATE_LEAVING by back or home while a load is
         * pending.
         */
        public static final int STATE_ACTIVE       = 1;
        public static final int STATE_LOADING      = 2;
        public static final int STATE_SWITCHING    = 3;
        public static final int STATE_TRANSFERRING = 4;
        public static final int STATE_LEAVING      = 5;

        private static final int[] VALUES = {
            STATE_ACTIVE, STATE_LOADING, STATE_SWITCHING, STATE_TRANSFERRING, STATE_LEAVING
        };

        protected NavigationState() {
        }
    }

    // Request id restored in onResume
    private static int pendingMode = 0;

    // Views and adapters
    private MenuItem transferMenuItem;
    /**
     * Singleton camera client; onCreate sets its clientHandler to uiHandler, and request 16 sends
     * its command through it.
     */
    private CameraController cameraClient;

    /**
     * Pager position of the shown page, also passed to findItemByImageId, so a lookup only finds
     * the shown page when item.index matches the pager position.
     */
    private int currentIndex;
    /**
     * Set to 1 or 0 by onBleCommand and passed both to requestTransfer and as the direction of a
     * queued PendingOperation.
     */
    private int transferMode;
    /**
     * Holds one of the NavigationState values; read by the 106 handler to decide what happens once
     * the id queue drains.
     */
    private int navState;
    /**
     * Scroll values come in through the start intent and are only handed back in the result when
     * the screen is left.
     */
    private int scrollPosition;
    private int scrollTopY;
    private boolean activityResumed = false;
    /**
     * Snapshot of sphereSelected taken when request 13 sends the transfer.
     */
    private boolean useSphere;
    /**
     * Written by the 142 handler, and only when the item it updates is the current page.
     */
    private boolean sphereSelected;
    /**
     * Sum of image counts over all gallery groups, added up once in onCreate.
     */
    public int totalCount;

    /**
     * One flag per page position; is360Page reads it by position, so it must hold an entry for
     * every page that asks.
     */
    private ArrayList<Boolean> sphereFlags;

    // Dialog orientation lock
    private boolean suppressOrientation = false;
    /**
     * False until the pager first settles; after that loadBitmap hides the progress dialog instead
     * of showing one.
     */
    private boolean pageChanged;

    //for thread and message
    private MessageHandler handler31 = null;
    /**
     * Given to the camera client so its messages reach this activity without keeping it alive.
     */
    private WeakActivityHandler uiHandler = null;

    private ShootingInfo currentCamera = null;
    /**
     * FIFO of image ids waiting for data. The head is the id whose camera command is in flight.
     * The list is also the monitor for wait and notifyAll between loader threads and the handlers.
     */
    private final List<Integer> pendingIds = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Transfers held back while images are still loading; the 106 handler dispatches one each time
     * the id queue drains.
     */
    private ConcurrentLinkedQueue<PendingOperation> pendingOps = new ConcurrentLinkedQueue<PendingOperation>();
    /**
     * While true, hideProgressSilently does nothing, so a queued transfer keeps its progress
     * dialog until message 121 clears the flag.
     */
    private boolean uiBusy = false;

    private PointF touchDown = new PointF();

    /**
     * dialogState becomes RAW after command 4107 is sent; message 1001 is handled only while it is
     * RAW.
     */
    private static final int NONE = 0;
    private static final int RAW = 1;
    private int dialogState = NONE;

    /**
     * Monitor held while loadBitmap's UI runnable shows the progress dialog.
     */
    Boolean stateLock = Boolean.FALSE;

    /**
     * Looks up the ValueHolder at the same position in getSelectedCameras and sends it with the
     * direction and kind.
     */
    private void dispatchPageLoad(int position, int direction, int kind) {
        sendCameraCommand(position, (ValueHolder) getSelectedCameras().get(position), direction, kind);
    }

    /**
     * Runs at most one queued operation per call. The null check covers another thread emptying
     * the queue between size() and poll().
     */
    private void runNextPending() {
        if (pendingOps.size() > 0) {
            PendingOperation op = pendingOps.poll();
            if (op != null) {
                dispatchPageLoad(op.position, op.direction, op.kind);
            }
        }
    }

    /**
     * Kind is fixed at 2 by the only constructor.
     */
    static final class PendingOperation {
        int position;
        int direction;
        int kind;

        PendingOperation(int pos, int dir) {
            this.position = pos;
            this.direction = dir;
            this.kind = 2;
        }
    }

    /**
     * Freezes the current orientation, opens common dialog 14 and remembers 14 so onResume opens
     * it again.
     */
    private void lockToLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        launchCommonDialog(14);
        pendingMode = 14;
    }

    /**
     * Same as lockToLandscape but leaves orientation free, and uses request 13.
     */
    private void lockToPortrait() {
        launchCommonDialog(13);
        pendingMode = 13;
    }

    /**
     * If no image is loading, the operation runs at once. Otherwise it stays queued behind the
     * loads, with a progress dialog and uiBusy set, until the 106 handler drains pendingIds in a
     * state other than leaving or switching. The size check is read without holding the pendingIds
     * lock.
     */
    private void enqueueTransfer(int position, int direction) {
        pendingOps.add(new PendingOperation(position, direction));

        if (pendingIds.size() == 0) {
            uiBusy = false;
            runNextPending();
        } else {
            uiBusy = true;
            // The dialog is always shown on the main thread, whatever thread calls this method.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    showTitledProgressDialog(-1, false);
                }
            });
        }
    }

    /**
     * While suppressOrientation is set, every request is dropped, including the lock in
     * lockToLandscape; releaseApp clears the flag and then unlocks.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (!suppressOrientation) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    // Finish activity with scroll position data
    private void finishWithScroll() {
        // Hands the scroll values received at start back to the caller.
        android.content.Intent result = new android.content.Intent();
        result.putExtra("SCROLL_POSITION", scrollPosition);
        result.putExtra("SCROLL_TOP_Y", scrollTopY);
        setResult(RESULT_OK, result);
        finish();
    }

    // Restart activity (for rotation)
    private void restartActivity() {
        // Rotation is handled by opening a fresh instance at the current pager item with the same
        // sphere flags and finishing this one.
        android.content.Intent intent = new android.content.Intent(this, NkLLikeFullScreenActivity.class);
        intent.putExtra("INDEX", pager.getCurrentItem());
        intent.putExtra("IS_SPHERE_LIST", sphereFlags);
        startActivity(intent);
        finish();
    }

    /**
     * This is a handler class. This inherits Handler and have weak reference to the Activity.
     *
     */
    static final class WeakActivityHandler extends Handler {

        /**
         * Weak reference, so a queued message does not keep a finished activity in memory.
         */
        private final WeakReference<Activity> activityRef;

        public WeakActivityHandler(Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped.
            final NkLLikeFullScreenActivity aParent = (NkLLikeFullScreenActivity) activityRef.get();
            if (aParent == null || aParent.isFinishing()) {
                return;
            }
            int what = msg.what;
        }
    }

    @SuppressWarnings("unchecked")
    static final class MessageHandler extends Handler {

        /**
         * Same weak reference and drop rule as WeakActivityHandler; this handler carries the
         * camera replies this screen acts on.
         */
        private final WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            final NkLLikeFullScreenActivity aParent = (NkLLikeFullScreenActivity) activityRef.get();
            if (aParent == null || aParent.isFinishing()) {
                return;
            }

            // Message Type
            int messageType = msg.what;
            // Message 106 carries image data in obj, which belongs to the head of pendingIds.
            if (messageType == 106) {

                // Get RawDataBlock and store it.
                if (aParent.navState != NavigationState.STATE_SWITCHING) {
                    if (aParent.pager != null) {
                        aParent.pager.setVisibility(View.VISIBLE);
                    }
                }

                if (aParent.pager != null && aParent.pager.getOffscreenPageLimit() < 2) {
                    aParent.pager.setOffscreenPageLimit(3);
                }
                // Holding the list's monitor makes the head update atomic with respect to
                // loadBitmap. It is also required for notifyAll, which throws
                // IllegalMonitorStateException without it.
                synchronized (aParent.pendingIds) {
                    if (aParent.pendingIds.size() > 0) {
                        Integer targetId = aParent.pendingIds.get(0);

                        GalleryItem item = aParent.findItemByImageId(targetId);
                        if (item != null) {
                            item.movieInfo = (RawDataBlock) msg.obj;
                        }

                        // The next id is sent before the head is removed. While the queue keeps
                        // two or more entries, loadBitmap sees a size other than 1 after its add
                        // and does not send a second command. Example: with queue [5,6], 6 is sent
                        // here and the queue becomes [6]; a later add makes it [6,7] and sends
                        // nothing.
                        if (aParent.pendingIds.size() > 1) {
                            Integer nextId = aParent.pendingIds.get(1);
                            aParent.startCameraCommand(nextId);
                        }

                        // notifyAll wakes every waiter, and each one rechecks whether its own
                        // index is still queued.
                        aParent.pendingIds.remove(0);
                        aParent.pendingIds.notifyAll();

                        // Queue drained: a deferred leave or rotation happens now; otherwise the
                        // screen returns to active and one held transfer runs.
                        if (aParent.pendingIds.size() == 0) {
                            if (aParent.navState == NavigationState.STATE_LEAVING) {
                                aParent.finishWithScroll();
                            } else if (aParent.navState == NavigationState.STATE_SWITCHING) {
                                aParent.restartActivity();
                            } else {
                                aParent.navState = NavigationState.STATE_ACTIVE;
                                ActionBar actionBar = aParent.getActionBar();
                                if (actionBar != null) {
                                    actionBar.show();
                                    aParent.setForegroundDispatch(true);
                                }
                                aParent.runNextPending();
                            }
                        }
                    }
                }
            } else if (messageType == 121) {
                // Lets progress be hidden again, closes the dialog, and notifies the background
                // service with a null map; a RemoteException is only logged.
                aParent.uiBusy = false;
                aParent.dismissProgressDialog();
                try {
                    aParent.app.backgroundService.notifyCameraUpdated((Map) null);
                } catch (RemoteException e) {
                    ErrorLog.logStackTrace("NkLLikeFullScreen" ,e);
                }
            } else if (messageType == 142) {
                // Message 142 carries a ShootingInfo for the head id and does not remove it from
                // the queue.
                synchronized (aParent.pendingIds) {
                    if (aParent.pendingIds.size() > 0) {
                        int targetId = aParent.pendingIds.get(0);
                        GalleryItem item = aParent.findItemByImageId(targetId);
                        if (item != null) {
                            item.cameraInfo = (ShootingInfo) msg.obj;


                            // When arg1 is 1, the three listed delay values mark the item as
                            // mediaType 3 and clear sphereSelected; any other delay sets
                            // sphereSelected. Both changes happen only if the item is the current
                            // page.
                            if (msg.arg1 == 1) {
                                ShootingInfo tempShootingInfo = (ShootingInfo) msg.obj;
                                if (tempShootingInfo.delay == 12301
                                        || tempShootingInfo.delay == 12299
                                        || tempShootingInfo.delay == -18046) {
                                    item.mediaType = 3;

                                    if (aParent.currentIndex == targetId) {
                                        aParent.sphereSelected = false;
                                    }
                                } else {
                                    if (aParent.currentIndex == targetId) {
                                        aParent.sphereSelected = true;
                                    }
                                }
                            }
                        }

                        //wait for updating camera info
                        final GalleryItem finalItem = item;
                        final Timer timer = new Timer();
                        // Polls every 100 ms, starting at once. The check ticks > 50 cancels on
                        // the 51st run, so polling stops after about 5 s, or as soon as
                        // removeObject returns true.
                        timer.schedule(new TimerTask() {
                            int ticks = 0;

                            @Override
                            public final void run() {
                                ticks++;
                                if (ticks > 50) {
                                    timer.cancel();
                                }
                                // With no matching item the poll uses id 0. removeObject is called
                                // on the Timer's thread, not on the main thread.
                                int itemId = finalItem != null ? finalItem.cameraItemId : 0;
                                if (aParent.removeObject(new ValueHolder(itemId))) {
                                    timer.cancel();
                                }
                            }
                        }, 0L, 100L);
                    }
                }
            } else if (messageType == 1001) {
                // Only a reply to command 4107 is handled; the RAW check keeps unrelated 1001
                // messages from opening a dialog.
                if (aParent.dialogState == RAW) {
                    aParent.dismissProgressDialog();
                    aParent.dialogState = NONE;

                    AlertDialog.Builder builder;
                    DialogInterface.OnClickListener doneListener;
                    // arg1 8193 chooses message M_815 and any other value chooses M_816; both
                    // dialogs are not cancelable and finish the activity when the button is
                    // pressed.
                    if (msg.arg1 == 8193) {
                        builder = new AlertDialog.Builder(aParent).setMessage(R.string.M_815);
                        doneListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                aParent.finish();
                            }
                        };
                    } else {
                      builder = new AlertDialog.Builder(aParent).setMessage(R.string.M_816);
                      doneListener = new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                              aParent.finish();
                          }
                      };
                    }
                    builder.setPositiveButton(R.string.I_4717, doneListener )
                           .setCancelable(false);
                    DialogOrientationLock.showLockedDialog(builder, aParent);
                    aParent.navState = NavigationState.STATE_ACTIVE;
                }
            } else if (messageType == 10012) {
                // Closes the dialog and returns to the camera top screen using the application
                // context.
                aParent.dismissProgressDialog();
                aParent.startCameraTop(aParent.getApplicationContext());
            } else if (messageType == 10001) {
                // RemoteException close progress dialog
                aParent.dismissProgressDialog();
            }
        }
    }

    // Override callbacks

    @Override
    public final void onPermissionDenied() {
        // Drops the remembered dialog so onResume will not open it again.
        super.onPermissionDenied();
        setLandscapeLock(false);
        pendingMode = 0;
    }

    @Override
    public final void onSetupComplete() {
        super.onSetupComplete();
        // currentRequest 13 sends a transfer for the current page; request 16 waits for loads to
        // finish and then sends command 4107.
        switch (currentRequest) {
            case 13:
                if (hasStoragePermission()) {
                    if (NkLLikeFullScreenActivity.this.app.backgroundService != null){
                        List<ValueHolder> selectedIdList = new ArrayList<>();
                        // The selected-camera list is read by pager position, so it must line up
                        // with the pages.
                        selectedIdList.add(getSelectedCameras().get(currentIndex));

                        useSphere = sphereSelected;
                        try {
                            NkLLikeFullScreenActivity.this.app.backgroundService.requestTransfer(selectedIdList, transferMode, useSphere);
                        } catch (RemoteException e) {
                            ErrorLog.logStackTrace("NkLLikeFullScreen" ,e);
                        }
                    }
                } else {
                    // Without storage permission, dialog 28 opens and nothing is sent.
                    launchDialogActivity(28,
                            getApplicationContext().getString(R.string.AM_6134));
                    return;
                }
                break;
            case 16:
                // Polls pendingIds every 500 ms and stops after 61 counted sleeps, about 30.5 s,
                // even if loads are still pending. An interrupted sleep is not counted.
                new AsyncTask<Void, Void, Void>() {
                    ProgressDialog2 progressDialog;

                    @Override
                    protected final Void doInBackground(final Void... params) {
                        int count = 0;
                        while (NkLLikeFullScreenActivity.this.pendingIds.size() > 0) {
                            try {
                                Thread.sleep(500);
                                count++;
                                if (count > 60) break;
                            } catch (InterruptedException ignored) {
                            }
                        }
                        return null;
                    }

                    @Override
                    protected final void onPostExecute(final Void result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // onPostExecute runs on the main thread, as does MessageHandler, so the
                        // 1001 reply cannot be handled before dialogState is set to RAW below.
                        NkLLikeFullScreenActivity.this.navState = NavigationState.STATE_TRANSFERRING;
                        int currentItemId = findItemByImageId(currentIndex).cameraItemId;

                        int[] contentIds = new int[1];
                        contentIds[0] = currentItemId;

                        byte[] deviceToken = new byte[40];

                        showTitledProgressDialog(-1, false);
                        // Sends one content id, the camera item id of the current page, together
                        // with a 40-byte array.
                        cameraClient.sendCommand((short) 4107, contentIds.length, contentIds, deviceToken);
                        NkLLikeFullScreenActivity.this.dialogState = RAW;
                    }

                    @Override
                    protected final void onPreExecute() {
                        progressDialog = new ProgressDialog2(NkLLikeFullScreenActivity.this);
                        progressDialog.show();
                    }
                }.execute();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onBleCommand(final int commandId) {
        if (hasStoragePermission()) {
            if (currentRequest == 14) {
                switch (commandId) {
                    case 0:
                        transferMode = 1;
                        // Orientation requests are ignored from here until releaseApp.
                        suppressOrientation = true;
                        showTitledProgressDialog(-1, false);
                        enqueueTransfer(currentIndex, transferMode);
                        break;
                    case 1:
                        transferMode = 0;
                        int stReturn = 0;
                        if (app.backgroundService != null) {
                            try {
                                stReturn = app.backgroundService.getConnectionState();
                            } catch (RemoteException e) {
                                ErrorLog.logStackTrace("NkLLikeFullScreen" ,e);
                            }
                        }

                        if (4 == stReturn) {
                            suppressOrientation = true;
                            showTitledProgressDialog(-1, false);
                            enqueueTransfer(currentIndex, transferMode);
                        } else if (3 == stReturn) {
                            lockToPortrait();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            launchDialogActivity(28,
                    getApplicationContext().getString(R.string.AM_6134));
        }
    }

    @Override
    public final void hasLocationPermission() {
    }

    @Override
    public final void proceedWithLocation() {
        finishWithScroll();
    }

    @Override
    public final GalleryItem getPageItem(int imageId) {
        // Linear search over all groups for the item whose index matches; returns null when none
        // does.
        for (GalleryGroup group : galleryItems) {
            for (GalleryItem item : group.images) {
                if (item.index == imageId) {
                    return item;
                }
            }
        }
        return null;
    }

    public final GalleryItem findItemByImageId(int imageId) {
        // Same search as getPageItem, used inside this class for the current page and for queued
        // ids.
        for (GalleryGroup group : galleryItems) {
            for (GalleryItem item : group.images) {
                if (item.index == imageId) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public final void onPageChanged(int position) {
    }

    @Override
    public final Boolean is360Page(int position) {
        // Throws when position is beyond the flags received in the intent.
        return sphereFlags.get(position);
    }

    @Override
    public final Bitmap loadBitmap(GalleryItem item) {
        // The show or hide is posted to the main thread because this method runs on a loader
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (pageChanged) {
                    hideProgressSilently();
                } else {
                    synchronized (stateLock) {
                        showProgressDialog();
                    }
                }
            }
        });
        Integer index = item.index;
        // The add and the size check happen under the same lock the 106 handler uses, so exactly
        // one side sends each command.
        synchronized (pendingIds) {
            pendingIds.add(index);
            // A pending leave or rotation is not overwritten, so the drained queue still carries
            // it out.
            if (navState != NavigationState.STATE_LOADING && navState != NavigationState.STATE_LEAVING
                    && navState != NavigationState.STATE_SWITCHING) {
                navState = NavigationState.STATE_LOADING;
            }
            // Only the id that starts an empty queue is sent here; the 106 handler sends the rest.
            if (pendingIds.size() == 1) {
                startCameraCommand(pendingIds.get(0));
            }
        }
        // Must run off the main thread. It blocks on pendingIds until the 106 message or onStop
        // removes the index it just added. Both handlers are created on the
        // main thread and run on its looper, so waiting there would stall the very reply that
        // wakes it.
        try {
            synchronized (pendingIds) {
                // The loop tolerates spurious wakeups and notifyAll calls meant for other ids. If
                // the same index was queued twice, it waits until both copies are gone.
                while (pendingIds.contains(index)) {
                    pendingIds.wait();
                }
            }
        } catch (InterruptedException e) {
            ErrorLog.logStackTrace("NkLLikeFullScreen" ,e);
        }
        Bitmap bmp = null;
        // Data is null when onStop cleared the queue before any reply, so the page gets no bitmap.
        if (item.movieInfo != null && item.movieInfo.data != null) {
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(item.movieInfo.data, 0, item.movieInfo.data.length, options1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize =  1;
            // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;

            // Halve the resolution until the image fits in memory
            boolean retry;
            // Each OutOfMemoryError doubles inSampleSize. Example: a 4000x3000 image takes 24 MB
            // at size 1; after one failure it decodes at 2000x1500, which is 6 MB.
            do {
                try {
                    bmp = BitmapFactory.decodeByteArray(item.movieInfo.data, 0, item.movieInfo.data.length, options);
                    retry = false;
                } catch (OutOfMemoryError oom) {
                    options.inSampleSize *= 2;
                    Log.getStackTraceString(oom);
                    retry = true;
                }
            } while (retry);
        }
        // A null bitmap marks the item so the transfer menu item is disabled for it.
        item.notSelectable = bmp == null;
        return bmp;
    }

    // Menu and options

    public final void postNfcTagEvent() {
        // Called after each page settles; refreshes the title and the transfer menu item for the
        // new current page.
        hideProgressSilently();
        GalleryItem item = findItemByImageId(currentIndex);
        if (item != null) {
            String title = item.cameraInfo != null ? item.cameraInfo.label : null;
            setTitle(title);
            if (transferMenuItem != null) {
                boolean disabled = item.notSelectable;
                transferMenuItem.setEnabled(!disabled);
            }
        } else {
            setTitle(null);
            transferMenuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_camera_fullscreen, menu);
        // Kept so postNfcTagEvent can enable or disable transfer when the page changes.
        transferMenuItem = menu.findItem(R.id.menu_camera_fullscreen_transfer);
        GalleryItem item = findItemByImageId(currentIndex);
        if (item != null && item.notSelectable) {
            transferMenuItem.setEnabled(false);
        }
        updateMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // While loading, leaving is deferred: LEAVING makes the 106 handler finish once the
            // queue drains.
            if (navState == NavigationState.STATE_ACTIVE) {
                finishWithScroll();
            } else {
                navState = NavigationState.STATE_LEAVING;
            }
            return true;
        case R.id.gs_info_btn:
            try {
                // A NullPointerException from the info toggle is logged instead of crashing the
                // screen.
                toggleInfo();
                updateInfoIcon(item);
            } catch (NullPointerException e) {
                ErrorLog.logStackTrace("NkLLikeFullScreen" ,e);
            }
            return true;
        case R.id.menu_camera_fullscreen_transfer:
            long transferSize = 0;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Usable space is in whole MB by integer division, and an unmounted or read-only card leaves it
                // at 0. Example: 99.9 MB truncates to 99 and is refused by the 100 MB check below.
                transferSize = Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
            }

            // Check storage availability
            if (transferSize < 100) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.I_5010)
                        .setPositiveButton(R.string.IDS_COMMON_OK, null);
                DialogOrientationLock.showLockedDialog(builder, this);
                return true;
            }
            // The index is refreshed from the pager because the scroll listener updates it only
            // when scrolling stops.
            currentIndex = pager.getCurrentItem();
            GalleryItem galleryItem = findItemByImageId(currentIndex);
            // Items with mediaType 1 open the landscape dialog 14; all others open dialog 13.
            if (galleryItem.mediaType == 1) {
                lockToLandscape();
            } else {
                lockToPortrait();
            }
            return true;
        case R.id.menu_camera_fullscreen_delete:
            currentIndex = pager.getCurrentItem();
            String message = getResources().getString(R.string.M_672, 1);
            // The orientation lock is set before dialog 16 opens, and 16 is remembered in
            // pendingMode.
            setLandscapeLock(true);
            launchDialogActivity(16, message);
            pendingMode = 16;
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    // Activity lifecycle

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        returnToHome = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        // Get intent data
        android.content.Intent intent = getIntent();

        // create the Handler reference.
        handler31 = new MessageHandler(this);
        setHandler(handler31);

        // Without an INDEX extra, currentIndex keeps its default of 0.
        int startIndex = intent.getIntExtra("INDEX", -1);
        // Load start index
        if (startIndex != -1) {
            currentIndex = startIndex;
        }

        // Check if the Object is List or not.
        ArrayList<Boolean> localSphereFlags = new ArrayList<>();
        // A missing or non-list extra and any non-Boolean entries are skipped, so sphereFlags can
        // be shorter than the number of pages.
        Object objects = intent.getSerializableExtra("IS_SPHERE_LIST");
        if (objects instanceof List) {
            ArrayList<?> list = (ArrayList<?>) intent.getSerializableExtra("IS_SPHERE_LIST");

            for (Object object : list) {
                if (object instanceof Boolean) {
                    localSphereFlags.add((Boolean) object);
                }
            }
        }
        sphereFlags = localSphereFlags;

        // Get scroll position from intent
        scrollPosition = intent.getIntExtra("SCROLL_POSITION", 0);
        scrollTopY = intent.getIntExtra("SCROLL_TOP_Y", 0);

        // Setup adapter and ViewPager
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        adapter = new GalleryPagerAdapter(fm, galleryItems);

        if (galleryItems != null) {
            // Counts under the list's monitor; an empty or null list leaves totalCount unchanged.
            synchronized (galleryItems) {
                if (galleryItems.size() != 0) {
                    for (GalleryGroup GalleryGroup : galleryItems) {
                        totalCount += GalleryGroup.images.size();
                    }
                }
            }
        }

        pager = (ViewPager) findViewById(R.id.fullscreen_pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex, false);
        pager.setOffscreenPageLimit(2);
        adapter.setPager(pager);
        setTitle(currentCamera != null ? currentCamera.label : null);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state after a swipe ends, and 2 is its settling
                // state.
                switch (state) {
                    case 0:
                        // Resets the zoom of the page left behind, records the new position, and
                        // refreshes icons, title and menu.
                        pageChanged = true;
                        GalleryPagerAdapter adpt = adapter;
                        if (adpt.previousFragment != null) {
                            adpt.previousFragment.resetScale();
                        }
                        currentIndex = pager.getCurrentItem();
                        ImagePageFragment frag = (ImagePageFragment) adapter.getFragmentAt(pager, pager.getCurrentItem());
                        // Icons are refreshed only when the fragment is attached and both icon
                        // views exist.
                        if (frag.getActivity() != null && frag.videoIcon != null && frag.icon360 != null) {
                            GalleryItem item = ((ImagePageFragment.PageHost) frag.getActivity()).getPageItem(frag.pageIndex);
                            frag.updateIcons(item);
                        }
                        postNfcTagEvent();
                        break;
                    case 2:
                        final ImagePageFragment thatPage = (ImagePageFragment) adapter.getFragmentAt(pager, pager.getCurrentItem());
                        ActionBar bar = getActionBar();
                        // While settling with the action bar hidden, the current page is asked to
                        // toggle it.
                        if (thatPage != null && bar != null && !bar.isShowing()) {
                            thatPage.toggleActionBar();
                        }
                        break;
                    default:
                        break;
                }
                syncInfoWithActionBar();
            }
        });

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                final int action = e.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        // A move is consumed, so the pager does not scroll, until the horizontal
                        // drag exceeds 70% of the window width or 800 px in either direction.
                        // Example: on a 1080 px window the limit is 756 px, so a 780 px drag
                        // passes; on a 1440 px window 800 px is reached first. swipeLocked blocks
                        // every move.
                        int screenWidth = getWindow().getDecorView().getWidth();

                        // Moves shorter than the swipe threshold are consumed here
                        if (!(e.getX() - touchDown.x > screenWidth * 0.7)
                                && !(e.getX() - touchDown.x > 800)
                                && !(e.getX() - touchDown.x < -screenWidth * 0.7)
                                && !(e.getX() - touchDown.x < -800)) {
                            return true;
                        }
                        if (FullScreenActivity.swipeLocked) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Records the start point that the move check measures from.
                        touchDown.set(e.getX(), e.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }
                return false;
            }
        });


        cameraClient = CameraController.getInstance();

        // create the Handler reference.
        uiHandler = new WeakActivityHandler(this);
        // Routes the camera client's messages to this activity through a weak reference.
        cameraClient.clientHandler = uiHandler;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts active with an empty id queue, so the next loadBitmap call sends a fresh command.
        navState = NavigationState.STATE_ACTIVE;
        synchronized (pendingIds) {
            while (pendingIds.size() > 0) {
                pendingIds.remove(0);
            }
        }
        setKeepScreenOn(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Wake up every loader thread still waiting for image data
        new Thread() {
            @Override
            public void run() {
                synchronized (pendingIds) {
                    pendingIds.clear();
                    pendingIds.notifyAll();
                }
            }
        }.start();

        FullScreenActivity.stopState = 0;
        setKeepScreenOn(false);
        // Unless a rotation restart is pending, stopping while isForeground is false clears the
        // camera cache, sets result 10001 and finishes.
        if (navState != NavigationState.STATE_SWITCHING) {
            if (!isForeground) {
                clearCameraCache();
                setResult(10001, new android.content.Intent());
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When isForeground is true the static pendingMode survives, so a later instance's
        // onResume reopens the dialog.
        if (!isForeground) {
            pendingMode = 0;
        }
    }

    @Override
    public void onConfigurationChanged(final android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (pager != null) {
            // Pager and action bar stay hidden until the restart happens or the 106 handler shows
            // the pager again.
            pager.setVisibility(View.INVISIBLE);
        }

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
            setForegroundDispatch(false);
        }
        // While active, the restart happens now; otherwise SWITCHING defers it to the 106 handler
        // and stops onStop from finishing.
        if (navState == NavigationState.STATE_ACTIVE) {
            restartActivity();
        } else {
            navState = NavigationState.STATE_SWITCHING;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Without a saved PAGE_NUM, getInt returns 0.
        currentIndex = savedInstanceState.getInt("PAGE_NUM");
    }

    @Override
    public void onResume() {
        super.onResume();
        activityResumed = true;
        // The title comes from the current item's camera info when it is already loaded.
        GalleryItem item = findItemByImageId(currentIndex);
        if (item != null && item.cameraInfo != null) {
            setTitle(item.cameraInfo.label);
        }
        // pendingMode stays set after being replayed, so every resume reopens the dialog until
        // onPermissionDenied or onDestroy clears it.
        switch (pendingMode) {
            case 13:
                lockToPortrait();
                break;
            case 14:
                lockToLandscape();
                break;
            default:
                break;
        }
    }

    @Override
    public final void releaseApp() {
        super.releaseApp();
        if (suppressOrientation) {
            // After 10 ms, orientation requests are accepted again and the lock set during the
            // transfer is released.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    suppressOrientation = false;
                    NkLLikeFullScreenActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }, 10);
        }
    }

    @Override
    public final void hideProgressSilently() {
        // Ignored while uiBusy, so page loads cannot close the dialog of a queued transfer.
        if (!uiBusy) {
            super.hideProgressSilently();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: leave at once only when active; otherwise mark LEAVING and
        // let the 106 handler finish.
        if (navState == NavigationState.STATE_ACTIVE) {
            Intent result = new Intent();
            result.putExtra("SCROLL_POSITION", scrollPosition);
            result.putExtra("SCROLL_TOP_Y", scrollTopY);
            setResult(RESULT_OK, result);
            super.onBackPressed();
        } else {
            navState = NavigationState.STATE_LEAVING;
        }
    }
}
