package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

/**
 * An account sign-up: the user's address, password, language and country, and the camera
 * (model and serial number) registered with it.
 */
public final class ClmSignUpParams implements Serializable {
    public String email;
    public String password;
    public String language;
    public String country;
    public String modelName;
    public String deviceLabel;
    public String serialNumber;
}
