package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.account.response.RegistrationHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisSignUpExistingNisRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        new StringBuilder("ReqNisSignUpClmUserExistingNisUser").append(Integer.toString(event));
        // Takes the same ClmSignUpParams as a new sign-up, but posts to the link endpoint through
        // the nisLink handler.
        ClmSignUpParams p = (ClmSignUpParams) arg0;
        DeviceIdentity identity = new DeviceIdentity(p.identityKey, p.identityValue);
        NisResponseHandler client = service.nisClient;
        String email = p.email;
        String password = p.password;
        String country = p.country;
        String language = p.language;
        String birthday = p.birthday;
        RegistrationHandler handler = client.requestHub.nisLink;
        HttpRequest request = new HttpRequest("https://reg.account.example/api/v1/imagestore/link",
                HttpRequest.Method.POST, (byte) 0);
        request.addProperty("Content-Type", "application/json");
        // All account fields and the identity go into one body, so the argument order must match
        // setBody's parameters.
        RegistrationHandler.setBody(email, password, country, language, birthday, identity, request);
        handler.task = new HttpRequestTask(handler);
        handler.task.execute(new HttpRequest[]{request});
        // State 4 is set right after dispatch.
        state.state = 4;
        return false;
    }
}
