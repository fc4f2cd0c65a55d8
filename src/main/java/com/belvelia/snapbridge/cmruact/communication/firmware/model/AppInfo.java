/*
 * Holder for the six strings that describe the app and the OS in a firmware update request; each
 * field is final and set once by the constructor.
 */
package com.belvelia.snapbridge.cmruact.communication.firmware.model;

/**
 * アプリ情報: the AppInfo block of the firmware update request.
 */
public final class AppInfo {
    public final String appName;
    public final String appVersion;
    public final String appLanguage;
    public final String osName;
    public final String osVersion;
    public final String osLocale;

    /**
     * The constructor does no checks, so null or empty strings are kept as given.
     */
    public AppInfo(String appName, String appVersion, String appLanguage,
                   String osName, String osVersion, String osLocale) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.appLanguage = appLanguage;
        this.osName = osName;
        this.osVersion = osVersion;
        this.osLocale = osLocale;
    }
}
