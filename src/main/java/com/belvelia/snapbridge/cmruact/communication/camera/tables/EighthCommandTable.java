package com.belvelia.snapbridge.cmruact.communication.camera.tables;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

/**
 * Row 7 of OperationTable (release in live view, waiting for the capture to end). Same layout as CommandTable: 44 entries, a flag of 1 where
 * the command code may be queued in this state.
 */
public final class EighthCommandTable {

    public static final int[] flags = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1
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
            Operation.NKL_EXECUTE_RELEASE,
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
            Operation.NKL_TERMINATE_CAPTURE,
            Operation.NKL_CHECK_DEVICE_INFO,
            null,
            Operation.NKL_CHECK_LIVE_VIEW_RELEASE_EVENT,
            null,
            null,
            Operation.NKL_CONNECT_OUT,
            null
    };
}
