/*
 * Produces a video thumbnail in a Runnable, caches it under cacheKey and posts the result to the
 * loader's Handler, in the same order as the image task.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Video counterpart of ImageThumbnailTask. It falls back to extracting a frame from sourcePath
 * instead of decoding an image.
 */
final class VideoThumbnailTask implements Runnable {
    final ThumbnailLoader loader;
    final boolean preferFile;
    final String filePath;
    final String sourcePath;
    final String cacheKey;
    final ThumbnailLoader.ImageLoadCallback callback;
    final ImageView imageView;

    VideoThumbnailTask(ThumbnailLoader loader, boolean preferFile, String filePath, String sourcePath,
                      String cacheKey, ThumbnailLoader.ImageLoadCallback callback, ImageView imageView) {
        this.loader = loader;
        this.preferFile = preferFile;
        this.filePath = filePath;
        this.sourcePath = sourcePath;
        this.cacheKey = cacheKey;
        this.callback = callback;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        Bitmap thumbnail = null;
        try {
            if (preferFile) {
                // This path decodes filePath at full size; only the frame fallback is cut to
                // 256x256.
                thumbnail = BitmapFactory.decodeFile(filePath);
                if (thumbnail == null) {
                    thumbnail = ThumbnailLoader.loadVideoThumbnail(sourcePath);
                }
            } else {
                thumbnail = ThumbnailLoader.loadVideoThumbnail(sourcePath);
            }
        } catch (Exception e) {
            // Leave the thumbnail null on failure
        }
        // Null results are skipped by cacheBitmap, so a failed video leaves the cache untouched
        // and a later lookup misses.
        ThumbnailLoader.cacheBitmap(this.cacheKey, thumbnail);
        if (callback != null) {
            Bitmap loaded = thumbnail;
            // Posting through the handler delivers the callback on the thread that created the
            // loader, carrying the ImageView and sourcePath captured at construction.
            loader.handler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onImageLoaded(imageView, loaded, sourcePath);
                }
            });
        }
    }
}
