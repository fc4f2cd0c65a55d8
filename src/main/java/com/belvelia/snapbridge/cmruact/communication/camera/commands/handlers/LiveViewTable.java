/*
 * Resolves a row and column to a CommandInterceptor through a 46-row table of 19-wide arrays; nine
 * rows are set and the rest are null. The handlers are built in a static block and then placed
 * into the row arrays, each instance shared by every cell that names it. handlersB and handlersC
 * assign handlers column by column and agree on columns 13 to 18. handlersD, handlersE and
 * handlersF send every column from 1 to 18 to handler21, and handlersG and handlersH send them to
 * handler20. handlersI sets only column 10, and handlersA only column 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class LiveViewTable
implements DispatchTable {

    public static boolean enabled;
    private static final LiveViewStartStep handler1;
    private static final ImageInfoHandler handler2;
    private static final BatteryRemainingHandler handler3;
    private static final ExternalDcInHandler handler4;
    private static final RetryCheckHandler handler5;
    private static final ExposureStep handler6;
    private static final ImageQualityStep handler7;
    private static final StatusNotifyStep handler8;
    private static final LiveViewStatusHandler handler9;
    private static final TimestampStep handler10;
    private static final CommandErrorHandler handler11;
    private static final LiveViewImageHandler handler12;
    private static final ImageRemovalHandler handler13;
    private static final ShutterReleaseStep handler14;
    private static final ContinueCheckStep handler15;
    private static final CompleteStep2 handler16;
    private static final FocusLockStep handler17;
    private static final LiveViewWaitStep handler18;
    private static final LiveViewUpdateHandler handler19;
    private static final ClearSessionHandler handler20;
    private static final ResetLiveViewStep handler21;
    private static final PowerOffStep handler22;
    private static final ImageModeStep handler23;
    private static final ImageSizeStep handler24;
    private static final ErrorCodeStep handler25;
    private static final ExposureCompensationStep handler26;
    private static final AccumulateStep handler27;

    static {
        handler1 = new LiveViewStartStep();
        handler2 = new ImageInfoHandler();
        handler3 = new BatteryRemainingHandler();
        handler4 = new ExternalDcInHandler();
        handler5 = new RetryCheckHandler();
        handler6 = new ExposureStep();
        handler7 = new ImageQualityStep();
        handler8 = new StatusNotifyStep();
        handler9 = new LiveViewStatusHandler();
        handler10 = new TimestampStep();
        handler11 = new CommandErrorHandler();
        handler12 = new LiveViewImageHandler();
        handler13 = new ImageRemovalHandler();
        handler14 = new ShutterReleaseStep();
        handler15 = new ContinueCheckStep();
        handler16 = new CompleteStep2();
        handler17 = new FocusLockStep();
        handler18 = new LiveViewWaitStep();
        handler19 = new LiveViewUpdateHandler();
        handler20 = new ClearSessionHandler();
        handler21 = new ResetLiveViewStep();
        handler22 = new PowerOffStep();
        handler23 = new ImageModeStep();
        handler24 = new ImageSizeStep();
        handler25 = new ErrorCodeStep();
        handler26 = new ExposureCompensationStep();
        handler27 = new AccumulateStep();
    }

    /**
     * Sits at row 38; column 0 is set only here, so handlerAt(38, 0) returns handler1 and every
     * other column of this row returns null.
     */
    public static final CommandInterceptor[] handlersA = { handler1, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null };
    /**
     * Most columns get a distinct handler, but handler2 serves columns 1 and 11 and handler9
     * serves columns 8 and 15; for example handlerAt(44, 12) returns handler12.
     */
    public static final CommandInterceptor[] handlersB = { null, handler2, handler3, handler4, handler5, handler6,
            handler7, handler8, handler9, handler10, handler11, handler2, handler12,
            handler22, handler23, handler9, handler25, handler26, handler27 };
    /**
     * Columns 2 and 3 share handler14, columns 5 to 7 share handler16, and columns 11 and 12 share
     * handler19. Columns 13 to 18 hold the same handlers as handlersB, so handlerAt(44, 16) and
     * handlerAt(45, 16) both return handler25.
     */
    public static final CommandInterceptor[] handlersC = { null, handler13, handler14, handler14, handler15, handler16,
            handler16, handler16, handler24, handler17, handler18, handler19, handler19,
            handler22, handler23, handler9, handler25, handler26, handler27 };
    /**
     * handlersD, handlersE and handlersF are identical, each sending columns 1 to 18 to handler21,
     * so rows 2, 6 and 8 behave alike for any nonzero column.
     */
    public static final CommandInterceptor[] handlersD = { null, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21 };
    public static final CommandInterceptor[] handlersE = { null, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21 };
    public static final CommandInterceptor[] handlersF = { null, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21, handler21,
            handler21, handler21, handler21, handler21, handler21, handler21 };
    /**
     * handlersG and handlersH send columns 1 to 18 to handler20; they sit at rows 10 and 42.
     */
    public static final CommandInterceptor[] handlersG = { null, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20 };
    public static final CommandInterceptor[] handlersH = { null, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20, handler20,
            handler20, handler20, handler20, handler20, handler20, handler20 };
    /**
     * Only column 10 is set, to handler10, the handler that handlersB places at column 9;
     * handlerAt(43, 10) returns it and handlerAt(43, 9) returns null.
     */
    public static final CommandInterceptor[] handlersI = { null, null, null, null, null, null, null, null, null, null,
            handler10, null, null, null, null, null, null, null, null };
    /**
     * The filled rows are 2, 6, 8 and 10 for handlersD to handlersG, 38 for handlersA, and 42 to
     * 45 for handlersH, handlersI, handlersB and handlersC.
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
        // Rows outside 0 to 45 and columns outside 0 to 18 throw ArrayIndexOutOfBoundsException;
        // the null check covers only the unfilled rows.
        return handlers != null?handlers[column]:null;
    }
}
