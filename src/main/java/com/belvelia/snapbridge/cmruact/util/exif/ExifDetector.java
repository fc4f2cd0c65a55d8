/*
 * Reads the whole file into ExifContext's byte array, then walks its JPEG segments by marker and
 * length, requiring the start marker before any other segment. An APP1 segment carrying the Exif
 * identifier is handed, by its start offset, to TiffIfdParser.parseIfd; any other APP1 ends the
 * walk with false. The walk stops at the end marker or the file end, and true needs a successful
 * parse and at least one Exif APP1. The file bytes stay in ExifContext whatever the result.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * EXIF情報を含んだJPEGファイルを判定するクラス
 */
public final class ExifDetector {
    /**
     * EXIF情報を含んだJPEGファイルであるかを判断する
     *
     * @param path ファイルパス
     *
     * @return EXIF情報を含んだJPEGファイルであればtrue
     */
    public static boolean isJpegFile(final String path) {
        int fileSize;
        // Any failure to open or read the file returns false before the segment walk.
        try (FileInputStream fis = new FileInputStream(path)) {
            FileChannel fc = fis.getChannel();
            fileSize = fis.available();
            ByteBuffer buffer = ByteBuffer.allocate(fileSize);
            fc.read(buffer);
            ExifContext.setTiffBytes(buffer.array());
        } catch (Exception e) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.allocate(4);
        boolean isTermnate = false;
        boolean isInitiated = false;
        int next = 0;
        boolean read = true;
        boolean hasExif = false;
        // Each pass reads 4 bytes at next: a 2-byte marker and a 2-byte length that counts itself
        // but not the marker, hence the + 2. Example: FF E1 00 10 gives length 18, so next moves
        // 18 bytes to the following marker.
        while (next < fileSize) {
            int length = 0;
            ((Buffer) buffer).clear();
            buffer.put(ExifContext.readBytes(next, 4));
            ((Buffer) buffer).position(0);
            int marker = buffer.getShort() & 0xFFFF;
            length = (buffer.getShort() & 0xFFFF) + 2;
            switch (marker) {
                case 0xFFD8: // SOI
                    isInitiated = true;
                    // The start and end markers have no length field, so only their 2 marker bytes
                    // are skipped.
                    length = 2;
                    break;
                case 0xFFE1: // APP1
                    // Any segment met before the start marker returns false.
                    if (!isInitiated) {
                        return false;
                    }
                    ByteBuffer bufMakerOrder = ByteBuffer.allocate(4);
                    // The identifier sits right after the marker and length fields, hence next +
                    // 4.
                    bufMakerOrder.put(ExifContext.readBytes(next + 4, 4));
                    ((Buffer) bufMakerOrder).position(0);
                    // "Exif"
                    if (0x45786966 == bufMakerOrder.getInt()) {
                        TiffIfdParser parser = new TiffIfdParser();
                        read = parser.parseIfd(next);
                        hasExif = true;
                    } else {
                        read = false;
                    }
                    break;
                case 0xFFE2: // APP2
                    if (!isInitiated) {
                        return false;
                    }
                    break;
                case 0xFFD9: // EOI
                    if (!isInitiated) {
                        return false;
                    }
                    isInitiated = false;
                    isTermnate = true;
                    length = 2;
                    break;
                default:
                    if (!isInitiated) {
                        return false;
                    }
                    break;
            }
            next = next + length;
            // The end marker breaks out before the read check, so bytes after it are not examined.
            if (isTermnate == true) {
                break;
            }
            if (false == read) {
                return false;
            }
        }
        return read && hasExif;
    }
}
