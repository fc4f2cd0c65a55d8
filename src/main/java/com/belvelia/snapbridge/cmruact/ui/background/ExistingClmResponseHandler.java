/*
 * Event handler that posts 33685519 with the CameraSettings' converted enabled flag, its level and
 * the object itself. For null data it uses 1 and 0, then sets state 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ExistingClmResponseHandler implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {

		int connectionResult = 1;
		int clmIndex = 0;
		CameraSettings result = (CameraSettings) data;
		if (result != null) {
			connectionResult = LSBackgroundService.convertPtpState(result.enabled);
			clmIndex = result.level;
		}

		service.postToHandler(33685519, connectionResult, clmIndex, result);
		state.state = 0;
		return false;
	}
}
