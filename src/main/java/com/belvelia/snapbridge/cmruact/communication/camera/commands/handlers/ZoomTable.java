/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of three-wide arrays
 * built at class load; five rows are set and the rest are null. A static block creates the
 * handlers, which the row arrays then reference. Column 0 is set only in handlersA. handlersB and
 * handlersC vary by column, and handlersD and handlersE repeat one handler over columns 1 and 2.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class ZoomTable
implements DispatchTable {

    private static final ImageStateHandler handler1;
    private static final ImageRequestAltHandler handler2;
    private static final ImageNotifyHandler handler3;
    private static final ImageDataHandler handler4;
    private static final ImageValueHandler handler5;
    /**
     * A second ImageNotifyHandler, separate from handler3: handlersB uses handler3 and handlersD
     * uses this one, so those rows never share an object.
     */
    private static final ImageNotifyHandler handler6;
    private static final ImageRequestHandler handler7;

    static {
        handler1 = new ImageStateHandler();
        handler2 = new ImageRequestAltHandler();
        handler3 = new ImageNotifyHandler();
        handler4 = new ImageDataHandler();
        handler5 = new ImageValueHandler();
        handler6 = new ImageNotifyHandler();
        handler7 = new ImageRequestHandler();
    }

    public static final CommandInterceptor[] handlersA = { handler1, null, null };
    /**
     * Columns 1 and 2 differ: handlerAt(44, 1) returns handler3 and handlerAt(44, 2) returns
     * handler4.
     */
    public static final CommandInterceptor[] handlersB = { null, handler3, handler4 };
    public static final CommandInterceptor[] handlersC = { null, handler2, handler5 };
    public static final CommandInterceptor[] handlersD = { null, handler6, handler6 };
    public static final CommandInterceptor[] handlersE = { null, handler7, handler7 };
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
        // A row outside 0 to 45, or a column past 2, throws ArrayIndexOutOfBoundsException rather
        // than returning null.
        return handlers != null ? handlers[column] : null;
    }
}
