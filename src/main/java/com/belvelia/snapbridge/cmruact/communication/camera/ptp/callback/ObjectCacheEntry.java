/*
 * Holds the progress of one chunked object transfer: where the next chunk starts, how much is
 * left, and the stream that received bytes go to.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import java.io.BufferedOutputStream;
import java.io.File;

/**
 * 一時バッファ構造体。
 */
public final class ObjectCacheEntry {
    /**
     * GetPartialObjectHandler stores the request's transaction id here, and the same id keys the
     * pending map.
     */
    int             handle;
    short           format;
    /**
     * Holds the request's param1; markObjectReady finds entries by this value.
     */
    int             size;
    int             offset;
    byte[]          data;
    int             sizeLeft;
    boolean         completed;
    boolean         ready;
    int             totalLength;
    BufferedOutputStream output;
    File            tempFile;
    /** Set when the chunk could not be kept (no space or an I/O error). */
    boolean         failed;

    /**
     * 一時バッファ構造体コンストラクタ。
     *
     */
    public ObjectCacheEntry(
        final int handle, 
        final short format, 
        final int resultFromGetSize, 
        final int sizeLeft,
        final int totalLength) {
        this.handle = handle;
        this.format = format;
        this.size = resultFromGetSize;
        this.offset = 0;
        this.sizeLeft = sizeLeft;
        this.completed = false;
        this.ready = false;
        this.totalLength = totalLength;
        this.tempFile = null;
        this.output = null;
    }
}
