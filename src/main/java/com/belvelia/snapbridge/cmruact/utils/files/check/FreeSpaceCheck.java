/*
 * Reports LOW_STORAGE when external storage has less free space than the set limit.
 */
package com.belvelia.snapbridge.cmruact.utils.files.check;

import android.os.Environment;
import android.os.StatFs;

final class FreeSpaceCheck implements StorageCheck {

    @Override
    public final int check() {
        // Free bytes are available blocks times block size. For example, 25,000 blocks of 4,096
        // bytes is 102,400,000 bytes, which is below the limit of 104,857,600.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // At least 100 MB must be free on external storage.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() < (1024 * 1024 * 100) ?
                PickerState.LOW_STORAGE : PickerState.OK;
    }
}
