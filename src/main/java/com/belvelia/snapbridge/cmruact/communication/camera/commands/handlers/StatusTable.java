/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of two-wide arrays
 * built at class load; five rows are set and the rest are null. handlersA and handlersB set column
 * 0, and handlersB is the only row with both columns set. handler3 is one shared instance that
 * answers column 0 of row 44 and column 1 of row 45.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class StatusTable
implements DispatchTable {

    private static final ValueReadStep handler1 = new ValueReadStep();
    private static final NotifyObjectInfoDetails handler2 = new NotifyObjectInfoDetails();
    private static final NotifyObjectInfoWithCode handler3 = new NotifyObjectInfoWithCode();
    private static final NotifyObjectInfoEmptyAlt handler4 = new NotifyObjectInfoEmptyAlt();
    private static final NotifyObjectInfoEmptyResult handler5 = new NotifyObjectInfoEmptyResult();

    /**
     * Column 1 is null, so this row yields a handler only for column 0.
     */
    public static final CommandInterceptor[] handlersA = { handler1, null };
    /**
     * Column 0 goes to handler3 and column 1 to handler2, so handlerAt(44, 0) returns the same
     * object as handlerAt(45, 1).
     */
    public static final CommandInterceptor[] handlersB = { handler3, handler2 };
    public static final CommandInterceptor[] handlersC = { null, handler3 };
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
        CommandInterceptor[] handlers = handlerTable[row];
        // Rows outside 0 to 45 and columns other than 0 or 1 throw ArrayIndexOutOfBoundsException.
        return handlers != null?handlers[column]:null;
    }
}
