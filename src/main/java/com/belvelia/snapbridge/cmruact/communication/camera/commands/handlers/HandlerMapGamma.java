/*
 * Selects the interceptor for a command's state and type from routeG, a 46-entry table for states
 * 0 to 45 whose present rows are three-slot arrays read by type. Rows exist for states 2, 6, 39,
 * 42, 44 and 45, and type 0 is filled only at state 39.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapGamma implements DispatchTable {

    private static final RequestInfoHandler handlerH2 = new RequestInfoHandler();
    private static final ListDispatchHandler handlerI2 = new ListDispatchHandler();
    private static final AddObjectListHandler handlerJ2 = new AddObjectListHandler();
    private static final ObjectListStepHandler handlerK2 = new ObjectListStepHandler();
    private static final EndHandler handlerL2 = new EndHandler();
    private static final IdleHandler handlerM2 = new IdleHandler();
    private static final ReadyHandler handlerN2 = new ReadyHandler();
    private static final DoneHandler handlerO2 = new DoneHandler();

    public static final CommandInterceptor[] routeA = {handlerH2, null, null};

    public static final CommandInterceptor[] routeB = {null, handlerI2, handlerJ2};

    /**
     * Type 1 takes handlerL2 and type 2 takes handlerK2, swapped against their field order.
     */
    public static final CommandInterceptor[] routeC = {null, handlerL2, handlerK2};

    public static final CommandInterceptor[] routeD = {null, handlerN2, handlerN2};

    public static final CommandInterceptor[] routeE = {null, handlerM2, handlerM2};

    public static final CommandInterceptor[] routeF = {null, handlerO2, handlerO2};

    public static final CommandInterceptor[][] routeG = {
        null, null, routeD, null, null, null, routeE, null, null, null, // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, null, null, null, null, routeA,   // 30-39
        null, null, routeF, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeG[state];
        return row != null ? row[type] : null;
    }
}
