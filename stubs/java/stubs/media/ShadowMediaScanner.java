package stubs.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the system media scanner (not the real thing): each scanned file gets the next
 * media row id, and the caller's listener hears of it as the scanner would tell it, on the main
 * looper after scanFile has returned (as a finished scan reports back), with the file's content
 * uri. Use with {@code @Config(shadows = ShadowMediaScanner.class)}.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    private static final AtomicLong nextId = new AtomicLong(1);

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = Uri.parse("content://media/external/images/media/" + nextId.getAndIncrement());
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
