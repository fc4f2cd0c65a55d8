/*
 * Shows gallery media full screen in a swipeable ViewPager, one page per GalleryItem, and lets the
 * user share, delete, edit or inspect the current item. getPageItem maps each page position to an
 * item, first through displayIndexes when it is set and then by matching the item's index inside
 * the shared galleryItems groups, which are locked while searched or renumbered. loadBitmap
 * decodes photos at a sample size fitted to the display and turns videos into cached thumbnails
 * 480 pixels wide. A delete runs through a confirmation dialog with request 16, then
 * onSetupComplete, then onPageChanged, whose background task calls deleteItem. onResume puts newly
 * transferred files in front as a new first group.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.ImageViewerActivity;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class FullScreenActivity extends ImageViewerActivity {
    /**
     * Where the current gesture started, set on ACTION_DOWN and used on each ACTION_MOVE to
     * measure how far the finger has travelled sideways.
     */
    private PointF touchOrigin = new PointF();
    /**
     * Kept from onCreateOptionsMenu so completeRequest can enable or disable the edit button
     * later. It stays null until the menu has been built.
     */
    private MenuItem editMenuItem;
    private double x1 = 0.0;
    private double y1 = 0.0;
    /**
     * Makes sure the failed-load warning appears at most once per activity instance, however many
     * scroll events report the failed page.
     */
    private boolean dialogShown3 = false;

    /**
     * When true, swipes past the threshold in the pager's touch listener are consumed, so the
     * ViewPager cannot change pages.
     */
    public static boolean swipeLocked;

    /**
     * Stays 0 until loadBitmap probes a video wider than 2048 pixels. It then becomes 1 if no
     * frame could be taken from that video and 2 if one could, and it is not probed again after
     * that.
     */
    static int videoSizeMode;

    /**
     * Returns the frame at time 0 of the video at the given path, or null if the file does not
     * exist or the retriever fails or runs out of memory. The retriever is released on every path
     * that gets past the existence check.
     */
    public static Bitmap forwardToService(final String str) {
        File file = new File(str);
        if (!file.exists()) {
            return null;
        }
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(str);
            frame = retriever.getFrameAtTime(0L);
        } catch (OutOfMemoryError | RuntimeException e) {
            Log.getStackTraceString(e);
        }
        try {
            retriever.release();
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
        return frame;
    }
    /**
     * Reset to 0 in onStop.
     */
    public static int stopState;

    /**
     * When not null, maps a page position to an item index, so the pager can show a subset of the
     * items or a different order.
     */
    static ArrayList<Integer> displayIndexes;

    public static int postNfcTagEvent() {
        return videoSizeMode;
    }

    /**
     * Sets the window title to the current page's file name. It returns whether an item was found,
     * and the result is passed on to decide whether the edit button is enabled.
     */
    private boolean updateTitle() {
        boolean titleSet = false;
        if (getPageItem(pager.getCurrentItem()) != null) {
            setTitle(getPageItem(pager.getCurrentItem()).fileName);
            titleSet = true;
        }
        return titleSet;
    }

    /**
     * Builds the bitmap for one page. Type 1 items are decoded from the file and type 3 items
     * become a video thumbnail. Any other type, and a photo whose file can't be read, gives null.
     */
    @Override
    public final Bitmap loadBitmap(GalleryItem item) {
        Bitmap bitmap = null;
        if (item.mediaType == 1) {
            try {
                File file = new File(item.folderPath + "/" + item.fileName);
                InputStream stream = new FileInputStream(file);
                // Read only the image bounds to choose a sample size for the display
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, bounds);
                stream.close();
                // Ratios above 1 mean the image is larger than the screen on that axis.
                float widthRatio = (float) bounds.outWidth / getDisplaySize().x;
                float heightRatio = (float) bounds.outHeight / getDisplaySize().y;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Below twice the screen size on both axes the image is decoded at full
                // resolution, and it is only shrunk if memory runs out.
                if (!(widthRatio >= 2.0F) && !(heightRatio >= 2.0F)) {
                    options.inSampleSize = 1;
                    // Halve the resolution again whenever memory runs out
                    while (true) {
                        try {
                            stream = new FileInputStream(file);
                            bitmap = BitmapFactory.decodeStream(stream, null, options);
                            break;
                        } catch (OutOfMemoryError e) {
                            options.inSampleSize *= 2;
                            Log.getStackTraceString(e);
                        } finally {
                            stream.close();
                        }
                    }
                } else {
                    // Picks the largest power of two that does not exceed the bigger ratio. For an
                    // 8000x6000 image on a 1080x1920 display the ratios are 7.41 and 3.13, so
                    // maxRatio is 7 and the loop stops at sample size 4, because 8 would be too
                    // large.
                    int maxRatio = (int) Math.floor(widthRatio < heightRatio ? heightRatio : widthRatio);
                    for (int sampleSize = 2; sampleSize <= maxRatio; sampleSize *= 2) {
                        options.inSampleSize = sampleSize;
                    }
                    // inJustDecodeBounds is already false on this fresh Options object, so this
                    // step only makes clear that the decode reads real pixels.
                    options.inJustDecodeBounds = false;
                    // Halve the resolution again whenever decoding fails
                    while (true) {
                        try {
                            stream = new FileInputStream(file);
                            bitmap = BitmapFactory.decodeStream(stream, null, options);
                            break;
                        } catch (OutOfMemoryError | RuntimeException e) {
                            // Each failure halves both dimensions again, so a decode that keeps
                            // failing ends up with a very small image.
                            options.inSampleSize *= 2;
                            Log.getStackTraceString(e);
                        } finally {
                            stream.close();
                        }
                    }
                }
            } catch (NullPointerException | IOException e) {
                ErrorLog.logStackTrace("FullScreenActivity", e);
            }
        } else if (item.mediaType == 3) {
            String path = item.folderPath + "/" + item.fileName;
            // thumbData is shared with GalleryActivity and keyed by full path, so a video seen
            // there or on an earlier page skips frame extraction. The width probe below only runs
            // on this first, uncached load.
            if (!GalleryActivity.thumbData.containsKey(path)) {
                bitmap = forwardToService(path);
                if (bitmap != null) {
                    // Keeps the frame's aspect ratio at a width of 480. A 1920x1080 frame gives
                    // 480 / 1.777…, which is a height of 270.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 480,
                            (int) (480.0 / ((double) bitmap.getWidth() / bitmap.getHeight())));
                    GalleryActivity.thumbData.put(path, thumbnail);
                    // The page gets a bitmap built from the cached thumbnail rather than the cache
                    // entry itself.
                    bitmap = Bitmap.createBitmap(thumbnail);
                }
                if (videoSizeMode == 0) {
                    // Starts at 1 so that a failed probe leaves the width under the 2048 limit and
                    // videoSizeMode unchanged.
                    int videoWidth = 1;
                    MediaPlayer player = null;
                    try {
                        player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        videoWidth = player.getVideoWidth();
                    } catch (Exception e) {
                        // the width stays unknown
                    } finally {
                        if (player != null) {
                            player.release();
                        }
                    }
                    // Only videos wider than 2048 pixels set a mode. Whether a frame was extracted
                    // above chooses between 1 and 2.
                    if (videoWidth > 2048) {
                        if (bitmap == null) {
                            videoSizeMode = 1;
                        } else {
                            videoSizeMode = 2;
                        }
                    }
                }
            } else {
                bitmap = Bitmap.createBitmap(GalleryActivity.thumbData.get(path));
            }
        }
        return bitmap;
    }

    /**
     * Despite its name, this deletes the item at the given position. deleteItem runs off the UI
     * thread while a loading dialog is shown. Once it finishes, the dialog is hidden, a warning is
     * shown if nothing was deleted, and the adapter is told the data changed.
     */
    @Override
    public final void onPageChanged(final int position) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objArr) {
                return deleteItem(position);
            }

            @Override
            public void onPostExecute(Object result) {
                Boolean bool = (Boolean) result;
                // The task can finish after the activity is gone, and dialogs or adapter updates
                // on a destroyed activity must be skipped.
                if(!isDestroyed()) {
                    hideLoadingDialog();
                    if(!bool) {
                        GalleryDialogs.showWarningDialog(FullScreenActivity.this, GalleryDialogs.createReturnToGalleryListener(FullScreenActivity.this));
                    }
                    FullScreenActivity.super.adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onPreExecute() {
                FullScreenActivity.super.showLoadingDialog();
            }
        }.execute();
    }

    /**
     * 16 is the request code the delete menu item passes to launchDialogActivity, so this is where
     * a confirmed delete of the current page starts.
     */
    @Override
    public final void onSetupComplete() {
        switch (super.currentRequest) {
            case 16:
                onPageChanged(super.pager.getCurrentItem());
                break;
        }
    }

    /**
     * Returns null when the position is outside displayIndexes, or when no item carries the
     * resulting index. The search is linear over every group, taken under the galleryItems lock so
     * it cannot see an item list halfway through renumbering.
     */
    @Override
    public final GalleryItem getPageItem(int position) {
        if (displayIndexes != null) {
            if (position < 0 || displayIndexes.size() <= position) {
                return null;
            }
            position = displayIndexes.get(position);
        }
        synchronized (galleryItems) {
            for (final GalleryGroup galleryGroup : galleryItems) {
                for (final GalleryItem pageItem : galleryGroup.images) {
                    if (pageItem.index == position) {
                        return pageItem;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Turns the edit button on only when the caller reports a usable current item. Before the menu
     * exists this does nothing, and onCreateOptionsMenu then sets the state itself.
     */
    public final void completeRequest(boolean status) {
        if (this.editMenuItem != null) {
            this.editMenuItem.setEnabled(status);
        }
    }

    @Override
    public final void onPermissionDenied() {
        super.onPermissionDenied();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the pager over the shared galleryItems, opens it at the requested page and installs
     * the listeners that handle page changes and the swipe threshold. A NullPointerException
     * anywhere in this setup is logged, and the rest of the setup is skipped.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        try {
            final Intent intent = getIntent();
            // -1 marks a missing extra, and in that case pageIndex keeps its inherited value.
            if (intent.getIntExtra("INDEX", -1) != -1) {
                super.pageIndex = intent.getIntExtra("INDEX", -1);
                // Removed once read, so later reads of the same intent no longer see it.
                intent.removeExtra("INDEX");
            }
            super.adapter = new GalleryPagerAdapter(this.getSupportFragmentManager(), galleryItems);
            super.pager = (ViewPager) super.findViewById(R.id.fullscreen_pager);
            super.pager.setAdapter(super.adapter);
            super.pager.setCurrentItem(super.pageIndex, false);
            // Keeps one page on each side of the current one alive, so neighbours are ready to
            // show when the user swipes.
            super.pager.setOffscreenPageLimit(1);
            super.adapter.setPager(super.pager);
            completeRequest(updateTitle());
            super.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public final void onPageScrollStateChanged(final int n) {
                    // States are the ViewPager constants: 0 idle, 1 dragging, 2 settling.
                    switch (n) {
                        case 0: {
                            ImagePageFragment imagePageFragment;
                            imagePageFragment = (ImagePageFragment) adapter.getFragmentAt(pager, pager.getCurrentItem());
                            // When the page the user landed on failed to load, the warning is
                            // shown once and the method returns early. That skips the title update
                            // and syncInfoWithActionBar for this event.
                            if (imagePageFragment != null && imagePageFragment.imageLoadFailed && !dialogShown3) {
                                GalleryDialogs.showWarningDialog(FullScreenActivity.this, GalleryDialogs.createReturnToGalleryListener(FullScreenActivity.this));
                                dialogShown3 = true;
                                return;
                            }
                            if (adapter.previousFragment != null) {
                                // Restores the zoom of the page the user left, so it opens
                                // unzoomed when they come back.
                                adapter.previousFragment.resetScale();
                            }
                            pageIndex = pager.getCurrentItem();
                            completeRequest(updateTitle());
                            break;
                        }
                        case 1: {
                            // Nothing to do.
                            break;
                        }
                        case 2: {
                            // Editing is disabled while the pager is still moving. The idle state
                            // turns it back on for the new page.
                            completeRequest(false);
                            ImagePageFragment imagePageFragment = (ImagePageFragment) adapter.getFragmentAt(pager, pager.getCurrentItem());
                            if (imagePageFragment != null && imagePageFragment.imageLoadFailed && !dialogShown3) {
                                GalleryDialogs.showWarningDialog(FullScreenActivity.this, GalleryDialogs.createReturnToGalleryListener(FullScreenActivity.this));
                                dialogShown3 = true;
                            } else {
                                final ActionBar actionBar = getActionBar();
                                // Brings a hidden action bar back while the pager settles on a
                                // page.
                                if (imagePageFragment != null && actionBar != null && !actionBar.isShowing()) {
                                    imagePageFragment.toggleActionBar();
                                }
                            }
                            break;
                        }
                    }
                    syncInfoWithActionBar();
                }
            });

            super.pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Masking with 0xFF removes the pointer index bits, giving the same value as
                    // getActionMasked.
                    final int action = motionEvent.getAction() & 0xFF;
                    switch (action) {
                        case (MotionEvent.ACTION_DOWN): {
                            // Record the event position
                            touchOrigin.set(motionEvent.getX(), motionEvent.getY());
                            // Returning false lets the ViewPager see the down event too, which it
                            // needs before it can start a drag.
                            return false;
                        }
                        case (MotionEvent.ACTION_MOVE): {
                            final int n = FullScreenActivity.this.getWindow().getDecorView().getWidth();
                            // The threshold is whichever is smaller of 70% of the window width or
                            // 800 pixels, because either condition is enough. On a 1080-pixel-wide
                            // window, 70% is 756, so a 756-pixel drag already passes.
                            if (motionEvent.getX() - touchOrigin.x > n * 0.7 || motionEvent.getX() - touchOrigin.x > 800) {
                                // The user has swiped to the right past the threshold
                                if (FullScreenActivity.this.swipeLocked) {
                                    // If swipe is locked, return true to consume
                                    // the event
                                    return true;
                                } else {
                                    // If swipe is not locked, event is processed
                                    // by the viewpager
                                    return false;
                                }
                            }
                            // The user has swiped to the left past the threshold
                            if (motionEvent.getX() - touchOrigin.x < -n * 0.7 || motionEvent.getX() - touchOrigin.x < -800) {
                                if (FullScreenActivity.this.swipeLocked) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            // Otherwise, consume the event
                            return true;
                        }
                        case (MotionEvent.ACTION_POINTER_UP):
                        case (MotionEvent.ACTION_UP): {
                            // Up actions are passed on to the viewpager
                            return false;
                        }
                    }
                    return false;
                }
            });

        } catch (NullPointerException e) {
            ErrorLog.logStackTrace("FullScreenActivity", e);
        }
    }

    /**
     * Keeps the edit item for completeRequest and enables it only when the current page resolves
     * to an item. The remaining menu state is left to the inherited updateMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = super.getMenuInflater();
        menuInflater.inflate(R.menu.menu_fullscreen, menu);
        editMenuItem = menu.findItem(R.id.gs_edit_btn);
        editMenuItem.setEnabled(updateTitle());
        updateMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.gs_edit_btn: {
                // Video items, mediaType 3, open the edit menu. Everything else opens the trim
                // menu.
                if(getPageItem(pager.getCurrentItem()) != null && getPageItem(pager.getCurrentItem()).mediaType == 3) {
                    try {
                        final GalleryItem item = getPageItem(pager.getCurrentItem());
                        // getInstance returns a fragment that may already be showing, and the
                        // isAdded check stops a second tap from showing it twice.
                        final EditMenuFragment fragment = EditMenuFragment.getInstance();
                        if (fragment.isAdded()) return true;

                        final Bundle args = new Bundle();
                        args.putString("extra_media_name", item.fileName);
                        args.putString("extra_media_path", item.folderPath + "/" + item.fileName);
                        // The spherical flag is taken from the page fragment now shown, with mode
                        // 1 counting as spherical. Trimming is offered only if MediaFileUtil finds
                        // a video track in the file.
                        args.putBoolean("extra_spherical_flg", adapter.currentFragment.mode == 1);
                        args.putBoolean("extra_trimming_flg", MediaFileUtil.checkVideoTrack(item.folderPath + "/" + item.fileName));

                        fragment.setArguments(args);
                        fragment.show(getSupportFragmentManager(), "gs3_3m");
                    } catch (final Exception e) {
                        ErrorLog.logStackTrace("FullScreenActivity", e);
                    }
                }else {
                    try {
                        final GalleryItem item = getPageItem(pager.getCurrentItem());
                        final TrimMenuFragment fragment = TrimMenuFragment.getInstance();
                        if (fragment.isAdded()) return true;

                        final Bundle args = new Bundle();
                        args.putString("extra_media_name", item.fileName);
                        args.putString("extra_media_path", item.folderPath + "/" + item.fileName);
                        // Here mode 0 is passed as the 360 flag, with a fixed start angle of 90 on
                        // x and 0 on y.
                        args.putBoolean("extra_is_360", adapter.currentFragment.mode == 0);
                        args.putDouble("extra_angle_x", 90d);
                        args.putDouble("extra_angle_y", 0d);

                        fragment.setArguments(args);
                        fragment.show(getSupportFragmentManager(), "gs3_3s");
                    } catch (final Exception e) {
                        ErrorLog.logStackTrace("FullScreenActivity", e);
                    }
                }
                return true;
            }
            case R.id.gs_info_btn: {
                try {
                    super.toggleInfo();
                    updateInfoIcon(menuItem);
                } catch (NullPointerException e) {
                    ErrorLog.logStackTrace("FullScreenActivity", e);
                }
                return true;
            }
            case R.id.menu_fullscreen_delete: {
                String messageText;
                // The message is loaded with a count of 1, since this screen deletes one item at a
                // time. A missing item shows the return-to-gallery warning and falls through to
                // the inherited handler.
                if(getPageItem(super.pager.getCurrentItem()) != null) messageText = super.getResources().getString(R.string.M_672, 1);
                else {
                    GalleryDialogs.showWarningDialog(this, GalleryDialogs.createReturnToGalleryListener(this));
                    break;
                }
                // Request 16 comes back through onSetupComplete, which starts the actual delete.
                launchDialogActivity(16, messageText);
                return true;
            }
            case R.id.menu_fullscreen_share: {
                GalleryItem item = getPageItem(pager.getCurrentItem());
                // Sharing needs a MediaStore content URI rather than a file path. The file's path
                // is matched against the DATA column of the video or image table, and NKL_ORI_MOVE
                // chooses the video table.
                File file = new File(item.folderPath + "/" + item.fileName);
                if (file.exists()) {
                    ContentResolver resolver = getContentResolver();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    Uri uri = null;
                    if (item.loadState == TransferSettings.ImageSize.NKL_ORI_MOVE) {
                        sendIntent.setType("video/*");

                        final Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Video.Media._ID },
                                MediaStore.Video.Media.DATA + " LIKE ?",
                                new String[] { Uri.fromFile(file).getPath() }, null);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
                            }
                            cursor.close();
                        }
                    } else {
                        sendIntent.setType("image/*");
                        final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + " LIKE ?",
                                new String[] { Uri.fromFile(file).getPath() }, null);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
                            }
                            cursor.close();
                        }
                    }

                    if (uri != null) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        final Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.IDS_ALERT_LAUNCH_APP));
                        // The chooser is only started if some app can take ACTION_SEND for this
                        // type. Either way the item counts as handled once a URI was found.
                        if (sendIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(shareIntent);
                        }
                        return true;
                    }
                }
                // Reached when the file is missing or no MediaStore row matched its path. The user
                // gets dialog request 12 instead of a share sheet.
                launchDialogActivity(12, getString(R.string.M_849));
                return true;
            }
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog the base class shows, so it does not outlive the paused
        // screen.
        this.dismissProgressDialog();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restores the saved page number. The title is taken from the pager's current page, which
        // therefore needs an item at that point.
        pageIndex = bundle.getInt("PAGE_NUM");

        setTitle(getPageItem(pager.getCurrentItem()).fileName);
    }

    /**
     * Clears the disconnect-dialog flag on each resume. In gallery mode 1, files waiting in
     * transferSettings are put in front as a new first group.
     */
    public void onResume() {
        super.onResume();
        super.showDisconnectDialog = false;
        if (this.getIntPref("act_key_gallery_mode") == 1) {
            // Locks are taken as transferSettings first, then galleryItems. Code that holds both
            // should use the same order.
            synchronized (super.transferSettings) {
                if (super.transferSettings.size() > 0) {
                    synchronized (super.galleryItems) {
                        final ArrayList<GalleryItem> list = new ArrayList<GalleryItem>();
                        for (final TransferSettings transferSettings : super.transferSettings) {
                            final String lastFileName = transferSettings.lastFileName;
                            final int fileKind = this.getFileKind(lastFileName);
                            final String appDirectory = TransferSettings.appDirectory;
                            // New items get indexes 0 to n-1 in transferSettings order.
                            final GalleryItem galleryItem = new GalleryItem(lastFileName, appDirectory, list.size(), fileKind);
                            galleryItem.loadState = transferSettings.imageSize;
                            list.add(galleryItem);
                        }

                        for (GalleryGroup group : super.galleryItems) {
                            if (group != null) {
                                for (final GalleryItem galleryItem2 : group.images) {
                                    if (galleryItem2 != null) {
                                        // Existing items move back by the number of new items, so
                                        // indexes stay unique and contiguous. With 3 new files,
                                        // index 5 becomes 8.
                                        galleryItem2.index += list.size();
                                    }
                                }
                                group.position += 1;
                            }
                        }

                        // Inserted at position 0 after the old groups' positions were raised by
                        // one, so the group positions still match the list order.
                        super.galleryItems.add(0, new GalleryGroup(0, list));
                        super.adapter.notifyDataSetChanged();
                        // Moves the pager by the same count so the item the user was viewing stays
                        // on screen. With 3 new files, page 5 becomes page 8.
                        super.pager.setCurrentItem(super.pager.getCurrentItem() + list.size(), false);
                    }
                    // Emptied while its lock is still held, so the same transfers are never added
                    // twice.
                    super.transferSettings.clear();
                }
            }
        }

        super.pager.invalidate();
    }

    /**
     * Runs on the AsyncTask worker thread. It removes the file, and for photos its MediaStore row
     * and its ImageFileManager record as well, then renumbers the remaining items. It returns
     * false when nothing was reported deleted.
     */
    private boolean deleteItem(int position) {
        try {
            GalleryItem item = getPageItem(position);

            File file;
            Cursor cursor;
            boolean deleted = false;
            // For photos, success means a MediaStore row was removed, and the file itself is
            // deleted whether or not a row matched. For NKL_ORI_MOVE items, success is simply the
            // result of deleting the file.
            if (item.loadState != TransferSettings.ImageSize.NKL_ORI_MOVE) {
                file = new File(item.folderPath, item.fileName);
                ContentResolver resolver = getContentResolver();
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Images.Media.DATA + " = ?",
                        new String[]{item.folderPath + "/" + item.fileName},
                        null);

                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    Uri uri = ContentUris.appendId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), id).build();

                    int retCount = resolver.delete(uri, null, null);
                    deleted = retCount > 0;
                }
                file.delete();
                cursor.close();
                // The file's record goes too, as the gallery's delete does.
                final ImageFileManager files = new ImageFileManager();
                files.initialize(getApplicationContext());
                files.deleteImageData(item.folderPath, item.fileName);
            } else {
                deleted = new File(item.folderPath + "/" + item.fileName).delete();
            }

            if (deleted) {
                int newIndex;
                synchronized (galleryItems) {
                    // Renumbers every item left, in group order and starting at 0, so page
                    // positions stay contiguous. When the loop ends, newIndex is the number of
                    // items remaining.
                    newIndex = 0;
                    for (GalleryGroup galleryGroup : galleryItems) {
                        Iterator<GalleryItem> it = galleryGroup.images.iterator();
                        while (it.hasNext()) {
                            GalleryItem next = it.next();
                            if (next.index == position) {
                                it.remove();
                            } else {
                                next.index = newIndex;
                                newIndex++;
                            }
                        }
                    }
                }

                // if deleting last item, opens to the right item
                if (position == newIndex && position == 0) {
                    finish();
                } else if (position == newIndex) {
                    // Title changes must run on the UI thread because this method runs in the
                    // background. After deleting the last page the pager will show the page before
                    // it, hence the minus one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isDestroyed()) return;
                            setTitle(getPageItem(pager.getCurrentItem() - 1).fileName);
                        }
                    });
                } else {
                    // When a middle page is deleted, the next item slides into the same position,
                    // so the current page's item gives the title.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isDestroyed()) return;
                            setTitle(getPageItem(pager.getCurrentItem()).fileName);
                        }
                    });
                }
            } else
                return false;
        } catch (NullPointerException e) {
            ErrorLog.logStackTrace("FullScreenActivity", e);
        }
        return true;
    }

    @Override
    public void onStop() {
        stopState = 0;
        super.onStop();
    }

    @Override
    public final void proceedWithLocation() {
        this.finish();
    }

    /**
     * Returns the full display size in pixels, which loadBitmap uses as its target when it works
     * out a sample size.
     */
    @Override
    public final Point getDisplaySize() {
        final Point point = new Point();
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * Looks up a session value keyed by the app directory and falls back to the gallery mode
     * preference. Without a sessionHelper it returns 0 and does not consult the preference.
     */
    public final int getSavedGalleryMode() {
        String key = TransferSettings.appDirectory;
        int value = this.getIntPref("act_key_gallery_mode");
        if (sessionHelper != null) {
            return sessionHelper.getInt(key, value);
        }
        return 0;
    }
}
