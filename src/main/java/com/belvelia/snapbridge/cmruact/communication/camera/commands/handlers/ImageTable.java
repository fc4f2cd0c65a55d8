/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of four-wide arrays
 * built at class load; six rows are set and the rest are null. Column 0 is set only in handlersA.
 * handlersB, handlersC and handlersF vary by column, while handlersD and handlersE repeat one
 * handler over columns 1 to 3. Handlers are single static instances, and handler6 and handler10
 * each fill two cells of one row.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class ImageTable
implements DispatchTable {

    private static final DataTypeHandler handler1 = new DataTypeHandler();
    private static final ImageRequestHandler3 handler2 = new ImageRequestHandler3();
    private static final ImageDataHandler2 handler3 = new ImageDataHandler2();
    private static final ImageBytesHandler handler4 = new ImageBytesHandler();
    private static final ImageStringOrDataHandler handler5 = new ImageStringOrDataHandler();
    private static final ImageCacheClearResultHandler handler6 = new ImageCacheClearResultHandler();
    private static final ImageCacheResetHandler handler7 = new ImageCacheResetHandler();
    private static final ImageCacheClearHandler handler8 = new ImageCacheClearHandler();
    private static final ImageTransferCleanupHandler handler9 = new ImageTransferCleanupHandler();
    private static final FileCleanupReleaseHandler handler10 = new FileCleanupReleaseHandler();

    public static final CommandInterceptor[] handlersA = { handler1, null, null, null };
    /**
     * Columns 1 to 3 map to handler2, handler4 and handler5, so handlerAt(44, 2) returns handler4.
     */
    public static final CommandInterceptor[] handlersB = { null, handler2, handler4, handler5 };
    /**
     * Columns 1 and 3 share handler6 and only column 2 differs, so handlerAt(45, 1) and
     * handlerAt(45, 3) return the same object.
     */
    public static final CommandInterceptor[] handlersC = { null, handler6, handler3, handler6 };
    public static final CommandInterceptor[] handlersD = { null, handler7, handler7, handler7 };
    public static final CommandInterceptor[] handlersE = { null, handler8, handler8, handler8 };
    /**
     * Column 1 takes handler9, while columns 2 and 3 share handler10.
     */
    public static final CommandInterceptor[] handlersF = { null, handler9, handler10, handler10 };
    public static final CommandInterceptor[][] handlerTable = {
        null,
        null,
        handlersD,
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
        handlersA,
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
        handlersF,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        handlersE,
        null,
        handlersB,
        handlersC
    };

    // Rows without registered handlers are null.
    @Override
    public final CommandInterceptor handlerAt(int row, int column) {
        CommandInterceptor[] handlers = handlerTable[row];
        // A row outside 0 to 45 or a column past 3 throws ArrayIndexOutOfBoundsException instead
        // of returning null.
        return handlers != null?handlers[column]:null;
    }
}
