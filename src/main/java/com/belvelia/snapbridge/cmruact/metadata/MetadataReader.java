/*
 * Reads a fixed set of tags from an image file through the JunoClass library and stores them as
 * strings in a MetadataInfo. The constructor creates the library object and throws if that fails.
 * loadMetadata reads the file into memory, passes it to the library and queries each tag with
 * readTagString. close, or finalize if close was never called, destroys the library object.
 */
package com.belvelia.snapbridge.cmruact.metadata;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.belvelia.juno.JunoClass;

// 画像ファイルからメタデータを読み込む
public final class MetadataReader {
    /**
     * Set to null by close; loadMetadata returns false while it is null.
     */
    public JunoClass juno = null;
    /**
     * Bytes of the last file the library accepted, held until close.
     */
    private byte[] rawData = null;
    public Context context = null;


    public MetadataReader(final Context ctx) {
        this.context = ctx;
        this.juno = new JunoClass();
        // A nonzero result from CreateJunoInfo means failure; the object is destroyed before the
        // exception is thrown.
        if (this.juno.CreateJunoInfo() != 0) {
            this.juno.Destroy();
            this.juno = null;
            throw new RuntimeException("Juno library create fault!");
        }
    }

    // 対象のタグの文字列を読み込む。
    private static boolean readTagString(final JunoClass juno, final int tag, final StringBuffer valueStr) {
        // Clearing first leaves the buffer empty for a missing tag. A length of 0 means the tag is
        // absent; otherwise the buffer is sized to that length before the library fills it, and a
        // nonzero fill result counts as failure.
        valueStr.setLength(0);
        int lebgth = juno.GetTagValueStringLength(tag);

        if (lebgth == 0) {
            return false;
        }

        valueStr.setLength(lebgth);

        return juno.GetTagValueString(tag, valueStr, lebgth) == 0;
    }

    public final void close() {
        if (this.juno != null) {
            this.juno.Destroy();
        }

        this.juno = null;
        this.rawData = null;
    }

    public final boolean loadMetadata(final String devicePath, final MetadataInfo outInfo) {
        if (this.juno == null) {
            return false;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(devicePath);
            // The buffer is sized by available() and filled by a single read call.
            int size = in.available();
            ByteBuffer byteBuffer = ByteBuffer.allocate(size);
            in.read(byteBuffer.array(), 0, size);
            in.close();
            byte[] src = byteBuffer.array();

            if (this.juno == null) {
                return false;
            }

            // タグの読み込みに失敗した場合は中断
            if (this.juno.LoadTagFromMemory(src, src.length) != 0) {
                return false;
            }

            this.rawData = src;
            // One buffer serves every tag; a tag that fails leaves its field at its prior value,
            // which is the empty default for a fresh MetadataInfo.
            StringBuffer valueStr = new StringBuffer();

            // タグ番号ごとに値を文字列で取得する
            if (readTagString(this.juno, 272, valueStr)) {
                outInfo.model = valueStr.toString();
            }

            if (readTagString(this.juno, 33432, valueStr)) {
                outInfo.copyright = valueStr.toString();
            }

            if (readTagString(this.juno, 37510, valueStr)) {
                outInfo.comment = valueStr.toString();
            }

            if (readTagString(this.juno, 37386, valueStr)) {
                outInfo.focalLength = valueStr.toString();
            }

            if (readTagString(this.juno, 524420, valueStr)) {
                outInfo.extra = valueStr.toString();
            }

            if (readTagString(this.juno, 33434, valueStr)) {
                outInfo.exposureTime = valueStr.toString();
            }

            if (readTagString(this.juno, 33437, valueStr)) {
                outInfo.fNumber = valueStr.toString();
            }

            if (readTagString(this.juno, 315, valueStr)) {
                outInfo.artist = valueStr.toString();
            }

            if (readTagString(this.juno, 36867, valueStr)) {
                outInfo.dateTimeOriginal = valueStr.toString();
            }

        } catch (IOException e) {
            // An I/O error can only come from opening or reading the file, so outInfo is still
            // untouched; the stream is closed if it was opened, and false is returned.
            Log.getStackTraceString(e);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

            return false;
        }

        return true;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();

        if (this.juno != null) {
            this.juno.Destroy();
        }

    }
}
