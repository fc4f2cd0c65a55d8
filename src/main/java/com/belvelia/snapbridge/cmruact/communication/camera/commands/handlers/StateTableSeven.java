/*
 * Resolves interceptors for a two-column dispatch. Row 32 sends column 0 to sendStatusQueryStep.
 * Rows 44, 45, 2 and 42 each hold one handler, in column 1. The five interceptors are shared
 * static instances.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 7. */
public final class StateTableSeven implements DispatchTable {

    // Singletons
    private static final SendStatusQueryStep sendStatusQueryStep = new SendStatusQueryStep();
    private static final TransferDoneStep transferDoneStep = new TransferDoneStep();
    private static final TransferResultStep transferResultStep = new TransferResultStep();
    private static final StartTransferHandler startTransferHandler = new StartTransferHandler();
    private static final TransferStartStep transferStartStep = new TransferStartStep();

    // Rows
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            sendStatusQueryStep, null };

    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, transferDoneStep };

    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, transferResultStep };

    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, startTransferHandler };

    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, transferStartStep };

    /**
     * Filled indexes in the 46-entry array are 2 for rowD, 32 for rowA, 42 for rowE, 44 for rowB
     * and 45 for rowC; every other index is null.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            rowA, null, null, null, null, null, null, null, null, null, rowE, null, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // Example: handlerAt(45, 1) yields transferResultStep and handlerAt(45, 0) yields null. A
        // column of 2 throws ArrayIndexOutOfBoundsException because each row holds two entries.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
