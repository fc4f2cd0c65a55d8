/*
 * Shows the images and videos recorded by the file manager as a scrolling list of grid rows, in
 * two modes chosen from an action-bar spinner and kept in the "act_key_gallery_mode" preference.
 * refreshList resets all lists and counters, counts the records and calls startLoading.
 * startLoading's background thread reads one batch through readDirectory and readFiles into
 * fileInfo and labels each record's age in postNfcTagEvent; buildSections then turns the records
 * into GalleryGroup rows on the UI thread. A RELOAD message to ActivityHandler either starts the
 * next batch or settles the int field state into IDLE. While a pass runs, deleting, changing mode,
 * opening the viewer and reconfiguring only store a LoadState value, and the handler carries them
 * out at the next RELOAD. Thumbnails load per cell in ThumbLoadTask, tied to their ImageView
 * through a PlaceholderDrawable.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.ProgressCounts;
import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.SlidingTabFragment;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.EtcTopActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.ProgressTask;
import com.belvelia.snapbridge.cmruact.utils.files.DialogDispatcher;
import com.belvelia.snapbridge.cmruact.utils.files.DialogHelper;
import com.belvelia.snapbridge.cmruact.utils.files.FilePicker;
import com.belvelia.snapbridge.cmruact.utils.files.progress.CopyProgressDialog;
import com.belvelia.snapbridge.cmruact.utils.files.check.CompositeStorageCheck;
import com.belvelia.snapbridge.cmruact.utils.files.check.PickerState;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;
import com.belvelia.snapbridge.cmruact.utils.views.Size;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class GalleryActivity extends BaseActivity implements GalleryAdapter.GridListener {

    /**
     * Values stored in the "act_key_thumbnail_size" preference. proceedWithLocation maps them to
     * column counts: small gives 3 columns in portrait and 5 in landscape, large gives 2 and 3.
     */
    private static final int THUMBNAIL_SMALL = 0;   // サムネイルサイズ小
    private static final int THUMBNAIL_LARGE = 1;   // サムネイルサイズ大

    // 一度に読み込む行数
    private static final int LOADERS = 10;

    // 読み込み完了・状態更新メッセージ
    private static final int RELOAD = 111111;

    private static final String TAG = "GalleryActivity";

    /**
     * Static cache of scaled video frames keyed by "folder/file" path. ThumbLoadTask fills it from
     * its worker threads, which a Hashtable's synchronized methods allow, and onDestroy empties
     * it.
     */
    public static Map<String, Bitmap> thumbData = new Hashtable<>();
    /**
     * Saved scroll positions, one per gallery mode, chosen by currentPosition. Width holds the
     * GalleryItem index of the top visible cell and height holds the top row's pixel offset.
     */
    private static Size newPosition = new Size();
    private static Size allPosition = new Size();
    /**
     * Set by the list's scroll listener whenever the scroll state changes. saveScrollPosition
     * records a position only while this is true and then clears it, so a position is saved only
     * after the user has scrolled.
     */
    static boolean req_scroll = false;

    /**
     * onStop sets stopped and onSaveInstanceState sets saved, and onResume clears both.
     * onConfigurationChanged skips its rebuild while either is set, and a set stopped flag blocks
     * RELOAD handling unless backFromViewer is also set.
     */
    private boolean stopped;                            // 停止フラグ
    private boolean saved;                              // 保存フラグ
    /**
     * photoNum is the record total from countPhotos and readNum the number of records used so far
     * in this refresh. remoteNum and loadNum are per-batch counts of records with completed false
     * and true, which readDirectory adds into readNum and then resets.
     */
    private int photoNum;                                           // 取り込み写真数
    private int readNum;
    private int remoteNum;
    private int loadNum;
    GalleryListAdapter mGalleryAdapter;                       // ギャラリーアダプタ
    ListView mGalleryListView;                      // ギャラリーリストビュー
    /**
     * In buildSections, counts the entries with the pending flag set in the current section; after
     * the build it holds the total over all sections, which is shown by showTransferError when no
     * rows are left.
     */
    int mSectionItemCount = 0;

    /**
     * 0 for small and 1 for large thumbnails; it is passed to the adapter through setGridOptions.
     */
    private int mImageSize = 0;
    /**
     * Set by refreshList. The first RELOAD received with state READY reveals the list, attaches
     * the scroll listener and clears the flag, so the list is shown once per refresh.
     */
    private boolean popOffReload;
    TextView mNoneText;
    Spinner mModeSpinner;                                 // ギャラリーモード
    /**
     * 0 or 1. It is both the spinner position and the filter buildSections applies; mode 0 keeps
     * only records that carry an age label and pass the type and transfer-mode checks.
     */
    int mNowMode;                                                   // 現在のギャラリーモード
    /**
     * Columns per grid row; startLoading also sizes each batch from it as columns times LOADERS.
     */
    private int mColumnNum = 3;                                             // 列数
    /**
     * Progress dialog shown when the delete action is chosen. The null check keeps one instance
     * alive at a time, and dismissProgress closes it and resets the field.
     */
    private ProgressDialog2 progressDialog9;

    private Menu mOptionsMenu;
    /**
     * Non-null only while selection mode runs. Several methods read it as the selection-mode flag:
     * hasLocationPermission returns early without it, the back key finishes it, and ThumbLoadTask
     * hides the exclamation mark while it is set.
     */
    private ActionMode mActionMode = null;
    private Button updateButton;
    private ImageFileManager fileManager = new ImageFileManager();            // ファイルマネージャ
    /**
     * Thumbnail tasks still in flight, in a synchronized list because tasks are added and removed
     * from callbacks. A task removes itself when it still owns its view, and onStop cancels every
     * remaining task and clears the list.
     */
    private List<ThumbLoadTask> taskList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Created in onCreate and registered with the base class in onStart. The loader thread sends
     * RELOAD through it so that follow-up work runs on the UI thread.
     */
    private ActivityHandler activityHdl = null;  // アクティビティハンドラ
    /**
     * Names of records whose file is missing and whose completed flag is false. buildSections
     * skips them, and once every record is read startLoading deletes their entries from the file
     * manager.
     */
    private ArrayList<String> arDelete = new ArrayList<>();
    /**
     * One of the LoadState values. READY means batches are loading and IDLE means nothing is
     * loading; the other values are requests that the RELOAD handler carries out after the current
     * batch.
     */
    private int state = LoadState.IDLE;

    /**
     * The current loader. Each pass compares itself with this field and stops when it has been
     * replaced or cleared, so refreshList can abandon a pass by interrupting the thread and
     * nulling the field.
     */
    private Thread loaderThread;
    /**
     * Largest number of records with completed false per batch, set to mColumnNum * LOADERS at the
     * start of each pass; with 3 columns it is 30.
     */
    private int loadLimit;
    /**
     * Item passed to openItem; openFullScreen sends its index to the viewer as the "INDEX" extra.
     */
    private GalleryItem touchedItem;

    /**
     * Set after starting the viewer and cleared in onResume. While set, RELOAD messages are still
     * handled even though the activity is stopped behind the viewer.
     */
    private boolean backFromViewer;
    /**
     * True from the delete confirmation until the deletion ends. While it is set,
     * onDestroyActionMode keeps selectedItems so that processNextRequest can still find the chosen
     * names.
     */
    boolean waitToDelete = false;
    /**
     * Records read in this refresh, in read order. The loader thread and the UI thread both use
     * it, and refreshList, startLoading and buildSections lock on the list itself.
     */
    private ArrayList<FileData> fileInfo = new ArrayList<>();
    /**
     * True while an import copy runs. onResume then skips its refresh and the RELOAD handler does
     * nothing.
     */
    boolean resultPending = false;
    /**
     * The first-run dialog and whether it is showing. onConfigurationChanged uses them to rebuild
     * the dialog, and onResume uses them to avoid showing a second copy.
     */
    private AlertDialog introDialog = null;
    private boolean introActive = false;

    /**
     * 選択モードコールバック.
     */
    public final class MultipleModeCallback implements ActionMode.Callback {

        /**
         * Puts the selected count in the title and redraws the list so that cells show selection
         * mode. Returning true lets the mode start.
         */
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            mode.setTitle(getString(R.string.IDS_COMMON_NUM,
                    String.valueOf(selectedItems.size())));
            mGalleryAdapter.notifyDataSetChanged();
            mGalleryListView.invalidateViews();
            return true;
        }

        /**
         * Returning false reports that the menu was not changed; updateSelectionMenu fills the
         * items instead.
         */
        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        /**
         * Item ids 0 and 1 are the ones updateSelectionMenu adds: 0 is the delete entry and 1 is
         * the share entry.
         */
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            switch (item.getItemId()) {
                // Delete locks the orientation, shows a non-cancelable progress dialog and opens
                // the confirmation through request 16; onSetupComplete answers that request by
                // deleting, and onDataLoaded closes the progress dialog.
                case 0:
                    setLandscapeLock(true);
                    // プログレスダイアログ設定
                    if (progressDialog9 == null) {
                        progressDialog9 = new ProgressDialog2(GalleryActivity.this);
                        progressDialog9.setCancelable(false);
                        progressDialog9.setCanceledOnTouchOutside(false);
                        progressDialog9.show();
                    }
                    final String titleMessage = getString(R.string.M_672, selectedItems.size());
                    // The count of selected names goes into the confirmation title, for example 3
                    // selected items give a title formatted with 3.
                    launchDialogActivity(16, titleMessage);
                    break;
                case 1:
                    // 「シェア」へのインテントを送る
                    final ArrayList<Uri> uris = new ArrayList<>();
                    final ContentResolver cr = getContentResolver();
                    boolean isVideo = false;
                    boolean isImage = false;
                    // Walks every row while holding the galleryItems lock. Each selected item
                    // whose file is missing shows a message and is skipped; the others are looked
                    // up in MediaStore by file path to get content URIs.
                    synchronized (galleryItems) {
                        for (final GalleryGroup group : galleryItems) {
                            for (final GalleryItem galleryItem : group.images) {
                                if (selectedItems.contains(galleryItem.fileName)) {
                                    final File file = new File(galleryItem.folderPath + "/" + galleryItem.fileName);
                                    if (!file.exists()) {
                                        launchDialogActivity(12,
                                                getString(R.string.M_849));
                                        continue;
                                    }
                                    // Items whose loadState is NKL_ORI_MOVE are looked up in the
                                    // video table and the rest in the image table. An item found
                                    // in neither table adds no URI, so the shared count can be
                                    // lower than the selected count.
                                    if (galleryItem.loadState == TransferSettings.ImageSize.NKL_ORI_MOVE) {
                                        final Cursor cursor = cr.query(
                                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                new String[]{MediaStore.Video.Media._ID},
                                                MediaStore.Video.Media.DATA + " LIKE ?",
                                                new String[]{Uri.fromFile(file).getPath()}, null);
                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                final long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                                                uris.add(Uri.withAppendedPath(
                                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(id)));
                                                isVideo = true;
                                            }
                                            cursor.close();
                                        }
                                    } else {
                                        final Cursor cursor = cr.query(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                new String[]{MediaStore.Images.Media._ID},
                                                MediaStore.Images.Media.DATA + " LIKE ?",
                                                new String[]{Uri.fromFile(file).getPath()}, null);
                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                final long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                                                uris.add(Uri.withAppendedPath(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id)));
                                                isImage = true;
                                            }
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    final Intent intent = new Intent();
                    String type;
                    if (uris.size() == 1) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        type = (!isVideo) ? "image/*" : "video/*";
                    } else {
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        type = (isVideo && isImage)
                                ? "*/*" : ((!isVideo) ? "image/*" : "video/*");
                    }
                    intent.setType(type);
                    final Intent chooser = Intent.createChooser(intent,
                            getString(R.string.IDS_ALERT_LAUNCH_APP));
                    // The chooser starts only when some activity resolves the inner intent;
                    // otherwise the action does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Clears every item's selected flag. While a deletion is waiting, selectedItems and the
         * redraw are left alone so that processNextRequest still sees the names, and
         * clearSelection does the cleanup after the deletion.
         */
        @Override
        public void onDestroyActionMode(final ActionMode mode) {

            if (!waitToDelete) {
                selectedItems.clear();
            }
            synchronized (galleryItems) {
                for (final GalleryGroup group : galleryItems) {
                    for (final GalleryItem item : group.images) {
                        item.setSelected(false);
                    }
                }
            }
            setForegroundDispatch(false);
            if (!waitToDelete) {
                mGalleryAdapter.notifyDataSetChanged();
                mGalleryListView.invalidateViews();
            }
        }
    }

    /*
     *   スレッドにせず同期処理で読み込み
     */
    private synchronized int readFiles(File destdir, int mode, int reader) {
        // Size labels indexed by ImageSize ordinal. Only NKL_2MP_JPEG and NKL_ORI_JPEG use them,
        // which requires those two constants to have ordinals 0 and 1.
        final Resources res = getResources();
        final String[] imageSize = {res.getString(R.string.IDS_COMMON_2MP), res.getString(R.string.IDS_COMMON_ORIGINAL)};

        String busy;
        // The batch ends when loadLimit records with completed false have been read, when reader
        // reaches photoNum, when state leaves READY, or when this thread is no longer
        // loaderThread. Records with completed true do not count toward the limit: with loadLimit
        // 30, a batch may read 30 such records plus any number of completed ones.
        while (remoteNum < loadLimit && reader + 1 <= photoNum && remoteNum != loadLimit && state == LoadState.READY
                && Thread.currentThread() == loaderThread) {
            long date = 0;
            int retry = 0;
            reader++;
            String commt;
            // reader was already advanced, so the record is fetched by its zero-based index reader
            // - 1.
            final TransferSettings pi = fileManager.getImageInfo(TransferSettings.appDirectory, mode, reader - 1);
            if (pi != null) {
                commt = pi.pendingPath;
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                // pendingPath is split on colons, hyphens and whitespace. Exactly six parts are
                // read as year, month, day, hour, minute and second in GMT, with the month lowered
                // by one for Calendar; any other count leaves date at 0, and postNfcTagEvent then
                // gives the record no label.
                final String[] dateString = Pattern.compile(":|-|\\s").split(commt, 0);
                if (dateString.length == 6) {
                    calendar.set(Integer.parseInt(dateString[0]), Integer.parseInt(dateString[1]) - 1, Integer.parseInt(dateString[2]),
                            Integer.parseInt(dateString[3]), Integer.parseInt(dateString[4]), Integer.parseInt(dateString[5]));
                    calendar.set(Calendar.MILLISECOND, 0);
                    date = calendar.getTimeInMillis();
                }
                final TransferSettings.ImageSize size = pi.imageSize;
                retry = pi.retryCount;
                // Builds the record's type string as errorMessage, a slash, then a size label or
                // "-". isSameGroup compares this string when splitting sections, and formatAddress
                // trims it into a row's deviceName.
                if (size == TransferSettings.ImageSize.NKL_2MP_JPEG || size == TransferSettings.ImageSize.NKL_ORI_JPEG)
                    busy = pi.errorMessage + "/" + imageSize[size.ordinal()];
                else
                    busy = pi.errorMessage + "/-";
                // Completed records go into loadNum and the rest into remoteNum; only remoteNum is
                // checked against loadLimit.
                if (pi.completed)
                    loadNum++;
                else
                    remoteNum++;
            } else {
                busy = "?/-/E";
            }
            // A null record ends the batch before anything is added, although reader has already
            // advanced.
            if (pi == null)
                break;
            // リストに追加
            fileInfo.add(new FileData(destdir.getPath(), pi.lastFileName,
                    retry, date, busy, pi.imageSize, pi.completed, pi.transferMode));
            final File file = new File(destdir.getPath() + "/" + pi.lastFileName);
            // A record whose file is missing and whose completed flag is false is queued in
            // arDelete.
            if (!file.exists() && !pi.completed)
                arDelete.add(pi.lastFileName);
        }

        // Returns the batch's count of records with completed false; readDirectory adds both
        // counters into readNum itself.
        return remoteNum;
    }

    private synchronized int readDirectory(final String path, final int mode, int reader) {//転送読み込み

        // Wraps readFiles for one directory and runs under the activity lock for the whole batch.
        final File moveDir = new File(path);

        reader = readFiles(moveDir, mode, reader);
        // readNum grows by every record read in the batch: 30 with completed false and 4 completed
        // add 34. Both counters then reset so the next batch starts at zero.
        readNum += (remoteNum + loadNum);
        loadNum = 0;
        remoteNum = 0;
        return reader;
    }

    /**
     * 編集モードの開始.
     *
     * @param set 有効にするならtrue
     */
    @Override
    public final void setForegroundDispatch(final boolean set) {

        // Inflates a list_view layout only to set a GridView's choice mode.
        getActionBar();
        final LayoutInflater mInflater = getLayoutInflater();
        try {
            final View view = mInflater.inflate(R.layout.list_view, null);
            final GridView mGridView = (GridView) view.findViewById(R.id.list_grid_view);
            // Enabling starts the action mode, whose callback sets the title, and turns gestures
            // off. Disabling drops the mActionMode reference, which the rest of the class reads as
            // selection mode being over, and turns gestures back on.
            if (set) {
                mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mActionMode = startActionMode(new MultipleModeCallback());
                gestureEnabled = set ? false : true;
            } else {
                mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mActionMode = null;
                gestureEnabled = set ? false : true;
            }
            // The adapter receives mActionMode so that cells can tell whether selection mode is
            // on; a NullPointerException anywhere in this method is logged rather than thrown.
            mGalleryAdapter.setGridOptions(mColumnNum, mNowMode, mImageSize, mActionMode);
        } catch (NullPointerException e) {
            ErrorLog.logStackTrace(TAG, e);
        }
    }

    /**
     * Saves the scroll position before leaving so that restoreScrollPosition can return to the
     * same row.
     */
    private void openFullScreen() {
        Intent fullIntent = new Intent(this, FullScreenActivity.class);
        fullIntent.putExtra("INDEX", touchedItem.index);
        saveScrollPosition();
        startActivity(fullIntent);
        // Set after the viewer starts so that RELOAD messages are still handled while this
        // activity is stopped behind it.
        backFromViewer = true;
    }

    @Override
    public final void bindGalleryItem(ImageView iv, ProgressBar pb, GalleryItem item,              // サムネイル設定
                                ImageView s, ImageView e) {
        if (item != null) {
            final String path = item.folderPath + "/" + item.fileName;

            // A view already carrying a task for the same file keeps that task. A task for
            // another file is cancelled before the view is rebound.
            final ThumbLoadTask task = getThumbLoadTask(iv);
            boolean exec = true;
            if (task != null) {
                final String filePath = task.mGallerySet.folderPath + "/" + task.mGallerySet.fileName;
                if (!filePath.equals(path)) {
                    task.cancel(true);
                } else {
                    exec = false;
                }
            }
            if (exec) {
                // The new task is wrapped in a placeholder and set as the drawable before it runs,
                // so that a later getThumbLoadTask on this view finds it and onPostExecute can
                // confirm it still owns the view.
                final ThumbLoadTask loader = new ThumbLoadTask(iv, pb, item, s, e);
                final Drawable drawable = new PlaceholderDrawable(
                        getApplicationContext().getResources(), loader);
                iv.setImageDrawable(drawable);
                // Recorded so that onStop can cancel the task.
                taskList.add(loader);
                loader.execute();
            }
        }
    }

    @Override
    public final void bindLikeItem(ImageView iv, ProgressBar pb,
                             GalleryItem item, ImageView s, ImageView e) {
        // do nothing
    }

    /**
     * Opens the viewer at once when nothing is loading. Otherwise it only records OPENING_VIEWER,
     * and the RELOAD handler resumes loading if needed and then opens the viewer.
     */
    @Override
    public final void openItem(GalleryItem item) {
        touchedItem = item;
        if (state == LoadState.IDLE) {
            openFullScreen();
        } else {
            state = LoadState.OPENING_VIEWER;
        }
    }

    /**
     * Safe to call more than once, because the field is cleared after the first dismissal.
     */
    final void dismissProgress() {
        if (progressDialog9 != null) {
            progressDialog9.dismiss();
            progressDialog9 = null;
        }
    }

    /**
     * Locks the orientation and pauses notifications while the dialog is up. The dialog cannot be
     * cancelled, so it closes through OK or through onConfigurationChanged dismissing it; only OK
     * stores the preference, so the dialog comes back after a rotation.
     */
    private void showFirstTimeDialog() {
        setLandscapeLock(true);
        if (app != null) app.disableNotify();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String title = getResources().getString(R.string.AM_6130);
        final String caption = getResources().getString(R.string.AM_6131);
        builder.setTitle(title)
                .setMessage(caption)
                .setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Writing 1 stops onResume from showing the dialog again.
                        putIntPref("act_key_is_first_time_gallery", 1);
                        introActive = false;
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Runs on every dismissal, including the one onConfigurationChanged triggers
                // before rebuilding the dialog.
                setLandscapeLock(false);
                if (app != null) app.refreshNotify();
            }
        })
                .setCancelable(false);
        introDialog = builder.create();
        introDialog.setCanceledOnTouchOutside(false);
        introDialog.show();
        introActive = true;
    }

    /*
     * ロードタスクを取得
     */
    private static ThumbLoadTask getThumbLoadTask(ImageView iv) {
        if (iv != null) {
            Drawable opd = iv.getDrawable();
            if (opd instanceof PlaceholderDrawable) {
                return ((PlaceholderDrawable) opd).getLoadDrawable();
            }
        }
        return null;
    }

    // 両方の種別の先頭2要素が一致する場合のみfalseを返す
    private static boolean isSameGroup(String beforeType, String nowType) {

        // Returns false only when both strings are non-null and their first two slash-separated
        // parts match. For example "a/b" against "a/c" gives true, which opens a new section, and
        // a null previous type always gives true, so the first record always opens a section.
        if (beforeType != null && nowType != null) {
            String[] beforeTypeSplit = beforeType.split("/");
            String[] nowTypeSplit = nowType.split("/");

            if (beforeTypeSplit[0].equals(nowTypeSplit[0]) && beforeTypeSplit[1].equals(nowTypeSplit[1]))
                return false;
        }

        return true;
    }

    private void scrollToPosition(int i, int j) {
        // Posted to the UI thread; the null check covers a list that onDestroy has already
        // released.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGalleryListView != null)
                    mGalleryListView.setSelectionFromTop(i, j);
            }
        });
    }

    /**
     * In mode 0 rows hold variable sections, so it searches for the row containing the item with
     * the saved index and does nothing if none matches. In mode 1 rows are uniform, so the row is
     * index / columns: index 7 with 3 columns scrolls to row 2 at the saved pixel offset.
     */
    private void restoreScrollPosition() {
        final Size position = currentPosition();
        if (mNowMode == 0) {
            final int index = position.width;
            for (final GalleryGroup group : galleryItems) {
                for (final GalleryItem item : group.images) {
                    if (item.index == index) {
                        scrollToPosition(group.position, position.height);
                    }
                }
            }
        } else {
            scrollToPosition(position.width / mColumnNum, position.height);
        }
    }

    /**
     * Empties the selection, clears every item's flag, leaves selection mode and redraws the list;
     * it runs after a deletion finishes.
     */
    private void clearSelection() {
        selectedItems.clear();
        synchronized (galleryItems) {
            for (final GalleryGroup group : galleryItems) {
                for (final GalleryItem item : group.images) {
                    item.setSelected(false);
                }
            }
        }
        setForegroundDispatch(false);
        mGalleryAdapter.notifyDataSetChanged();
        mGalleryListView.invalidateViews();
    }

    /**
     * A positive count shows the failure banner with that number; zero or less hides it.
     */
    private void showTransferError(int num) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.transfer_error_layout);
        if (num > 0) {
            layout.setVisibility(View.VISIBLE);
            TextView errorinfo = (TextView) findViewById(R.id.transfer_error_info);
            String erroredText = getString(R.string.IDS_UI_GS1_NUM_OF_IMG_FAILED_TO_RECIEVE, num);
            errorinfo.setText(erroredText);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 0 and 1 pick one of two fixed package and activity pairs, launched in a new task; any other
     * value does nothing. When the activity is not found, the app's store page opens through a
     * market: URI, and the outer catch retries that page and logs if it cannot be opened.
     */
    private void openOtherApp(int appUsed) {
        Intent launchIntent;
        // アプリを起動（未インストールならストアを開く）
        try {
            if (appUsed == 0) {
                String appName = null;
                String className = null;
                launchIntent = new Intent(Intent.ACTION_MAIN);
                appName = "com.google.android.apps.photos";
                className = "com.google.android.apps.photos.home.HomeActivity";

                launchIntent.setAction(Intent.CATEGORY_LAUNCHER);
                launchIntent.setClassName(appName, className);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    // Missing app: opens its store details page instead and logs the failure.
                    final Uri appStoreUri
                            = Uri.parse("market://details?id=com.google.android.apps.photos");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, appStoreUri);
                    startActivity(intent);
                    ErrorLog.logStackTrace(TAG, e);
                }
            } else if (appUsed == 1) {
                String appName = null;
                String className = null;
                launchIntent = new Intent(Intent.ACTION_MAIN);
                appName = "com.mypicturetown.gadget.mypt";
                className = "com.mypicturetown.gadget.mypt.activity.HomeActivity";

                launchIntent.setAction(Intent.CATEGORY_LAUNCHER);
                launchIntent.setClassName(appName, className);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    final Uri appStoreUri
                            = Uri.parse("market://details?id=com.mypicturetown.gadget.mypt");
                    final Intent intent = new Intent(Intent.ACTION_VIEW, appStoreUri);
                    startActivity(intent);
                    ErrorLog.logStackTrace(TAG, e);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Reached if opening the store page inside the inner catch also throws; it tries the
            // page once more and logs both errors.
            final Uri appStoreUri = Uri.parse(appUsed == 0
                    ? "market://details?id=com.google.android.apps.photos"
                    : "market://details?id=com.mypicturetown.gadget.mypt");
            final Intent intent = new Intent(Intent.ACTION_VIEW, appStoreUri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                ErrorLog.logStackTrace(TAG, e2);
            }
            ErrorLog.logStackTrace(TAG, e);
        }

    }

    /**
     * DialogDispatcher shows the message for the PickerState code returned by the storage check.
     */
    private void reportImportError(final int result) {
        final DialogDispatcher dispatcher = new DialogDispatcher(this);
        dispatcher.show(result);
    }

    /**
     * 「/」区切りの先頭2要素だけを残す.
     *
     * @param address 対象文字列
     * @return 先頭2要素（要素が3未満ならそのまま）
     */
    private static String formatAddress(final String address) {
        // For example "a/b/c" becomes "a/b", while "a/b" and a string without a slash are returned
        // unchanged.
        final String[] dateSplit = address.split("/");
        if (dateSplit.length < 3) {
            return address;
        }
        return dateSplit[0] + "/" + dateSplit[1];
    }

    /**
     * Runs when the confirmation launched by launchDialogActivity finishes. Requests 2 and 3 come
     * from the two app menu entries and open the matching app; request 16 comes from the delete
     * action.
     */
    @Override
    public final void onSetupComplete() {
        final int request = currentRequest;
        if (request != 16) {
            switch (request) {
                case 2:
                    openOtherApp(0);
                    return;
                case 3:
                    openOtherApp(1);
                    return;
                default:
                    break;
            }
        } else {
            // 選択画像の削除
            saveScrollPosition();
            // Set before the action mode is finished so that onDestroyActionMode keeps
            // selectedItems for the deletion.
            waitToDelete = true;
            if (state == LoadState.IDLE) {
                state = LoadState.DELETING;
                final int mode = getIntPref("act_key_gallery_mode");
                // With nothing loading, the deletion runs off the UI thread. The follow-up runs on
                // the UI thread, ends the wait, closes the progress dialog, refreshes the mode
                // read at confirmation and clears the selection.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        processNextRequest();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(final Void result) {
                        waitToDelete = false;
                        dismissProgress();
                        refreshList(mode);
                        clearSelection();
                    }
                }.execute();
            } else {
                // While a pass is loading, the deletion is only recorded; the RELOAD handler
                // performs it on the UI thread after the batch.
                state = LoadState.DELETING;
            }
            mActionMode.finish();
        }
    }

    /**
     * Requests 2 and 3 reopen the overflow menu; request 16 only closes the delete progress
     * dialog.
     */
    @Override
    public final void onDataLoaded() {
        final int request = currentRequest;
        if (request != 16) {
            switch (request) {
                case 2:
                case 3:
                    mOptionsMenu.performIdentifierAction(R.id.menu_gallery_overflow, 0);
                    break;
                default:
                    break;
            }
        } else {
            dismissProgress();
        }
        super.onDataLoaded();
    }

    @Override
    public final void refreshTabs() {
        super.refreshTabs();
        // Replaces the tab fragment with a fresh one so the tabs redraw.
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tab_container, new SlidingTabFragment());
        fragmentTransaction.commit();
    }

    /**
     * Refreshes the action mode's title and rebuilds its menu. updateSelectionMenu adds items only
     * when something is selected, so an empty selection leaves the menu cleared.
     */
    @Override
    public final void hasLocationPermission() {
        if (mActionMode == null) {
            return;
        }
        final int size = selectedItems.size();
        mActionMode.setTitle(getString(R.string.IDS_COMMON_NUM, String.valueOf(size)));
        // Cleared first because updateSelectionMenu adds items without removing older ones when
        // nothing is selected.
        mActionMode.getMenu().clear();
        updateSelectionMenu();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Navigation and tab settings are given to the base class before super.onCreate, which
        // receives null instead of the saved bundle.
        storeMarginValues(
                R.drawable.tab_1b,
                R.drawable.tab_2a,
                R.drawable.tab_3b,
                R.drawable.tab_4b);
        setNavActivity(1, ConnectionTopActivity.class);
        setNavActivity(3, CameraTopActivity.class);
        setNavActivity(4, EtcTopActivity.class);
        backToHome = true;
        lastServiceId = R.layout.activity_gallery;
        final Bundle bd = null;
        super.onCreate(bd);
        setCameraIndex(1);
        setContentView(R.layout.activity_gallery);

        fileManager.initialize(this);
        activityHdl = new ActivityHandler(this);

        // ギャラリーモード
        mNowMode = getIntPref("act_key_gallery_mode");
        // インテント取得
        final Intent intent = getIntent();
        int intentValue = -1;
        if (intent != null) {
            intentValue = intent.getIntExtra("act_service_key_gallery_mode", -1);
        }
        // An intent extra of 0 or 1 overrides the stored mode and persists it; -1 or any other
        // value keeps the preference.
        if (intentValue == 0) {
            putIntPref("act_key_gallery_mode", 0);
            mNowMode = 0;
        } else if (intentValue == 1) {
            putIntPref("act_key_gallery_mode", 1);
            mNowMode = 1;
        }
        // ActionBar取得
        final ActionBar actionBar = getActionBar();
        // API level 19 and lower use separate action-bar and spinner layouts.
        final int id = (Build.VERSION.SDK_INT <= 19) ? R.layout.gallery_actionbar_kitkat : R.layout.actionbar_spinner;
        final View customActionBar = LayoutInflater.from(this).inflate(id, null);
        mModeSpinner = (Spinner) customActionBar.findViewById(R.id.spinner);
        try {
            assert actionBar != null;
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customActionBar);
        } catch (NullPointerException e) {
            ErrorLog.logStackTrace(TAG, e);
        }

        // スピナーの作成
        final ArrayAdapter<String> adapter = (Build.VERSION.SDK_INT <= 19)
                ? new ArrayAdapter<String>(this, R.layout.gallery_actionbar_spinner_kitkat)
                : new ArrayAdapter<>(this, R.layout.actionbar_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Resources res = getResources();
        adapter.add(res.getString(R.string.IDS_UI_G_NEW));
        adapter.add(res.getString(R.string.I_4587));
        mModeSpinner.setAdapter(adapter);
        // 初期選択状態を明示しない
        mModeSpinner.setFocusable(false);
        // スピナーのデフォルト選択項目を決定
        mModeSpinner.setSelection(mNowMode);

        // スピナーのイベントリスナーを生成
        mModeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> arg0,
                                               final View arg1, final int position, final long arg3) {

                        // Setting the initial selection fires this listener once. The focusable
                        // flag, cleared just before, lets that first call only re-arm the spinner
                        // and return, so setup does not trigger a refresh.
                        final Spinner mSpinner = (Spinner) arg0;
                        if (!mSpinner.isFocusable()) {
                            // スピナーの状態を解除
                            mSpinner.setFocusable(true);
                            return;
                        }

                        // スクロール位置保存
                        saveScrollPosition();

                        // Position 0 selects mode 0 and any other position mode 1. The mode is
                        // saved and the list refreshed at once when nothing is loading; otherwise
                        // REFRESHING is recorded for the RELOAD handler.
                        if (mSpinner.getSelectedItemPosition() == 0) {
                            // モードを再セット
                            putIntPref("act_key_gallery_mode", 0);
                            mNowMode = 0;

                            // リストの更新
                            if (state == LoadState.IDLE) {
                                refreshList(0);
                            } else {
                                state = LoadState.REFRESHING;
                            }
                        } else {
                            // モードを再セット
                            putIntPref("act_key_gallery_mode", 1);
                            mNowMode = 1;

                            // リストの更新
                            if (state == LoadState.IDLE) {
                                refreshList(1);
                            } else {
                                state = LoadState.REFRESHING;
                            }
                        }

                        // リスト更新
                        mGalleryAdapter.setGridOptions(mColumnNum, mNowMode, mImageSize, mActionMode);
                        mGalleryAdapter.notifyDataSetChanged();
                        mGalleryListView.invalidateViews();

                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> arg0) {
                        // インタフェースを満たすだけなので何もしません
                    }
                }
        );
        // The adapter shares the base class's galleryItems list, so rows built by buildSections
        // appear after notifyDataSetChanged.
        mGalleryAdapter = new GalleryListAdapter(getApplicationContext(), galleryItems);
        mGalleryAdapter.activity = this;
        // Sets columns and image size from the orientation before the first refresh, which
        // onResume starts.
        proceedWithLocation();
        updateButton = (Button) findViewById(R.id.gallery_update_image);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reloads the current mode; the button is shown by ActivityHandler when the
                // background counts report new items.
                refreshList(mNowMode);
                mGalleryAdapter.notifyDataSetChanged();
                mGalleryListView.invalidateViews();
                updateButton.setVisibility(View.GONE);
            }
        });
        mNoneText = (TextView) findViewById(R.id.gallery_image_none_text);
        selectedItems.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_gallery, menu);
        mOptionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Selection mode starts without a selection; onCreateActionMode shows a count of 0.
            case R.id.menu_gallery_select:
                setForegroundDispatch(true);
                break;
            case R.id.menu_gallery_size:
                int bleThumbSize = getIntPref("act_key_thumbnail_size");
                launchDialogWithCode(bleThumbSize);
                break;
            case R.id.menu_gallery_nis:
                final String titleNis = getString(R.string.IDS_UI_S32_DIALOG_LAUNCH_APP, getString(R.string.IDS_COMMON_NIS));
                launchDialogActivity(3, titleNis);
                break;
            case R.id.menu_gallery_google_photo:
                final String titleGooglePhoto = getString(R.string.IDS_UI_S32_DIALOG_LAUNCH_APP, getString(R.string.IDS_COMMON_GOOGLE_PHOTO));
                launchDialogActivity(2, titleGooglePhoto);
                break;
            case R.id.menu_gallery_import:
                // Import first checks storage; anything other than PickerState.OK is reported and
                // stops there. On OK a confirmation opens the picker with request code 1002, which
                // onActivityResult handles.
                int reason = new CompositeStorageCheck(this).check();
                boolean shouldShow = false;
                if (reason == PickerState.OK) {
                    shouldShow = true;
                } else {
                    reportImportError(reason);
                }
                if (shouldShow) {
                    DialogHelper dialogHelper = new DialogHelper(this);
                    dialogHelper.showDialog(new AlertDialog.Builder(dialogHelper.context)
                                    .setTitle(R.string.AM_6015)
                                    .setMessage(R.string.AM_6016)
                                    .setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            startActivityForResult(FilePicker.createPickerIntent(), 1002);
                                        }
                                    })
                                    .setNegativeButton(R.string.I_4718, null)
                            , null);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        // Back released during selection mode only ends the mode and consumes the key.
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mActionMode != null) {
                mActionMode.finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and drops the list so later calls can see it is gone.
        super.onDestroy();
        if (mGalleryListView != null) {
            mGalleryListView.setAdapter(null);
            mGalleryListView = null;
        }
        // Empties the static frame cache so its bitmaps are not kept after the activity.
        final Map<String, Bitmap> data = thumbData;
        data.clear();

    }

    public final synchronized void refreshList(final int fileMode) {
        // グリッドビューのクリア
        state = LoadState.READY;
        if (mGalleryListView != null) {
            mGalleryListView.setVisibility(View.GONE);
            mGalleryListView.setEnabled(false);
        }
        // 状態クリア
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }

        photoNum = 0;
        readNum = 0;
        mSectionItemCount = 0;
        popOffReload = true;
        // Every list and counter is reset before counting; photoNum 0 ends the pass as IDLE
        // without starting a thread.
        synchronized (fileInfo) {
            fileInfo.clear();
        }
        arDelete.clear();
        synchronized (galleryItems) {
            galleryItems.clear();
        }
        synchronized (transferSettings) {
            transferSettings.clear();
        }
        // アダプタを更新
        mGalleryAdapter.notifyDataSetChanged();
        showTransferError(0);
        updateButton.setVisibility(View.GONE);
        // 写真件数取得
        photoNum = countPhotos(fileMode);
        // 写真があるか
        if (photoNum == 0) {
            // アイドルに変更
            state = LoadState.IDLE;
        }

        // 読み込み開始
        if (readNum < photoNum && photoNum != 0) {
            // Counting and loading use the mode given here, while the loader thread recounts with
            // the stored preference.
            startLoading();
        }

        // The no-image message appears only in mode 0 when no records exist; mode 1 always hides
        // it.
        if (fileMode == 0) {
            // 写真が無い場合メッセージ表示
            if (photoNum <= 0) {
                final ScrollView sw = (ScrollView) findViewById(R.id.show_new_image_message);
                sw.setVisibility(View.VISIBLE);
                mNoneText.setVisibility(View.VISIBLE);
            } else {
                final ScrollView sw = (ScrollView) findViewById(R.id.show_new_image_message);
                sw.setVisibility(View.GONE);
                mNoneText.setVisibility(View.GONE);
            }
        } else {
            final ScrollView sw = (ScrollView) findViewById(R.id.show_new_image_message);
            sw.setVisibility(View.GONE);
            mNoneText.setVisibility(View.GONE);
        }
    }

    private synchronized void startLoading() {//ここは内部スレッド
        // One pass: set the batch limit, recount, read a batch, stop if replaced or if state
        // changed, label ages, then build rows on the UI thread and send RELOAD so the handler
        // decides on the next pass.
        loaderThread = new Thread(new Runnable() {//スレッド
            @Override
            public void run() {
                final Thread self = Thread.currentThread();
                int reader = readNum;
                // With 3 columns a batch holds up to 30 records with completed false.
                loadLimit = mColumnNum * LOADERS;
                // Recounted so that records added since refreshList are included.
                photoNum = countPhotos(getIntPref("act_key_gallery_mode"));
                if (readNum < photoNum) {//未読み込み写真有無
                    reader = readDirectory(TransferSettings.appDirectory, mNowMode, reader);
                    // A newer refresh replaced this thread while it read; its batch is dropped.
                    if (loaderThread != self) {
                        return;
                    }
                    // A request was recorded while the batch read. RELOAD lets the handler carry
                    // it out, and the loader is dropped so this pass ends.
                    if (state != LoadState.READY) {
                        activityHdl.sendEmptyMessage(RELOAD);
                        if (loaderThread != null) {
                            loaderThread.interrupt();
                            loaderThread = null;
                        }
                        return;
                    }

                    // 現在日時からの経過時間を判定
                    synchronized (fileInfo) {
                        // Age labels are computed while holding the list lock, so buildSections
                        // never sees a half-labelled list.
                        postNfcTagEvent();
                    }

                    if (state != LoadState.READY) {
                        activityHdl.sendEmptyMessage(RELOAD);
                        if (loaderThread != null) {
                            loaderThread.interrupt();
                            loaderThread = null;
                        }
                        return;
                    }
                    // 表示更新
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because a refresh may have started
                            // after the runnable was posted.
                            if (loaderThread != self) {
                                return;
                            }
                            synchronized (galleryItems) {
                                buildSections();
                            }
                            if (mNowMode == 1) {
                                synchronized (galleryItems) {
                                    if (galleryItems.size() > 0) {
                                        // 列が埋まっていない最終行は次回読み込みに回す
                                        final int size = galleryItems.get(galleryItems.size() - 1).images.size();
                                        // In mode 1, a partly filled last row is taken back while
                                        // more records remain. The tail of fileInfo is dropped
                                        // until size entries with pending false are gone, the row
                                        // is removed, and readNum moves back by the number of
                                        // dropped records so the next pass reads them again. With
                                        // 3 columns and a last row of 2, two items go back. The
                                        // final pass keeps its partial row.
                                        if (size != mColumnNum && readNum < photoNum) {
                                            final int dropped;
                                            synchronized (fileInfo) {
                                                final int before = fileInfo.size();
                                                int removed = 0;
                                                while (removed < size) {
                                                    if (fileInfo.get(fileInfo.size() - 1).pending) {
                                                        fileInfo.remove(fileInfo.size() - 1);
                                                    } else {
                                                        fileInfo.remove(fileInfo.size() - 1);
                                                        removed++;
                                                    }
                                                }
                                                dropped = before - fileInfo.size();
                                            }
                                            galleryItems.remove(galleryItems.size() - 1);
                                            readNum = readNum - dropped;
                                        }
                                    }
                                }
                            }
                            // The handler starts the next pass while records remain, or marks IDLE
                            // and restores the scroll position.
                            activityHdl.sendEmptyMessage(RELOAD);

                            // After the last batch, records queued in arDelete are removed from
                            // the file manager and the selection menu is rebuilt for the new
                            // state.
                            if (readNum == photoNum) {
                                if (arDelete.size() > 0) {
                                    for (int i = 0; i < arDelete.size(); i++) {
                                        fileManager.deleteImageData(TransferSettings.appDirectory, arDelete.get(i));
                                    }

                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateSelectionMenu();
                                    }
                                });
                            }
                            // Runs after each batch so that the saved position is found as soon as
                            // its row exists.
                            restoreScrollPosition();

                        }
                    });
                }
            }
        });
        loaderThread.start();//スレッドスタート
    }

    // 読み込んだファイル情報からセクションとグリッド行を作成
    private void buildSections() {
        // Two phases. First fileInfo is split into sections whose keys "label#type" go to
        // dateList, whose visible items go to itemLists, and whose counts of pending-flagged
        // entries go to sectionNum. Then the sections are cut into rows of mColumnNum, written
        // into galleryItems by position.
        final ArrayList<String> dateList = new ArrayList<>();
        final ArrayList<ArrayList<GalleryItem>> itemLists = new ArrayList<>();
        final ArrayList<Integer> sectionNum = new ArrayList<>();
        ArrayList<GalleryItem> tmpItemList = new ArrayList<>();

        synchronized (fileInfo) {
            String beforeDate = null;
            String beforeType = null;
            int index = 0;
            for (int i = 0; i < fileInfo.size(); i++) {
                // Mode 0 keeps only records with an age label and a null type or a type containing
                // a fixed marker; mode 1 keeps every record.
                if (mNowMode != 0 || fileInfo.get(i).dateLabel != null) {
                    final FileData rtnData = fileInfo.get(i);
                    if (mNowMode != 0 || rtnData.fileType == null || rtnData.fileType.indexOf("KeyMission") != -1) {
                        // データを抽出
                        String fileName = null;
                        String rtnDir = null;
                        if (rtnData.fileName != null) {
                            fileName = rtnData.fileName;
                            rtnDir = rtnData.dir;
                        }
                        if (fileName != null && rtnDir != null) {
                            final int extType = getFileKind(fileName);
                            final TransferSettings.ImageSize loadSize = rtnData.format;
                            // Records queued for removal are never shown.
                            if (arDelete.contains(fileName)) {
                                continue;
                            }
                            // Entries whose pending flag is false become visible items. The
                            // running index numbers visible items only, and the viewer and scroll
                            // restore rely on it.
                            if (!rtnData.pending) {
                                // Mode 0 also drops records not sent in NKL_AUTO transfer mode;
                                // they are skipped before index advances, so the numbering stays
                                // contiguous.
                                if (mNowMode == 0 && rtnData.transferMode != TransferSettings.TransferMode.NKL_AUTO) {
                                    continue;
                                }
                                final GalleryItem item = new GalleryItem(
                                        fileName,   // 0
                                        rtnDir,     // 1
                                        index,      // 2
                                        extType     // 3
                                );
                                item.loadState = loadSize;
                                // Index advances only for items actually added.
                                index++;

                                // A new section starts when the label changes to a non-null value
                                // or isSameGroup reports a different type. For example, same label
                                // with types "x/y" then "x/z" starts a second section.
                                if ((rtnData.dateLabel != null && !rtnData.dateLabel.equals(beforeDate))
                                        || isSameGroup(beforeType, rtnData.fileType)) {
                                    // The count for the previous section is stored only once a
                                    // section exists, so sectionNum[i] stays aligned with
                                    // itemLists[i]; the last section's count is added after the
                                    // loop.
                                    if (beforeDate != null) {
                                        sectionNum.add(mSectionItemCount);
                                    }
                                    beforeDate = rtnData.dateLabel;
                                    beforeType = rtnData.fileType;
                                    dateList.add(beforeDate + "#" + beforeType);

                                    tmpItemList = new ArrayList<>();
                                    tmpItemList.add(item);
                                    itemLists.add(tmpItemList);
                                    mSectionItemCount = 0;
                                } else {
                                    tmpItemList.add(item);
                                    // When the previous record had the pending flag set and the
                                    // current key contains "E", the key's type is replaced with
                                    // this record's type, keeping the label.
                                    if (fileInfo.get(i - 1).pending && dateList.get(dateList.size() - 1).contains("E")) {
                                        dateList.set(dateList.size() - 1, beforeDate + "#" + rtnData.fileType);
                                    }
                                }
                            } else {

                                // Pending-flagged entries also open sections, so a section can
                                // hold no visible items; phase two skips such empty sections in
                                // mode 0.
                                if ((rtnData.dateLabel != null && !rtnData.dateLabel.equals(beforeDate))
                                        || isSameGroup(beforeType, rtnData.fileType)) {
                                    if (beforeDate != null) {
                                        sectionNum.add(mSectionItemCount);
                                    }
                                    beforeDate = rtnData.dateLabel;
                                    beforeType = rtnData.fileType;
                                    dateList.add(beforeDate + "#" + beforeType);

                                    tmpItemList = new ArrayList<GalleryItem>();
                                    itemLists.add(tmpItemList);
                                    mSectionItemCount = 0;
                                }
                                // Counted toward the section's failure total instead of shown.
                                mSectionItemCount++;
                            }
                        }
                    }
                }
            }

        }
        // グループ追加
        final int size = itemLists.size();
        // Closes the last section's count so that sectionNum has one entry per itemLists entry.
        sectionNum.add(mSectionItemCount);
        int iGridItem = 0;
        // Mode 1 ignores sections, joining all items and cutting them into rows: 7 items with 3
        // columns give rows of 3, 3 and 1.
        if (mNowMode != 0) {
            ArrayList<GalleryItem> beforeList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                beforeList.addAll(itemLists.get(i));

            }

            // Rows overwrite existing positions in galleryItems and append only past the end.
            for (int j = 0; j < beforeList.size(); j += mColumnNum) {

                final ArrayList<GalleryItem> newItem = new ArrayList<>();
                for (int i = 0; i < mColumnNum; i++) {
                    if (j + i < beforeList.size()) {
                        newItem.add(beforeList.get(j + i));
                    } else {
                        break;
                    }
                }

                if (galleryItems.size() > iGridItem) {
                    galleryItems.set(iGridItem, new GalleryGroup(iGridItem, newItem));
                } else {
                    galleryItems.add(new GalleryGroup(iGridItem, newItem));
                }

                iGridItem++;
            }
        } else {
            // Mode 0 cuts each section separately, so a section's last row may be short. iState
            // counts sections emitted so far and previousDate holds the last one's position in
            // dateList.
            int iState = 0;
            int previousDate = 0;
            for (int i = 0; i < size; i++) {
                final ArrayList<GalleryItem> beforeList = itemLists.get(i);
                if (beforeList == null || beforeList.size() == 0) {
                    continue;
                }
                for (int j = 0; j < beforeList.size(); j += mColumnNum) {

                    final ArrayList<GalleryItem> newItem = new ArrayList<>();
                    for (int k = 0; k < mColumnNum; k++) {
                        if (j + k < beforeList.size()) {
                            newItem.add(beforeList.get(j + k));
                        } else {
                            break;
                        }
                    }

                    if (galleryItems.size() > iGridItem) {
                        galleryItems.set(iGridItem, new GalleryGroup(iGridItem, newItem));
                    } else {
                        galleryItems.add(new GalleryGroup(iGridItem, newItem));
                    }
                    // Only a section's first row carries labels. The first section gets both time
                    // and device; later sections always get the device and get the time only when
                    // it differs from the previous section's.
                    if (j == 0) {
                        if (iState == 0) {
                            String[] splitText = dateList.get(i).split("#");
                            if (galleryItems.size() > iGridItem) {
                                galleryItems.get(iGridItem).timeLabel = splitText[0];
                                galleryItems.get(iGridItem).deviceName = formatAddress(splitText[1]);
                            } else {
                                galleryItems.get(galleryItems.size() - 1).timeLabel = splitText[0];
                                galleryItems.get(galleryItems.size() - 1).deviceName = formatAddress(splitText[1]);
                            }
                        } else {
                            // For example, two sections both labelled with the same time but with
                            // different types: the second one's first row shows the device name
                            // without repeating the time.
                            String[] previousText = dateList.get(previousDate).split("#");
                            String[] splitText = dateList.get(i).split("#");
                            if (galleryItems.size() > iGridItem) {
                                galleryItems.get(iGridItem).deviceName = formatAddress(splitText[1]);
                            } else {
                                galleryItems.get(galleryItems.size() - 1).deviceName = formatAddress(splitText[1]);
                            }

                            if (!previousText[0].equals(splitText[0])) {
                                if (galleryItems.size() > iGridItem) {
                                    galleryItems.get(iGridItem).timeLabel = splitText[0];
                                } else {
                                    galleryItems.get(galleryItems.size() - 1).timeLabel = splitText[0];
                                }
                            }
                        }
                        iState++;
                        previousDate = i;
                    }
                    iGridItem++;

                }

                if (galleryItems.size() > iGridItem) {
                    galleryItems.get(iGridItem).failedCount = sectionNum.get(i);
                } else {
                    galleryItems.get(galleryItems.size() - 1).failedCount = sectionNum.get(i);
                }
            }
            // Adds up every section's pending-flagged count. When no rows exist and every record
            // has been read, the UI shows the failure banner with that total, or the no-image
            // message if it is zero.
            mSectionItemCount = 0;
            for (int i = 0; i < sectionNum.size(); i++) {
                mSectionItemCount += sectionNum.get(i);
            }
            if (galleryItems.size() == 0 && readNum == photoNum) {
                if (mSectionItemCount > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTransferError(mSectionItemCount);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ScrollView sw = (ScrollView) findViewById(R.id.show_new_image_message);
                            sw.setVisibility(View.VISIBLE);
                            mNoneText.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    private void saveScrollPosition() {
        // Runs only after the user has scrolled; otherwise the old position stays, and the flag is
        // cleared either way.
        if (mGalleryListView != null && req_scroll) {
            int scrollIndex = 0;
            int scrollTop = 0;
            // Each list row is a LinearLayout holding a GridView. The first cell's item index and
            // the row's top offset are saved, and 0 is used for whatever cannot be found.
            final View topView = mGalleryListView.getChildAt(0);
            if (topView != null && topView instanceof LinearLayout) {
                View gridView = topView.findViewById(R.id.list_grid_view);
                if (gridView != null && gridView instanceof GridView) {
                    Object toppmostItem = ((GridView) gridView).getAdapter().getItem(0);
                    if (toppmostItem != null && toppmostItem instanceof GalleryItem) {
                        GalleryItem topItem = (GalleryItem) toppmostItem;
                        scrollIndex = topItem.index;
                    }
                }
                scrollTop = topView.getTop();
            }
            // Stored into the Size of the mode currently in the preference.
            currentPosition().setSize(scrollIndex, scrollTop);
        }
        // Reset unconditionally so the next save needs another scroll.
        req_scroll = false;
    }

    private Size currentPosition() {
        // Reads the stored preference rather than mNowMode.
        return (getIntPref("act_key_gallery_mode") == 0) ? newPosition : allPosition;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        // Saves the position before the layout changes so the refresh can return to it.
        super.onConfigurationChanged(newConfig);
        saveScrollPosition();

        // Skipped while stopped or after state was saved; onResume then recomputes columns and
        // refreshes.
        if (stopped || saved) {
            // 停止もしくは保存状態の場合何もしない
        } else {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            final SlidingTabFragment fragment = new SlidingTabFragment();
            fragmentTransaction.replace(R.id.tab_container, fragment);
            fragmentTransaction.commit();
            if (mGalleryListView != null) {
                mGalleryListView.setVisibility(View.GONE);
                mGalleryListView.setEnabled(false);
            }

            // A new column count needs a full rebuild: done at once when nothing is loading,
            // otherwise recorded as RECONFIGURING for the RELOAD handler.
            if (state == LoadState.IDLE) {
                proceedWithLocation();
                refreshList(mNowMode);
            } else {
                state = LoadState.RECONFIGURING;
                proceedWithLocation();
            }
            updateSelectionMenu();
        }
        // The open first-run dialog is dismissed and built again, which restores the orientation
        // lock through showFirstTimeDialog.
        if (introActive) {
            if (introDialog != null) {
                introDialog.dismiss();
                showFirstTimeDialog();
            }
        }
    }

    /**
     * Sets the column count and image size from orientation and the thumbnail-size preference; an
     * orientation other than portrait or landscape keeps the previous values. For example,
     * landscape with small thumbnails gives 5 columns and size 0.
     */
    public final void proceedWithLocation() {
        // デバイスの向きで列数を決定
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Any stored value other than small counts as large.
                if (getIntPref("act_key_thumbnail_size") == THUMBNAIL_SMALL) {
                    mColumnNum = 3;
                    mImageSize = 0;
                } else {
                    mColumnNum = 2;
                    mImageSize = 1;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (getIntPref("act_key_thumbnail_size") == THUMBNAIL_SMALL) {
                    mColumnNum = 5;
                    mImageSize = 0;
                } else {
                    mColumnNum = 3;
                    mImageSize = 1;
                }
                break;
            default:
                break;
        }
        // リストの更新
        mGalleryAdapter.setGridOptions(mColumnNum, mNowMode, mImageSize, mActionMode);
    }

    /**
     * サムネイルのロードタスク.
     */
    final class ThumbLoadTask extends AsyncTask<Void, Integer, Bitmap> {

        /**
         * Held weakly so that a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imgReference;
        private GalleryItem mGallerySet;
        private ImageView mSelectedImageView;
        private ImageView mExclamationMarkView;
        private ProgressBar mProgressBar;
        /**
         * Target width, in pixels, of cached video frames.
         */
        private static final int MAX_SIZE = 480;

        /**
         * ImageViewの参照を保持して、
         * 表示対象のアイテムを受け取る.
         */

        public ThumbLoadTask(final ImageView imageView, ProgressBar pb, final GalleryItem item,
                             final ImageView selectedImageView, final ImageView exclamationMarkView) {
            // The spinner shows from creation until onPostExecute hides it.
            imgReference = new WeakReference<ImageView>(imageView);
            mProgressBar = pb;
            mGallerySet = item;
            mSelectedImageView = selectedImageView;
            mExclamationMarkView = exclamationMarkView;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(final Void... params) {//非同期処理（バックグラウンド）

            // A task cancelled before it starts returns null without loading anything.
            if (isCancelled()) {
                return null;
            }

            Bitmap bitmap = null;
            final String filePath = mGallerySet.folderPath + "/" + mGallerySet.fileName;
            // mediaType 1 loads an image thumbnail through MediaStore, mediaType 3 extracts and
            // caches a video frame, and any other type returns null, which shows the fallback
            // icon.
            if (mGallerySet.mediaType == 1) {
                // そのまま読み込み
                bitmap = loadImageThumbnail(filePath);
            } else if (mGallerySet.mediaType == 3) {

                // A frame is extracted only once per path; later binds reuse the cached copy.
                if (!thumbData.containsKey(filePath)) {
                    // 動画サムネイルの抜き出し
                    bitmap = loadVideoFrame(filePath);

                    if (bitmap != null) {
                        final int shortSize = MAX_SIZE;
                        int longSize = shortSize;
                        // Height keeps the frame's aspect ratio at width 480: a 1920x1080 frame
                        // has ratio 1.777 and gets height 270, then extractThumbnail scales and
                        // centre-crops to 480x270.
                        longSize = (int) ((double) shortSize / ((double) bitmap.getWidth() / (double) bitmap.getHeight()));
                        // ダウンスケーリング
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, shortSize, longSize);
                        thumbData.put(filePath, bitmap);
                    }
                } else {
                    // Builds the returned bitmap from the cached one.
                    bitmap = Bitmap.createBitmap(thumbData.get(filePath));
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {//メインスレッドの処理(バックグラウンドのあとに実行される処理)
            // サムネイルをセット
            final ImageView img = this.imgReference.get();
            // A result is applied only if the view's placeholder still points to this task; a view
            // rebound to another file keeps that file's pending thumbnail.
            if (bitmap != null) {
                if (img != null) {
                    // After setImageBitmap the drawable is no longer a placeholder, so this check
                    // passes at most once per view binding.
                    final ThumbLoadTask bitmapLoaderTask = getThumbLoadTask(img);
                    if (this == bitmapLoaderTask) {
                        // Only a task that owned its view removes itself here; tasks that lost the
                        // view stay listed until onStop.
                        img.setImageBitmap(bitmap);
                        // キューからタスクを削除
                        final int ind = taskList.indexOf(bitmapLoaderTask);
                        if (ind != -1 && ind < taskList.size()) {
                            taskList.remove(ind);
                        }
                    }
                }
            } else {
                if (img != null) {
                    final ThumbLoadTask bitmapLoaderTask = getThumbLoadTask(img);
                    if (this == bitmapLoaderTask) {
                        // A missing thumbnail shows the fallback icon, centred, and the view is
                        // disabled.
                        img.setImageResource(R.drawable.gs_2);
                        img.setScaleType(ImageView.ScaleType.CENTER);
                        img.setEnabled(false);
                        // キューからタスクを削除
                        final int ind = taskList.indexOf(bitmapLoaderTask);
                        if (ind != -1 && ind < taskList.size()) {
                            taskList.remove(ind);
                        }
                    }
                }
            }
            // The spinner, selection mark and exclamation mark are updated even when the result
            // was not applied.
            mProgressBar.setVisibility(View.GONE);
            // 選択済みのアイテムなら選択マークを表示
            if (selectedItems.contains(mGallerySet.fileName)) {
                mSelectedImageView.setVisibility(View.VISIBLE);
            } else {
                mSelectedImageView.setVisibility(View.GONE);
            }

            // The exclamation mark appears only in mode 0 outside selection mode, when the file
            // manager's record has keepOriginal set; with no record the mark is left as it was.
            if (mNowMode != 0 || mActionMode != null) {
                mExclamationMarkView.setVisibility(View.GONE);
            } else {
                final TransferSettings pi = fileManager.getImageInfoByName(TransferSettings.appDirectory, mGallerySet.fileName);
                if (pi != null) {
                    if (pi.keepOriginal) {
                        mExclamationMarkView.setVisibility(View.VISIBLE);
                    } else {
                        mExclamationMarkView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * An empty bitmap drawable that only carries a weak reference to the task loading the view's
     * image.
     */
    static final class PlaceholderDrawable extends BitmapDrawable {

        /**
         * Weak so that the drawable does not keep a finished task alive.
         */
        private final WeakReference<ThumbLoadTask> bitmapLoaderTaskReference;

        public PlaceholderDrawable(final Resources res,
                                   final ThumbLoadTask bitmapLoaderTask) {
            super(res, (Bitmap) null);
            bitmapLoaderTaskReference =
                    new WeakReference<>(bitmapLoaderTask);
        }

        public ThumbLoadTask getLoadDrawable() {
            return bitmapLoaderTaskReference.get();
        }
    }

    /**
     * Adds nothing when the selection is empty. Delete (id 0) is enabled only when state is IDLE,
     * with a different icon otherwise; share (id 1) is always enabled.
     */
    private void updateSelectionMenu(){
        if(selectedItems.size() > 0) {
            mActionMode.getMenu().clear();
            // Deletion while a pass is loading is blocked here, so the action stays disabled until
            // the RELOAD handler sets IDLE.
            if(state == LoadState.IDLE){
                mActionMode.getMenu().add(0, 0, 0, R.string.IDS_UI_GS22_DELETE)
                        .setIcon(R.drawable.gs_6a).setEnabled(true);
            }else{
                mActionMode.getMenu().add(0, 0, 0, R.string.IDS_UI_GS22_DELETE)
                        .setIcon(R.drawable.gs_6b).setEnabled(false);
            }
            // Id 1 matches the share case in onActionItemClicked.
            mActionMode.getMenu().add(0, 1, 0, R.string.IDS_UI_GS22_SHARE)
                    .setIcon(R.drawable.gs_5a).setEnabled(true);
        }
    }

    /**
     * Returns null when the file is missing or extraction fails; a RuntimeException is logged.
     */
    private static Bitmap loadVideoFrame(final String path) {

        if (new File(path).exists() == false) {
            return null;
        }

        Bitmap bitmap = null;
        final MediaMetadataRetriever data = new MediaMetadataRetriever();
        try {
            data.setDataSource(path);
            // Takes the frame at time 0.
            bitmap = data.getFrameAtTime(0);
        } catch (OutOfMemoryError oom) {
            Log.getStackTraceString(oom);
        } catch (RuntimeException e) {
            ErrorLog.logStackTrace(TAG, e);
        }
        // The retriever is released on every path after the data source was set.
        try {
            data.release();
        } catch (IOException e) {
            ErrorLog.logStackTrace(TAG, e);
        }
        return bitmap;
    }

    /**
     * Without storage permission the count is 0, so refreshList goes straight to IDLE.
     */
    private int countPhotos(final int requestedMode) {
        return (hasStoragePermission()) ? fileManager.getImageCount(TransferSettings.appDirectory, requestedMode) : 0;
    }


    /**
     * Looks up the file's MediaStore row by exact path. If the file is not registered, it inserts
     * a row with name, title, size and a JPEG MIME type, then queries again. The first row's id
     * gives a MINI_KIND thumbnail, which is rotated to match the EXIF orientation; any exception
     * is logged and gives null.
     */
    private Bitmap loadImageThumbnail(final String path) {

        Bitmap bitmap = null;

        Cursor cursor = null;
        try {
            final ContentResolver cr = getContentResolver();
            // The Images table is queried, despite the variable name.
            final Uri video = Images.Media.EXTERNAL_CONTENT_URI;
            // クエリ発行
            cursor = cr.query(video, null
                    , Images.Media.DATA + " = ?"
                    , new String[]{path}, null);
            final int count = cursor.getCount();
            // A count of zero means MediaStore has no row for this path yet.
            if (count == 0) {
                // メディアストアに未登録なら登録する
                final File file = new File(path);
                ContentValues values;
                String filePath;
                String fileName;

                filePath = file.getAbsolutePath();
                fileName = file.getName();
                // Title is the file name up to its first dot.
                final String title = fileName.substring(0, fileName.indexOf("."));

                values = new ContentValues();
                values.put(Images.Media.DATA, filePath);
                values.put(Images.Media.DISPLAY_NAME, fileName);
                values.put(Images.Media.TITLE, title);
                values.put(Images.Media.SIZE, file.length());
                values.put(Images.Media.MIME_TYPE, "image/jpeg");

                // When the file manager has a record with this name, the row at that record's
                // thumbnail index is deleted before inserting, so no stale row remains for the
                // file. Without a record the row is simply inserted.
                final TransferSettings pi = fileManager.getImageInfoByName(TransferSettings.appDirectory, fileName);
                if (pi != null) {
                    if (pi.lastFileName.equals(fileName)) {
                        // Thumbnail index kept by the file manager for this record.
                        final long index = pi.getThumbnailIndex();
                        final Uri.Builder builder = Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
                        cr.delete(ContentUris.appendId(builder, index).build(), null, null);
                        // 挿入
                        cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                } else {
                    cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                cursor.close();
                // Queried again so that the newly inserted row is picked up.
                cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, null
                        , Images.Media.DATA + " = ?"
                        , new String[]{path}, null);
            }

            if (cursor.moveToFirst() != false) {
                do {
                    // IDカラムのインデックス
                    final int idIndex
                            = cursor.getColumnIndex(Images.Media._ID);
                    // データカラムのインデックス
                    final int dataIndex
                            = cursor.getColumnIndex(Images.Media.DATA);
                    // 表示名のカラムインデックス
                    final int displayNameIndex
                            = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);
                    // IDを取り出す（カーソルをLong型に変換）
                    final long id = cursor.getLong(idIndex);
                    final String data = cursor.getString(dataIndex);
                    final String dis = cursor.getString(displayNameIndex);
                } while (cursor.moveToNext() != false);
            }
            // Only the first matching row is used for the thumbnail.
            if (cursor.moveToFirst() != false) {
                final Bitmap thumb = Thumbnails.getThumbnail(
                        cr
                        , cursor.getLong(cursor.getColumnIndex(Images.Media._ID))
                        , Thumbnails.MINI_KIND, null);
                // A non-zero angle produces a rotated copy; for example, EXIF 90 turns a 160x120
                // thumbnail into 120x160.
                final int rotate = readExifRotation(path);
                // JPEG画像の右・左回転
                if (rotate != 0) {
                    final Matrix mat = new Matrix();
                    // ビットマップと同じサイズ指定
                    final int width = thumb.getWidth();
                    final int height = thumb.getHeight();
                    // 指定した角度だけ回す
                    mat.postRotate(rotate);
                    // Matrixのパラメータを使用し、変換後のビットマップを作成
                    bitmap = Bitmap.createBitmap(thumb, 0, 0, width, height, mat, true);
                } else {
                    bitmap = thumb;
                }
            }

        } catch (Exception e) {
            ErrorLog.logStackTrace(TAG, e);
        } finally {
            cursor.close();
        }
        return bitmap;
    }

    /**
     * Returns the clockwise angle for the three rotate orientations and 0 for every other value,
     * including flips, normal and unreadable files.
     */
    private static int readExifRotation(final String path) {
        int rotate = 0;
        try {
            final ExifInterface exif = new ExifInterface(path);
            final int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION
                    , ExifInterface.ORIENTATION_UNDEFINED);
            // The switch has no default branch, so unlisted orientations keep 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * foreground is compared with 1002, the code used to start the picker, and background with
     * RESULT_OK; a null intent returns before either check.
     */
    @Override
    public void onActivityResult(int foreground, int background, Intent intent) {
        super.onActivityResult(foreground, background, intent);
        // A cancelled picker can return no intent, which ends handling here.
        if (intent == null) return;
        intent.getExtras();

        // Multiple picks arrive as ClipData and a single pick as the intent's data; neither gives
        // an empty array, which the storage check then judges.
        if (foreground == 1002
                && background == Activity.RESULT_OK) {
            final FilePicker picker = new FilePicker(this);
            final Uri uri;
            final FileInfo[] selectedList;
            final ClipData clip = intent.getClipData();
            if (clip != null) {
                final int size = clip.getItemCount();
                selectedList = new FileInfo[size];
                for (int i = 0; i < size; i++) {
                    selectedList[i] = picker.loadFile(clip.getItemAt(i).getUri());
                }
            } else {
                uri = intent.getData();
                if (uri != null) {
                    selectedList = new FileInfo[]{picker.loadFile(uri)};
                } else {
                    selectedList = new FileInfo[0];
                }
            }

            // ストレージをチェックしてエラーの原因 もしくは コピーが開始される
            int retVal;
            // The storage check runs again with the selection. On OK the copy starts; any other
            // code is reported.
            retVal = new CompositeStorageCheck(this, selectedList).check();
            if (retVal == PickerState.OK) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                if (app != null) app.disableNotify();
                CopyProgressDialog dialog2 = new CopyProgressDialog(this,
                        getString(R.string.AM_6010), fileManager, selectedList);
                // Only copies of more than one file get a cancel button.
                if (selectedList.length > 1) {
                    final String cancel = getString(R.string.I_4718);
                    DialogInterface.OnClickListener listener = ProgressTask.cancelListener(dialog2);
                    dialog2.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, listener);
                }
                // Blocks onResume's refresh and RELOAD handling until the copy completes or is
                // cancelled; each completion path unlocks orientation, restores notifications and
                // clears this flag.
                resultPending = true;
                ProgressTask.CompletionListener listener = new ProgressTask.CompletionListener() {
                    @Override
                    public void onCompleted(final boolean result) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        if (app != null) app.refreshNotify();
                        resultPending = false;
                        if (result) {

                            DialogHelper dialogHelper = new DialogHelper(GalleryActivity.this);
                            dialogHelper.showDialog(new AlertDialog.Builder(dialogHelper.context)
                                            .setTitle(R.string.AM_6017)
                                            .setMessage(R.string.AM_6018)
                                            .setPositiveButton(R.string.I_4717, null)
                                    , new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            // After a successful copy the spinner, preference and
                                            // mode switch to 1 so that the imported files, which
                                            // mode 0's filters may exclude, are listed.
                                            mModeSpinner.setSelection(1);
                                            //ALLモードへ
                                            putIntPref("act_key_gallery_mode", 1);
                                            mNowMode = 1;
                                            refreshList(mNowMode);
                                        }
                                    });

                        } else {

                            DialogHelper dialogHelper = new DialogHelper(GalleryActivity.this);
                            dialogHelper.showDialog(new AlertDialog.Builder(dialogHelper.context)
                                            .setTitle(R.string.AM_6013)
                                            .setMessage(R.string.AM_6014)
                                            .setPositiveButton(R.string.I_4717, null)
                                    , new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {
                                            refreshList(mNowMode);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // A cancelled copy still refreshes, because some files may already have
                        // been copied.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        if (app != null) app.refreshNotify();
                        resultPending = false;
                        refreshList(mNowMode);
                    }
                };
                dialog2.start(listener);
            } else {
                reportImportError(retVal);
            }
        }
    }

    /**
     * One record read from the file manager. index receives the retry count, timestamp the parsed
     * time in milliseconds (0 if unparsed), and fileType the "message/size" string; dateLabel is
     * filled later by postNfcTagEvent.
     */
    final class FileData {
        public int index;
        public long timestamp;
        public String dateLabel;
        public String fileType;
        public String fileName;
        public TransferSettings.ImageSize format;
        public String dir;
        public boolean pending;
        public TransferSettings.TransferMode transferMode;

        FileData(final String path, final String nm, final int retry, final long remainMinute, final String commt,
                 final TransferSettings.ImageSize loadSize, final boolean transferDone, final TransferSettings.TransferMode transferMode) {
            dir = path;
            fileName = nm;
            index = retry;
            timestamp = remainMinute;
            fileType = commt;
            format = loadSize;
            // pending receives the record's completed flag.
            pending = transferDone;
            this.transferMode = transferMode;
            new StringBuilder("■FileData")
                    .append(" name:").append(nm)
                    .append(" time:").append(remainMinute)
                    .append(" type:").append(commt)
                    .append(" format:").append(loadSize)
                    .append(" transfer:").append(transferDone)
                    .append(" transferMode:").append(transferMode);
        }
    }

    /**
     * IDLE means no pass is running and READY means one is. DELETING, REFRESHING, OPENING_VIEWER
     * and RECONFIGURING are requests the RELOAD handler acts on. PAUSED is set by onPause, and the
     * handler's switch has no case for it.
     */
    static final class LoadState {
        public static final int READY = 1;
        public static final int DELETING = 2;
        public static final int REFRESHING = 3;
        public static final int OPENING_VIEWER = 4;
        public static final int RECONFIGURING = 5;
        public static final int PAUSED = 6;
        public static final int IDLE = 7;
    }

    /**
     * Gives each record an age label. Consecutive records with the same index share the label
     * computed for the first one of the run. An age of two days or more gives null, which mode 0
     * drops; one hour or more gives whole hours; anything younger gives the just-now text.
     */
    public final void postNfcTagEvent(){

        long currentTime = System.currentTimeMillis();

        int latest_index = 0;
        String timeStr = null;

        for (int i = 0; i < fileInfo.size(); i++) {

            boolean flag = false;
            // The first record always computes a label, and later ones compute only when index
            // changes from the previous record.
            if (i == 0 || latest_index != fileInfo.get(i).index)
                flag = true;

            if (flag) {

                latest_index = fileInfo.get(i).index;
                // 現在時刻から経過したミリ秒を算出
                long lastTime = currentTime - fileInfo.get(i).timestamp;

                // 2 * 24 * 60 * 60 * 1000 is 172,800,000 and fits in an int. A record whose
                // timestamp stayed 0 is older than this and gets no label.
                if (lastTime >= 24 * 60 * 60 * 1000 * 2) {
                    timeStr = null;    // 日時表記なし
                } else if (lastTime >= 60 * 60 * 1000) {
                    // Hours are truncated: an age of 3 h 20 min is 12,000,000 ms, and 12,000,000 /
                    // 60 / 60 / 1000 gives "3".
                    String hour = String.valueOf((int) ((lastTime / 60) / 60 / 1000));
                    timeStr = getString(R.string.IDS_UI_GS_N_HOURES_AGO, hour);
                } else {
                    timeStr = getString(R.string.IDS_UI_GS_JUST_NOW);
                }
            }
            fileInfo.get(i).dateLabel = timeStr;
        }

    }

    /**
     * Rebinds the list view on every start because onDestroy may have released it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Lets the base class deliver its messages, including the progress counts, to this
        // handler.
        setHandler(activityHdl);
        mGalleryListView = null;
        mGalleryListView = (ListView) findViewById(R.id.gallery_list_view);
        mGalleryListView.setAdapter(mGalleryAdapter);
        // Opening the gallery resets two counters the base class keeps in preferences.
        putIntPref("act_key_transfer_all_comp", 0);
        putIntPref("act_key_gallery_badge_count", 0);//バッジクリア

    }

    /**
     * Saves the position and cancels every thumbnail task so that none of them updates a hidden
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        // スクロール位置取得
        saveScrollPosition();
        // 全てのタスクをキャンセル
        for (final ThumbLoadTask task : taskList) {
            task.cancel(true);
        }

        taskList.clear();
        // Blocks RELOAD handling until onResume, unless the viewer was just opened.
        stopped = true;
    }

    /**
     * A cmd of 0 selects small thumbnails and any other value large. The choice is saved, columns
     * are recomputed and the stored mode is reloaded.
     */
    @Override
    public final void onBleCommand(final int cmd) {
        // Any cmd other than 0 maps to large, so the default branch below cannot be reached.
        mImageSize = (cmd == 0) ? THUMBNAIL_SMALL : THUMBNAIL_LARGE;
        final int _size = mImageSize;
        // スクロール位置取得
        saveScrollPosition();
        switch (_size) {
            case THUMBNAIL_SMALL:
                putIntPref("act_key_thumbnail_size", THUMBNAIL_SMALL);
                break;
            case THUMBNAIL_LARGE:
                putIntPref("act_key_thumbnail_size", THUMBNAIL_LARGE);
                break;
            default:
                break;
        }
        // 画面を再表示
        proceedWithLocation();
        refreshList(getIntPref("act_key_gallery_mode"));
        mGalleryAdapter.notifyDataSetChanged();
        mGalleryListView.invalidateViews();
    }

    /**
     * A pass that is still loading keeps READY so that it can finish; any other state becomes
     * PAUSED.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (state != LoadState.READY) {
            state = LoadState.PAUSED;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the position and marks the state as saved so that onConfigurationChanged skips its
     * rebuild until onResume.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        saveScrollPosition();
        saved = true;
    }

    /**
     * Reloads the list on each resume unless an import copy is pending. Selected names whose file
     * no longer exists under the app directory are removed, and the title count is lowered by the
     * number removed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // With Wi-Fi on, asks the background service to reset options and report its connection
        // status; any failure is logged.
        if (isWifiOn()) {
            try {
                app.backgroundService.setOptions(false, false);
                app.backgroundService.getConnectionStatus();
            } catch (Exception e) {
                ErrorLog.logStackTrace(TAG, e);
            }
        }
        showDisconnectDialog = false;
        // 画面再表示
        proceedWithLocation();

        // The copy's completion listener refreshes by itself, so this refresh is skipped while it
        // runs.
        if (!resultPending) {
            refreshList(mNowMode);
        }
        int count = selectedItems.size();
        if (count > 0) {
            // Names are collected first and removed afterwards, so selectedItems is not changed
            // while it is being iterated.
            final List<String> danglingSet = new ArrayList<>();
            for (final Object f : selectedItems) {
                if (f instanceof String) {
                    final String s = (String) f;

                    final File file = new File(
                            TransferSettings.appDirectory + "/" + s);
                    if (!file.exists()) {
                        danglingSet.add(s);
                    }
                }
            }
            if (!danglingSet.isEmpty()) {
                for (final String f : danglingSet) {
                    selectedItems.remove(f);
                }
                count -= danglingSet.size();
                mActionMode.setTitle(getString(R.string.IDS_COMMON_NUM,
                        String.valueOf(count)));
            }
        }
        updateSelectionMenu();
        stopped = false;
        saved = false;
        backFromViewer = false;
        bleState.isEnabled = false;
        // A stored value of 0, also the default when unset, shows the first-run dialog once;
        // introActive keeps a second copy from opening.
        final int shouldShowIntro = getIntPrefOr("act_key_is_first_time_gallery", 0);
        if (introActive == false && shouldShowIntro == 0) {
            showFirstTimeDialog();
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep a finished activity alive;
     * messages arriving after it is gone are dropped.
     */
    static final class ActivityHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public ActivityHandler(final Activity cls) {
            mActivity = new WeakReference<Activity>(cls);
        }

        @Override
        public void handleMessage(final Message msg) {//UIスレッド
            final GalleryActivity activity = (GalleryActivity) mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Message 20034 shows the update button in mode 1 when its ProgressCounts payload
                // has a positive firstCount, and always clears the badge-count preference.
                case 20034:
                    if (activity.mNowMode == 1) {
                        final ProgressCounts counts = (ProgressCounts) msg.obj;
                        if (counts.firstCount > 0) {
                            activity.updateButton.setVisibility(View.VISIBLE);
                        }
                    }
                    activity.putIntPref("act_key_gallery_badge_count", 0);
                    break;
                // Message 20035 shows the update button for a positive firstCount. Otherwise, in
                // mode 0 with a positive secondCount, it reloads the list directly; then it clears
                // both counter preferences.
                case 20035:
                    final ProgressCounts counts =
                            (ProgressCounts) msg.obj;
                    if (counts.firstCount > 0) {
                        activity.updateButton.setVisibility(View.VISIBLE);
                    } else if (activity.mNowMode
                            == 0 && counts.secondCount > 0) {
                        activity.refreshList(activity.mNowMode);
                    }
                    activity.putIntPref("act_key_transfer_all_comp", 0);
                    activity.putIntPref("act_key_gallery_badge_count", 0);
                    break;
                // The loop's main step, sent after each batch or when a pass stops for a recorded
                // request.
                case RELOAD:
                    // Ignored while an import copy is pending, and while the activity is finishing
                    // or stopped unless the viewer was just opened.
                    if (!activity.resultPending && (!activity.isFinishing() && !activity.stopped || activity.backFromViewer)) {
                        // The first RELOAD of a refresh reveals the list and attaches a listener
                        // that only arms saveScrollPosition.
                        if (activity.popOffReload && activity.state == LoadState.READY) {
                            activity.mGalleryAdapter.notifyDataSetChanged();
                            activity.mGalleryListView.setEnabled(true);
                            activity.mGalleryListView.setVisibility(View.VISIBLE);
                            activity.mGalleryListView.invalidateViews();
                            activity.popOffReload = false;
                            if (activity.mGalleryListView != null) {
                                activity.mGalleryListView.setOnScrollListener(
                                        new AbsListView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                                                req_scroll = true;
                                            }

                                            @Override
                                            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                                                 final int visibleItemCount, final int totalItemCount) {
                                            }

                                        }
                                );
                            }
                        }
                        // READY starts the next pass while records remain, or ends at IDLE with
                        // the scroll position and menu restored. The other states carry out their
                        // recorded request.
                        switch (activity.state) {
                            case LoadState.READY:
                                if (activity.readNum < activity.photoNum) {
                                    activity.startLoading();
                                } else {
                                    activity.state = LoadState.IDLE;
                                    activity.restoreScrollPosition();
                                    activity.updateSelectionMenu();
                                }
                                break;
                            // Deletes on the UI thread and then refreshes, which sets READY or
                            // IDLE again; returning skips nothing else here.
                            case LoadState.DELETING:
                                activity.processNextRequest();
                                activity.waitToDelete = false;
                                activity.dismissProgress();
                                activity.refreshList(activity.mNowMode); //新着リスト更新
                                activity.clearSelection();
                                return;
                            // Loading resumes if records remain, but the viewer opens right away
                            // either way.
                            case LoadState.OPENING_VIEWER:
                                if (activity.readNum < activity.photoNum) {
                                    activity.state = LoadState.READY;
                                    activity.startLoading();
                                }
                                activity.openFullScreen();
                                return;
                            case LoadState.REFRESHING:
                                activity.refreshList(activity.mNowMode);
                                return;
                            // Columns are recomputed for the new orientation and the list is
                            // reloaded, which also leaves the RECONFIGURING state.
                            case LoadState.RECONFIGURING:

                                activity.proceedWithLocation();
                                activity.refreshList(activity.mNowMode);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Deletes every item whose name is in selectedItems, holding the galleryItems lock while
     * walking rows. It runs on an AsyncTask thread from onSetupComplete or on the UI thread from
     * the RELOAD handler.
     */
    public final void processNextRequest() {
        final File dir = Environment.getExternalStorageDirectory();
        String strPath = dir.toString();

        synchronized (galleryItems) {
            for (final GalleryGroup group : galleryItems) {
                for (final GalleryItem item : group.images) {
                    if (selectedItems.contains(item.fileName)) {
                        final File file;
                        // Items whose loadState is not NKL_ORI_MOVE also lose their file manager
                        // record, and a separate thread removes their MediaStore image row by
                        // exact path.
                        if (item.loadState != TransferSettings.ImageSize.NKL_ORI_MOVE) {
                            fileManager.deleteImageData(item.folderPath, item.fileName);
                            file = new File(item.folderPath + "/" + item.fileName);
                            // The MediaStore removal runs on its own thread, so the method can
                            // return before that row is gone.
                            final Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Cursor cursor = getContentResolver().query(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            null,
                                            MediaStore.Images.Media.DATA + " = ?",
                                            new String[]{item.folderPath + "/" + item.fileName},
                                            null);

                                    final int count = cursor.getCount();
                                    Uri uri;
                                    if (count != 0) {
                                        cursor.moveToFirst();
                                        int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                                        // IDを取り出す(カーソルをLong型に変換)
                                        final long id = cursor.getLong(idIndex);
                                        uri = ContentUris.appendId(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), id).build();
                                        getContentResolver().delete(uri, null, null);
                                    }
                                    cursor.close();
                                }
                            });
                            thread.start();
                        } else {
                            file = new File(item.folderPath + "/" + item.fileName);
                        }
                        // The file itself is deleted for every selected item, including
                        // NKL_ORI_MOVE ones.
                        file.delete();
                    }
                }
            }
        }
    }
}
