/*
 * Holds the handlers for a four-column dispatch, looked up first by row and then by column through
 * handlerAt. Row 24 has the only column-0 handler. The other filled rows map columns 1 to 3 to
 * follow-up handlers. Seven shared static instances fill the cells, and notifyDisableSaveAction
 * and finishWithoutResultAction appear in several rows.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 5. */
public final class StateTableFive implements DispatchTable {

    // Singletons
    private static final InitTransferStep initTransferStep = new InitTransferStep();
    private static final RequestCurrentImageInfoAction requestCurrentImageInfoAction = new RequestCurrentImageInfoAction();
    private static final RequestStatusAction requestStatusAction = new RequestStatusAction();
    private static final SaveImageAndAdvanceAction saveImageAndAdvanceAction = new SaveImageAndAdvanceAction();
    private static final ImageTransferStep imageTransferStep = new ImageTransferStep();
    private static final NotifyDisableSaveAction notifyDisableSaveAction = new NotifyDisableSaveAction();
    private static final FinishWithoutResultAction finishWithoutResultAction = new FinishWithoutResultAction();

    // Rows
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            initTransferStep, null, null, null };

    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, saveImageAndAdvanceAction, imageTransferStep, finishWithoutResultAction };

    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, requestCurrentImageInfoAction, notifyDisableSaveAction, finishWithoutResultAction };

    /**
     * rowD and rowE are identical, so rows 2 and 42 resolve to the same handlers for every column.
     */
    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, notifyDisableSaveAction, notifyDisableSaveAction, finishWithoutResultAction };

    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, notifyDisableSaveAction, notifyDisableSaveAction, finishWithoutResultAction };

    /**
     * rowF sends columns 1 and 2 to requestStatusAction and has no handler in column 3, so that
     * cell returns null.
     */
    public static final CommandInterceptor[] rowF = new CommandInterceptor[] {
            null, requestStatusAction, requestStatusAction, null };

    /**
     * The outer array has 46 entries. Filled indexes are 2 for rowD, 23 for rowF, 24 for rowA, 42
     * for rowE, 44 for rowB and 45 for rowC.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, rowF, rowA, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, rowE, null, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // Example: handlerAt(44, 2) returns imageTransferStep, handlerAt(3, 1) returns null
        // because row 3 is empty, and a column of 4 throws ArrayIndexOutOfBoundsException.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
