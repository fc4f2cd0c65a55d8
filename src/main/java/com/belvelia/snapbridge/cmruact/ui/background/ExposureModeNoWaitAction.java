/*
 * Same as the exposure mode action, except that a result other than 7 keeps the auto list and only
 * checks with 12, and no check with 13 follows.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

class ExposureModeNoWaitAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		boolean stopProcessEvt = false;
		if (data != null) {
			int shootOption = (Integer) data;
			service.ptpManager.onAutoTransferComplete(shootOption);
			if (7 == shootOption) {
				service.ptpManager.onAutoTransferRequest(state);
			} else {
				service.ptpManager.onTransferCheck(state, 12);
			}
		} else {
			state.state = 1;
			service.postToHandler(33816579, 1, 0, service.ptpManager.autoTransferCounts);
		}
		return stopProcessEvt;
	}
}
