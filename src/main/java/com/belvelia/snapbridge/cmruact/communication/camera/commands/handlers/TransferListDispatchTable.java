/*
 * Resolves the transfer-list operation's handlers by row and command state using a static jagged
 * table, built once by the static initializer and shared by every instance. Each non-null row has
 * two slots. State 0 is filled only in the start row, and state 1 is filled in the failure, error,
 * step and code rows, each with its own handler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class TransferListDispatchTable implements DispatchTable {
	private static final DefaultQueryStep defaultQueryStep;
	private static final TransferListParser transferListParser;
	private static final TransferListCodeHandler transferListCodeHandler;
	private static final TransferListFailureHandler transferListFailureHandler;
	private static final TransferListErrorHandler transferListErrorHandler;
	public static final CommandInterceptor[] startHandlers;
	public static final CommandInterceptor[] stepHandlers;
	public static final CommandInterceptor[] codeHandlers;
	public static final CommandInterceptor[] failureHandlers;
	public static final CommandInterceptor[] errorHandlers;
	public static final CommandInterceptor[][] handlerTable;
	static {
		defaultQueryStep = new DefaultQueryStep();
		transferListParser = new TransferListParser();
		transferListCodeHandler = new TransferListCodeHandler();
		transferListFailureHandler = new TransferListFailureHandler();
		transferListErrorHandler = new TransferListErrorHandler();
		startHandlers = new CommandInterceptor[]{TransferListDispatchTable.defaultQueryStep, null};
		stepHandlers = new CommandInterceptor[]{null, TransferListDispatchTable.transferListParser};
		codeHandlers = new CommandInterceptor[]{null, TransferListDispatchTable.transferListCodeHandler};
		failureHandlers = new CommandInterceptor[]{null, TransferListDispatchTable.transferListFailureHandler};
		errorHandlers = new CommandInterceptor[]{null, TransferListDispatchTable.transferListErrorHandler};
		// Non-null rows are 2 for failure, 42 for error, 44 for step and 45 for code, besides the
		// start row; other rows give null.
		handlerTable = new CommandInterceptor[][]{
				null,
				null,
				TransferListDispatchTable.failureHandlers,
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
				TransferListDispatchTable.startHandlers,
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
				TransferListDispatchTable.errorHandlers,
				null,
				TransferListDispatchTable.stepHandlers,
				TransferListDispatchTable.codeHandlers, };
	}

	@Override
	public final CommandInterceptor handlerAt(final int row, final int state) {
		final CommandInterceptor[] handlers = TransferListDispatchTable.handlerTable[row];
		// handlerAt(44, 1) returns transferListParser and handlerAt(2, 1) returns
		// transferListFailureHandler. handlerAt(2, 0) returns null, and a state of 2 or more on a
		// non-null row throws ArrayIndexOutOfBoundsException.
		return (handlers != null) ? handlers[state] : null;
	}
}
