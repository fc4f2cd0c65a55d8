/*
 * Accepts the files only when every MIME type is in the allowed list. An empty file array passes.
 */
package com.belvelia.snapbridge.cmruact.utils.files.check;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;

import java.util.Arrays;

final class FileTypeCheck implements StorageCheck {

    private final String[] allowedTypes = new String[] { "image/JPG", "image/jpeg" };
    private final FileInfo[] files;

    FileTypeCheck(FileInfo[] files) {
        this.files = files;
    }

    @Override
    public final int check() {
        for (FileInfo file : files) {
            // The match is exact and case-sensitive, so "image/JPEG" or an empty type is rejected.
            if (!Arrays.asList(allowedTypes).contains(file.mimeType)) {
                return PickerState.UNSUPPORTED_FILE_TYPE;
            }
        }
        return PickerState.OK;
    }
}
