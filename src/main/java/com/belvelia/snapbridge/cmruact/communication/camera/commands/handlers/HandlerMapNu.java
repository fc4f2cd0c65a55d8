/*
 * Maps a command's state and type to an interceptor through routeI, which has 46 rows for states 0
 * to 45; every present row has eleven type slots, 0 to 10. States 2, 6, 11, 40, 42, 43, 44 and 45
 * have rows. States 44 and 45 spread their types over many handlers, while states 2 and 42 send
 * every nonzero type to a single handler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * Two-level table of command interceptors; an empty row yields {@code null}.
 */
public final class HandlerMapNu implements DispatchTable {

    private static final CameraModeStep handlerJ = new CameraModeStep();
    private static final SetModeStateHandler handlerK = new SetModeStateHandler();
    private static final ExecuteReleaseCheckHandler handlerL = new ExecuteReleaseCheckHandler();
    private static final ReleaseStep handlerM = new ReleaseStep();
    private static final ExecuteReleaseHandler handlerN = new ExecuteReleaseHandler();
    private static final TimestampedStatusHandler handlerO = new TimestampedStatusHandler();
    private static final PollStatusHandler handlerP = new PollStatusHandler();
    private static final TimestampStoreHandler handlerQ = new TimestampStoreHandler();
    private static final FocusModeHandler handlerR = new FocusModeHandler();
    private static final ClockSyncHandler handlerS = new ClockSyncHandler();
    private static final ReleaseHandler2 handlerT = new ReleaseHandler2();
    private static final ModeSevenReleaseHandler handlerU = new ModeSevenReleaseHandler();
    private static final ModeFourReleaseHandler handlerV = new ModeFourReleaseHandler();
    private static final ReleaseWithValueHandler handlerW = new ReleaseWithValueHandler();
    private static final ModeThreeReleaseWithValueHandler handlerX = new ModeThreeReleaseWithValueHandler();
    private static final ReleaseHandler handlerY = new ReleaseHandler();
    private static final ResetAndReleaseHandler handlerZ = new ResetAndReleaseHandler();
    private static final ResetReleaseHandler handlerBigA = new ResetReleaseHandler();

    /**
     * The row for state 11 has a handler only at type 0.
     */
    public static final CommandInterceptor[] routeA = {handlerJ, null, null, null, null, null, null, null, null, null, null};

    /**
     * The row for state 44: handlerV serves types 8 and 10, type 2 is empty, and handlerN at type
     * 4 is also used by state 45.
     */
    public static final CommandInterceptor[] routeB = {null, handlerK, null, handlerU, handlerN, handlerQ, handlerO, handlerR, handlerV, handlerS, handlerV};

    /**
     * The row for state 45: handlerW serves types 1, 5 and 6, handlerT serves types 7 and 10, and
     * handlerX serves types 8 and 9; type 2 is empty.
     */
    public static final CommandInterceptor[] routeC = {null, handlerW, null, handlerM, handlerN, handlerW, handlerW, handlerT, handlerX, handlerX, handlerT};

    public static final CommandInterceptor[] routeD = {null, handlerZ, handlerZ, handlerZ, handlerZ, handlerZ, handlerZ, handlerZ, handlerZ, handlerZ, handlerZ};

    /**
     * The row for state 6 covers only types 1 to 4, so types 5 to 10 give null.
     */
    public static final CommandInterceptor[] routeE = {null, handlerY, handlerY, handlerY, handlerY, null, null, null, null, null, null};

    public static final CommandInterceptor[] routeF = {null, handlerBigA, handlerBigA, handlerBigA, handlerBigA, handlerBigA, handlerBigA, handlerBigA, handlerBigA, handlerBigA, handlerBigA};

    /**
     * State 40 has a handler only at type 2.
     */
    public static final CommandInterceptor[] routeG = {null, null, handlerL, null, null, null, null, null, null, null, null};

    /**
     * The row for state 43: type 7 gives handlerP and type 10 gives handlerS, which also serves
     * state 44 at type 9.
     */
    public static final CommandInterceptor[] routeH = {null, null, null, null, null, null, null, handlerP, null, null, handlerS};

    public static final CommandInterceptor[][] routeI = {
        null, null, routeD, null, null, null, routeE, null, null, null, // 0-9
        null, routeA, null, null, null, null, null, null, null, null,   // 10-19
        null, null, null, null, null, null, null, null, null, null,     // 20-29
        null, null, null, null, null, null, null, null, null, null,     // 30-39
        routeG, null, routeF, routeH, routeB, routeC                    // 40-45
    };

    @Override
    public CommandInterceptor handlerAt(final int state, final int type) {
        CommandInterceptor[] row = HandlerMapNu.routeI[state];
        return row != null ? row[type] : null;
    }
}
