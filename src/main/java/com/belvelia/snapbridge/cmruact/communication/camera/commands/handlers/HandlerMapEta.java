/*
 * Maps a command's state and type to an interceptor through routeF, which has 46 rows for states 0
 * to 45. Its rows differ in width: states 35 and 44 hold four type slots, while states 2, 42 and
 * 45 hold ten, and nine of those ten share one handler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapEta implements DispatchTable {

    private static final DeviceCheckHandler handlerG = new DeviceCheckHandler();
    private static final ThresholdCheckHandler handlerH = new ThresholdCheckHandler();
    private static final ZoomQueryStep handlerI = new ZoomQueryStep();
    private static final CheckReleaseModeOneHandler handlerJ = new CheckReleaseModeOneHandler();
    private static final CheckReleaseModeTwoHandler handlerK = new CheckReleaseModeTwoHandler();
    private static final CheckReleaseModeRetryHandler handlerL = new CheckReleaseModeRetryHandler();
    private static final NotifyReleaseMode handlerM = new NotifyReleaseMode();

    public static final CommandInterceptor[] routeA = {handlerG, null, null, null};

    /**
     * For state 44, types 1, 2 and 3 each get their own handler.
     */
    public static final CommandInterceptor[] routeB = {null, handlerH, handlerI, handlerJ};

    public static final CommandInterceptor[] routeC = {null, handlerK, handlerK, handlerK, handlerK, handlerK, handlerK, handlerK, handlerK, handlerK};

    public static final CommandInterceptor[] routeD = {null, handlerL, handlerL, handlerL, handlerL, handlerL, handlerL, handlerL, handlerL, handlerL};

    public static final CommandInterceptor[] routeE = {null, handlerM, handlerM, handlerM, handlerM, handlerM, handlerM, handlerM, handlerM, handlerM};

    public static final CommandInterceptor[][] routeF = {
        null, null, routeD, null, null, null, null, null, null, null,   // 0-9
        null, null, null, null, null, null, null, null, null, null,     // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, routeA, null, null, null, null,   // 30-39
        null, null, routeE, null, routeB, routeC                        // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = routeF[state];
        return row != null ? row[type] : null;
    }
}
