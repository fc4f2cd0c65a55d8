/*
 * Event handler that only moves the state to 12 and returns false.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class StandbyAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		state.state = 12;
		return false;
	}
}
