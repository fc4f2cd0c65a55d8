/*
 * Loads thumbnails and keeps them in a process-wide cache of soft references keyed by string. The
 * single instance from getInstance owns the Handler that the thumbnail tasks post callbacks
 * through, plus a fixed thread pool, while the cache and both decoders are static. Cache reads and
 * writes synchronize on the class, so tasks on different threads can store results while another
 * thread reads.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 画像の読み込みを行うクラス
 */
public final class ThumbnailLoader {
    public interface ImageLoadCallback {
        void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... args);
    }

    public Handler handler;
    public final String tag;
    private static ThumbnailLoader instance = null;
    int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size is one more than the processor count, for example 5 threads on a 4-core device.
     */
    ExecutorService executor = Executors.newFixedThreadPool(cpuCount + 1);
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    private ThumbnailLoader() {
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so that thread needs a Looper, and callbacks run there.
        handler = new Handler();
        tag = getClass().getSimpleName();
    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    public static synchronized void cacheBitmap(String cacheKey, Bitmap bitmap) {
        if (TextUtils.isEmpty(cacheKey) || (bitmap == null)) {
            return;
        }
        // A later put under the same key replaces the earlier entry.
        bitmapCache.put(cacheKey, new SoftReference<>(bitmap));
    }

    public static synchronized Bitmap getCachedBitmap(String cacheKey, String filePath) {
        Bitmap bitmap = null;
        try {
            // Returns null when both strings are empty, when the key is absent, or when the
            // garbage collector has cleared the soft reference; the file path stands in when the
            // key is empty.
            if (!TextUtils.isEmpty(cacheKey) || !TextUtils.isEmpty(filePath)) {
                if (TextUtils.isEmpty(cacheKey)) {
                    if (TextUtils.isEmpty(filePath)) {
                        return null;
                    }
                    cacheKey = filePath;
                }
                if (bitmapCache.containsKey(cacheKey)) {
                    bitmap = bitmapCache.get(cacheKey).get();
                }
            }
        } catch (Exception e) {
            e.getMessage();
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap loadScaledBitmap(String filePath) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        Bitmap decodeStream;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(filePath)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass reads only the dimensions but consumes the stream, so the file is opened
            // again for the real decode.
            BitmapFactory.decodeStream(bufferedInputStream, null, options);
            bufferedInputStream.close();
            int i = 0;
            // Smallest power-of-two reduction that fits both sides within 256 px
            while (options.outWidth >> i > 256 || options.outHeight >> i > 256) {
                i++;
            }
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(filePath)));
            // For example, 1000x600 stops at i = 2 because 250 and 150 both fit, so inSampleSize
            // is 4 and the result is about 250x150.
            options.inSampleSize = (int) Math.pow(2.0d, (double) i);
            options.inJustDecodeBounds = false;
            decodeStream = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        } catch (Exception e) {
            e.getMessage();
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            // A missing or unreadable file yields null rather than an exception.
            return null;
        } catch (Throwable th) {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            throw th;
        }
        bufferedInputStream.close();
        return decodeStream;
    }

    static Bitmap loadVideoThumbnail(String filePath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, 1);
        // Scales and centre-crops the frame to exactly 256x256.
        return ThumbnailUtils.extractThumbnail(bitmap, 256, 256, 2);
    }
}
