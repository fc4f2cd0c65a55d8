package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Table of NKL_CONNECT_OUT: only row 42 at state 0, which cancels the timers and reports the
 * disconnect.
 */
public final class ConnectOutTable implements DispatchTable {

    private static final DisconnectHandler handlerA = new DisconnectHandler();

    public static final CommandInterceptor[] routeA = {handlerA};

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        return 42 == state && 0 == type ? routeA[0] : null;
    }
}
