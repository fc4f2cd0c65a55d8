/*
 * Holds two image helpers. The first scans JPEG markers from the start-of-image marker over
 * APP0–APP2 segments and reports where the first quantization-table or 0xFFD4 marker begins. The
 * second scales a bitmap to fit a box while keeping its aspect ratio and centers it on black.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ImageUtils {
    /**
     * Returns -1 unless the first marker is SOI; any other marker, or a length that runs past the
     * end, also gives -1. Example: FF D8, then FF E1 with length 0x0010 at bytes 4–5, moves read 0
     * → 2 → 4, then 4 + 16 = 20. That is the next marker's position, because the length counts its
     * own two bytes but not the marker.
     */
    public static int findJpegSofOffset(byte[] bytes) {
        boolean exifFound = false;

        final ByteBuffer buf = ByteBuffer.allocate(bytes.length);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.put(bytes);

        int read = 0;
        while (read + 2 <= bytes.length) {

            switch (0xFFFF & buf.getShort(read)) {
                case 0xFFD8://SOI
                    exifFound = true;
                    read += 2;
                    break;
                case 0xFFE0:    //APP0
                case 0xFFE1:    //APP1 (Exif)
                case 0xFFE2:    //APP2 (ICC profile, written by newer encoders)
                    read += 2;
                    if (!exifFound) {
                        return -1;
                    } else {
                        if (read + 2 > bytes.length) {
                            return -1;
                        }
                        // segment length is unsigned and includes its own two bytes
                        final int segmentLength = 0xFFFF & buf.getShort(read);
                        if (segmentLength < 2) {
                            return -1;
                        }
                        read += segmentLength;
                    }
                    break;
                case 0xFFDB://DQT
                case 0xFFD4:
                    if (!exifFound) {
                        return -1;
                    }
                    return read;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Fits using the width and height arguments, not the bitmap's own size. Example: 4000×3000
     * into 1920×1080 gives bitmapRatio 1.33 < boxRatio 1.78, so drawHeight is 1080 and drawWidth
     * is round(4000 / 2.78) = 1440, drawn at x = 240, y = 0. Integer halving puts any odd leftover
     * pixel on the right or bottom.
     */
    public static Bitmap letterboxBitmap(Bitmap bitmap, int width, int height, int boxWidth, int boxHeight) {
        float ratioX = (float) width / (float) boxWidth;
        float ratioY = (float) height / (float) boxHeight;
        float bitmapRatio = (float) width / (float) height;
        float boxRatio = (float) boxWidth / (float) boxHeight;

        int drawWidth;
        int drawHeight;

        if (bitmapRatio > boxRatio) {
            // bit map is left/right
            drawWidth = boxWidth;
            drawHeight = Math.round((float) height / ratioX);
        } else if (bitmapRatio < boxRatio) {
            // bit map is top/bottom
            drawWidth = Math.round((float) width / ratioY);
            drawHeight = boxHeight;
        } else {
            // bit map equals
            drawWidth = boxWidth;
            drawHeight = boxHeight;
        }
        // Scaling to the bitmap's own size can return the caller's bitmap itself, so the box is a
        // new bitmap and only a scaled copy is recycled.
        Bitmap sized = Bitmap.createScaledBitmap(bitmap, drawWidth, drawHeight, false);
        Bitmap letterboxed = Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
        letterboxed.eraseColor(Color.BLACK);
        Canvas c = new Canvas(letterboxed);
        c.drawBitmap(sized, (boxWidth - drawWidth) / 2, (boxHeight - drawHeight) / 2, null);
        if (sized != bitmap) {
            sized.recycle();
        }
        return letterboxed;
    }
}
