/*
 * Signs in with the key and value of a TextTuple, encoded as credentials in a JSON POST whose
 * reply goes to the sign-in handler. Before sending, it resets the client's retry flag and auth
 * token; afterwards it sets the state to 10.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.SignInHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisSignInClmRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        TextTuple p = (TextTuple) arg0;
        NisResponseHandler client = service.nisClient;
        String key = p.key;
        String value = p.value;
        // Clear the result of any previous sign-in
        client.retryAfterAuth = false;
        // Until the handler stores a new token, anything reading authToken sees an empty string,
        // not the earlier value.
        client.authToken = "";
        SignInHandler handler = client.clmApi.signIn;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/signin",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("Content-Type", "application/json");
        SignInHandler.encodeCredentials(key, value, request);
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        state.state = 10;
        return false;
    }
}
