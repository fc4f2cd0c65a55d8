package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.account.response.RegisterResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisSignUpClmRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        // arg0 must be a ClmSignUpParams. deviceLabel and serialNumber build the DeviceIdentity;
        // the other fields are the account data.
        ClmSignUpParams p = (ClmSignUpParams) arg0;
        DeviceIdentity identity = new DeviceIdentity(p.deviceLabel, p.serialNumber);
        NisResponseHandler client = service.nisClient;
        String email = p.email;
        String password = p.password;
        String country = p.country;
        String language = p.language;
        String timezone = java.util.TimeZone.getDefault().getID();
        RegisterResponseHandler handler = client.clmApi.registerResponse;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/signup",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("Content-Type", "application/json");
        // All account fields and the identity go into one body, so the argument order must match
        // encodeRegisterRequest's parameters.
        RegisterResponseHandler.encodeRegisterRequest(email, password, country, timezone, language, identity, request);
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        // State 3 is set right after dispatch.
        state.state = 3;
        return false;
    }
}
