/*
 * Event handler that reports a finished transfer when data holds a result. It resets the retry
 * count, sets state 1, clears the manual transfer list and the transfer notification, then posts
 * the manual transfer counts.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class DisconnectAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		if (data != null) {
			int shootOption = (Integer) data;
			service.ptpManager.onTransferComplete(shootOption);
		}
		service.ptpManager.retryCount = 0;
		state.state = 1;

		service.ptpManager.clearManualTransferList();
		service.cancelTransferNotification();

		service.postToHandler(android.R.string.copyUrl, 0, 0, service.ptpManager.manualTransferCounts);
		return false;
	}
}
