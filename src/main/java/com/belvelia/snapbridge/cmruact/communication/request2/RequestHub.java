/*
 * Creates one handler for each account request and wires them all to the same ResponseListener, so
 * one listener object receives every account callback. Each shown handler keeps only a weak
 * reference to that listener, so the hub does not keep it alive. The caller must hold the listener
 * strongly, or replies are dropped without notice.
 */
package com.belvelia.snapbridge.cmruact.communication.request2;

import com.belvelia.snapbridge.cmruact.communication.account.response.AccountDurationHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.AccountHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.AccountInfoHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.ActivationStatusHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.CountryListHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.PresenceHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.ProductHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.ProductListHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.RegisterResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.RegistrationHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.ResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.SignInHandler;
import com.belvelia.snapbridge.cmruact.communication.account.response.TermsOfServiceHandler;

public final class RequestHub {
    /**
     * The fields are final, so a hub keeps the same handler instances for its lifetime; signIn's
     * request field is overwritten by every sign-in started through it.
     */
    public final SignInHandler signIn;
    public final CountryListHandler countryList;
    public final ActivationStatusHandler activationStatus;
    public final PresenceHandler presence;
    public final AccountHandler account;
    public final RegistrationHandler registration;
    public final ProductHandler product;
    /**
     * productList and accountInfo are private with no accessor here, so outside code cannot reach
     * them through the hub.
     */
    private final ProductListHandler productList;
    public final RegisterResponseHandler registerResponse;
    public final TermsOfServiceHandler termsOfService;
    public final AccountDurationHandler accountDuration;
    private final AccountInfoHandler accountInfo;

    /**
     * responseListener is not checked. A null one gives a WeakReference whose get() returns null,
     * so the shown handlers' error paths stay silent and their success calls throw into their own
     * catch.
     */
    public RequestHub(ResponseHandler.ResponseListener responseListener) {
        this.signIn            = new SignInHandler(responseListener);
        this.countryList       = new CountryListHandler(responseListener);
        this.activationStatus  = new ActivationStatusHandler(responseListener);
        this.presence          = new PresenceHandler(responseListener);
        this.account           = new AccountHandler(responseListener);
        this.registration      = new RegistrationHandler(responseListener);
        this.product           = new ProductHandler(responseListener);
        this.productList       = new ProductListHandler(responseListener);
        this.registerResponse  = new RegisterResponseHandler(responseListener);
        this.termsOfService    = new TermsOfServiceHandler(responseListener);
        this.accountDuration   = new AccountDurationHandler(responseListener);
        this.accountInfo       = new AccountInfoHandler(responseListener);
    }
}
