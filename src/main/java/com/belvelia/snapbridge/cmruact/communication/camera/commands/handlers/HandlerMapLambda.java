/*
 * Resolves a command's state and type to an interceptor through routeF, which has 46 rows for
 * states 0 to 45 and two type slots per present row. State 6 holds the only type-0 handler, and
 * states 2, 42, 44 and 45 each have one handler at type 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapLambda implements DispatchTable {

    private static final QueryHandler handlerG = new QueryHandler();
    private static final EndLiveViewOneHandler handlerH = new EndLiveViewOneHandler();
    private static final EndLiveViewTwoHandler handlerI = new EndLiveViewTwoHandler();
    private static final ExecuteReleaseSixHandler handlerJ = new ExecuteReleaseSixHandler();
    private static final ExecuteReleaseFiveHandler handlerK = new ExecuteReleaseFiveHandler();

    public static final CommandInterceptor[] routeA = {handlerG, null};

    public static final CommandInterceptor[] routeB = {null, handlerH};

    public static final CommandInterceptor[] routeC = {null, handlerI};

    public static final CommandInterceptor[] routeD = {null, handlerJ};

    public static final CommandInterceptor[] routeE = {null, handlerK};

    public static final CommandInterceptor[][] routeF = {
        null, null, routeD, null, null, null, routeA, null, null, null, // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, null, null, null, null, null,     // 30-39
        null, null, routeE, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeF[state];
        return row != null ? row[type] : null;
    }
}
