/*
 * With a result, reports auto-transfer completion. Result 7 then requests another auto transfer;
 * any other result clears the auto list and checks with 12. A check with 13 follows in both cases.
 * Without a result, it sets state 1 and posts 33816579.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

class ExposureModeAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		boolean stopProcessEvt = false;
		if (data != null) {
			int shootOption = (Integer) data;
			service.ptpManager.onAutoTransferComplete(shootOption);
			if (7 == shootOption) {
				service.ptpManager.onAutoTransferRequest(state);
			} else {
				service.ptpManager.clearAutoTransferList();
				service.ptpManager.onTransferCheck(state, 12);
			}
			service.ptpManager.onTransferCheck(state, 13);
		} else {
			state.state = 1;
			service.postToHandler(33816579, 1, 0, service.ptpManager.autoTransferCounts);
		}
		return stopProcessEvt;
	}
}
