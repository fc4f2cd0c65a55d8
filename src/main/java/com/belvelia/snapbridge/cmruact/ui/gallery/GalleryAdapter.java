/*
 * Builds the square thumbnail cells of a gallery grid and turns taps on them into open or select
 * actions. getView inflates a cell for a position and sizes it from the screen width and the
 * columns field. It then passes the image, progress bar and icon views to the host activity, which
 * must implement GridListener, so the host can load them. When no ActionMode is set, a tap opens
 * the item through the listener. With an ActionMode set, a tap toggles the item in the host's
 * selectedItems, keyed by cameraItemId for NkLLikeActivity hosts and by fileName for
 * GalleryActivity hosts.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvelia.snapbridge.cmruact.ui.camera.NkLLikeActivity;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.util.List;

public final class GalleryAdapter extends ArrayAdapter<GalleryItem> {

    /**
     * The host must implement GridListener, because getView and the click handlers cast it on
     * every bind and tap. Its concrete type (NkLLikeActivity, GalleryActivity or another class)
     * decides which binding and selection path runs.
     */
    Activity activity;
    private LayoutInflater inflater;
    private Point screenSize;
    /**
     * Number of grid columns. Each cell is screenSize.x / columns pixels square, so this must be
     * non-zero before the first getView. For example, a width of 1080 and 3 columns give 360 x 360
     * cells.
     */
    int columns;
    /**
     * 0 selects CENTER_CROP and 1 selects FIT_CENTER; any other value keeps the scale type from
     * the item layout.
     */
    int scaleMode;
    /**
     * Non-null while multi-select is active. It switches taps from opening to toggling selection,
     * and it stops long presses from calling setForegroundDispatch.
     */
    ActionMode actionMode;
    private int itemLayoutId = R.layout.grid_item;

    public interface GridListener {
        void bindGalleryItem(ImageView imageView, ProgressBar progressBar, GalleryItem galleryItem, ImageView checkMark, ImageView categoryImage);
        void bindLikeItem(ImageView imageView, ProgressBar progressBar, GalleryItem galleryItem, ImageView checkMark, ImageView categoryImage);
        void openItem(GalleryItem galleryItem);
        void setForegroundDispatch(boolean z);
        void hasLocationPermission();
    }

    public GalleryAdapter(Context context, List<GalleryItem> objects) {
        super(context, R.layout.grid_item, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The display size is read once, at construction, and never refreshed here, so cell sizes
        // stay based on the width seen when the adapter was built.
        Point point = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        this.screenSize = point;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new cell on every call, so each returned view carries listeners bound to this
        // position's item only.
        View inflate = this.inflater.inflate(itemLayoutId, null);
        final ImageView imageView = (ImageView) inflate.findViewById(R.id.grid_image);
        final ImageView icon360 = (ImageView) inflate.findViewById(R.id.grid_icon_360);
        final ImageView iconNis = (ImageView) inflate.findViewById(R.id.grid_icon_nis);
        final ImageView checkMark = (ImageView) inflate.findViewById(R.id.grid_check_mark);
        ProgressBar progressBar = (ProgressBar) inflate.findViewById(R.id.grid_loading_progress);
        final GalleryItem item = (GalleryItem) getItem(i);
        imageView.setMinimumHeight(this.screenSize.x / this.columns);
        imageView.setMinimumWidth(this.screenSize.x / this.columns);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.screenSize.x / this.columns, this.screenSize.x / this.columns));
        // NkLLikeActivity hosts bind through bindLikeItem and get no badge handling here. Every
        // other host binds through bindGalleryItem, and the badge is then set from the file's
        // tags.
        if (this.activity instanceof NkLLikeActivity) {
            ((GridListener) this.activity).bindLikeItem(imageView, progressBar, item, icon360, checkMark);
        } else {
            ((GridListener) this.activity).bindGalleryItem(imageView, progressBar, item, checkMark, iconNis);
            // A mediaType of 3 always shows the badge, and checkSpecialTag on folderPath/fileName
            // picks which drawable it uses. Other types show a different drawable only when
            // checkSpecialTagInJpeg finds the tag, and hide the badge otherwise.
            if (item.mediaType == 3) {
                icon360.setBackgroundResource(MediaFileUtil.checkSpecialTag(item.folderPath + "/" + item.fileName) ? R.drawable.gs_9_ac_2 : R.drawable.gs_9);
                icon360.setVisibility(View.VISIBLE);
            } else if (MediaFileUtil.checkSpecialTagInJpeg(item.folderPath + "/" + item.fileName)) {
                icon360.setBackgroundResource(R.drawable.gs_9_ac_1);
                icon360.setVisibility(View.VISIBLE);
            } else {
                icon360.setVisibility(View.GONE);
            }
        }
        if (this.scaleMode == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (this.scaleMode == 1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (GalleryAdapter.this.actionMode == null) {
                    ((GridListener) GalleryAdapter.this.activity).setForegroundDispatch(true);
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With no ActionMode a tap can only open the item; the selection code further down
                // runs only while actionMode is set.
                if (GalleryAdapter.this.actionMode == null) {
                    Drawable drawable = imageView.getDrawable();
                    // Ignore taps while the thumbnail is still loading
                    if (drawable == null || !(drawable instanceof GalleryActivity.PlaceholderDrawable) && !(drawable instanceof NkLLikeActivity.AsyncDrawable)) {
                        // GalleryActivity hosts always open the item. Other hosts open it only
                        // when movieInfo is set or the item's index is already a key in the shared
                        // imageCache.
                        if ((GalleryAdapter.this.activity instanceof GalleryActivity) || item.movieInfo != null || GalleryItem.imageCache.containsKey(item.index)) {
                            ((GridListener) GalleryAdapter.this.activity).openItem(item);
                        }
                    }
                    return;
                }
                if (GalleryAdapter.this.activity instanceof NkLLikeActivity) {
                    // notSelectable is true by default for items built by the index/id
                    // constructor, so taps on those items do nothing in selection mode.
                    if (item.notSelectable) {
                        return;
                    }
                    // Toggle: an absent cameraItemId is added and its check mark shown; a present
                    // one is removed and its mark hidden.
                    if (!((NkLLikeActivity) GalleryAdapter.this.activity).selectedItems.contains(Integer.valueOf(item.cameraItemId))) {
                        ((NkLLikeActivity) GalleryAdapter.this.activity).selectedItems.add(Integer.valueOf(item.cameraItemId));
                        item.setSelected(true);
                        checkMark.setVisibility(View.VISIBLE);
                    } else {
                        ((NkLLikeActivity) GalleryAdapter.this.activity).selectedItems.remove(Integer.valueOf(item.cameraItemId));
                        item.setSelected(false);
                        checkMark.setVisibility(View.GONE);
                    }
                } else if (GalleryAdapter.this.activity instanceof GalleryActivity) {
                    // The same toggle, keyed by fileName, so items with equal file names share one
                    // selection entry.
                    if (!((GalleryActivity) GalleryAdapter.this.activity).selectedItems.contains(item.fileName)) {
                        ((GalleryActivity) GalleryAdapter.this.activity).selectedItems.add(item.fileName);
                        item.setSelected(true);
                        checkMark.setVisibility(View.VISIBLE);
                    } else {
                        ((GalleryActivity) GalleryAdapter.this.activity).selectedItems.remove(item.fileName);
                        item.setSelected(false);
                        checkMark.setVisibility(View.GONE);
                    }
                } else {
                    // Hosts of any other type ignore the tap and also skip the
                    // hasLocationPermission call that follows both toggles.
                    return;
                }
                ((GridListener) GalleryAdapter.this.activity).hasLocationPermission();
            }
        });
        return inflate;
    }
}
