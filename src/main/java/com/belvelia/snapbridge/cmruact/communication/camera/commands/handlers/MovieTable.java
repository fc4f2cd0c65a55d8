/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of 19-wide arrays; nine
 * rows are set and the rest are null. A static block builds one instance of each handler, and the
 * row arrays then reference those instances, so a handler named in several cells is one shared
 * object. handlersB and handlersC choose handlers column by column and agree on columns 13 to 18.
 * handlersD, handlersE and handlersH send every column from 1 to 18 to handler21, handlersF and
 * handlersG send them to handler20, handlersI sets only column 10 and handlersA only column 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class MovieTable
implements DispatchTable {

    public static boolean enabled;
    private static final ResetCameraSession handler1;
    private static final LiveViewFrameUpdate handler2;
    private static final BatteryLevelUpdate handler3;
    private static final ExternalPowerStateUpdate handler4;
    private static final LiveViewFlagUpdate handler5;
    private static final ExposureValueUpdate handler6;
    private static final ApertureUpdate handler7;
    private static final LiveViewStatusCheck handler8;
    private static final LiveViewStatusUpdate handler9;
    private static final RequestTimeHandler handler10;
    private static final ClearState handler11;
    private static final LiveViewImageUpdate handler12;
    private static final ProbeAfterInitHandler handler13;
    private static final ReleaseLockHandler handler14;
    private static final LiveViewPollingHandler handler15;
    private static final NoOpHandler handler16;
    private static final ErrorCodeHandler handler17;
    private static final ImageUpdate handler18;
    private static final CommandResponseHandler handler19;
    private static final ClearPendingOperationHandler handler20;
    private static final ResetHandler handler21;
    private static final PowerOffCheck handler22;
    private static final FlagBasedLiveViewCommand handler23;
    private static final WaitForMode handler24;
    private static final RatioUpdate handler25;
    private static final AccumulateRatio handler26;
    private static final FinishTransition handler27;

    static {
        handler1 = new ResetCameraSession();
        handler2 = new LiveViewFrameUpdate();
        handler3 = new BatteryLevelUpdate();
        handler4 = new ExternalPowerStateUpdate();
        handler5 = new LiveViewFlagUpdate();
        handler6 = new ExposureValueUpdate();
        handler7 = new ApertureUpdate();
        handler8 = new LiveViewStatusCheck();
        handler9 = new LiveViewStatusUpdate();
        handler10 = new RequestTimeHandler();
        handler11 = new ClearState();
        handler12 = new LiveViewImageUpdate();
        handler13 = new ProbeAfterInitHandler();
        handler14 = new ReleaseLockHandler();
        handler15 = new LiveViewPollingHandler();
        handler16 = new NoOpHandler();
        handler17 = new ErrorCodeHandler();
        handler18 = new ImageUpdate();
        handler19 = new CommandResponseHandler();
        handler20 = new ClearPendingOperationHandler();
        handler21 = new ResetHandler();
        handler22 = new PowerOffCheck();
        handler23 = new FlagBasedLiveViewCommand();
        handler24 = new WaitForMode();
        handler25 = new RatioUpdate();
        handler26 = new AccumulateRatio();
        handler27 = new FinishTransition();
    }

    /**
     * Sits at row 38 and is the only row with column 0 set, so handlerAt(38, 0) returns handler1
     * and handlerAt(38, c) returns null for c from 1 to 18.
     */
    public static final CommandInterceptor[] handlersA = { handler1, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null };
    /**
     * handler2 covers columns 1 and 11 and handler9 covers columns 8 and 15, while the other
     * columns each get their own handler; for example handlerAt(44, 9) returns handler10.
     */
    public static final CommandInterceptor[] handlersB = { null, handler2, handler3, handler4, handler5, handler6,
            handler7, handler8, handler9, handler10, handler11, handler2, handler12,
            handler22, handler23, handler9, handler25, handler26, handler27 };
    /**
     * Columns 2 and 3 share handler14, columns 5 to 7 share handler16 and columns 11 and 12 share
     * handler19. Columns 13 to 18 match handlersB, so rows 44 and 45 agree there, for instance
     * both give handler27 at column 18.
     */
    public static final CommandInterceptor[] handlersC = { null, handler13, handler14, handler14, handler15, handler16,
            handler16, handler16, handler24, handler17, handler18, handler19, handler19,
            handler22, handler23, handler9, handler25, handler26, handler27 };
    /**
     * handlersD and handlersE, at rows 2 and 6, send columns 1 to 18 to handler21, as does
     * handlersH at row 42.
     */
    public static final CommandInterceptor[] handlersD = { null, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21 };
    public static final CommandInterceptor[] handlersE = { null, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21 };
    /**
     * handlersF and handlersG, at rows 8 and 10, send every nonzero column to handler20.
     */
    public static final CommandInterceptor[] handlersF = { null, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20 };
    public static final CommandInterceptor[] handlersG = { null, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20 };
    public static final CommandInterceptor[] handlersH = { null, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21 };
    /**
     * Only column 10 is set, with handler10, which handlersB holds at column 9; at row 43 every
     * other column gives null.
     */
    public static final CommandInterceptor[] handlersI = { null, null, null, null, null, null, null, null, null, null,
            handler10, null, null, null, null, null, null, null, null };
    /**
     * Set rows: 2, 6, 8 and 10 for handlersD to handlersG, 38 for handlersA, then 42 to 45 for
     * handlersH, handlersI, handlersB and handlersC.
     */
    public static final CommandInterceptor[][] handlerTable = {
        null,
        null,
        handlersD,
        null,
        null,
        null,
        handlersE,
        null,
        handlersF,
        null,
        handlersG,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        handlersA,
        null,
        null,
        null,
        handlersH,
        handlersI,
        handlersB,
        handlersC
    };

    // Rows without registered handlers are null.
    @Override
    public final CommandInterceptor handlerAt(int row, int column) {
        CommandInterceptor[] handlers = handlerTable[row];
        // Any row outside 0 to 45 or column outside 0 to 18 throws ArrayIndexOutOfBoundsException;
        // a null row and a null cell both give null, so the two are indistinguishable to the
        // caller.
        return handlers != null?handlers[column]:null;
    }
}
