package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

/**
 * The app and system a firmware request comes from; NisGetFirmwareInfoRequest turns it into an
 * AppInfo.
 */
public final class BleState implements Serializable {
    public String appName;
    public String appVersion;
    public String language;
    public String osName;
    public String osVersion;
    public String locale;

    public BleState(String appName, String appVersion, String language, String osName, String osVersion, String locale) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.language = language;
        this.osName = osName;
        this.osVersion = osVersion;
        this.locale = locale;
    }
}
