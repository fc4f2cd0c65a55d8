/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of two-wide arrays
 * built at class load; five rows are set and the rest are null. handlersA fills only column 0, and
 * every other filled row fills only column 1, each with its own handler. A filled row and a column
 * together therefore pick at most one handler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class FocusTable
implements DispatchTable {

    private static final ImageRequestHandler2 handler1 = new ImageRequestHandler2();
    private static final ImageIdListHandler handler2 = new ImageIdListHandler();
    private static final ImageListValueHandler handler3 = new ImageListValueHandler();
    private static final ImageListEmptyHandler handler4 = new ImageListEmptyHandler();
    private static final ImageListHandler handler5 = new ImageListHandler();

    /**
     * The only row with column 0 set; its column 1 is null.
     */
    public static final CommandInterceptor[] handlersA = { handler1, null };
    public static final CommandInterceptor[] handlersB = { null, handler2 };
    public static final CommandInterceptor[] handlersC = { null, handler3 };
    /**
     * Sits at row 2, so handlerAt(2, 1) returns handler4 and handlerAt(2, 0) returns null.
     */
    public static final CommandInterceptor[] handlersD = { null, handler4 };
    public static final CommandInterceptor[] handlersE = { null, handler5 };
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
        handlersE,
        null,
        handlersB,
        handlersC
    };

    // Rows without registered handlers are null.
    @Override
    public final CommandInterceptor handlerAt(int row, int column) {
        CommandInterceptor[] arr = handlerTable[row];
        // A column other than 0 or 1, or a row outside 0 to 45, throws
        // ArrayIndexOutOfBoundsException.
        return arr != null ? arr[column] : null;
    }
}
