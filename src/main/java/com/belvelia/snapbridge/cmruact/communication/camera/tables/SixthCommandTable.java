/*
 * Live-view row of the command tables: for each command code, whether it may be queued and which
 * Operation handles it. The two arrays are read at the same index, so an entry added to one needs
 * its match in the other.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.tables;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

/**
 * Row 5 of OperationTable (live view: frames, AF, zoom, release and its end). Same layout as CommandTable: 44 entries, a flag of 1 where
 * the command code may be queued in this state.
 */
public final class SixthCommandTable {

    /**
     * This row has the most 1s of the rows shown, at codes 2, 4, 6 to 14, 19, 35, 37 to 39, 42 and
     * 43, so session close, device queries, release, AF, zoom and live-view polling may all be
     * queued.
     */
    public static final int[] flags = {
            0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 0, 0, 1, 1
    };

    /**
     * Code 38 fetches live-view frames, code 39 polls live-view events, and code 6 ends live view.
     */
    public static final Operation[] commands = {
            null,
            null,
            Operation.NKL_CLOSE_SESSION,
            null,
            Operation.NKL_GET_DSC_INFO,
            null,
            Operation.NKL_END_LIVE_VIEW,
            null,
            null,
            null,
            null,
            Operation.NKL_EXECUTE_RELEASE,
            Operation.NKL_CHANGE_AF_AREA,
            Operation.NKL_CHANGE_AF_MODE,
            Operation.NKL_CHANGE_ZOOM_RATIO,
            null,
            null,
            null,
            null,
            Operation.NKL_GET_DSC_CONDITION,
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
            Operation.NKL_CHECK_RELEASE_MODE,
            null,
            Operation.NKL_CHECK_DEVICE_INFO,
            Operation.NKL_GET_LIVE_VIEW_IMAGE,
            Operation.NKL_CHECK_LIVE_VIEW_EVENT,
            null,
            null,
            Operation.NKL_CONNECT_OUT,
            null
    };
}
