/*
 * Finds the interceptor for a command's state and type in routeF, a 46-row table for states 0 to
 * 45 whose present rows have two type slots. State 41 has the only type-0 handler, and states 2,
 * 42, 44 and 45 each have one handler at type 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapIota implements DispatchTable {

    private static final SendPtpCommandAction handlerG = new SendPtpCommandAction();
    private static final ReturnPtpResponseAction handlerH = new ReturnPtpResponseAction();
    private static final ReturnPtpDataAction handlerI = new ReturnPtpDataAction();
    private static final ReturnPtpStatusAction handlerJ = new ReturnPtpStatusAction();
    private static final ReturnPtpAckAction handlerK = new ReturnPtpAckAction();

    public static final CommandInterceptor[] routeA = {handlerG, null};

    public static final CommandInterceptor[] routeB = {null, handlerH};

    public static final CommandInterceptor[] routeC = {null, handlerI};

    public static final CommandInterceptor[] routeD = {null, handlerJ};

    public static final CommandInterceptor[] routeE = {null, handlerK};

    public static final CommandInterceptor[][] routeF = {
        null, null, routeD, null, null, null, null, null, null, null,   // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, null, null, null, null, null,     // 30-39
        null, routeA, routeE, null, routeB, routeC                      // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeF[state];
        return row != null ? row[type] : null;
    }
}
