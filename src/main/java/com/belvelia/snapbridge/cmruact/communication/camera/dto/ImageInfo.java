/*
 * Plain mutable record of public fields with no logic: seven text fields and twenty-one int
 * fields, which start as null and 0 and keep whatever values are set on them.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

/**
 * Wireless-adapter (WMA) information read by NKL_GET_WMA_INFO and written by NKL_SET_WMA_INFO
 * (DataCommand.info, ObjectCommand.info).
 */
public final class ImageInfo {
    public String ipAddress;
    public String password;
    public String pinName;
    public String testName;
    public String serialNumber;
    public String firmwareVersion;
    public String guid;
    public int imageSource;
    public int imageQuality;
    public int imageSize;
    public int count;
    public int delay;
    public int extra;
    public int limit;
    public int flags;
    public int progress;
    public int auxFlag;
    public int eState;
    public int fState;
    public int qState;
    public int exposureFlag;
    public int fifthField;
    public int ninthField;
    public int fieldEleven;
    public int nineteenthField;
    public int twentiethField;
    public int modeField;
    public int statusField;
}
