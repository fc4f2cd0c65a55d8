/*
 * Passes OK for up to 10 files inclusive. An empty array passes, and 11 files returns
 * TOO_MANY_FILES.
 */
package com.belvelia.snapbridge.cmruact.utils.files.check;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;

final class FileCountCheck implements StorageCheck {

    private final FileInfo[] files;

    FileCountCheck(FileInfo[] files) {
        this.files = files;
    }

    @Override
    public final int check() {
        return files.length <= 10 ?
                PickerState.OK : PickerState.TOO_MANY_FILES;
    }
}
