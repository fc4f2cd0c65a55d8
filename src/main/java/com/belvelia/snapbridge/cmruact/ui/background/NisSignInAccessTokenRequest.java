/*
 * Signs in again with the access token the client already holds, leaving the request to the
 * sign-in handler, and sets the state to 9 without waiting for the outcome.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.request2.RequestHub;

final class NisSignInAccessTokenRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        NisResponseHandler client = service.nisClient;
        RequestHub hub = client.clmApi;
        String accessToken = client.aData;
        hub.signIn.signIn(accessToken);
        state.state = 9;
        return false;
    }
}
