/*
 * Event handler that only sets the state to 6 and returns false.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class SuspendAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		state.state = 6;
		return false;
	}
}
