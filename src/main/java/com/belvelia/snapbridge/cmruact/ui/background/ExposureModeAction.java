package com.belvelia.snapbridge.cmruact.ui.background;

class ExposureModeAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		boolean stopProcessEvt = false;
		if (data != null) {
			int shootOption = (Integer) data;
			service.ptpManager.setShootMode(shootOption);
			// Option 7 advances; other options stop shooting and go to 12. Both paths then go to
			// 13.
			if (7 == shootOption) {
				service.ptpManager.advance(state);
			} else {
				service.ptpManager.stopShooting();
				service.ptpManager.advanceTo(state, 12);
			}
			service.ptpManager.advanceTo(state, 13);
		} else {
			state.state = 1;
			service.postToHandler(33816579, 1, 0, service.ptpManager.cameraEntry);
		}
		return stopProcessEvt;
	}
}
