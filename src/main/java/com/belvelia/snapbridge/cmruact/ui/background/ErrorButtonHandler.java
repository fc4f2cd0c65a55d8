/*
 * Result handler that posts the VideoView_error_button code with Integer 0 as data, then resets
 * primary state to 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

final class ErrorButtonHandler implements ResultHandler {
	@Override
	public int handle(LSBackgroundService service, ServiceState primary, ServiceState secondary, Message msg,
			Object data) {
		service.postToHandler(android.R.string.VideoView_error_button, 0, 0, Integer.valueOf(0));

		primary.state = 0;
		return 0;
	}
}
