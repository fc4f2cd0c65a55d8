/*
 * Event handler that posts 33685518 with the StateInfo's converted connected flag and its height
 * as the level, or 1 and 0 for null data, with no payload. It then sets state 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class PasswordCheckResponseHandler implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {

		int connectionResult = 1;
		int level = 0;
		StateInfo result = (StateInfo) data;
		if (result != null) {
			connectionResult = LSBackgroundService.convertPtpState(result.connected);
			level = result.height;
		}

		service.postToHandler(33685518, connectionResult, level, null);
		state.state = 0;
		return false;
	}
}
