/*
 * Runs a fixed, ordered list of storage checks and reports the first code that is not OK, or OK
 * when every check passes. The constructor sets the list: permission and free space, or
 * permission, count and type for picked files.
 */
package com.belvelia.snapbridge.cmruact.utils.files.check;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.utils.fileinfo.FileInfo;

public final class CompositeStorageCheck implements StorageCheck {

    private final StorageCheck[] checks;

    public CompositeStorageCheck(Context context) {
        checks = new StorageCheck[] {
                new WritePermissionCheck(context),
                new FreeSpaceCheck(),
        };
    }

    public CompositeStorageCheck(Context context, FileInfo[] files) {
        checks = new StorageCheck[] {
                new WritePermissionCheck(context),
                new FileCountCheck(files),
                new FileTypeCheck(files),
        };
    }

    @Override
    public final int check() {
        int result = PickerState.OK;

        // Returns the result of the first check that fails.
        for (StorageCheck check : checks) {
            // Order matters here. A missing write permission hides a count, type or space failure,
            // because checks after the first failure are not run.
            result = check.check();
            if (result != PickerState.OK) {
                break;
            }
        }

        return result;
    }
}
