/*
 * Switches the connect route to 1, posts 65546 with Integer 0 as data, sets primary state 9 and
 * returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class RouteResetHandler implements ResultHandler {
	@Override
	public int handle(LSBackgroundService service, ServiceState primary, ServiceState secondary, Message msg,
			Object data) {
		service.connectRoute = 1;
		service.postToHandler(65546, 0, 0, Integer.valueOf(0));
		primary.state = 9;
		return 0;
	}
}
