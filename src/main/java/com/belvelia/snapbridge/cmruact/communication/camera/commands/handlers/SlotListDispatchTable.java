/*
 * Resolves the slot-list operation's handlers from a 46-row table whose non-null rows each hold
 * two slots, state 0 and state 1. Only the start row fills state 0; the failure, error, step and
 * code rows fill only state 1. So the start row answers only a command at state 0 and the other
 * rows only one at state 1. All handler objects and arrays are static and built once.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class SlotListDispatchTable implements DispatchTable {
	private static final ReleaseRequestStep releaseRequestStep;
	private static final NotifySlotListFiltered notifySlotListFiltered;
	private static final NotifySlotListWithCode notifySlotListWithCode;
	private static final NotifySlotListEmptyAlt notifySlotListEmptyAlt;
	private static final NotifySlotListEmptyResult notifySlotListEmptyResult;
	public static final CommandInterceptor[] startHandlers;
	public static final CommandInterceptor[] stepHandlers;
	public static final CommandInterceptor[] codeHandlers;
	public static final CommandInterceptor[] failureHandlers;
	public static final CommandInterceptor[] errorHandlers;
	public static final CommandInterceptor[][] handlerTable;
	static {
		releaseRequestStep = new ReleaseRequestStep();
		notifySlotListFiltered = new NotifySlotListFiltered();
		notifySlotListWithCode = new NotifySlotListWithCode();
		notifySlotListEmptyAlt = new NotifySlotListEmptyAlt();
		notifySlotListEmptyResult = new NotifySlotListEmptyResult();
		startHandlers = new CommandInterceptor[]{SlotListDispatchTable.releaseRequestStep, null};
		stepHandlers = new CommandInterceptor[]{null, SlotListDispatchTable.notifySlotListFiltered};
		codeHandlers = new CommandInterceptor[]{null, SlotListDispatchTable.notifySlotListWithCode};
		failureHandlers = new CommandInterceptor[]{null, SlotListDispatchTable.notifySlotListEmptyAlt};
		errorHandlers = new CommandInterceptor[]{null, SlotListDispatchTable.notifySlotListEmptyResult};
		// Non-null rows are 2 (failure), 42 (error), 44 (step) and 45 (code), plus the start row;
		// every other row yields null.
		handlerTable = new CommandInterceptor[][]{
				null,
				null,
				SlotListDispatchTable.failureHandlers,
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
				SlotListDispatchTable.startHandlers,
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
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				SlotListDispatchTable.errorHandlers,
				null,
				SlotListDispatchTable.stepHandlers,
				SlotListDispatchTable.codeHandlers, };
	}

	@Override
	public final CommandInterceptor handlerAt(final int row, final int state) {
		final CommandInterceptor[] handlers = SlotListDispatchTable.handlerTable[row];
		// For example, handlerAt(44, 1) returns notifySlotListFiltered and handlerAt(44, 0)
		// returns null. Any state of 2 or more on a non-null row throws
		// ArrayIndexOutOfBoundsException.
		return (handlers != null) ? handlers[state] : null;
	}
}
