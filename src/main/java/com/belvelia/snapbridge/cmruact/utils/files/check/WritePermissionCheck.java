/*
 * Reports OK when PermissionUtils.hasPermissions returns true for the external-storage write
 * permission string, and NO_WRITE_PERMISSION otherwise.
 */
package com.belvelia.snapbridge.cmruact.utils.files.check;

import android.content.Context;

import com.belvelia.snapbridge.cmruact.utils.PermissionUtils;

final class WritePermissionCheck implements StorageCheck {

    private final Context context;

    WritePermissionCheck(Context context) {
        this.context = context;
    }

    @Override
    public final int check() {
        return PermissionUtils.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                ? PickerState.OK : PickerState.NO_WRITE_PERMISSION;
    }
}
