/*
 * Returns the interceptor for a command's state and type from routeG, which has 46 rows for states
 * 0 to 45, each present row holding two type slots. State 11 has the only type-0 handler, and
 * states 2, 6, 42, 44 and 45 each have one handler at type 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapKappa implements DispatchTable {

    private static final ElapsedTimeHandler handlerH = new ElapsedTimeHandler();
    private static final ExecuteReleaseLiveStateHandler handlerI = new ExecuteReleaseLiveStateHandler();
    private static final ExecuteReleaseThreeHandler handlerJ = new ExecuteReleaseThreeHandler();
    private static final ExecuteReleaseTwoAltHandler handlerK = new ExecuteReleaseTwoAltHandler();
    private static final ExecuteReleaseFourHandler handlerL = new ExecuteReleaseFourHandler();
    private static final ExecuteReleaseTwoHandler handlerM = new ExecuteReleaseTwoHandler();

    public static final CommandInterceptor[] routeA = {handlerH, null};

    public static final CommandInterceptor[] routeB = {null, handlerI};

    public static final CommandInterceptor[] routeC = {null, handlerJ};

    /**
     * routeD carries handlerL and routeE carries handlerK, so state 2 reaches handlerL and state 6
     * reaches handlerK.
     */
    public static final CommandInterceptor[] routeD = {null, handlerL};

    public static final CommandInterceptor[] routeE = {null, handlerK};

    public static final CommandInterceptor[] routeF = {null, handlerM};

    public static final CommandInterceptor[][] routeG = {
        null, null, routeD, null, null, null, routeE, null, null, null, // 0-9
        null, routeA, null, null, null, null, null, null, null, null,   // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, null, null, null, null, null,     // 30-39
        null, null, routeF, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeG[state];
        return row != null ? row[type] : null;
    }
}
