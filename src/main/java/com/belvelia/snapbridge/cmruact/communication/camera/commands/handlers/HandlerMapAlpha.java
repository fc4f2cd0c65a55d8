/*
 * Picks the interceptor for a command from its state and type through a fixed two-level table.
 * routeF has 46 rows, one for each state from 0 to 45, and each present row is a three-slot array
 * indexed by type. Only states 2, 39, 42, 44 and 45 have rows.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapAlpha implements DispatchTable {

    private static final ExposureRequestStep handlerG = new ExposureRequestStep();
    private static final NotifyListHandler handlerH = new NotifyListHandler();
    private static final AddObjectStep2 handlerI = new AddObjectStep2();
    private static final ValidateCommandAction handlerJ = new ValidateCommandAction();
    private static final ResetStateStepOne handlerK = new ResetStateStepOne();
    private static final CompleteStep3 handlerL = new CompleteStep3();

    public static final CommandInterceptor[] routeA = {handlerG, null, null};

    public static final CommandInterceptor[] routeB = {null, handlerH, handlerI};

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
