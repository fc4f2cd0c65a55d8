package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/**
 * The tables here index arrays directly, so out-of-range rows or states throw.
 */
public interface DispatchTable {
	/** Returns the handler for the given row and command state, or null if the row has none. */
	CommandInterceptor handlerAt(final int row, final int state);
}
