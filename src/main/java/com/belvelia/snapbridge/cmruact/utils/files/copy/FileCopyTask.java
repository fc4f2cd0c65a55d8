/*
 * Copies the bytes behind a content Uri into a local file, following CopyTask's order. prepare
 * opens the input through the ContentResolver, and opens the output after creating parent
 * directories. copyData streams data between them, cleanup closes both, and finish removes the
 * destination on failure before reporting to every listener. The streams pass between steps as
 * fields and are reset to null by cleanup.
 */
package com.belvelia.snapbridge.cmruact.utils.files.copy;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * InputStream-to-OutputStreamのコピータスク.
 */
public class FileCopyTask extends CopyTask {

    /** ログ出力用. */
    private static final String tag = "a";
    /** コピー元ファイル. */
    private final Uri source;
    /** コピー先ファイル. */
    private final File destination;
    /** コンテキスト. */
    private final Context context;
    /** コピーの入力. */
    private InputStream input = null;
    /** コピーの出力. */
    private OutputStream output = null;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param source コピー元ファイル
     * @param destination コピー先ファイル
     */
    public FileCopyTask(final Context context, final Uri source, final File destination) {
        this.context = context;
        this.source = source;
        this.destination = destination;
    }

    @Override
    protected final void prepare() {
        // An unresolvable source leaves input null, which copyData then treats as failure.
        try {
            input = this.context.getContentResolver().openInputStream(this.source);
        } catch (FileNotFoundException e) {
            String.format("src file not Found [%s]", this.source);
        }
        try {
            final File parent = destination.getParentFile();
            // If the parent directory is missing and cannot be created, output stays null and the
            // copy fails without opening the destination.
            if (!parent.exists() && !parent.mkdirs()) {
                String.format("mkdirs() failed [%s]", parent);
                output = null;
            } else {
                output = new FileOutputStream(destination);
            }
        } catch (FileNotFoundException e) {
            String.format("dest file not Found [%s]", this.destination);
        }
    }

    @Override
    protected final void finish(final boolean result) {
        // On a false result any partly written destination is deleted.
        if (!result) {
            if (destination.exists()) {
                destination.delete();
            }
        }
        for (CopyTask.CopyListener listener : listeners) {
            listener.onFinished(result);
        }
    }

    @Override
    protected final boolean copyData() {
        if (null == input || null == output) return false;
        // Reads up to one megabyte at a time. The interrupt check after each read ends the copy
        // with false before that chunk is written.
        final byte[] buf = new byte[1024 * 1024];
        try {
            while (true) {
                final int read = input.read(buf);
                if (-1 == read) return true;
                if (Thread.currentThread().isInterrupted()) return false;
                output.write(buf, 0, read);
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected final void cleanup() {
        // Close failures are ignored, so an error on one stream does not stop the other from
        // closing.
        final Closeable in = this.input;
        final Closeable out = this.output;
        if (in != null) try {
            in.close();
        } catch (IOException ignored) {
        }
        if (out != null) try {
            out.close();
        } catch (IOException ignored) {
        }
        this.input = null;
        this.output = null;
    }

}
