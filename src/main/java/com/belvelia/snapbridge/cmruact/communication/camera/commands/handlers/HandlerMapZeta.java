/*
 * Chooses the interceptor for a command's state and type from routeF, which has 46 rows for states
 * 0 to 45, each present row a three-slot array indexed by type. Only states 2, 39, 42, 44 and 45
 * have rows.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapZeta implements DispatchTable {

    private static final ReportError handlerG = new ReportError();
    private static final HandleFrameEvents handlerH = new HandleFrameEvents();
    private static final AddFrameObjectStep handlerI = new AddFrameObjectStep();
    private static final SendFrameStep handlerJ = new SendFrameStep();
    private static final ClearPendingHandler handlerK = new ClearPendingHandler();
    private static final CompleteStepAlt2 handlerL = new CompleteStepAlt2();

    public static final CommandInterceptor[] routeA = {handlerG, null, null};

    public static final CommandInterceptor[] routeB = {null, handlerH, handlerI};

    /**
     * Type 1 goes to handlerK and type 2 goes to handlerJ.
     */
    public static final CommandInterceptor[] routeC = {null, handlerK, handlerJ};

    /**
     * routeD (state 2) and routeE (state 42) are separate arrays that hold the same handlerL at
     * types 1 and 2.
     */
    public static final CommandInterceptor[] routeD = {null, handlerL, handlerL};

    public static final CommandInterceptor[] routeE = {null, handlerL, handlerL};

    public static final CommandInterceptor[][] routeF = {
        null, null, routeD, null, null, null, null, null, null, null,   // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, null, null, null, null, routeA,   // 30-39
        null, null, routeE, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeF[state];
        return row != null ? row[type] : null;
    }
}
