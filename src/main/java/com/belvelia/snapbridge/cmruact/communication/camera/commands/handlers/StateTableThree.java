/*
 * Dispatches across fifteen columns. Nineteen shared interceptor instances sit in six rows, placed
 * at indexes 2, 5, 42, 43, 44 and 45 of a 46-entry outer array. Row 5 owns the column-0 entry
 * handler, and row 44 gives most columns their own handler. Rows 45, 2 and 42 send nearly every
 * column to one handler, and row 43 covers a single column. handlerAt returns null for an empty
 * row or an empty cell.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 3. */
public final class StateTableThree implements DispatchTable {

    // Singletons
    private static final StartSequenceHandler startSequenceHandler = new StartSequenceHandler();
    private static final StartLiveViewStep2 startLiveViewStep2 = new StartLiveViewStep2();
    private static final LiveViewStatusThreeHandler liveViewStatusThreeHandler = new LiveViewStatusThreeHandler();
    private static final LiveViewStartHandler2 liveViewStartHandler2 = new LiveViewStartHandler2();
    private static final StartLiveViewHandler startLiveViewHandler = new StartLiveViewHandler();
    private static final ResetLiveViewStatusHandler resetLiveViewStatusHandler = new ResetLiveViewStatusHandler();
    private static final LiveViewStartHandler3 liveViewStartHandler3 = new LiveViewStartHandler3();
    private static final StartLiveViewAction startLiveViewAction = new StartLiveViewAction();
    private static final RecordTimeWaitHandler recordTimeWaitHandler = new RecordTimeWaitHandler();
    private static final ReportEventHandler reportEventHandler = new ReportEventHandler();
    private static final StepCommandHandler stepCommandHandler = new StepCommandHandler();
    private static final StartLiveViewStep startLiveViewStep = new StartLiveViewStep();
    private static final LiveViewStartHandler liveViewStartHandler = new LiveViewStartHandler();
    private static final StatusCheckStep statusCheckStep = new StatusCheckStep();
    private static final ShootDelayStep shootDelayStep = new ShootDelayStep();
    private static final LiveViewModeStep liveViewModeStep = new LiveViewModeStep();
    private static final LiveViewResultStep liveViewResultStep = new LiveViewResultStep();
    private static final LiveViewDoneStep liveViewDoneStep = new LiveViewDoneStep();
    private static final LiveViewStartStep2 liveViewStartStep2 = new LiveViewStartStep2();

    // Rows
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            startSequenceHandler, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null };

    /**
     * Column 10 of rowB reuses liveViewResultStep and column 14 reuses liveViewModeStep. These are
     * the same handlers rowC has in those columns, so rows 44 and 45 agree there.
     */
    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, startLiveViewStep2, liveViewStatusThreeHandler, liveViewStartHandler2,
            startLiveViewHandler, resetLiveViewStatusHandler, liveViewStartHandler3,
            startLiveViewAction, recordTimeWaitHandler, reportEventHandler,
            liveViewResultStep, stepCommandHandler, startLiveViewStep,
            liveViewStartHandler, liveViewModeStep };

    /**
     * rowC sends every column from 1 to 13 to liveViewResultStep except column 9, which goes to
     * statusCheckStep. Column 14 goes to liveViewModeStep.
     */
    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, liveViewResultStep, liveViewResultStep, liveViewResultStep, liveViewResultStep,
            liveViewResultStep, liveViewResultStep, liveViewResultStep, liveViewResultStep,
            statusCheckStep, liveViewResultStep, liveViewResultStep, liveViewResultStep,
            liveViewResultStep, liveViewModeStep };

    /**
     * rowD and rowE each use a single handler for all of columns 1 to 14: liveViewDoneStep on row
     * 2 and liveViewStartStep2 on row 42.
     */
    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, liveViewDoneStep, liveViewDoneStep, liveViewDoneStep,
            liveViewDoneStep, liveViewDoneStep, liveViewDoneStep,
            liveViewDoneStep, liveViewDoneStep, liveViewDoneStep,
            liveViewDoneStep, liveViewDoneStep, liveViewDoneStep,
            liveViewDoneStep, liveViewDoneStep };

    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, liveViewStartStep2, liveViewStartStep2, liveViewStartStep2,
            liveViewStartStep2, liveViewStartStep2, liveViewStartStep2,
            liveViewStartStep2, liveViewStartStep2, liveViewStartStep2,
            liveViewStartStep2, liveViewStartStep2, liveViewStartStep2,
            liveViewStartStep2, liveViewStartStep2 };

    /**
     * rowF has a handler only in column 9, so row 43 returns null for every other column.
     */
    public static final CommandInterceptor[] rowF = new CommandInterceptor[] {
            null, null, null, null, null, null, null, null, null, shootDelayStep,
            null, null, null, null, null };

    /**
     * Filled indexes are 2 for rowD, 5 for rowA, 42 for rowE, 43 for rowF, 44 for rowB and 45 for
     * rowC. Each of these rows holds fifteen entries.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, rowA, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, rowE, rowF, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // Column 9 resolves differently on each row. For example, handlerAt(44, 9) returns
        // reportEventHandler, handlerAt(45, 9) returns statusCheckStep and handlerAt(43, 9)
        // returns shootDelayStep, while handlerAt(43, 8) returns null. A column of 15 throws
        // ArrayIndexOutOfBoundsException.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
