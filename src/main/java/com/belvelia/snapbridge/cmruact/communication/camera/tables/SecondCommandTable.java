package com.belvelia.snapbridge.cmruact.communication.camera.tables;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

/**
 * Row 1 of OperationTable (connected without a session (after a close or a failed open): only NKL_OPEN_SESSION). Same layout as CommandTable: 44 entries, a flag of 1 where
 * the command code may be queued in this state.
 */
public final class SecondCommandTable {

    public static final int[] flags = {
            0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1
    };

    public static final Operation[] commands = {
            null,
            Operation.NKL_OPEN_SESSION,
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
            null,
            null,
            null,
            Operation.NKL_CONNECT_OUT,
            null
    };
}
