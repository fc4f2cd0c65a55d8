/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of four-wide arrays
 * built when the class loads; five rows are set and the rest are null. Column 0 is filled only by
 * handlersA, and handlersB alone gives columns 1 to 3 different handlers. The remaining filled
 * rows repeat one handler over those columns. Each handler is a single static instance.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class ShutterTable
implements DispatchTable {

    private static final DscInfoCheckHandler handler1 = new DscInfoCheckHandler();
    private static final ShootingValueHandler handler2 = new ShootingValueHandler();
    private static final ExposureFlagHandler handler3 = new ExposureFlagHandler();
    private static final DscConditionStoreHandler handler4 = new DscConditionStoreHandler();
    private static final DscConditionValueHandler handler5 = new DscConditionValueHandler();
    private static final DscConditionEmptyHandler handler6 = new DscConditionEmptyHandler();
    private static final DscConditionErrorHandler handler7 = new DscConditionErrorHandler();

    /**
     * The only row with column 0 set; columns 1 to 3 are null here.
     */
    public static final CommandInterceptor[] handlersA = { handler1, null, null, null };
    /**
     * Columns 1 to 3 each get their own handler, so handlerAt(44, 2) returns handler3.
     */
    public static final CommandInterceptor[] handlersB = { null, handler2, handler3, handler4 };
    /**
     * handlersC, handlersD and handlersE repeat one handler across columns 1 to 3, so for rows 45,
     * 2 and 42 the column matters only when it is 0, which yields null.
     */
    public static final CommandInterceptor[] handlersC = { null, handler5, handler5, handler5 };
    public static final CommandInterceptor[] handlersD = { null, handler6, handler6, handler6 };
    public static final CommandInterceptor[] handlersE = { null, handler7, handler7, handler7 };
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
