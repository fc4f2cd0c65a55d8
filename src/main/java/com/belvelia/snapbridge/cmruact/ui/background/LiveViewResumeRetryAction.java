/*
 * Retry variant with identical logic: Integer 0 plus a connected camera gives state 12; any other
 * case sets state 1 and posts 33816579 with value 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class LiveViewResumeRetryAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		int releaseValue = 1;

		if (data != null) {
			int liveViewReturn = (Integer) data;
			boolean transferActive = BackgroundCameraController.isCameraConnected();

			if ((liveViewReturn == 0) && (transferActive)) {
				state.state = 12;
				return false;
			}
		}

		state.state = 1;
		service.postToHandler(33816579, releaseValue, 0, null);
		return false;
	}
}
