/*
 * Sends the key and value of a TextTuple as credentials in a JSON POST to the image store sign-in
 * endpoint and sets the state to 13. The account handler receives the reply after this method has
 * returned.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.AccountHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisCheckPasswordRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        // With a null argument nothing is sent and the state stays as it was.
        if (arg0 != null) {
            TextTuple p = (TextTuple) arg0;
            NisResponseHandler client = service.nisClient;
            String key = p.key;
            String value = p.value;
            AccountHandler handler = client.clmApi.account;
            HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/imagestore/signin",
                    HttpRequest.RequestMethod.POST, (byte) 0);
            request.addHeader("Content-Type", "application/json");
            AccountHandler.encodeCredentials(key, value, request);
            // Each call stores a new task on the handler, replacing any earlier one.
            handler.request = new HttpRequestTask(handler);
            handler.request.execute(new HttpRequest[]{request});
            state.state = 13;
        }
        return false;
    }
}
