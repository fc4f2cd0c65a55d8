/*
 * Links an image store account: the ClmSignUpParams in arg0 supply email, password, country and
 * language, and its device label and serial number form a DeviceIdentity. The device's default
 * time zone ID is added, everything is encoded into one JSON body, the registration handler
 * receives the reply and the state moves to 4.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.account.response.RegistrationHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisSignUpExistingNisRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        ClmSignUpParams p = (ClmSignUpParams) arg0;
        DeviceIdentity identity = new DeviceIdentity(p.deviceLabel, p.serialNumber);
        NisResponseHandler client = service.nisClient;
        String email = p.email;
        String password = p.password;
        String country = p.country;
        String language = p.language;
        // The time zone comes from the phone at call time, as an ID such as Asia/Tokyo, not from
        // the params.
        String timezone = java.util.TimeZone.getDefault().getID();
        RegistrationHandler handler = client.clmApi.registration;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/imagestore/link",
                HttpRequest.RequestMethod.POST, (byte) 0);
        request.addHeader("Content-Type", "application/json");
        // All account fields and the identity go into one body, so the argument order must match
        // encodeRegistration's parameters.
        RegistrationHandler.encodeRegistration(email, password, country, timezone, language, identity, request);
        handler.request = new HttpRequestTask(handler);
        handler.request.execute(new HttpRequest[]{request});
        state.state = 4;
        return false;
    }
}
