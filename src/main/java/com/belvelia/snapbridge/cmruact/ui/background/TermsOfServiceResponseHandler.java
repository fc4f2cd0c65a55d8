/*
 * Posts 33685511 with the converted connected flag, the height and the width, but only when data
 * is present. The state becomes 0 either way.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class TermsOfServiceResponseHandler implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {

		StateInfo tmr = (StateInfo) data;
		if (tmr != null) {
			int connectionResult = LSBackgroundService.convertPtpState(tmr.connected);
			service.postToHandler(33685511, connectionResult, tmr.height, Integer.valueOf(tmr.width));
		}
		state.state = 0;
		return false;
	}
}
