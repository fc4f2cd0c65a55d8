package com.belvelia.snapbridge.cmruact.communication.camera.tables;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

/**
 * Row 6 of OperationTable (camera mode change out of live view, waiting for its event). Same layout as CommandTable: 44 entries, a flag of 1 where
 * the command code may be queued in this state.
 */
public final class SeventhCommandTable {

    public static final int[] flags = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1
    };

    public static final Operation[] commands = {
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            Operation.NKL_CHECK_DEVICE_INFO,
            null,
            Operation.NKL_CHECK_OFF_LIVE_VIEW_EVENT,
            null,
            null,
            Operation.NKL_CONNECT_OUT,
            null
    };
}
