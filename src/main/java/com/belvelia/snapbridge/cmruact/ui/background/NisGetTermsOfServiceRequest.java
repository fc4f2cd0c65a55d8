/*
 * Fetches the terms of service for a country and language taken from a TextPair, sends both as
 * request headers, and passes the reply to the terms of service handler. The state becomes 6 right
 * after the request starts.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.TermsOfServiceHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisGetTermsOfServiceRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        TextPair p = (TextPair) arg0;
        NisResponseHandler client = service.nisClient;
        // The pair's key is used as the country and its value as the language, so callers must
        // fill them in that order.
        String country = p.key;
        String language = p.value;
        TermsOfServiceHandler handler = client.clmApi.termsOfService;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/terms-of-service",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("country_of_residence", country);
        request.addHeader("language", language);
        request.addHeader("Content-Type", "application/json");
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        state.state = 6;
        return false;
    }
}
