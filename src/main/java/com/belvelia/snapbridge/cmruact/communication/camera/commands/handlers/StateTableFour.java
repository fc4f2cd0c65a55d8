/*
 * Picks the interceptor for a row and one of eight columns. Nine interceptors are created once as
 * static instances and placed into six rows. Those rows sit at fixed indexes of a 46-entry outer
 * array, and every other index is null. Row 26 has the only column-0 handler, and the other rows
 * supply handlers for columns 1 to 7.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 4. */
public final class StateTableFour implements DispatchTable {

    // Singletons
    private static final RequestNextImageAction requestNextImageAction = new RequestNextImageAction();
    private static final RequestImageDataAction requestImageDataAction = new RequestImageDataAction();
    private static final BeginImageTransferAction beginImageTransferAction = new BeginImageTransferAction();
    private static final RequestImageInfoAction requestImageInfoAction = new RequestImageInfoAction();
    private static final FinishAction finishAction = new FinishAction();
    private static final SaveImageChunkAction saveImageChunkAction = new SaveImageChunkAction();
    private static final RequestTransferStatusAction requestTransferStatusAction = new RequestTransferStatusAction();
    private static final CompleteImageTransferAction completeImageTransferAction = new CompleteImageTransferAction();
    private static final FinishGetImageAction finishGetImageAction = new FinishGetImageAction();

    // Rows
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            requestNextImageAction, null, null, null, null, null, null, null };

    /**
     * In rowB, columns 2, 3 and 4 share saveImageChunkAction, so those three cells act the same on
     * row 44.
     */
    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, requestImageDataAction, saveImageChunkAction, saveImageChunkAction,
            saveImageChunkAction, requestTransferStatusAction, completeImageTransferAction,
            finishAction };

    /**
     * rowC and rowD list the same handlers in the same order, so rows 45 and 2 resolve identically
     * for every column.
     */
    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, requestTransferStatusAction, beginImageTransferAction, requestImageInfoAction,
            requestTransferStatusAction, requestTransferStatusAction, finishGetImageAction,
            finishAction };

    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, requestTransferStatusAction, beginImageTransferAction, requestImageInfoAction,
            requestTransferStatusAction, requestTransferStatusAction, finishGetImageAction,
            finishAction };

    /**
     * rowE sends every column from 1 to 7 to finishGetImageAction, so on row 42 the column makes
     * no difference.
     */
    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, finishGetImageAction, finishGetImageAction, finishGetImageAction,
            finishGetImageAction, finishGetImageAction, finishGetImageAction,
            finishGetImageAction };

    /**
     * rowF ends with null, so column 7 on row 25 returns null, while columns 1 to 6 go to
     * finishAction.
     */
    public static final CommandInterceptor[] rowF = new CommandInterceptor[] {
            null, finishAction, finishAction, finishAction,
            finishAction, finishAction, finishAction, null };

    /**
     * Filled indexes are 2 for rowD, 25 for rowF, 26 for rowA, 42 for rowE, 44 for rowB and 45 for
     * rowC.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, rowF, rowA, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, rowE, null, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // Example: handlerAt(44, 6) returns completeImageTransferAction and handlerAt(26, 1)
        // returns null. A row of 46 throws ArrayIndexOutOfBoundsException.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
