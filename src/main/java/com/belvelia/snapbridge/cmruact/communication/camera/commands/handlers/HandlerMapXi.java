/*
 * Looks up the interceptor for a command's state and type in routeF, which has 46 rows for states
 * 0 to 45 and two type slots per present row. State 28 has the only type-0 handler, and states 2,
 * 42, 44 and 45 each have one handler at type 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapXi implements DispatchTable {

    private static final SendCodeHandler handlerG = new SendCodeHandler();
    private static final DirectoryItemsBuildHandler handlerH = new DirectoryItemsBuildHandler();
    private static final DirectoryListValueHandler handlerI = new DirectoryListValueHandler();
    private static final DirectoryListEmptyHandler handlerJ = new DirectoryListEmptyHandler();
    private static final DirectoryListErrorHandler handlerK = new DirectoryListErrorHandler();

    public static final CommandInterceptor[] routeA = {handlerG, null};

    public static final CommandInterceptor[] routeB = {null, handlerH};

    public static final CommandInterceptor[] routeC = {null, handlerI};

    public static final CommandInterceptor[] routeD = {null, handlerJ};

    public static final CommandInterceptor[] routeE = {null, handlerK};

    public static final CommandInterceptor[][] routeF = {
        null, null, routeD, null, null, null, null, null, null, null,   // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, routeA, null,   // 20-29
        null, null, null, null, null, null, null, null, null, null,     // 30-39
        null, null, routeE, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeF[state];
        return row != null ? row[type] : null;
    }
}
