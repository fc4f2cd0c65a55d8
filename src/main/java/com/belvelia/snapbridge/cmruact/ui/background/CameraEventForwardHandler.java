/*
 * Command handler that sets primary state 3 and secondary state 1, then passes args to
 * service.nisManager under event code 131073 and returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class CameraEventForwardHandler implements CommandHandler {
	@Override
	public int handle(LSBackgroundService service, ServiceState primary, ServiceState secondary, Message msg,
			Object args) {
		primary.state = 3;
		secondary.state = 1;
		service.nisManager.putEvent(131073, args);
		return 0;
	}
}
