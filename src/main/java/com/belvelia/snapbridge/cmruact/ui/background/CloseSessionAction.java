/*
 * Event handler that closes the session through ptpManager, then moves the state to 9.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class CloseSessionAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		service.ptpManager.closeSession();
		state.state = 9;
		return false;
	}
}
