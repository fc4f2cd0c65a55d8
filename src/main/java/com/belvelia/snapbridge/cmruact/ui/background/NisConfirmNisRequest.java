/*
 * Posts the email address from arg0 to the image store presence endpoint, with the activation
 * status handler taking the reply, and sets the state to 8 as soon as the request is started.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.account.response.ActivationStatusHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisConfirmNisRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        String emailAddress = (String) arg0;
        ActivationStatusHandler handler = service.nisClient.clmApi.activationStatus;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/imagestore/presence",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("Content-Type", "application/json");
        ActivationStatusHandler.encodeEmail(emailAddress, request);
        // The handler keeps the new task, so the response reaches it after this method has already
        // returned.
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        state.state = 8;
        return false;
    }
}
