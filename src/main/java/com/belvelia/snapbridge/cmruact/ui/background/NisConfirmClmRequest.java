/*
 * Posts the email address from arg0 to the user presence endpoint through the presence handler and
 * sets the state to 14 without waiting for the reply.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.account.response.PresenceHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisConfirmClmRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        // arg0 must be a String; any other type throws ClassCastException here, before anything is
        // sent.
        String emailAddress = (String) arg0;
        PresenceHandler handler = service.nisClient.clmApi.presence;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/user/presence",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("Content-Type", "application/json");
        PresenceHandler.encodeEmail(emailAddress, request);
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        state.state = 14;
        return false;
    }
}
