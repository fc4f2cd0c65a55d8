/*
 * Sends the user's terms-of-service agreement. The StringPair payload gives the country of
 * residence (key) and the agreed version (value), and the NIS client supplies the API token from
 * its aData. These go into a JSON POST that runs through the account duration handler's
 * asynchronous task, and the given state becomes 7.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.request2.RequestHub;
import com.belvelia.snapbridge.cmruact.communication.account.response.AccountDurationHandler;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class AgreeTermsOfServiceAction implements EventHandler {
    AgreeTermsOfServiceAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        // obj must be a StringPair; any other type throws ClassCastException, and null throws
        // NullPointerException when its key is read.
        StringPair stringPair = (StringPair) obj;
        NisResponseHandler nisResponseHandler = lSBackgroundService.nisClient;
        String str = stringPair.key;
        String str2 = stringPair.value;
        RequestHub requestHub = nisResponseHandler.clmApi;
        String str3 = nisResponseHandler.aData;
        AccountDurationHandler accountDurationHandler = requestHub.accountDuration;
        HttpRequest httpRequest = new HttpRequest("https://registration.example/api/v1/terms-of-service/agree",
                HttpRequest.RequestMethod.POST, (byte) 0);
        // The key and value go into separate headers, and the token header takes the NIS client's
        // aData as it is.
        httpRequest.addHeader("country_of_residence", str);
        httpRequest.addHeader("agreed_version", str2);
        httpRequest.addHeader("X_NIKON_CUSTOMER_API_TOKEN", str3);
        httpRequest.addHeader("Content-Type", "application/json");
        // Each call replaces the handler's request with a new task that runs asynchronously.
        // State 7 is set without waiting for the reply.
        accountDurationHandler.request = new HttpRequestTask(accountDurationHandler);
        accountDurationHandler.request.execute(new HttpRequest[]{httpRequest});
        serviceState.state = 7;
        return false;
    }
}
