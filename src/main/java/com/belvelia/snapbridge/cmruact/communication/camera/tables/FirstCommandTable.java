/*
 * Two parallel 44-entry arrays hold the command queue's rules for the not-connected state. flags
 * says whether a command code may be queued, and commands gives the Operation for that code. Both
 * are read at the same index, so they must keep the same length and order.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.tables;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

/**
 * Row 0 of OperationTable (not connected: only NKL_INIT). Same layout as CommandTable: 44 entries, a flag of 1 where
 * the command code may be queued in this state.
 */
public final class FirstCommandTable {

    /**
     * Codes 0, 42 and 43 hold 1, and every other code is 0 in this state.
     */
    public static final int[] flags = {
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1
    };

    /**
     * Code 0 maps to NKL_INIT and code 42 to NKL_CONNECT_OUT; every other slot here is null.
     */
    public static final Operation[] commands = {
            Operation.NKL_INIT,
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
            null,
            Operation.NKL_CONNECT_OUT,
            null
    };
}
