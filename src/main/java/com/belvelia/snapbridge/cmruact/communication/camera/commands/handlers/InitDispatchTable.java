/*
 * Maps (row, state) pairs to the handlers for the init operation, using a jagged array that the
 * static initializer builds once. The outer table is indexed by row, and each non-null row is a
 * five-slot array indexed by command state. The start row fills only state 0, while the step, code
 * and error rows fill states 1 to 4. The step row gives each state its own handler; the code and
 * error rows reuse one handler for all four states.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class InitDispatchTable implements DispatchTable {
	/**
	 * Handler instances are static, so every InitDispatchTable instance shares these seven objects
	 * and the arrays below.
	 */
	private static final StateSetHandler stateSetHandler;
	private static final EventSettingsHandler eventSettingsHandler;
	private static final StatusRequestHandler statusRequestHandler;
	private static final ObjectRequestHandler objectRequestHandler;
	private static final SessionSetupHandler sessionSetupHandler;
	private static final InitResultHandler initResultHandler;
	private static final InitCompleteHandler initCompleteHandler;
	public static final CommandInterceptor[] startHandlers;
	public static final CommandInterceptor[] stepHandlers;
	public static final CommandInterceptor[] codeHandlers;
	public static final CommandInterceptor[] errorHandlers;
	public static final CommandInterceptor[][] handlerTable;
	static {
		stateSetHandler = new StateSetHandler();
		eventSettingsHandler = new EventSettingsHandler();
		statusRequestHandler = new StatusRequestHandler();
		objectRequestHandler = new ObjectRequestHandler();
		sessionSetupHandler = new SessionSetupHandler();
		initResultHandler = new InitResultHandler();
		initCompleteHandler = new InitCompleteHandler();
		startHandlers = new CommandInterceptor[]{InitDispatchTable.stateSetHandler, null, null, null, null};
		stepHandlers = new CommandInterceptor[]{null, InitDispatchTable.eventSettingsHandler, InitDispatchTable.statusRequestHandler, InitDispatchTable.objectRequestHandler, InitDispatchTable.sessionSetupHandler};
		codeHandlers = new CommandInterceptor[]{null, InitDispatchTable.initResultHandler, InitDispatchTable.initResultHandler, InitDispatchTable.initResultHandler, InitDispatchTable.initResultHandler};
		errorHandlers = new CommandInterceptor[]{null, InitDispatchTable.initCompleteHandler, InitDispatchTable.initCompleteHandler, InitDispatchTable.initCompleteHandler, InitDispatchTable.initCompleteHandler};
		// Row 0 holds the start handlers. The error row, one null row, the step row and the code
		// row close the table, and every other row is null.
		handlerTable = new CommandInterceptor[][] { InitDispatchTable.startHandlers, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, InitDispatchTable.errorHandlers, null, InitDispatchTable.stepHandlers, InitDispatchTable.codeHandlers };
	}

	@Override
	public final CommandInterceptor handlerAt(final int row, final int state) {
		final CommandInterceptor[] handlers = InitDispatchTable.handlerTable[row];
		// A null row yields null for any state. A non-null row asked for a state above 4, or a row
		// past the table's end, throws ArrayIndexOutOfBoundsException. For example, handlerAt(0,
		// 1) returns null from the empty slot.
		return (handlers != null) ? handlers[state] : null;
	}
}
