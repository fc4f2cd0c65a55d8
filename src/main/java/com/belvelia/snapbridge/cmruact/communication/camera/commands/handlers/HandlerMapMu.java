/*
 * Looks up a command's interceptor by state and type in routeF, which has 46 rows for states 0 to
 * 45, each present row with two type slots. State 33 holds the only type-0 handler, and states 2,
 * 42, 44 and 45 each route type 1 to one handler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapMu implements DispatchTable {

    private static final ReadStatusHandler handlerG = new ReadStatusHandler();
    private static final EndTransferOneHandler handlerH = new EndTransferOneHandler();
    private static final EndTransferWithDataHandler handlerI = new EndTransferWithDataHandler();
    private static final EndTransferThreeHandler handlerJ = new EndTransferThreeHandler();
    private static final EndTransferTwoHandler handlerK = new EndTransferTwoHandler();

    public static final CommandInterceptor[] routeA = {handlerG, null};

    public static final CommandInterceptor[] routeB = {null, handlerH};

    public static final CommandInterceptor[] routeC = {null, handlerI};

    public static final CommandInterceptor[] routeD = {null, handlerJ};

    public static final CommandInterceptor[] routeE = {null, handlerK};

    public static final CommandInterceptor[][] routeF = {
        null, null, routeD, null, null, null, null, null, null, null,   // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, routeA, null, null, null, null, null, null,   // 30-39
        null, null, routeE, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeF[state];
        return row != null ? row[type] : null;
    }
}
