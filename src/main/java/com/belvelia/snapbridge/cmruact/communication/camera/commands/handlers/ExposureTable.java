/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of ten-wide arrays,
 * filled once at class load. Rows 2, 4, 42, 44 and 45 are set and the rest are null. handlersB
 * gives each of columns 1 to 9 its own handler, while handlersC, handlersD and handlersE repeat a
 * single handler over those columns. Column 0 is set only in handlersA, and each handler is one
 * static instance shared by every cell naming it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class ExposureTable
implements DispatchTable {

    private static final InitFlagsStep handler1 = new InitFlagsStep();
    private static final IsoFlagStep handler2 = new IsoFlagStep();
    private static final ApertureFlagStep handler3 = new ApertureFlagStep();
    private static final ExposureFlagStep handler4 = new ExposureFlagStep();
    private static final ErrorCodeStep2 handler5 = new ErrorCodeStep2();
    private static final ShutterFlagStep handler6 = new ShutterFlagStep();
    private static final MetaFlagStep handler7 = new MetaFlagStep();
    private static final ListFlagStep handler8 = new ListFlagStep();
    private static final ResponseCounterStep handler9 = new ResponseCounterStep();
    private static final DscInfoStoreHandler handler10 = new DscInfoStoreHandler();
    private static final DscInfoRetryHandler handler11 = new DscInfoRetryHandler();
    private static final DscInfoHandler handler12 = new DscInfoHandler();
    private static final DscInfoErrorHandler handler13 = new DscInfoErrorHandler();

    /**
     * Sits at row 4, so handlerAt(4, 0) returns handler1 and handlerAt(4, c) returns null for
     * every c from 1 to 9.
     */
    public static final CommandInterceptor[] handlersA = { handler1, null, null, null, null, null, null, null, null, null };
    /**
     * Column c from 1 to 9 maps to handler(c+1); for example handlerAt(44, 3) returns handler4 and
     * handlerAt(44, 9) returns handler10.
     */
    public static final CommandInterceptor[] handlersB = { null, handler2, handler3, handler4, handler5, handler6, handler7, handler8, handler9, handler10 };
    /**
     * Rows built from one repeated handler ignore the column, except that column 0 gives null.
     */
    public static final CommandInterceptor[] handlersC = { null, handler11, handler11, handler11, handler11, handler11, handler11, handler11, handler11, handler11 };
    public static final CommandInterceptor[] handlersD = { null, handler12, handler12, handler12, handler12, handler12, handler12, handler12, handler12, handler12 };
    public static final CommandInterceptor[] handlersE = { null, handler13, handler13, handler13, handler13, handler13, handler13, handler13, handler13, handler13 };
    public static final CommandInterceptor[][] handlerTable = {
        null,
        null,
        handlersD,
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
        // Rows outside 0 to 45 and columns outside 0 to 9 throw ArrayIndexOutOfBoundsException;
        // only an unfilled row or a null cell yields null.
        return handlers != null?handlers[column]:null;
    }
}
