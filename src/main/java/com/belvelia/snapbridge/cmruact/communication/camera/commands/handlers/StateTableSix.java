/*
 * Maps a row and one of four columns to the interceptor that should run, through a mostly empty
 * outer array of 46 entries. Row 24 holds the column-0 handler, and rows 44, 45, 2, 42 and 23
 * cover columns 1 to 3. Eight shared static instances fill the cells, and saveImageOffStep and
 * releaseHandleStep each appear in several places.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 6. */
public final class StateTableSix implements DispatchTable {

    // Singletons
    private static final ImageRequestStep imageRequestStep = new ImageRequestStep();
    private static final ReadyCheckStep readyCheckStep = new ReadyCheckStep();
    private static final RequestStep requestStep = new RequestStep();
    private static final ReleaseHandleStep releaseHandleStep = new ReleaseHandleStep();
    private static final TransferNextFrameStep transferNextFrameStep = new TransferNextFrameStep();
    private static final TransferNextFrameRetryStep transferNextFrameRetryStep = new TransferNextFrameRetryStep();
    private static final SaveImageOffStep saveImageOffStep = new SaveImageOffStep();
    private static final CompleteStep4 completeStep4 = new CompleteStep4();

    // Rows
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            imageRequestStep, null, null, null };

    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, readyCheckStep, transferNextFrameStep, transferNextFrameRetryStep };

    /**
     * rowC sends columns 1 and 3 to saveImageOffStep but column 2 to requestStep.
     */
    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, saveImageOffStep, requestStep, saveImageOffStep };

    /**
     * rowD and rowE are identical and use saveImageOffStep for every non-zero column, so rows 2
     * and 42 behave the same.
     */
    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, saveImageOffStep, saveImageOffStep, saveImageOffStep };

    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, saveImageOffStep, saveImageOffStep, saveImageOffStep };

    /**
     * On row 23, column 1 runs completeStep4, while columns 2 and 3 run releaseHandleStep.
     */
    public static final CommandInterceptor[] rowF = new CommandInterceptor[] {
            null, completeStep4, releaseHandleStep, releaseHandleStep };

    /**
     * Filled indexes are 2 for rowD, 23 for rowF, 24 for rowA, 42 for rowE, 44 for rowB and 45 for
     * rowC.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, rowF, rowA, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, rowE, null, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // An empty row returns null, and a column above 3 or a row above 45 throws
        // ArrayIndexOutOfBoundsException. Example: handlerAt(44, 3) returns
        // transferNextFrameRetryStep.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
