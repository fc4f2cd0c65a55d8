/*
 * Looks up the interceptor for a command's state and type in routeF, which holds 46 rows for
 * states 0 to 45. Each present row is a three-slot array indexed by type. Only states 2, 39, 42,
 * 44 and 45 have rows.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapEpsilon implements DispatchTable {

    private static final ReportBusy handlerG = new ReportBusy();
    private static final HandleStoreEvents handlerH = new HandleStoreEvents();
    private static final AddObjectStep handlerI = new AddObjectStep();
    private static final SendObjectStep handlerJ = new SendObjectStep();
    private static final CompleteStepAlt handlerK = new CompleteStepAlt();
    private static final FinishStep handlerL = new FinishStep();
    private static final FinishSession handlerM = new FinishSession();

    public static final CommandInterceptor[] routeA = {handlerG, null, null};

    public static final CommandInterceptor[] routeB = {null, handlerH, handlerI};

    public static final CommandInterceptor[] routeC = {null, handlerK, handlerJ};

    /**
     * States 2 and 42 each send types 1 and 2 to a single handler, handlerL and handlerM
     * respectively.
     */
    public static final CommandInterceptor[] routeD = {null, handlerL, handlerL};

    public static final CommandInterceptor[] routeE = {null, handlerM, handlerM};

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
