/*
 * Requests the country master list with a JSON POST whose body is not set here, passes the reply
 * to the country list handler and then sets the state to 5.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.account.response.CountryListHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisGetCountryMasterRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        // arg0 and arg1 are ignored; the request carries only the Content-Type header.
        CountryListHandler handler = service.nisClient.clmApi.countryList;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/master",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("Content-Type", "application/json");
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        state.state = 5;
        return false;
    }
}
