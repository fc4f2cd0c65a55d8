/*
 * Resolves a command's state and type to an interceptor through routeF, a 46-row table for states
 * 0 to 45 whose present rows are three-slot arrays read by type. Rows exist only for states 2, 39,
 * 42, 44 and 45, and type 0 has a handler only at state 39.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapDelta implements DispatchTable {

    private static final ReportFailure handlerG = new ReportFailure();
    private static final HandleEventBatch handlerH = new HandleEventBatch();
    private static final AddPendingHandler handlerI = new AddPendingHandler();
    private static final PendingStepHandler handlerJ = new PendingStepHandler();
    private static final CompleteStep handlerK = new CompleteStep();
    private static final ReleaseDoneHandler handlerL = new ReleaseDoneHandler();
    private static final ReleaseTransferHandler handlerM = new ReleaseTransferHandler();

    public static final CommandInterceptor[] routeA = {handlerG, null, null};

    public static final CommandInterceptor[] routeB = {null, handlerH, handlerI};

    /**
     * Type 1 maps to handlerK and type 2 to handlerJ, the reverse of their field order.
     */
    public static final CommandInterceptor[] routeC = {null, handlerK, handlerJ};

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
