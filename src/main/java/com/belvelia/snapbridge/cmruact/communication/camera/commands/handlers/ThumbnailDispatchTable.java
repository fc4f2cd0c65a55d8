/*
 * Resolves the thumbnail operation's handlers by row and command state from a static jagged table
 * built once and shared by all instances. Non-null rows have four slots, states 0 to 3. The start
 * row fills only state 0, and the step, code, failure and error rows fill states 1 to 3. States 2
 * and 3 share one step handler while state 1 has its own, and the code, failure and error rows
 * each use one handler for all three states.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class ThumbnailDispatchTable implements DispatchTable {
	private static final CopyRequestStep copyRequestStep;
	private static final ThumbnailResponseHandler thumbnailResponseHandler;
	private static final ThumbnailDataHandler thumbnailDataHandler;
	private static final NotifyThumbnailWithCode notifyThumbnailWithCode;
	private static final ThumbnailFailureHandler thumbnailFailureHandler;
	private static final NotifyThumbnailEmptyResult notifyThumbnailEmptyResult;
	public static final CommandInterceptor[] startHandlers;
	public static final CommandInterceptor[] stepHandlers;
	public static final CommandInterceptor[] codeHandlers;
	public static final CommandInterceptor[] failureHandlers;
	public static final CommandInterceptor[] errorHandlers;
	public static final CommandInterceptor[][] handlerTable;
	static {
		copyRequestStep = new CopyRequestStep();
		thumbnailResponseHandler = new ThumbnailResponseHandler();
		thumbnailDataHandler = new ThumbnailDataHandler();
		notifyThumbnailWithCode = new NotifyThumbnailWithCode();
		thumbnailFailureHandler = new ThumbnailFailureHandler();
		notifyThumbnailEmptyResult = new NotifyThumbnailEmptyResult();
		startHandlers = new CommandInterceptor[]{ThumbnailDispatchTable.copyRequestStep, null, null, null};
		// States 2 and 3 point to the same object, so giving only one of them different behaviour
		// requires a separate instance in that slot rather than a change to thumbnailDataHandler.
		stepHandlers = new CommandInterceptor[]{null, ThumbnailDispatchTable.thumbnailResponseHandler, ThumbnailDispatchTable.thumbnailDataHandler, ThumbnailDispatchTable.thumbnailDataHandler};
		codeHandlers = new CommandInterceptor[]{null, ThumbnailDispatchTable.notifyThumbnailWithCode, ThumbnailDispatchTable.notifyThumbnailWithCode, ThumbnailDispatchTable.notifyThumbnailWithCode};
		failureHandlers = new CommandInterceptor[]{null, ThumbnailDispatchTable.thumbnailFailureHandler, ThumbnailDispatchTable.thumbnailFailureHandler, ThumbnailDispatchTable.thumbnailFailureHandler};
		errorHandlers = new CommandInterceptor[]{null, ThumbnailDispatchTable.notifyThumbnailEmptyResult, ThumbnailDispatchTable.notifyThumbnailEmptyResult, ThumbnailDispatchTable.notifyThumbnailEmptyResult};
		// Row 2 is the failure row, and rows 42, 44 and 45 are error, step and code. The start row
		// lies between them, and all other rows are null.
		handlerTable = new CommandInterceptor[][]{
				null,
				null,
				ThumbnailDispatchTable.failureHandlers,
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
				ThumbnailDispatchTable.startHandlers,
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
				ThumbnailDispatchTable.errorHandlers,
				null,
				ThumbnailDispatchTable.stepHandlers,
				ThumbnailDispatchTable.codeHandlers, };
	}

	@Override
	public final CommandInterceptor handlerAt(final int row, final int state) {
		final CommandInterceptor[] handlers = ThumbnailDispatchTable.handlerTable[row];
		// For example, handlerAt(44, 3) returns thumbnailDataHandler, while a state of 4 or more
		// on a non-null row throws ArrayIndexOutOfBoundsException.
		return (handlers != null) ? handlers[state] : null;
	}
}
