/*
 * Only clears ptpManager's auto transfer list; the state is left unchanged and false is returned.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ResetCameraAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		service.ptpManager.clearAutoTransferList();
		return false;
	}
}
