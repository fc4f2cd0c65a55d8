/*
 * Holds one transfer's settings and progress as plain mutable fields, plus directory paths under
 * external storage.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.os.Environment;

public final class TransferSettings {

    /**
     * Computed once when the class loads, so both paths below use the external storage path of
     * that moment.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
    public static final String appDirectory = (storageRoot + "/Optilux/SnapBridge");
    public static final String transferCacheDirectory = (storageRoot + "/Optilux/SnapBridge/TransferCache");
    public boolean autoTransfer = false;
    /**
     * New instances start in NKL_AUTO mode with NKL_2MP_JPEG size and without keeping the
     * original.
     */
    public TransferMode transferMode = TransferMode.NKL_AUTO;
    public String lastFileName = "";
    public ImageSize imageSize = ImageSize.NKL_2MP_JPEG;
    public boolean keepOriginal = false;
    public String pendingPath = "";
    public boolean completed = false;
    public boolean paused = false;
    boolean busy = false;
    public String errorMessage = "";
    public int retryCount = 0;
    /**
     * Read through getThumbnailIndex; there is no setter here, so only code in this package can
     * change it.
     */
    long thumbnailIndex = 0;
    public boolean nisUpload = false;
    public boolean cancelled = false;

    public final long getThumbnailIndex() {
        StringBuilder sb = new StringBuilder("mThumbnailIndex");
        sb.append(this.thumbnailIndex);
        return this.thumbnailIndex;
    }

    public enum TransferMode {
        NKL_AUTO,
        NKL_MANUAL,
        NKL_REMOTE
    }

    public enum ImageSize {
        NKL_2MP_JPEG,
        NKL_ORI_JPEG,
        NKL_ORI_MOVE
    }
}
