/*
 * Intercepts one command-queue step: it finds the session named by the command's first parameter,
 * sends that session's listener the AF mode change response, and then returns the command to state
 * 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class AfModeResetHandler implements CommandInterceptor {
	// Reports the AF mode change to the session's listener and resets the command state.
	@Override
	public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
		final CameraSession sessionWithDuration = commandProcessor.findSession(command.param1);
		if (sessionWithDuration != null) {
			sessionWithDuration.listener.onResponse(CameraEventType.NKL_RES_CHANGE_AF_MODE, 2, null);
		}
		// Runs even when no session matched, so an unknown param1 still leaves the command at
		// state 0.
		command.state = 0;
		return true;
	}
}
