/*
 * Maps a row and column to the interceptor to run, using a mostly empty outer array of 46 rows
 * that each hold two columns. Each interceptor is one shared static instance. Only row 36 has a
 * handler in column 0; each other filled row has its single handler in column 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 8. */
public final class StateTableEight implements DispatchTable {

    // Singletons
    private static final ReportElapsedTimeAction reportElapsedTimeAction = new ReportElapsedTimeAction();
    private static final TerminateCaptureFailedHandler terminateCaptureFailedHandler = new TerminateCaptureFailedHandler();
    private static final TerminateCaptureResultHandler terminateCaptureResultHandler = new TerminateCaptureResultHandler();
    private static final TerminateCaptureDoneHandler terminateCaptureDoneHandler = new TerminateCaptureDoneHandler();
    private static final TerminateCaptureHandler terminateCaptureHandler = new TerminateCaptureHandler();

    // Rows
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            reportElapsedTimeAction, null };

    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, terminateCaptureFailedHandler };

    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, terminateCaptureResultHandler };

    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, terminateCaptureDoneHandler };

    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, terminateCaptureHandler };

    /**
     * Filled indexes are 2 for rowD, 36 for rowA, 42 for rowE, 44 for rowB and 45 for rowC; every
     * other index holds null.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, rowA, null, null, null, null, null, rowE, null, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // An empty row gives null rather than an exception. A row outside 0 to 45, or a column
        // outside 0 to 1, throws ArrayIndexOutOfBoundsException.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
