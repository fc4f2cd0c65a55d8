/*
 * Sets state 1 and posts the defaultVoiceMailAlphaTag code with zero arguments and no data.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class StatusUpdateAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		state.state = 1;
		service.postToHandler(android.R.string.defaultVoiceMailAlphaTag, 0, 0, null);
		return false;
	}
}
