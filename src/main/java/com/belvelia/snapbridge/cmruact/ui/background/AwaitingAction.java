/*
 * Event handler that only moves the given state to 3 and returns false.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class AwaitingAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		state.state = 3;
		return false;
	}
}
