/*
 * Supplies the handlers for the open-session operation as a jagged lookup of rows by command
 * state, filled once by the static initializer and shared by all instances. Each non-null row has
 * six slots, states 0 to 5. The start row uses only state 0, and the step, code and error rows use
 * states 1 to 5. Five distinct step handlers cover states 1 to 5, while one code handler and one
 * error handler serve all five states.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class OpenSessionDispatchTable implements DispatchTable {
	private static final StartSessionHandler startSessionHandler;
	private static final CloseSessionHandler closeSessionHandler;
	private static final ParamsSetupHandler paramsSetupHandler;
	private static final StatusRequestHandler2 statusRequestHandler2;
	private static final ConnectionCheckHandler connectionCheckHandler;
	private static final SessionOpenHandler sessionOpenHandler;
	private static final OpenSessionDataHandler openSessionDataHandler;
	private static final OpenSessionHandler openSessionHandler;
	public static final CommandInterceptor[] startHandlers;
	public static final CommandInterceptor[] stepHandlers;
	public static final CommandInterceptor[] codeHandlers;
	public static final CommandInterceptor[] errorHandlers;
	public static final CommandInterceptor[][] handlerTable;
	static {
		startSessionHandler = new StartSessionHandler();
		closeSessionHandler = new CloseSessionHandler();
		paramsSetupHandler = new ParamsSetupHandler();
		statusRequestHandler2 = new StatusRequestHandler2();
		connectionCheckHandler = new ConnectionCheckHandler();
		sessionOpenHandler = new SessionOpenHandler();
		openSessionDataHandler = new OpenSessionDataHandler();
		openSessionHandler = new OpenSessionHandler();
		// State 0 is the only slot a start handler occupies, so the start row returns a handler
		// only for a command at state 0.
		startHandlers = new CommandInterceptor[]{OpenSessionDispatchTable.startSessionHandler, null, null, null, null, null};
		stepHandlers = new CommandInterceptor[]{null, OpenSessionDispatchTable.closeSessionHandler, OpenSessionDispatchTable.paramsSetupHandler, OpenSessionDispatchTable.statusRequestHandler2, OpenSessionDispatchTable.connectionCheckHandler, OpenSessionDispatchTable.sessionOpenHandler};
		codeHandlers = new CommandInterceptor[]{null, OpenSessionDispatchTable.openSessionDataHandler, OpenSessionDispatchTable.openSessionDataHandler, OpenSessionDispatchTable.openSessionDataHandler, OpenSessionDispatchTable.openSessionDataHandler, OpenSessionDispatchTable.openSessionDataHandler};
		errorHandlers = new CommandInterceptor[]{null, OpenSessionDispatchTable.openSessionHandler, OpenSessionDispatchTable.openSessionHandler, OpenSessionDispatchTable.openSessionHandler, OpenSessionDispatchTable.openSessionHandler, OpenSessionDispatchTable.openSessionHandler};
		// Row 0 is null and the start row sits at index 1. So handlerAt(0, s) returns null for
		// every s, and handlerAt(1, 0) returns startSessionHandler.
		handlerTable = new CommandInterceptor[][] { null, OpenSessionDispatchTable.startHandlers, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, OpenSessionDispatchTable.errorHandlers, null, OpenSessionDispatchTable.stepHandlers, OpenSessionDispatchTable.codeHandlers };
	}

	@Override
	public final CommandInterceptor handlerAt(final int row, final int state) {
		final CommandInterceptor[] handlers = OpenSessionDispatchTable.handlerTable[row];
		// The row is checked for null but the state is not: handlerAt(1, 6) throws
		// ArrayIndexOutOfBoundsException because each row has only six slots.
		return (handlers != null) ? handlers[state] : null;
	}
}
