/*
 * Picks a command's interceptor by state and type from routeF, which has 46 rows for states 0 to
 * 45, each present row holding two type slots. Rows exist only for states 2, 42, 44 and 45.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapTheta implements DispatchTable {

    private static final SetStateHandler handlerF = new SetStateHandler();
    private static final CloseSessionOneHandler handlerG = new CloseSessionOneHandler();
    private static final CloseSessionWithStopHandler handlerH = new CloseSessionWithStopHandler();
    private static final CloseSessionTwoHandler handlerI = new CloseSessionTwoHandler();

    public static final CommandInterceptor[] routeA = {handlerF, null};

    public static final CommandInterceptor[] routeB = {null, handlerG};

    public static final CommandInterceptor[] routeC = {null, handlerH};

    public static final CommandInterceptor[] routeD = {null, handlerI};

    /**
     * State 2 takes the type-0 row routeA, so state 2 has no type-1 handler.
     */
    public static final CommandInterceptor[][] routeF = {
        null, null, routeA, null, null, null, null, null, null, null,   // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, null, null, null, null, null,     // 30-39
        null, null, routeD, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeF[state];
        return row != null ? row[type] : null;
    }
}
