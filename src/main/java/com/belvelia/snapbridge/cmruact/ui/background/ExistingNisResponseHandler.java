/*
 * Event handler that posts 33685512 with the CameraOptions' converted enabled flag, its level and
 * the object itself. For null data it falls back to 1 and 0, then sets state 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class ExistingNisResponseHandler implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {

		int connectionResult = 1;
		int nisIndex = 0;
		CameraOptions cameraList = (CameraOptions) data;
		if (cameraList != null) {
			connectionResult = LSBackgroundService.convertPtpState(cameraList.enabled);
			nisIndex = cameraList.level;
		}

		service.postToHandler(33685512, connectionResult, nisIndex, cameraList);
		state.state = 0;
		return false;
	}
}
