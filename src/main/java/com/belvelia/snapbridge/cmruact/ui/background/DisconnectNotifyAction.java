/*
 * Like the disconnect action, but it keeps the retry count and the manual list: it reports a
 * non-null result, sets state 1, cancels the notification and posts the manual counts.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class DisconnectNotifyAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		if (data != null) {
			int shootOption = (Integer) data;
			service.ptpManager.onTransferComplete(shootOption);
		}
		state.state = 1;
		service.cancelTransferNotification();
		service.postToHandler(android.R.string.defaultVoiceMailAlphaTag, 0, 0, service.ptpManager.manualTransferCounts);
		return false;
	}
}
