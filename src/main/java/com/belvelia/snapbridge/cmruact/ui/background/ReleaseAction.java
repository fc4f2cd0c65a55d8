/*
 * Sets state 1 and posts 33816579 with value 0 and the auto transfer counts.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ReleaseAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		state.state = 1;
		service.postToHandler(33816579, 0, 0, service.ptpManager.autoTransferCounts);
		return false;
	}
}
