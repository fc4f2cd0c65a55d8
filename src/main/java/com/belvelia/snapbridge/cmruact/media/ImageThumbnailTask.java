/*
 * Decodes one image bitmap in a Runnable, stores it in ThumbnailLoader's shared cache and hands
 * the result back through the loader's Handler. With preferFile set it tries a full-size decode of
 * filePath first and falls back to the 256-pixel scaled load of sourcePath; otherwise it uses the
 * scaled load directly.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

final class ImageThumbnailTask implements Runnable {
    final ThumbnailLoader loader;
    final boolean preferFile;
    final String filePath;
    final String sourcePath;
    final String cacheKey;
    final ThumbnailLoader.ImageLoadCallback callback;
    final ImageView imageView;
    ImageThumbnailTask(ThumbnailLoader loader, boolean preferFile, String filePath, String sourcePath,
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
        Bitmap bitmap = null;
        try {
            if (preferFile) {
                bitmap = BitmapFactory.decodeFile(this.filePath);
                if (bitmap == null) {
                    bitmap = ThumbnailLoader.loadScaledBitmap(this.sourcePath);
                }
            } else {
                bitmap = ThumbnailLoader.loadScaledBitmap(this.sourcePath);
            }
        } catch (Exception e) {
            // Leave the bitmap null on failure
        }
        // cacheBitmap ignores a null bitmap or empty key, so a failed load leaves no cache entry
        // and a later lookup misses.
        ThumbnailLoader.cacheBitmap(this.cacheKey, bitmap);
        if (callback != null) {
            Bitmap loaded = bitmap;
            // The callback runs on the handler's thread, not the one running this task, and
            // receives null on failure with sourcePath as its only extra argument.
            loader.handler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.onImageLoaded(imageView, loaded, sourcePath);
                }
            });
        }
    }
}
