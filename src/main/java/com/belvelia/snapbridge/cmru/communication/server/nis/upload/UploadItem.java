/*
 * Immutable value object describing one file to upload: the file to read and the metadata that
 * goes into the upload JSON.
 */
package com.belvelia.snapbridge.cmru.communication.server.nis.upload;

import java.io.File;

public final class UploadItem {

    public final File file;

    public final String fileName;

    /**
     * Used as the exact buffer length when the file is read, so it must match the number of bytes
     * to send.
     */
    public final int fileSize;

    public final String createDate;

    public final String modifyDate;

    public final boolean thumbnail;

    public UploadItem(File file, String fileName, int fileSize, String createDate,
                      String modifyDate, boolean thumbnail) {
        this.file = file;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.thumbnail = thumbnail;
    }
}
