/*
 * Registers a product: the LabelPair in arg0 becomes a DeviceIdentity encoded into the JSON body,
 * and the client's stored token goes into an API token header. The product handler receives the
 * reply, and the state becomes 11 once the request is started.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.request2.RequestHub;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.account.response.ProductHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisRegistProductRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        LabelPair p = (LabelPair) arg0;
        DeviceIdentity identity = new DeviceIdentity(p.key, p.value);
        NisResponseHandler client = service.nisClient;
        RequestHub hub = client.clmApi;
        // The token is read from the client as it is at call time; nothing here checks or
        // refreshes it before it is sent.
        String accessToken = client.aData;
        ProductHandler handler = hub.product;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/products/new",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("X_NIKON_CUSTOMER_API_TOKEN", accessToken);
        request.addHeader("Content-Type", "application/json");
        ProductHandler.encodeProduct(identity, request);
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        state.state = 11;
        return false;
    }
}
