/*
 * Maps a row and column to a CommandInterceptor through a fixed 46-row table built when the class
 * loads. Five rows are filled and the rest are null. Each row array is three wide; column 0 is set
 * only in handlersA, and the other filled rows cover columns 1 and 2. Each handler is one static
 * instance that serves every cell naming it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class ConnectionTable
implements DispatchTable {

    private static final NotifyNumObjectEmptyResult handler1 = new NotifyNumObjectEmptyResult();
    private static final NotifyNumObjectWithCount handler2 = new NotifyNumObjectWithCount();
    private static final NotifyNumObjectIntegerCount handler3 = new NotifyNumObjectIntegerCount();
    private static final NotifyNumObjectWithCode handler4 = new NotifyNumObjectWithCode();
    private static final NotifyNumObjectEmptyResultAlt handler5 = new NotifyNumObjectEmptyResultAlt();
    private static final ValueQueryStep handler6 = new ValueQueryStep();

    /**
     * Column 0 is set only here, so a column-0 lookup in any other row yields null.
     */
    public static final CommandInterceptor[] handlersA = { handler6, null, null };
    public static final CommandInterceptor[] handlersB = { null, handler2, handler3 };
    /**
     * handlersC, handlersD and handlersE each repeat one handler over columns 1 and 2, so those
     * rows act the same for either column.
     */
    public static final CommandInterceptor[] handlersC = { null, handler4, handler4 };
    public static final CommandInterceptor[] handlersD = { null, handler5, handler5 };
    public static final CommandInterceptor[] handlersE = { null, handler1, handler1 };
    /**
     * Rows 2, 42, 44 and 45 hold handlersD, handlersE, handlersB and handlersC.
     */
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
        handlersE,
        null,
        handlersB,
        handlersC
    };

    // Rows without registered handlers are null.
    @Override
    public final CommandInterceptor handlerAt(int row, int column) {
        // A row outside 0 to 45, or a column past the row's three entries, throws
        // ArrayIndexOutOfBoundsException rather than returning null.
        CommandInterceptor[] handlers = handlerTable[row];
        return handlers != null ? handlers[column] : null;
    }
}
