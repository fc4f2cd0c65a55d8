/*
 * Chooses the interceptor for a command by its state and type. routeG has 46 rows for states 0 to
 * 45, and each present row is a three-slot array read by type. States 2, 6, 39, 42, 44 and 45 have
 * rows, and type 0 is filled only at state 39.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapBeta implements DispatchTable {

    private static final StateRequestHandler handlerH2 = new StateRequestHandler();
    private static final TransferNotifyHandler handlerI2 = new TransferNotifyHandler();
    private static final AddObjectHandler handlerJ2 = new AddObjectHandler();
    private static final DispatchRequestStep handlerK2 = new DispatchRequestStep();
    private static final FinishHandler handlerL2 = new FinishHandler();
    private static final ResetStateStepSeven handlerM2 = new ResetStateStepSeven();
    private static final CompleteHandler handlerN2 = new CompleteHandler();
    private static final ResetStateStepSix handlerO2 = new ResetStateStepSix();

    public static final CommandInterceptor[] routeA = {handlerH2, null, null};

    public static final CommandInterceptor[] routeB = {null, handlerI2, handlerJ2};

    /**
     * The order differs from the field order: type 1 holds handlerL2 and type 2 holds handlerK2.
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
