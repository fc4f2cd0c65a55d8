/*
 * Grid screen that lists camera image handles, lets the user change the thumbnail width, enter a
 * selection mode, and save the selected items as files under external storage "Camera" through a
 * chunked reader, then media-scan them. State is shared through static fields (selection flag and
 * count, the adapter, the reader and the placeholder bitmap), so other classes can reach the
 * current adapter through postNfcTagEvent. onCreate builds the item list; refreshGrid, called on
 * resume, rotation, thumbnail change and selection toggle, replaces the adapter each time. The
 * adapter's count callback then either updates the selection title and menu or opens a preview,
 * and the options menu opens a dialog whose buttons route into onClick.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavo.liveview.ChunkedFileWriter;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.media.ImageGridAdapter;
import com.belvelia.snapbridge.cmruact.media.ImageItem;
import com.belvelia.snapbridge.cmruact.media.MediaScanner;
import com.belvelia.snapbridge.cmruact.ui.settings.PopupHelper;
import com.belvelia.snapbridge.cmruact.ui.settings.PreviewSettings;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class CW1PickOutImgTransActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These statics outlive any one instance, which is why onCreate resets selectionMode and
     * setForegroundDispatch resets selectedCount.
     */
    private static boolean selectionMode = false;
    private static Context appContext = null;
    private static int selectedCount = 0;
    static ImageGridAdapter pickOutAdapter;

    public static Bitmap placeholderBitmap;
    /**
     * Recreated in onCreate and nulled in onDestroy; the save loop in showSizeDialog reads it.
     */
    public static ChunkedFileWriter imageReader;
    @SuppressWarnings("unused")
    private PopupHelper transferModel;
    @SuppressWarnings("unused")
    private PreviewSettings previewModel;
    /**
     * Set to null in onCreate when the camera gave no handles.
     */
    private List<ImageItem> items = new ArrayList<ImageItem>();
    private GridView gridView = null;
    private ActionBar actionBar = null;
    private Button thumbnailNormalButton = null;
    private Button thumbnailWideButton = null;
    private Button twoMpButton = null;
    private Button originalSizeButton = null;
    /**
     * Only 0, 1 and 2 change the custom title layout; the value comes back from the storage-slot
     * screen.
     */
    private int storageSlotId;
    private String folderName = null;
    private Button cancelButton = null;
    private String pendingTitle = null;
    private Activity hostActivity = null;
    private Dialog sizeDialog = null;
    /**
     * This flag and landscapeMode choose the column count and are passed to each new adapter.
     */
    private boolean wideThumbnails = false;
    private boolean landscapeMode = false;

    /**
     * Entering or leaving selection mode always restarts the count at 0. True shows the count as
     * the title, false restores the custom bar, and both rebuild the grid and the menu.
     */
    private void setForegroundDispatch(final boolean enable) {
        selectionMode = enable;
        selectedCount = 0;
        invalidateOptionsMenu();
        if (selectionMode) {
            updateActionBarTitle();
        } else {
            setupActionBar();
        }
        refreshGrid();
    }

    /**
     * Returns whichever adapter refreshGrid built last, so a caller that keeps it may end up
     * holding a replaced instance.
     */
    public static ImageGridAdapter postNfcTagEvent() {
        return pickOutAdapter;
    }

    private void refreshGrid() {
        // A new adapter is built on every call from the current items, thumbnail width, selection
        // mode and orientation, and the static field then points to it.
        pickOutAdapter = new ImageGridAdapter(hostActivity, this.items, this.wideThumbnails, selectionMode, this.landscapeMode, messageHandler);
        final ImageGridAdapter.OnCountChangeListener listener = new ImageGridAdapter.OnCountChangeListener() {

            @Override
            public void onCountChanged(final int count) {
                // In selection mode a count change updates the title and the menu. Otherwise it is
                // treated as a tap that opens a preview of lastClicked.
                if (selectionMode) {
                    selectedCount = count;
                    updateActionBarTitle();
                    invalidateOptionsMenu();
                } else {
                    // Opens the preview screen matching the clicked item's type
                    Intent preview = null;
                    // The 360 and movie previews receive the handle parsed back from imageId,
                    // which onCreate stored as a decimal string; the still-image preview receives
                    // no extra.
                    if (pickOutAdapter.lastClicked.isDefault) {
                        preview = new Intent(CW1PickOutImgTransActivity.this, CW2_3PickOutImgTrans360ImgPreviewActivity.class);
                        preview.putExtra("IMAGE_360_ID", Integer.parseInt(pickOutAdapter.lastClicked.imageId));
                    } else if (!pickOutAdapter.lastClicked.isMovie) {
                        preview = new Intent(CW1PickOutImgTransActivity.this, CW2_3PickOutImgTransImgPreviewActivity.class);
                    } else {
                        preview = new Intent(CW1PickOutImgTransActivity.this, CW2_3PickOutImgTransMoviePreviewActivity.class);
                        preview.putExtra("MOVIE_360_ID", Integer.parseInt(pickOutAdapter.lastClicked.imageId));
                    }
                    CW1PickOutImgTransActivity.this.startActivity(preview);
                }
            }
        };
        // The listener and scroll listener are attached to the newly built adapter before it is
        // handed to the grid.
        pickOutAdapter.listener = listener;
        gridView.setAdapter(pickOutAdapter);
        gridView.setOnScrollListener(scrollListener);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
            }
        }

    };

    private void setupActionBar() {
        this.actionBar.setDisplayShowTitleEnabled(false);
        final LayoutInflater inflator = LayoutInflater.from(this);
        final View view = inflator.inflate(R.layout.custom_actionbar, null);
        final TextView title = (TextView) view.findViewById(R.id.customTitle);
        final TextView subtitle = (TextView) view.findViewById(R.id.customSubTitle);
        final TextView titleAll = (TextView) view.findViewById(R.id.customTitleAll);

        // Tapping the custom bar opens the storage-slot picker with request code 1, which
        // onActivityResult handles by rebuilding this bar.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(CW1PickOutImgTransActivity.this.getBaseContext(), CW2_2PickOutImgTransChgStorageSlotActivity.class);
                CW1PickOutImgTransActivity.this.startActivityForResult(intent, 1);
            }
        });
        this.actionBar.setCustomView(view);

        // Slot 0 shows one combined title. Slots 1 and 2 show the folder name with a slot-specific
        // subtitle, and any other value keeps the layout's default visibility.
        if (this.storageSlotId == 0) {
            titleAll.setVisibility(View.VISIBLE);
            titleAll.setText(R.string.I_4610);
            title.setVisibility(View.INVISIBLE);
            subtitle.setVisibility(View.INVISIBLE);
        } else if (this.storageSlotId == 1) {
            titleAll.setVisibility(View.INVISIBLE);
            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);
            title.setText(folderName);
            subtitle.setText(R.string.I_4611);

        } else if (this.storageSlotId == 2) {
            titleAll.setVisibility(View.INVISIBLE);
            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);
            title.setText(folderName);
            subtitle.setText(R.string.I_4612);
        }
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayShowCustomEnabled(true);

    }

    /**
     * Does nothing outside selection mode. Inside it, the standard title replaces the custom view
     * and shows the count, e.g. "3".
     */
    private void updateActionBarTitle() {
        if (selectionMode) {
            final ActionBar actionBar = this.actionBar;
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            final String title = "" + selectedCount;
            actionBar.setTitle(title);
        }
    }

    /**
     * Columns: 5 in landscape for normal thumbnails, 3 in landscape for wide ones, 2 in portrait
     * for wide ones and 3 in portrait for normal ones.
     */
    private void updateColumnCount() {
        if (this.landscapeMode) {
            if (!this.wideThumbnails) {

                gridView.setNumColumns(5);
            } else {
                gridView.setNumColumns(3);

            }

        } else {
            if (this.wideThumbnails) {

                gridView.setNumColumns(2);
            } else {
                gridView.setNumColumns(3);

            }
        }
    }

    private void showSizeDialog() {
        // The message gets selectedCount, and the confirm button writes each selected item.
        final String message = String.format(getString(R.string.M_730), selectedCount);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                // mkdir creates only the last folder level, and its result is not checked.
                File path = new File(Environment.getExternalStorageDirectory(), "Camera");
                if (!path.exists()) {
                    path.mkdir();
                }
                // Names are timestamps to the second (14 digits), the items after the first with
                // _1, _2 and so on; two transfers in the same second get the same names.
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                final Date curDate = new Date(System.currentTimeMillis());
                final String str = formatter.format(curDate);
                int index = 0;
                // Each selected item is saved, in grid order.
                for (final ImageItem picked : pickOutAdapter.selectedItems.values()) {
                    // With timestamp T, the files are T, T_1, T_2 and so on, in the order in which
                    // the map's values iterate.
                    final String name = index == 0 ? str : str + "_" + index;
                    index++;
                    final File target;
                    // Video and movie items become .mp4 files and all other items become .JPG
                    // files.
                    if (picked.isVideo || picked.isMovie) {
                        target = new File(path, name + ".mp4");

                    } else {
                        target = new File(path, name + ".JPG");

                    }
                    FileOutputStream channel = null;
                    // -1 marks failure, so an IOException skips the media scan for that file and
                    // the loop goes on to the next item.
                    int written = -1;
                    try {
                        channel = new FileOutputStream(target);
                        // The camera handle is recovered by parsing imageId, and the reader writes
                        // that item straight into the file's channel.
                        written = imageReader.writeChunks(Integer.parseInt(picked.imageId), channel.getChannel());
                        channel.close();
                    } catch (final IOException e) {
                        written = -1;
                    }
                    if (written >= 0) {
                        // The media store takes the saved file by its full path (with the app's
                        // target SDK it no longer takes a DATA value from an insert).
                        MediaScanner.scanFile(CW1PickOutImgTransActivity.this, target.getAbsolutePath());
                    }
                }
                // The screen closes after the loop whether or not any file was written.
                CW1PickOutImgTransActivity.this.finish();
            }
        });

        DialogOrientationLock.showLockedDialog(builder, this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful result from the storage-slot picker (code 1) is read; it carries a
        // "bundle" extra holding the slot id and folder name.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final Bundle extras = data.getBundleExtra("bundle");
            this.storageSlotId = extras.getInt("storage_id");
            this.folderName = extras.getString("folder_name");
            setupActionBar();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            switch (scrollState) {
            // Loading is paused while the GridView scrolls and resumed when it stops.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    pickOutAdapter.pauseImageLoading();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    pickOutAdapter.resumeImageLoading();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    pickOutAdapter.pauseImageLoading();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(final View v) {
        // Every button in either dialog hides it first; the cancel button has no case below, so
        // hiding is all it does.
        this.sizeDialog.hide();
        switch (v.getId()) {
            // Both thumbnail buttons set the width flag before the columns and the adapter are
            // rebuilt, because both of those read it.
            case R.id.thumbnail_size_normal:
                this.wideThumbnails = false;
                updateColumnCount();
                refreshGrid();
                break;

            case R.id.thumbnail_size_wide:
                this.wideThumbnails = true;
                updateColumnCount();
                refreshGrid();
                break;

            case R.id.two_mpSize:
                showSizeDialog();

                break;

            case R.id.originalSize:
                showSizeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Orientations other than landscape or portrait leave landscapeMode unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.landscapeMode = true;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.landscapeMode = false;
        }
        updateColumnCount();
        refreshGrid();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cw1_pick_out_img_trans);
        this.hostActivity = this;
        CW1PickOutImgTransActivity.appContext = getBaseContext();
        this.actionBar = getActionBar();
        // Reset here because the static value can survive from an earlier instance.
        selectionMode = false;
        setupActionBar();
        this.sizeDialog = new Dialog(this);
        this.sizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.previewModel = new PreviewSettings();
        this.transferModel = new PopupHelper();
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.gs_2);
        // Each creation replaces the shared reader that the save loop writes through.
        imageReader = new ChunkedFileWriter();
        // The camera's images as the like screen listed them (its handles), read from the camera
        // by handle; the list is ready once there is one.
        final ArrayList<ValueHolder> handles = getSelectedCameras();
        // A null list is treated as empty.
        for (final ValueHolder handle : handles == null ? new ArrayList<ValueHolder>() : handles) {
            final ImageItem item = new ImageItem();
            // The handle is kept as its decimal string for both the id and the thumbnail key; the
            // preview and save code parse it back with parseInt.
            item.imageId = String.valueOf(handle.value);
            item.thumbnailKey = item.imageId;
            item.isKm360Image = true;
            this.items.add(item);
        }
        // True only when at least one handle arrived; with zero handles the toast below shows and
        // items becomes null.
        imageReader.finished = !this.items.isEmpty();
        this.gridView = (GridView) findViewById(R.id.CW1GridView);
        // Colour 0 gives a transparent selector, so a tapped cell shows no highlight.
        this.gridView.setSelector(new ColorDrawable(0));
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // An item click only redraws the grid; selection and previews come from the
                // adapter's count listener.
                pickOutAdapter.notifyDataSetChanged();
            }
        });
        if (!imageReader.finished) {
            Toast.makeText(getApplicationContext(),
                           R.string.M_723, Toast.LENGTH_SHORT).show();
            this.items = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        if (selectionMode) {
            // Three menus: plain mode, selection with nothing picked, and selection with at least
            // one item; invalidateOptionsMenu calls make the menu get rebuilt here.
            if (selectedCount == 0) {
                final MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.cw_image_gallery_sel_none_actionbar, menu);
            } else {
                final MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.cw_image_gallery_select_actionbar, menu);
            }
        } else {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.cw_image_gallery_actionbar, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reader so a later instance does not use this one's; the next onCreate
        // creates a fresh reader.
        if (imageReader != null) {
            imageReader = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Home leaves selection mode when it is active and finishes the screen only from plain
            // mode.
            case android.R.id.home:
                if (!selectionMode) {
                    finish();
                } else {
                    setForegroundDispatch(false);
                }
                break;

            case R.id.action_select:
                setForegroundDispatch(true);
                break;

            // Builds the bottom size sheet in the shared dialog; its 2 MP and original-size
            // buttons both lead to showSizeDialog through onClick.
            case R.id.selected_image_trans:

                final LayoutInflater factory = (LayoutInflater) this.hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = factory.inflate(R.layout.pickout_size, (ViewGroup) findViewById(R.id.pickoutSize));
                this.sizeDialog.setContentView(view);
                this.sizeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.sizeDialog.getWindow().setGravity(Gravity.BOTTOM);
                this.twoMpButton = (Button) this.sizeDialog.findViewById(R.id.two_mpSize);
                this.twoMpButton.setOnClickListener(this);
                this.originalSizeButton = (Button) this.sizeDialog.findViewById(R.id.originalSize);
                this.originalSizeButton.setOnClickListener(this);
                this.cancelButton = (Button) this.sizeDialog.findViewById(R.id.CancelMenu);
                this.cancelButton.setOnClickListener(this);
                this.sizeDialog.show();
                break;

            // The same dialog is reused for the centred thumbnail-size popup, replacing whatever
            // content it held before.
            case R.id.action_thumbnailSize:

                final LayoutInflater factory1 = (LayoutInflater) this.hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view1 = factory1.inflate(R.layout.cw_gallery_tool_menu_popup, (ViewGroup) findViewById(R.id.CwGalleryToolMenuPopup));
                this.sizeDialog.setContentView(view1);
                this.sizeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.sizeDialog.getWindow().setGravity(Gravity.CENTER);
                this.sizeDialog.show();
                this.thumbnailNormalButton = (Button) this.sizeDialog.findViewById(R.id.thumbnail_size_normal);
                this.thumbnailNormalButton.setOnClickListener(this);
                this.thumbnailWideButton = (Button) this.sizeDialog.findViewById(R.id.thumbnail_size_wide);
                this.thumbnailWideButton.setOnClickListener(this);
                break;

            default:
                break;
        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt on every resume, including a return from a preview screen.
        refreshGrid();
    }

}
