/*
 * Writes the EXIF bytes, image bytes and thumbnail bytes of ExifContext's header object to a file
 * in that order, after setting all three byte orders to 0x4949 so formats 1, 2 and 10 all read as
 * little-endian. ExifContext.reset must have run so the header exists. Errors are logged and
 * rethrown.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import com.belvelia.snapbridge.cmruact.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Exifを埋め込んだJpegを出力するクラス
 */
public final class JpegWriter {
    /**
     * JPEG出力処理
     *
     * @param outputFile ファイル
     */
    public static void writeFile(final File outputFile) throws IOException {
        ExifThumbnailSegment header = ExifContext.getHeader();
        try {
            ExifContext.setByteOrderA((short) 0x4949);
            ExifContext.markByteOrderB();
            ExifContext.setByteOrderC((short) 0x4949);
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                // reset, encode and patchOffsets run in this order before any bytes are taken from
                // the header.
                header.reset();
                header.encode();
                header.segmentWriter.patchOffsets();
                fos.write(header.getExifBytes());
                fos.write(header.getImageBytes());
                fos.write(header.getThumbnailBytes());
            }
        } catch (IOException e) {
            DebugLog.logError("JPEGWriterIO", e.getMessage());
            throw e;
        } catch (Exception e) {
            DebugLog.logError("JPEGWriter", e.getMessage());
            throw e;
        }
    }
}
