/*
 * Sets state 1 and posts 33816579 with the Integer in data, or 1 when data is null, together with
 * the auto transfer counts.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ShutterAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		int hmmShutterValue = (data != null) ? ((Integer) data) : 1;

		state.state = 1;
		service.postToHandler(33816579, hmmShutterValue, 0, service.ptpManager.autoTransferCounts);
		return false;
	}
}
