/*
 * Result handler for a connect attempt that branches on service.connectRoute. Routes 2 and 1
 * follow the same steps with different error codes, intent actions and message ids, and any other
 * route returns 0 without changes. A zero arg1 posts the route's error command and sets primary
 * state 10. Otherwise, a retry flag of 1 triggers a result broadcast carrying arg1, primary
 * becomes 0, and a secondary state of 7 is reset to 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;

final class ConnectEstablishedHandler implements ResultHandler {
	@Override
	public int handle(LSBackgroundService service, ServiceState primary, ServiceState secondary, Message msg,
			Object data) {
		if (msg != null) {
			new StringBuilder().append(("ResConnectEstablisment arg1:")).append((msg.arg1));
		}
		if (2 == service.connectRoute) {
			if (0 == msg.arg1)
		    {
		        int errorCommand = 262164;
		        service.postToHandler(errorCommand, 0, 0, Integer.valueOf(0));
		        primary.state = 10;
		        return 0;
		      }
			if (1 == service.connectRetryFlag) {
				Intent connectBtResConnect = new Intent("act_service_res_connect_bt");
				connectBtResConnect.putExtra("act_service_key_message_id", 20041);
				connectBtResConnect.putExtra("act_service_key_ret", msg.arg1);
				service.sendBroadcast(connectBtResConnect);
			}
			primary.state = 0;
			if (7 == secondary.state)
				secondary.state = 0;
		} else if (1 == service.connectRoute)
		{
			int errorCommand = 262163;
			if (0 == msg.arg1) {
				service.postToHandler(errorCommand, 0, 0, Integer.valueOf(0));
				primary.state = 10;
				return 0;
			}
			if (1 == service.connectRetryFlag) {
				Intent connectWifiResConnect = new Intent("act_service_res_connect_wifi");
				connectWifiResConnect.putExtra("act_service_key_message_id", 20040);
				connectWifiResConnect.putExtra("act_service_key_ret", msg.arg1);
				service.sendBroadcast(connectWifiResConnect);
			}
			primary.state = 0;
			if (7 == secondary.state)
				secondary.state = 0;
		}
		else {
			return 0;
		}
		// Reached only with a non-zero arg1 on route 1 or 2; the error returns leave the retry
		// flag as it was.
		service.connectRetryFlag = 0;
		return 0;
	}
}
