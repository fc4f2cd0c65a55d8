/*
 * Backs a thumbnail grid of ImageItems and reuses cells through a ViewHolder. For each cell
 * getView first tries ThumbnailLoader's cache. KM360 items are fetched synchronously through the
 * camera controller, decoded scaled down and cached. Other items queue an image or video task on
 * the loader's executor, and imageCallback applies the result only if the cell still shows the
 * same key. When selectable, taps toggle selection up to 100 items, keeping selectedCount and
 * selectedItems in step and reporting through listener or, at the limit, through handler.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixsavo.liveview.CameraController;
import com.ixsavo.liveview.ChunkedFileWriter;
import com.belvelia.snapbridge.cmruact.ui.pickout.CW1PickOutImgTransActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ImageGridAdapter extends BaseAdapter {

    public final String tag = getClass().getSimpleName();


    public OnCountChangeListener listener = null;
    Activity activity = null;
    List<ImageItem> items = null;
    private boolean wideLayout = false;
    boolean selectable = false;
    /**
     * Keyed by grid position, so iteration follows position order. Entries are added and removed
     * only by the tap handler, alongside selectedCount.
     */
    public Map<Integer, ImageItem> selectedItems = new TreeMap<>();
    /**
     * lastClicked and lastPosition are updated on every thumbnail tap, before any selection logic
     * runs.
     */
    public ImageItem lastClicked = null;
    public int lastPosition = 0;
    ThumbnailLoader imageLoader = null;
    /**
     * args[0] is the key the task was queued with. getView retags the ImageView with the bound
     * item's thumbnailKey, so a recycled cell that now shows another item ignores a late bitmap.
     * Any exception here, such as a failed cast, is swallowed.
     */
    ThumbnailLoader.ImageLoadCallback imageCallback = new ThumbnailLoader.ImageLoadCallback() {

        @Override
        public final void onImageLoaded(ImageView view, Bitmap bitmap, Object... args) {
            if (view != null && bitmap != null) {
                try {
                    String key = (String) args[0];
                    if (key != null && key.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }


    };
    Handler handler = null;
    /**
     * Kept in step with selectedItems by the tap handler. Once it reaches 100, unselected items
     * can no longer be added.
     */
    int selectedCount = 0;
    /**
     * While false, uncached thumbnails show the gs_2 placeholder and no load is queued. Cached
     * bitmaps still appear.
     */
    private boolean loadImages = true;
    private boolean landscape = false;

    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }

    /**
     * notifyDataSetChanged rebinds the visible cells so they switch to the placeholder instead of
     * starting new loads.
     */
    public final void pauseImageLoading() {
        loadImages = false;
        notifyDataSetChanged();
    }

    /**
     * The rebind queues loads for visible cells that have no cached bitmap.
     */
    public final void resumeImageLoading() {
        loadImages = true;
        notifyDataSetChanged();
    }

    /**
     * wideLayout picks the wide cell layouts, and landscape only matters when wideLayout is true.
     * handler receives message 0 when a tap hits the 100-item limit.
     */
    public ImageGridAdapter(Activity activity, List<ImageItem> list, boolean wideLayout, boolean selectable, boolean landscape, Handler handler) {
        this.activity = activity;
        this.imageLoader = ThumbnailLoader.getInstance();
        this.items = list;
        this.wideLayout = wideLayout;
        this.selectable = selectable;
        this.selectedCount = 0;
        this.handler = handler;
        this.landscape = landscape;
    }

    /**
     * Builds a narrow, portrait, non-selectable grid. selectedCount keeps its default of 0.
     */
    public ImageGridAdapter(Activity activity, List<ImageItem> list, Handler handler) {
        this.activity = activity;
        this.imageLoader = ThumbnailLoader.getInstance();
        this.items = list;
        this.wideLayout = false;
        this.selectable = false;
        this.handler = handler;
        this.landscape = false;
    }

    @Override
    public final int getCount() {
        // A null list gives an empty grid instead of an exception.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        View view = null;
        try {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (this.wideLayout) {
                    if (this.landscape) {
                        view = View.inflate(this.activity, R.layout.item_image_grid_wide_land, null);
                    } else {
                        view = View.inflate(this.activity, R.layout.item_image_grid_wide, null);
                    }
                } else {
                    view = View.inflate(this.activity, R.layout.item_image_grid, null);
                }
                viewHolder.thumbnail = (ImageView) view.findViewById(R.id.image);
                viewHolder.selectedMark = (ImageView) view.findViewById(R.id.isselected);
                viewHolder.uploadedMark = (ImageView) view.findViewById(R.id.isuploaded);
                viewHolder.movieMark = (ImageView) view.findViewById(R.id.isMovie);
                view.setTag(viewHolder);
                convertView = view;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            boolean loadFailed = false;
            try {
                final ImageItem imageInfo = (ImageItem) this.items.get(position);
                // The tag must be set before any load is queued, because imageCallback compares
                // against it.
                viewHolder.thumbnail.setTag(imageInfo.thumbnailKey);
                Bitmap cached = null;
                if (imageInfo.isKm360Image) {
                    String imageId = imageInfo.imageId;
                    // KM360 bitmaps are cached under "EXTMEDIA_KM360" followed by the imageId, and
                    // that string is passed as both the folder and the key.
                    cached = ThumbnailLoader.getCachedBitmap("EXTMEDIA_KM360".concat(String.valueOf(imageId)), "EXTMEDIA_KM360".concat(String.valueOf(imageId)));
                    if (cached == null) {
                        ChunkedFileWriter writer = CW1PickOutImgTransActivity.imageReader;
                        // A non-numeric imageId throws here. The inner catch then returns the cell
                        // as bound so far, without updating its marks or click listener.
                        int imageNumber = Integer.parseInt(imageInfo.imageId);
                        int[] args = new int[]{0};
                        byte[] buffer = new byte[1048606];
                        args[0] = imageNumber;
                        // Fills buffer with the camera's response for this image number. The
                        // returned value is treated as the length of that response.
                        int dataSize = writer.controller.sendCommand((short) -28476, 1, args, buffer);
                        byte[] payload = null;
                        // Only lengths from 1 up to the buffer size reach extractPayload. Zero,
                        // negative or oversized results leave payload null, which sets loadFailed
                        // and shows the placeholder.
                        if (dataSize != 0 && dataSize >= 0 && dataSize <= 1048606) {
                            payload = CameraController.extractPayload(dataSize, buffer);
                        }
                        if (payload == null) {
                            cached = null;
                            loadFailed = true;
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A bounds-only decode reads the dimensions without allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(payload, 0, payload.length, options);
                            // smallest power-of-two sample size that fits within 256x256
                            for (int i = 0; i < 16; i++) {
                                // For example, a 6000x4000 image gives 375x250 at i=4, which is
                                // still too wide, and 187x125 at i=5, so inSampleSize becomes 32.
                                // If no i below 16 fits, inSampleSize keeps its default.
                                if (options.outWidth >> i <= 256 && options.outHeight >> i <= 256) {
                                    options.inSampleSize = (int) Math.pow(2.0d, (double) i);
                                    break;
                                }
                            }
                            options.inJustDecodeBounds = false;
                            cached = BitmapFactory.decodeByteArray(payload, 0, payload.length, options);
                            // Only a successful decode is cached. A null result leaves loadFailed
                            // false, so the cell falls through to the asynchronous load below.
                            if (cached != null) {
                                ThumbnailLoader.cacheBitmap("EXTMEDIA_KM360".concat(String.valueOf(imageId)), cached);
                            }
                            loadFailed = false;
                        }
                    }
                } else {
                    // Other items look up the cache by folderName and thumbnailKey.
                    cached = ThumbnailLoader.getCachedBitmap(imageInfo.folderName, imageInfo.thumbnailKey);
                }
                if (cached != null) {
                    viewHolder.thumbnail.setImageBitmap(cached);
                } else if (!(!this.loadImages || loadFailed)) {
                    ThumbnailLoader thumbnailLoader;
                    ImageView imageView;
                    String folder;
                    String key;
                    ThumbnailLoader.ImageLoadCallback imageLoadCallback;
                    boolean fromFolder;
                    String source;
                    // Still images use ImageThumbnailTask and videos or movies use
                    // VideoThumbnailTask. The setup is otherwise the same.
                    if (!imageInfo.isVideo && !imageInfo.isMovie) {
                        thumbnailLoader = this.imageLoader;
                        imageView = viewHolder.thumbnail;
                        folder = imageInfo.folderName;
                        key = imageInfo.thumbnailKey;
                        imageLoadCallback = this.imageCallback;
                        try {
                            queueLoad:
                            if (!TextUtils.isEmpty(folder) || !TextUtils.isEmpty(key)) {
                                if (!TextUtils.isEmpty(folder)) {
                                    fromFolder = true;
                                    source = folder;
                                } else if (!TextUtils.isEmpty(key)) {
                                    source = key;
                                    fromFolder = false;
                                } else {
                                    break queueLoad;
                                }
                                // Clearing first keeps a recycled cell from showing the previous
                                // item's thumbnail while the task runs.
                                imageView.setImageBitmap(null);
                                ImageThumbnailTask thumbnailLoadTaskAlt = new ImageThumbnailTask(thumbnailLoader, fromFolder, folder, key, source, imageLoadCallback, imageView);
                                // The task runs on the loader's executor and delivers its bitmap
                                // through imageCallback.
                                thumbnailLoader.executor.execute(thumbnailLoadTaskAlt);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    } else {
                        thumbnailLoader = this.imageLoader;
                        imageView = viewHolder.thumbnail;
                        folder = imageInfo.folderName;
                        key = imageInfo.thumbnailKey;
                        imageLoadCallback = this.imageCallback;
                        try {
                            queueLoad:
                            if (!TextUtils.isEmpty(folder) || !TextUtils.isEmpty(key)) {
                                if (!TextUtils.isEmpty(folder)) {
                                    fromFolder = true;
                                    source = folder;
                                } else if (!TextUtils.isEmpty(key)) {
                                    source = key;
                                    fromFolder = false;
                                } else {
                                    break queueLoad;
                                }
                                imageView.setImageBitmap(null);
                                VideoThumbnailTask thumbnailLoadTask = new VideoThumbnailTask(thumbnailLoader, fromFolder, folder, key, source, imageLoadCallback, imageView);
                                thumbnailLoader.executor.execute(thumbnailLoadTask);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                } else {
                    viewHolder.thumbnail.setImageResource(R.mipmap.gs_2);
                }
                // When the adapter is not selectable, the item's isSelected flag is cleared as the
                // item is bound.
                if (imageInfo.isSelected && this.selectable) {
                    viewHolder.selectedMark.setVisibility(0);
                } else {
                    imageInfo.isSelected = false;
                    viewHolder.selectedMark.setVisibility(8);
                }
                if (imageInfo.isVideo || imageInfo.isMovie) {
                    viewHolder.movieMark.setVisibility(0);
                } else {
                    viewHolder.movieMark.setVisibility(8);
                }
                if (imageInfo.isUploaded) {
                    viewHolder.uploadedMark.setVisibility(0);
                } else {
                    viewHolder.uploadedMark.setVisibility(8);
                }
                // The listener captures this position and imageInfo, so a recycled cell gets a new
                // listener on every bind.
                viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        String key = ImageGridAdapter.this.items.get(position).thumbnailKey;
                        ThumbnailLoader.getCachedBitmap(key, key);
                        ImageGridAdapter.this.lastClicked = ImageGridAdapter.this.items.get(position);
                        ImageGridAdapter.this.lastPosition = position;
                        if (ImageGridAdapter.this.selectable) {
                            // Below the limit a tap toggles the item. For example, at count 99
                            // selecting one more makes 100, and the next tap on an unselected item
                            // goes to the limit branch.
                            if (ImageGridAdapter.this.selectedCount < 100) {
                                imageInfo.isSelected ^= true;
                                if (imageInfo.isSelected) {
                                    viewHolder.selectedMark.setVisibility(0);
                                    ImageGridAdapter.this.selectedCount = ImageGridAdapter.this.selectedCount + 1;
                                    if (ImageGridAdapter.this.listener != null) {
                                        ImageGridAdapter.this.listener.onCountChanged(ImageGridAdapter.this.selectedCount);
                                    }
                                    ImageGridAdapter.this.selectedItems.put(Integer.valueOf(position), ImageGridAdapter.this.items.get(position));
                                    return;
                                } else if (!imageInfo.isSelected) {
                                    viewHolder.selectedMark.setVisibility(8);
                                    ImageGridAdapter.this.selectedCount = ImageGridAdapter.this.selectedCount - 1;
                                    if (ImageGridAdapter.this.listener != null) {
                                        ImageGridAdapter.this.listener.onCountChanged(ImageGridAdapter.this.selectedCount);
                                    }
                                    ImageGridAdapter.this.selectedItems.remove(Integer.valueOf(position));
                                    return;
                                } else {
                                    return;
                                }
                            } else if (ImageGridAdapter.this.selectedCount >= 100) {
                                // At the limit a tap on a selected item still deselects it. A tap
                                // on an unselected item only sends message 0 to handler and
                                // selects nothing.
                                if (imageInfo.isSelected) {
                                    imageInfo.isSelected ^= true;
                                    viewHolder.selectedMark.setVisibility(8);
                                    ImageGridAdapter.this.selectedCount = ImageGridAdapter.this.selectedCount - 1;
                                    if (ImageGridAdapter.this.listener != null) {
                                        ImageGridAdapter.this.listener.onCountChanged(ImageGridAdapter.this.selectedCount);
                                    }
                                    ImageGridAdapter.this.selectedItems.remove(Integer.valueOf(position));
                                    return;
                                }
                                Message.obtain(ImageGridAdapter.this.handler, 0).sendToTarget();
                                return;
                            } else {
                                return;
                            }
                        }
                        // Taps on a non-selectable grid report the unchanged count.
                        ImageGridAdapter.this.listener.onCountChanged(ImageGridAdapter.this.selectedCount);
                    }
                });
                return convertView;
            } catch (Exception e) {
                e.getMessage();
                return convertView;
            }
        } catch (Exception e2) {
            e2.getMessage();
            return null;
        }
    }

    final class ViewHolder {
        ImageView thumbnail;
        ImageView selectedMark;
        ImageView uploadedMark;
        ImageView movieMark;
    }
}
