package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.account.response.CountryListHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisGetCountryMasterRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        new StringBuilder("ReqNisGetCountryMaster").append(Integer.toString(event));
        // Takes no argument; arg0 and arg1 are ignored.
        CountryListHandler handler = service.nisClient.requestHub.countryMaster;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/master",
                HttpRequest.Method.POST, (byte) 0);
        // Only a content type is set; unlike the other account requests, no body is attached.
        request.addProperty("Content-Type", "application/json");
        handler.task = new HttpRequestTask(handler);
        handler.task.execute(new HttpRequest[]{request});
        // State 5 is set once the task is started.
        state.state = 5;
        return false;
    }
}
