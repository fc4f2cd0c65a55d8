/*
 * Chooses the interceptor for a row and one of seven columns, using thirteen shared static
 * instances arranged in seven rows. The rows sit at indexes 2, 6, 11, 42, 43, 44 and 45 of a
 * 46-entry outer array. Row 11 holds the only column-0 handler, and rows 44 and 45 vary by column.
 * Rows 2, 6 and 42 each send columns 1 to 6 to one handler, while row 43 fills only column 5.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 2. */
public final class StateTableTwo implements DispatchTable {

    // Singletons
    private static final ReadyStateStep readyStateStep = new ReadyStateStep();
    private static final SendCommandWithMinusOneHandler sendCommandWithMinusOneHandler = new SendCommandWithMinusOneHandler();
    private static final DscConditionRequestHandler dscConditionRequestHandler = new DscConditionRequestHandler();
    private static final TimestampStateHandler timestampStateHandler = new TimestampStateHandler();
    private static final ExecuteReleaseStep executeReleaseStep = new ExecuteReleaseStep();
    private static final ReleaseErrorHandler releaseErrorHandler = new ReleaseErrorHandler();
    private static final ReleaseWaitStep releaseWaitStep = new ReleaseWaitStep();
    private static final ReleaseResultStep releaseResultStep = new ReleaseResultStep();
    private static final ReleaseResponseStep releaseResponseStep = new ReleaseResponseStep();
    private static final ErrorRetryStep errorRetryStep = new ErrorRetryStep();
    private static final ReleaseAckStep releaseAckStep = new ReleaseAckStep();
    private static final ReleaseFinishStep releaseFinishStep = new ReleaseFinishStep();
    private static final ReleaseDoneStep releaseDoneStep = new ReleaseDoneStep();

    // Rows
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            readyStateStep, null, null, null, null, null, null };

    /**
     * Columns 5 and 6 of rowB match rowC, so rows 44 and 45 differ only in columns 1 to 4. For
     * example, column 4 runs releaseWaitStep on row 44 and executeReleaseStep on row 45.
     */
    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, sendCommandWithMinusOneHandler, dscConditionRequestHandler, timestampStateHandler,
            releaseWaitStep, releaseResponseStep, releaseErrorHandler };

    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, releaseResultStep, releaseResultStep, releaseResultStep, executeReleaseStep,
            releaseResponseStep, releaseErrorHandler };

    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, releaseFinishStep, releaseFinishStep, releaseFinishStep,
            releaseFinishStep, releaseFinishStep, releaseFinishStep };

    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, releaseAckStep, releaseAckStep, releaseAckStep, releaseAckStep,
            releaseAckStep, releaseAckStep };

    public static final CommandInterceptor[] rowF = new CommandInterceptor[] {
            null, releaseDoneStep, releaseDoneStep, releaseDoneStep, releaseDoneStep,
            releaseDoneStep, releaseDoneStep };

    /**
     * rowG fills only column 5 with errorRetryStep, so row 43 returns null for the other columns.
     */
    public static final CommandInterceptor[] rowG = new CommandInterceptor[] {
            null, null, null, null, null, errorRetryStep, null };

    /**
     * Filled indexes are 2 for rowD, 6 for rowE, 11 for rowA, 42 for rowF, 43 for rowG, 44 for
     * rowB and 45 for rowC. Here index 42 holds the row named rowF, so row names do not match
     * indexes across tables.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, null, rowE, null, null, null, null, rowA, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, rowF, rowG, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // Example: handlerAt(43, 5) returns errorRetryStep, handlerAt(6, 3) returns releaseAckStep
        // and handlerAt(11, 1) returns null. A column of 7 throws ArrayIndexOutOfBoundsException.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
